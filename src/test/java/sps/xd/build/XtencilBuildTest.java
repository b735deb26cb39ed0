package sps.xd.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.types.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.ant.BuildXtencilTask;
import sps.ant.fi.BuildMapTask;
import sps.editdoc.factory.JDocViewer;
import sps.editdoc.jdoc.JDocument;
import sps.util.TempClassLoader;
import sps.xd.docdesign.build.displayer.XDEventResult;
import sps.xd.docutils.CodeType;
import sps.xd.docutils.CodeTypeProcedure;

public class XtencilBuildTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** %1$s: document attributes, %2$s: environment code of the document, %3$s: a line of po's entityEdited. */
	private static final String XTL = "<?xml version='1.0' encoding='UTF-8'?>\n"
			+ "<!DOCTYPE DOCUMENTDEF SYSTEM 'form/xtencil.dtd'>\n"
			+ "<DOCUMENTDEF %1$s javaPackageName='sps.ord'>\n"
			+ "\t<ENVIRONMENT><?java\n%2$s\n?></ENVIRONMENT>\n"
			+ "\t<GROUPDEF name='Header' javaName='header' min='1' max='1'>\n"
			+ "\t\t<FIELDDEF name='PO' javaName='po' dataType='JString'>\n"
			+ "\t\t\t<VALIDATION><?java\n//begin entityEdited\npublic void entityEdited(ValidationEvent e) {\n"
			+ "%3$s\n}//end-method\n//end entityEdited\n?></VALIDATION>\n"
			+ "\t\t</FIELDDEF>\n\t</GROUPDEF>\n</DOCUMENTDEF>\n";

	private File xtl(String name, String attributes, String environment, String code) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), String.format(XTL, attributes, environment, code).getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Runs the task as XDBuilder does: on a BuildXtencilThread, waiting for Ant's taskFinished. */
	private BuildEvent build(BuildXtencilTask task) throws Exception {
		final BlockingQueue<BuildEvent> finished = new ArrayBlockingQueue<BuildEvent>(1);
		BuildXtencilThread thread = new BuildXtencilThread(task);
		thread.setKey(this);
		thread.addBuildListener(new BuildListener() {
			public void taskFinished(BuildEvent e) { finished.add(e); }
			public void taskStarted(BuildEvent e) { }
			public void targetStarted(BuildEvent e) { }
			public void targetFinished(BuildEvent e) { }
			public void messageLogged(BuildEvent e) { }
			public void buildStarted(BuildEvent e) { }
			public void buildFinished(BuildEvent e) { }
		});
		new Thread(thread).start();
		BuildEvent e = finished.poll(2, TimeUnit.MINUTES);
		assertNotNull("no taskFinished", e);
		return e;
	}

	private BuildXtencilTask task(File xtl, File jforms) throws Exception {
		XtencilJavaCompiler javac = XtencilJavaCompilerFactory.getInstance().createCompiler();
		return new BuildXtencilTask(javac, xtl.getParent(), xtl.getName(), jforms, null, "", false);
	}

	@Test
	public void javaErrorsAreListedWithEntityProcedureAndLine() throws Exception {
		File xtl = xtl("order.xtl", "name='Order' javaName='Order'",
				"public int broken() { return \"x\"; }", "    int count = \"many\";");
		BuildXtencilTask task = task(xtl, tmp.newFolder("jform"));
		BuildEvent e = build(task);
		assertNotNull(e.getException());
		// as XDBuilder.processUnnotifiableResults lists them
		BuildResults results = new BuildResultsImpl();
		for (EventResult r : task.getErrors()) {
			results.add(new XDEventResult(r, null));
		}
		assertEquals(2, results.getAll().size());
		Iterator<EventResult> it = results.getAll().iterator();
		XDEventResult env = (XDEventResult) it.next();
		assertTrue(env.isError());
		assertEquals("Order", env.getEntityName());
		assertEquals(CodeType.ENVIRONMENT, env.getCodeTypeProcedure().codeType);
		XDEventResult po = (XDEventResult) it.next();
		assertEquals("Order.header.po", po.getEntityName());
		assertEquals(new CodeTypeProcedure(CodeType.VALIDATION, "entityEdited"), po.getCodeTypeProcedure());
		assertTrue(po.getLabel(), po.getLabel().startsWith("line 2 of entityEdited: incompatible types"));
	}

	@Test
	public void unreadableXtencilFailsWithoutResults() throws Exception {
		File xtl = new File(tmp.getRoot(), "bad.xtl");
		Files.write(xtl.toPath(), "<DOCUMENTDEF name='x'".getBytes(StandardCharsets.UTF_8));
		BuildXtencilTask task = task(xtl, tmp.newFolder("jform"));
		assertNotNull(build(task).getException());
		assertTrue(task.getErrors().isEmpty());
	}

	@Test
	public void compiledXtencilIsJarredAndLoadsAsDocument() throws Exception {
		File xtl = xtl("order.xtl", "name='Order' javaName='Order'", "public int count() { return 1; }",
				"    int count = 1;");
		File jforms = tmp.newFolder("jform");
		assertNull(build(task(xtl, jforms)).getException());
		File pkg = new File(jforms, "sps/ord");
		assertTrue(new File(pkg, "Order.class").isFile());
		// the files JCreateJarDialog gathers: xtl, the classes of the package name, Readme.txt
		List<File> files = new ArrayList<File>(Collections.singletonList(xtl));
		for (File f : pkg.listFiles()) {
			if (f.getName().startsWith("Order.") || f.getName().startsWith("Order$")) {
				files.add(f);
			}
		}
		files.add(new File(jforms, "Readme.txt"));
		File jar = new File(tmp.getRoot(), "order.jar");
		new CreateJar().create(files, jforms, jar, true, false, false);
		// Display Gui loads the document class from the jar
		JDocument doc = JDocViewer.newDocument(new TempClassLoader(jar.getPath()).findClass("sps.ord.Order"));
		assertEquals("Order", doc.getLabel());
		assertEquals("po", doc.getJChild(0).getJChild(0).getJavaName());
	}

	@Test
	public void mapJarHoldsClassesAndXtlsOfTargetAndSources() throws Exception {
		xtl("read.xtl", "name='read' javaName='read'", "", "");
		File write = xtl("write.xtl", "name='write' javaName='write' sourceFiles='read.xtl' source='sps.ord.read'",
				"", "");
		File jar = new File(tmp.getRoot(), "maps/sps_ord_write.jar");
		BuildMapTask task = new BuildMapTask();
		task.setJarFile(jar);
		task.setMapFile(write);
		task.setClassPath(new Path(task.getProject(), null));
		task.buildMap();
		List<String> names = new ArrayList<String>();
		JarFile j = new JarFile(jar);
		try {
			for (JarEntry x : Collections.list(j.entries())) {
				names.add(x.getName());
			}
		} finally {
			j.close();
		}
		assertTrue(names.toString(), names.containsAll(Arrays.asList("META-INF/MANIFEST.MF", "write.xtl", "read.xtl",
				"sps/ord/write.class", "sps/ord/read.class", "sps/ord/write$header.class", "Readme.txt")));
		assertTrue(names.indexOf("write.xtl") < names.indexOf("read.xtl"));
		assertFalse(names.toString(), names.toString().contains(".java"));
	}
}
