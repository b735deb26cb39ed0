package sps.xd.docutils;

import sps.doc.entity.Entity;
import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;

/**
 * The "custom work" properties of an entity: work that the map needs beyond plain links.
 */
public class CustomWork {
	private final Entity entity;

	private CustomWork(Entity entity) {
		this.entity = entity;
	}

	/** An entity has custom work when its work description is filled in. */
	public static boolean hasCustomWork(Entity e) {
		return !DGEProperties.workDescription.get(e, "").trim().isEmpty();
	}

	/** The custom work of e, null if it has none. */
	public static CustomWork get(Entity e) {
		return hasCustomWork(e) ? new CustomWork(e) : null;
	}

	public Entity getEntity() {
		return entity;
	}

	public boolean getWorkImplemented() {
		return Property.toBoolean(entity.getProperty("workImplemented"));
	}

	public String getWorkImplementationUses() {
		return value("workImplementationUses");
	}

	public String getWorkImplementationName() {
		return value("workImplementationName");
	}

	public String getWorkDescription() {
		return DGEProperties.workDescription.get(entity, null);
	}

	public String getFieldDescription() {
		return DGEProperties.fieldDescription.get(entity, null);
	}

	private String value(String key) {
		return new Property(key).get(entity, null);
	}
}
