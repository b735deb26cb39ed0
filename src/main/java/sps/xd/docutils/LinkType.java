package sps.xd.docutils;

import sps.editdoc.factory.DGEProperties;

/**
 * SOURCE: the holder (a target-side entity) reads from the referenced entity, the expression is
 * kept in the holder's "source" property. TARGET: the holder (a source-side entity) pushes to the
 * referenced entity, the expression is kept in the holder's "target" property.
 */
public enum LinkType {
	SOURCE(DGEProperties.source.key),
	TARGET(DGEProperties.target.key);

	private final String propertyKey;

	private LinkType(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	/** The holder property that stores the link expressions. */
	public String propertyKey() {
		return propertyKey;
	}
}
