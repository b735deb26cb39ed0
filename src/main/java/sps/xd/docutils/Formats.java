package sps.xd.docutils;

import sps.doc.entity.Entity;
import sps.doc.entity.IVisitor;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.jtypes.JDate;
import sps.editdoc.jdoc.jtypes.JTime;

/**
 * Default formats of documents.
 */
public class Formats {
	/** Date and time patterns of SIP XML documents. */
	static final String SIP_DATE = "yyyy-MM-dd";
	static final String SIP_TIME = "HH:mm:ssZ";

	private Formats() {
	}

	/**
	 * Gives the date and time fields of a SIP document the SIP patterns as their input (minLength)
	 * and output (maxLength) formats, where these are not set yet. Both sides of a map read and
	 * write SIP dates alike, so the side does not change the patterns.
	 */
	public static void setSipDateFormatDefaults(Entity doc, MapSide side) {
		doc.traverse(new IVisitor() {
			@Override
			public boolean visit(Entity e) {
				String pattern = e instanceof JDate ? SIP_DATE : e instanceof JTime ? SIP_TIME : null;
				if (pattern != null) {
					if (DGEProperties.minLength.get(e, "").isEmpty())
						DGEProperties.minLength.set(e, pattern);
					if (DGEProperties.maxLength.get(e, "").isEmpty())
						DGEProperties.maxLength.set(e, pattern);
				}
				return true;
			}
		});
	}
}
