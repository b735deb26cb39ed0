package sps.xd.build;

import java.util.EventObject;

/**
 * Sent once a build (of one Xtencil or a queue of them) is over.
 */
public class BuildCompleteEvent extends EventObject {

	private final boolean success;

	public BuildCompleteEvent(Object source, boolean success) {
		super(source);
		this.success = success;
	}

	/** @return true when the build had no errors */
	public boolean isSuccess() {
		return success;
	}
}
