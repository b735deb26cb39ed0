/*
 * Callbacks that XDBuilder fires when an Xtencil compile task finishes or a build exception
 * arises, plus the inherited build-complete notification.
 */
package sps.xd.docdesign.build;

import sps.ant.BuildXtencilTask;
import sps.xd.build.BuildCompleteListener;
import sps.xd.docdesign.XtencilFrame;

public interface XDBuildListener extends BuildCompleteListener {

	public void notifyXtencilCompileFinished(XDBuilder builder, XtencilFrame xtl, BuildXtencilTask task);
	public void notifyBuildException(XDBuilder builder,XDBuildException e);

}
