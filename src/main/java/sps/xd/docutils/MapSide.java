package sps.xd.docutils;

/**
 * The two sides of a map: the read side (source Xtencils) and the write side (target Xtencil).
 */
public enum MapSide {
	SOURCE("Source"),
	TARGET("Target");

	private final String displayName;

	private MapSide(String displayName) {
		this.displayName = displayName;
	}

	public static MapSide fromIsTarget(boolean isTarget) {
		return isTarget ? TARGET : SOURCE;
	}

	public String displayName() {
		return displayName;
	}

	public MapSide opposite() {
		return this == SOURCE ? TARGET : SOURCE;
	}
}
