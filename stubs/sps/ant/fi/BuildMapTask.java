// Small working replacement of an absent outside library (the designer's Ant build tasks), written from its callers.
package sps.ant.fi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

import sps.ant.BuildXtencilTask;
import sps.xd.build.CreateJar;
import sps.xd.build.XtencilJavaCompiler;
import sps.xd.build.XtencilJavaCompilerFactory;

/**
 * Builds a map (its target Xtencil and the source Xtencils it names) into a jar of the classes,
 * the .xtl files and Readme.txt, for the map runtime.
 */
public class BuildMapTask extends Task {

	private String targetJre;
	private File jarFile;
	private File mapFile;
	private Path classPath;

	public BuildMapTask() {
		Project project = new Project();
		project.init();
		setProject(project);
		setTaskName("buildMap");
	}

	public void setTargetJre(String targetJre) {
		this.targetJre = targetJre;
	}

	/** @param jarFile the jar to write; null for &lt;map name&gt;.jar next to the map */
	public void setJarFile(File jarFile) {
		this.jarFile = jarFile;
	}

	/** @param mapFile the target .xtl of the map */
	public void setMapFile(File mapFile) {
		this.mapFile = mapFile;
	}

	public void setClassPath(Path classPath) {
		this.classPath = classPath;
	}

	public void buildMap() throws Exception {
		XtencilJavaCompiler javac = XtencilJavaCompilerFactory.getInstance().createCompiler();
		javac.setTargetJreVersion(targetJre);
		File map = mapFile.getAbsoluteFile();
		File work = Files.createTempDirectory("map").toFile();
		try {
			BuildXtencilTask build = new BuildXtencilTask(javac, map.getParent(), map.getName(), work, null,
					classPath == null ? null : classPath.toString(), true);
			build.setProject(getProject());
			build.setTaskName(getTaskName());
			build.execute();
			List<File> files = new ArrayList<File>(build.getXtencilsToCompile());
			for (File f : FileUtils.listFiles(work, null, true)) {
				if (!f.getName().endsWith(".java")) {
					files.add(f);
				}
			}
			File jar = jarFile != null ? jarFile
					: new File(map.getParentFile(), map.getName().replaceFirst("\\.xtl$", "") + ".jar");
			new CreateJar().create(files, work, jar, true, true, false);
			log("Created " + jar);
		} finally {
			FileUtils.deleteQuietly(work);
		}
	}
}
