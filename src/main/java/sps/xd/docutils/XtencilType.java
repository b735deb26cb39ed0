package sps.xd.docutils;

/**
 * The choices of the document property xtencilType.
 */
public enum XtencilType {
	FLAT_FILE("Flat File"),
	DATABASE("Database"),
	HTTP("Http"),
	JNDI("Jndi"),
	JSON("JSON"),
	XML("XML"),
	ITEM_INFO("Item Info"),
	ITEM_XREF("Item Xref"),
	SPS_XML("SPS XML"),
	FEDS("FEDS"),
	HTML("HTML"),
	BLOB("Blob"),
	MAILBOX("Mailbox"),
	QUEUE("Queue"),
	MULTIPLE("Multiple");

	private final String displayName;

	private XtencilType(String displayName) {
		this.displayName = displayName;
	}

	/** The text stored in the xtencilType property. */
	public String displayName() {
		return displayName;
	}

	/** The type whose text matches (case and surrounding blanks ignored), or null. */
	public static XtencilType fromDisplayName(String name) {
		if (name == null)
			return null;
		for (XtencilType t : values())
			if (t.displayName.equalsIgnoreCase(name.trim()))
				return t;
		return null;
	}
}
