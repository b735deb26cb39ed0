package sps.xd.docutils;

import java.nio.charset.Charset;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.XtencilFrame;

/**
 * Defaults for new Xtencil documents.
 */
public class DocumentDefaults {

	private DocumentDefaults() {
	}

	/** The encoding XTL files are written in. */
	public static Charset getEncoding() {
		return Charset.forName(XtencilFrame.DEFAULT_ENCODING);
	}

	/** "Read" for a read-side (fetching) document, "Write" for a write-side (inserting) one, else "". */
	public static String getJavaNameSuffix(JDocument doc) {
		if (DGEProperties.resolverFetch.isTrue(doc))
			return "Read";
		if (DGEProperties.resolverInsert.isTrue(doc))
			return "Write";
		return "";
	}

	/** A source document fetches, a target document inserts. */
	public static void setResolverDefaults(JDocument doc, MapSide side) {
		DGEProperties.resolverFetch.set(doc, side == MapSide.SOURCE);
		DGEProperties.resolverInsert.set(doc, side == MapSide.TARGET);
	}
}
