package sps.xd.build;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Runs one Ant task in a project of its own. Task.perform fires taskStarted and always
 * taskFinished (with the failure, if any) to the listeners added here.
 */
public class BuildXtencilThread implements Runnable {

	private static Logger logger = Logger.getLogger(BuildXtencilThread.class.getName());

	private final Task task;
	private final List<BuildListener> listeners = new ArrayList<BuildListener>();
	private Object key;

	public BuildXtencilThread(Task task) {
		this.task = task;
	}

	/** @param key identifies the requester of the build */
	public void setKey(Object key) {
		this.key = key;
	}

	public void addBuildListener(BuildListener l) {
		listeners.add(l);
	}

	public void run() {
		Project project = new Project();
		project.init();
		for (BuildListener l : listeners) {
			project.addBuildListener(l);
		}
		task.setProject(project);
		if (task.getTaskName() == null) {
			task.setTaskName("buildXtencil");
		}
		try {
			task.perform();
		} catch (RuntimeException e) {
			// the listeners already had it through taskFinished
			logger.log(Level.INFO, "build of " + key + " failed: " + e.getMessage());
		}
	}
}
