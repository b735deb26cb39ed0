package sps.xd.docutils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;

/**
 * Static helpers on whole Xtencil documents. A map is its target document: its sourceFiles
 * property lists the source .xtl files (comma separated, relative to the target's folder).
 */
public class Documents {

	private Documents() {
	}

	/** "label (package.javaName)", or whichever of the two is set; null when neither is. */
	public static String getTitle(Document doc) {
		String label = doc.getLabel();
		String name = getFullyQualifiedJavaClassName(doc);
		if (label == null || label.trim().isEmpty())
			return name;
		return name == null ? label : label + " (" + name + ")";
	}

	/** The xtencilType property as a type, null if absent or unknown. */
	public static XtencilType getXtencilType(Document doc) {
		return XtencilType.fromDisplayName(DGEProperties.xtencilType.get(doc, null));
	}

	/** True for a map target: the document names source files. */
	public static boolean isMap(Document doc) {
		return !getAllSourceFiles(doc).isEmpty();
	}

	public static List<String> getAllSourceFiles(Entity doc) {
		List<String> files = new ArrayList<String>();
		String value = DGEProperties.sourceFiles.get(doc, "");
		for (String f : value.split(","))
			if (!f.trim().isEmpty())
				files.add(f.trim());
		return files;
	}

	/** javaPackageName.javaName (just javaName without a package), null without a javaName. */
	public static String getFullyQualifiedJavaClassName(Entity doc) {
		String name = Entities.getJavaName(doc);
		String pkg = DGEProperties.javaPackageName.get(doc, "").trim();
		if (name == null || name.trim().isEmpty())
			return null;
		return pkg.isEmpty() ? name : pkg + "." + name;
	}

	/**
	 * The jar: URI of an .xtl inside a jar; an empty name picks the first .xtl entry (the jar
	 * builder puts the target first).
	 */
	public static URI getXtencilURIFromJar(File jar, String xtlName) throws IOException {
		JarFile jarFile = new JarFile(jar);
		try {
			for (Enumeration<JarEntry> en = jarFile.entries(); en.hasMoreElements();) {
				String entry = en.nextElement().getName();
				boolean match = xtlName.isEmpty() ? entry.toLowerCase().endsWith(".xtl")
						: entry.equals(xtlName) || entry.endsWith("/" + xtlName);
				if (match)
					return new URI("jar", jar.toURI() + "!/" + entry, null);
			}
		} catch (URISyntaxException ex) {
			throw new IOException(ex);
		} finally {
			jarFile.close();
		}
		throw new FileNotFoundException("No " + (xtlName.isEmpty() ? ".xtl" : xtlName) + " in " + jar);
	}

	/**
	 * The files named by the target's sourceFiles, resolved against firstDir (the target's folder)
	 * or, failing that, found by name in one of searchDirs (may be null). A missing file is skipped
	 * when only the target is wanted (targetOnly), else FileNotFoundException.
	 */
	public static List<URI> findSourceXtencils(JDocument target, File firstDir, boolean targetOnly,
			Collection<File> searchDirs) throws IOException {
		List<URI> uris = new ArrayList<URI>();
		for (String name : getAllSourceFiles(target)) {
			File file = new File(name);
			if (!file.isAbsolute())
				file = new File(firstDir, name);
			if (!file.isFile() && searchDirs != null)
				for (File dir : searchDirs)
					if (new File(dir, file.getName()).isFile())
						file = new File(dir, file.getName());
			if (file.isFile())
				uris.add(file.toURI());
			else if (!targetOnly)
				throw new FileNotFoundException("Source Xtencil " + name + " not found from " + firstDir);
		}
		return uris;
	}
}
