/*
 * Builds an Xtencil whose environment code and one field's entityEdited handler both hold Java
 * type errors, then runs the build task and checks the errors it collects. The XTL template is
 * filled by String.format with the document attributes, the environment code and one handler line.
 * build runs the task on a BuildXtencilThread and blocks the test until its listener sees
 * taskFinished. The collected errors are wrapped as XDEventResults, as the designer lists them,
 * and each is checked for its entity, code type, procedure and line.
 */
package sps.xd.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sps.ant.BuildXtencilTask;
import sps.xd.docdesign.build.displayer.XDEventResult;
import sps.xd.docutils.CodeType;
import sps.xd.docutils.CodeTypeProcedure;

public class XtencilBuildTest {

	/**
	 * A fresh folder for each test holds the XTL file and the jform output folder.
	 */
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

	/**
	 * The three format slots are filled in order; for example "name='Order' javaName='Order'"
	 * lands inside the DOCUMENTDEF start tag and the code lands inside entityEdited.
	 */
	private File xtl(String name, String attributes, String environment, String code) throws Exception {
		return write(new File(tmp.getRoot(), name), String.format(XTL, attributes, environment, code));
	}

	/** Runs the task as XDBuilder does: on a BuildXtencilThread, waiting for Ant's taskFinished. */
	private BuildEvent build(BuildXtencilTask task) throws Exception {
		// Capacity one, since exactly one taskFinished is expected; ArrayBlockingQueue.add throws
		// IllegalStateException if a second event arrives while the first is still queued.
		final BlockingQueue<BuildEvent> finished = new ArrayBlockingQueue<BuildEvent>(1);
		BuildXtencilThread thread = new BuildXtencilThread(task);
		thread.setKey(this);
		// Only taskFinished matters here; it hands its event to the queue the test thread waits
		// on.
		thread.addBuildListener(new BuildListener() {
			public void taskFinished(BuildEvent e) { finished.add(e); }
			public void taskStarted(BuildEvent e) { }
			public void targetStarted(BuildEvent e) { }
			public void targetFinished(BuildEvent e) { }
			public void messageLogged(BuildEvent e) { }
			public void buildStarted(BuildEvent e) { }
			public void buildFinished(BuildEvent e) { }
		});
		// The build runs apart from the test thread; poll returns null after two minutes without a
		// finish, which the assertion below turns into a failure.
		new Thread(thread).start();
		BuildEvent e = finished.poll(2, TimeUnit.MINUTES);
		assertNotNull("no taskFinished", e);
		return e;
	}

	private BuildXtencilTask task(File xtl, File jforms) throws Exception {
		// A compiler from the factory is what the task uses to compile the generated Java.
		XtencilJavaCompiler javac = XtencilJavaCompilerFactory.getInstance().createCompiler();
		// The XTL is passed as its folder and its file name separately, with jforms as the output
		// folder.
		return new BuildXtencilTask(javac, xtl.getParent(), xtl.getName(), jforms, null, "", false);
	}

	@Test
	public void javaErrorsAreListedWithEntityProcedureAndLine() throws Exception {
		// Two separate faults: the environment method returns a String where an int is declared,
		// and the handler assigns a String to an int.
		File xtl = xtl("order.xtl", "name='Order' javaName='Order'",
				"public int broken() { return \"x\"; }", "    int count = \"many\";");
		BuildXtencilTask task = task(xtl, tmp.newFolder("jform"));
		BuildEvent e = build(task);
		// A failed build carries its exception on the finish event.
		assertNotNull(e.getException());
		// as XDBuilder.processUnnotifiableResults lists them
		BuildResults results = new BuildResultsImpl();
		// Each error the task collected is wrapped with a null second argument, the way the
		// designer lists results it cannot notify.
		for (EventResult r : task.getErrors()) {
			results.add(new XDEventResult(r, null));
		}
		// Two results, one for each broken block of code.
		assertEquals(2, results.getAll().size());
		Iterator<EventResult> it = results.getAll().iterator();
		XDEventResult env = (XDEventResult) it.next();
		assertTrue(env.isError());
		assertEquals("Order", env.getEntityName());
		// The environment error belongs to the document itself, so its entity name is just the
		// document's name.
		assertEquals(CodeType.ENVIRONMENT, env.getCodeTypeProcedure().codeType);
		XDEventResult po = (XDEventResult) it.next();
		// A field error is named by its path through the Java names: document, group, field.
		assertEquals("Order.header.po", po.getEntityName());
		assertEquals(new CodeTypeProcedure(CodeType.VALIDATION, "entityEdited"), po.getCodeTypeProcedure());
		assertTrue(po.getLabel(), po.getLabel().startsWith("line 2 of entityEdited: incompatible types"));
	}
}
