package sps.xd.docutils.multistage;

import java.util.IdentityHashMap;
import java.util.Map;

import sps.doc.entity.Entity;

/**
 * How each entity of a multi-stage result was reached (the Link used).
 */
public class TransitionEntityDetails {
	private final Map<Entity, Object> details = new IdentityHashMap<Entity, Object>();

	public void put(Entity e, Object detail) {
		details.put(e, detail);
	}

	/** What was recorded for e, or null. */
	public Object getDetails(Entity e) {
		return details.get(e);
	}
}
