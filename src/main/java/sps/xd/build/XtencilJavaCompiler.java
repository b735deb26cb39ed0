package sps.xd.build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;

import sps.util.Str;

/**
 * Compiles generated Xtencil sources in process with a javax.tools compiler.
 */
public class XtencilJavaCompiler {

	private final JavaCompiler compiler;
	private String sourceVersion;
	private String bootClasspath;
	private String targetJreVersion;

	XtencilJavaCompiler(JavaCompiler compiler) {
		this.compiler = compiler;
	}

	/** @param v javac -source, null or blank for the compiler default */
	public void setSourceVersion(String v) {
		sourceVersion = v;
	}

	/** @param pathList javac -bootclasspath, null or blank for none */
	public void setBootClasspath(String pathList) {
		bootClasspath = pathList;
	}

	/** @param v javac -target, null or blank for the compiler default */
	public void setTargetJreVersion(String v) {
		targetJreVersion = v;
	}

	/**
	 * Compiles the sources into outputDir.
	 * @return every diagnostic of the compiler, in order
	 */
	public List<Diagnostic<? extends JavaFileObject>> compile(List<File> sources, File outputDir, String classpath)
			throws IOException {
		DiagnosticCollector<JavaFileObject> collector = new DiagnosticCollector<JavaFileObject>();
		StandardJavaFileManager files = compiler.getStandardFileManager(collector, null, StandardCharsets.UTF_8);
		try {
			List<String> options = new ArrayList<String>(Arrays.asList("-d", outputDir.getPath(),
					"-classpath", classpath, "-encoding", "UTF-8", "-proc:none", "-Xlint:-options"));
			// javac refuses a target above the default source, so the target also sets the source
			String source = Str.HasData(sourceVersion) ? sourceVersion : targetJreVersion;
			addOption(options, "-source", source);
			addOption(options, "-target", targetJreVersion);
			addOption(options, "-bootclasspath", bootClasspath);
			compiler.getTask(null, files, collector, options, null, files.getJavaFileObjectsFromFiles(sources)).call();
		} finally {
			files.close();
		}
		return collector.getDiagnostics();
	}

	private static void addOption(List<String> options, String name, String value) {
		if (Str.HasData(value)) {
			options.add(name);
			options.add(value.trim());
		}
	}
}
