/*
 * Wraps another EventResult together with the XtencilFrame it came from, forwarding every
 * EventResult method to the wrapped result so it displays like the original. The added frame lets
 * the results panel find where to focus. The two extra getters expose the procedure of a javac
 * result or the rule of a rule result, and return null for any other kind of result.
 */
package sps.xd.docdesign.build.displayer;

import sps.editdoc.jdoc.JEntity;
import sps.xd.build.EventResult;
import sps.xd.build.JavacEventResult;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docutils.CodeTypeProcedure;

public class XDEventResult implements EventResult {

	private EventResult eventResult;
	private XtencilFrame xtencilFrame;
	
	/**
	 * With a null frame the results panel ignores clicks on this result.
	 */
	public XDEventResult( EventResult eventResult, XtencilFrame xtencilFrame ) {
		this.eventResult = eventResult;
		this.xtencilFrame = xtencilFrame;
	}
	
	public XtencilFrame getXtencilFrame( ) {
		return this.xtencilFrame;
	}
	
	@Override
	public String getLabel() {

		return eventResult.getLabel();
	}

	@Override
	public String toString() {

		return eventResult.toString();
	}

	@Override
	public String getCause() {

		return eventResult.getCause();
	}

	@Override
	public String getRemedy() {

		return eventResult.getRemedy();
	}

	@Override
	public JEntity getEntity() {

		return eventResult.getEntity();
	}

	@Override
	public String getEntityName() {
		return eventResult.getEntityName();
	}

	@Override
	public boolean isError() {

		return eventResult.isError();
	}

	@Override
	public Throwable getError() {

		return eventResult.getError();
	}

	public CodeTypeProcedure getCodeTypeProcedure() {
		if( this.eventResult instanceof JavacEventResult ) {
			return ((JavacEventResult)eventResult).getCodeTypeProcedure( );
		}
		return null;
	}

	public DesignRule getDesignRule() {
		if( this.eventResult instanceof RuleResult ) {
			return ((RuleResult)eventResult).getRule( );
		}
		return null;
	}

}
