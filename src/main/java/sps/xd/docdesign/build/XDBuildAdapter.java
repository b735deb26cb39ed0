/*
 * No-op XDBuildListener: each of its three callbacks has an empty body, so a subclass can override
 * only the notifications it needs, such as build completion, and ignore the rest.
 */
package sps.xd.docdesign.build;

import sps.ant.BuildXtencilTask;
import sps.xd.build.BuildCompleteEvent;
import sps.xd.docdesign.XtencilFrame;

public class XDBuildAdapter implements XDBuildListener {

	public void notifyXtencilCompileFinished(XDBuilder builder,
	                XtencilFrame xtl, BuildXtencilTask task)
    {

    }

	public void notifyBuildException(XDBuilder builder, XDBuildException e)
	{

	}

	/* (non-Javadoc)
	 * @see sps.xd.docdesign.build.XDBuildListener#notifyBuildComplete(java.lang.Object, sps.xd.build.BuildCompleteEvent)
	 */
	public void notifyBuildComplete(Object key, BuildCompleteEvent evt) {
		//nothing implemented
	}


}
