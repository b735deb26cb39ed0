package sps.xd.build;

import sps.editdoc.jdoc.JEntity;

/**
 * One result of a build: a design rule outcome or a compiler diagnostic.
 */
public interface EventResult {

	/** Short detail, may be null. */
	public String getLabel();

	/** What went wrong (or what was checked). */
	public String getCause();

	public String getRemedy();

	/** The entity concerned, may be null when only its name is known. */
	public JEntity getEntity();

	/** Fully qualified java name of the entity, e.g. "Order.header.po". */
	public String getEntityName();

	public boolean isError();

	public Throwable getError();
}
