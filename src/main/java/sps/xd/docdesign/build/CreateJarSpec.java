package sps.xd.docdesign.build;

import com.google.common.base.Strings;

import java.io.File;

/**
 * Settings for building a jar: file name, target directory, and the manifest, compression and
 * Xtencil flags. All three flags default to true.
 */
public class CreateJarSpec {
	
	private static final String DEPLOY_DIR_PROP = "sps.xd.docdesign.deploydir";

	public static final boolean DEFAULT_INCLUDE_MANIFEST=true;
	public static final boolean DEFAULLT_USE_COMPRESSION=true;	
	public static final boolean DEFAULT_INCLUDE_XTL=true;

	private String name = null;
	/**
	 * The default directory is read from system properties when each spec is created, so later
	 * property changes affect only new specs.
	 */
	private File dir = getDefaultDir();
	private boolean includeManifest=DEFAULT_INCLUDE_MANIFEST;
	private boolean useCompression=DEFAULLT_USE_COMPRESSION;
	private boolean includeXtl=DEFAULT_INCLUDE_XTL;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Uses {@link #DEPLOY_DIR_PROP} as the default value. If that is not set, falls back to
	 * the {@code sps.xd.fi.mapdir} property. If that isn't set either, {@code "."} is used.
	 * @return not null.
	 */
	public static File getDefaultDir() {
		// The deploy-dir property takes precedence. If it is set to an empty string, the map-dir
		// fallback is not consulted and "." is used.
		String save=System.getProperty(DEPLOY_DIR_PROP,System.getProperty("sps.xd.fi.mapdir"));
		return !Strings.isNullOrEmpty(save) ? new File(save):new File(".");
	}
	public File getDir() {
		return dir;
	}
	public void setDir(File dir) {
		this.dir = dir;
	}
	/**
	 * should a manifest be included? Defaults to {@link #DEFAULT_INCLUDE_MANIFEST}.
	 */
	public boolean isIncludeManifest() {
		return includeManifest;
	}
	public void setIncludeManifest(boolean includeManifest) {
		this.includeManifest = includeManifest;
	}
	public boolean isUseCompression() {
		return useCompression;
	}
	public void setUseCompression(boolean useCompression) {
		this.useCompression = useCompression;
	}
	public boolean isIncludeXtl() {
		return includeXtl;
	}
	public void setIncludeXtl(boolean includeXtl) {
		this.includeXtl = includeXtl;
	}
	public File getJarFile(){
		// The name must be set first, because the File constructor rejects a null child name.
		return new File(dir,name);
	}
	/**
	 * Copies all five settings from other. The File objects are shared, not duplicated.
	 */
	public void  copyFrom(CreateJarSpec other){
		name=other.name;
		dir=other.dir;
		includeManifest=other.includeManifest;
		includeXtl=other.includeXtl;
		useCompression=other.useCompression;
	}	

	
}
