package sps.xd.build;

public interface BuildCompleteListener {

	/** @param key the requester of the build, e.g. the builder */
	public void notifyBuildComplete(Object key, BuildCompleteEvent evt);
}
