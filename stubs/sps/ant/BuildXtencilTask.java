// Small working replacement of an absent outside library (the designer's Ant build tasks), written from its callers.
package sps.ant;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNInfo;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.FormElementXMLImpl;
import sps.jformsgen.XTLReader;
import sps.jformsgen.java.JavaFormGenerator;
import sps.util.Str;
import sps.xd.build.EventResult;
import sps.xd.build.JavacEventResult;
import sps.xd.build.XtencilJavaCompiler;

/**
 * Generates the Java of an Xtencil (and, for a map, of its source Xtencils), compiles it into the
 * compile folder in package folders and records the compiler's diagnostics. Fails when javac
 * reports an error.
 */
public class BuildXtencilTask extends Task {

	private static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
	private static final Pattern CLASS = Pattern.compile("\\bpublic\\s+class\\s+(\\w+)");

	private final XtencilJavaCompiler javac;
	private final File xtl;
	private final File compileDir;
	private final File javaDir;
	private final String classpath;
	private final boolean includeSources;
	private final List<EventResult> errors = new ArrayList<EventResult>();
	private List<File> xtencils;

	/**
	 * @param workDir folder of the Xtencil
	 * @param compileDir root of the classes (jforms.dir)
	 * @param javaDir root of the generated sources, null for compileDir
	 * @param classpath compile class path, may be null
	 * @param includeSources also build the source Xtencils named by sourceFiles (a map)
	 */
	public BuildXtencilTask(XtencilJavaCompiler javac, String workDir, String xtlFileName, File compileDir,
			File javaDir, String classpath, boolean includeSources) {
		this.javac = javac;
		this.xtl = new File(workDir, xtlFileName);
		this.compileDir = compileDir.getAbsoluteFile();
		this.javaDir = javaDir == null ? this.compileDir : javaDir.getAbsoluteFile();
		this.classpath = classpath;
		this.includeSources = includeSources;
	}

	/** @return the diagnostics of the last run, errors and warnings */
	public Collection<? extends EventResult> getErrors() {
		return errors;
	}

	/** @return the Xtencil, then the source Xtencils when they are included */
	public Collection<File> getXtencilsToCompile() {
		if (xtencils == null) {
			List<File> list = new ArrayList<File>();
			try {
				collect(xtl, list);
			} catch (IOException e) {
				throw new BuildException("Unable to read " + e.getMessage(), e);
			}
			xtencils = list;
		}
		return xtencils;
	}

	private void collect(File x, List<File> list) throws IOException {
		File f = x.getCanonicalFile();
		if (list.contains(f)) {
			return;
		}
		list.add(f);
		if (includeSources) {
			for (String s : parse(f).getAttribute("sourceFiles").split(",")) {
				if (!s.trim().isEmpty()) {
					File source = new File(s.trim());
					collect(source.isAbsolute() ? source : new File(f.getParentFile(), s.trim()), list);
				}
			}
		}
	}

	public void execute() throws BuildException {
		errors.clear();
		Map<String, String> sources = new LinkedHashMap<String, String>();
		List<File> files = new ArrayList<File>();
		for (File x : getXtencilsToCompile()) {
			String java = generate(x);
			Matcher p = PACKAGE.matcher(java);
			Matcher c = CLASS.matcher(java);
			if (!c.find()) {
				throw new BuildException("No class generated for " + x);
			}
			File dir = p.find() ? new File(javaDir, p.group(1).replace('.', File.separatorChar)) : javaDir;
			File file = new File(dir, c.group(1) + ".java");
			dir.mkdirs();
			try {
				Files.write(file.toPath(), java.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new BuildException("Unable to write " + file, e);
			}
			files.add(file);
			sources.put(key(file), java);
			log("Generated " + file, Project.MSG_VERBOSE);
		}
		compileDir.mkdirs();
		String cp = compileDir.getPath() + File.pathSeparator
				+ (Str.HasData(classpath) ? classpath + File.pathSeparator : "")
				+ modelClasspath() + File.pathSeparator + System.getProperty("java.class.path");
		List<Diagnostic<? extends JavaFileObject>> diagnostics;
		try {
			diagnostics = javac.compile(files, compileDir, cp);
		} catch (IOException e) {
			throw new BuildException("Compile of " + xtl.getName() + " failed: " + e.getMessage(), e);
		}
		StringBuilder failures = new StringBuilder();
		for (Diagnostic<? extends JavaFileObject> d : diagnostics) {
			boolean error = d.getKind() == Diagnostic.Kind.ERROR;
			if (error || (d.getKind() != Diagnostic.Kind.NOTE && d.getSource() != null)) {
				String source = d.getSource() == null ? null : sources.get(key(new File(d.getSource().toUri())));
				JavacEventResult r = new JavacEventResult(d, source);
				errors.add(r);
				log(r.toString(), error ? Project.MSG_ERR : Project.MSG_WARN);
				if (error) {
					failures.append('\n').append(r);
				}
			}
		}
		writeReadme();
		if (failures.length() > 0) {
			throw new BuildException("Compile of " + xtl.getName() + " failed:" + failures);
		}
	}

	/** Where the document model is, which the generated classes extend. */
	private static String modelClasspath() {
		try {
			return new File(JDocument.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (Exception e) {
			return "";
		}
	}

	private static String key(File f) {
		return f.getAbsoluteFile().toPath().normalize().toString();
	}

	/** @return the DOCUMENTDEF element of an XTL file */
	private static Element parse(File x) throws IOException {
		try {
			return XTLReader.newBuilder().parse(x).getDocumentElement();
		} catch (SAXException e) {
			throw new IOException(x + ": " + e.getMessage(), e);
		}
	}

	/** XTL to Java through the form generator. */
	private static String generate(File x) {
		try {
			StringWriter s = new StringWriter();
			PrintWriter out = new PrintWriter(s);
			new JavaFormGenerator(out).invokeGenerator(new FormElementXMLImpl(parse(x)));
			out.flush();
			return s.toString();
		} catch (Exception e) {
			throw new BuildException("Unable to generate Java for " + x + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Keeps one line per Xtencil in compileDir/Readme.txt with its version from the svn working
	 * copy; lines of other Xtencils are kept.
	 */
	private void writeReadme() {
		File readme = new File(compileDir, "Readme.txt");
		List<String> lines = new ArrayList<String>();
		try {
			if (readme.exists()) {
				lines.addAll(Files.readAllLines(readme.toPath(), StandardCharsets.UTF_8));
			}
			SVNClientManager svn = SVNClientManager.newInstance();
			try {
				for (File x : getXtencilsToCompile()) {
					String head = x.getName() + ": ";
					for (int i = lines.size() - 1; i >= 0; i--) {
						if (lines.get(i).startsWith(head)) {
							lines.remove(i);
						}
					}
					String version;
					try {
						SVNInfo info = svn.getWCClient().doInfo(x, SVNRevision.WORKING);
						version = info.getURL() + "@" + info.getRevision().getNumber() + ", last changed r"
								+ info.getCommittedRevision().getNumber() + " by " + info.getAuthor() + " on "
								+ info.getCommittedDate();
					} catch (SVNException e) {
						log("svn info " + x + ": " + e.getMessage(), Project.MSG_WARN);
						version = "not under version control";
					}
					lines.add(head + version + ", built " + new Date());
				}
			} finally {
				svn.dispose();
			}
			Files.write(readme.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			log("Unable to write " + readme + ": " + e.getMessage(), Project.MSG_ERR);
		}
	}
}
