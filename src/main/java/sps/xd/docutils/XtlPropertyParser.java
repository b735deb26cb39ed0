package sps.xd.docutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads document properties straight from an .xtl file without building the document.
 */
public class XtlPropertyParser {

	private XtlPropertyParser() {
	}

	/**
	 * The attributes of the DOCUMENTDEF start tag whose names are in keys (absent ones are left
	 * out). Reading stops at that tag; the DTD is not loaded.
	 */
	public static Map<String, String> getDocumentProperties(File xtl, Set<String> keys) throws IOException {
		Map<String, String> props = new LinkedHashMap<String, String>();
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		InputStream in = new FileInputStream(xtl);
		try {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			try {
				while (reader.hasNext()) {
					if (reader.next() == XMLStreamReader.START_ELEMENT && "DOCUMENTDEF".equals(reader.getLocalName())) {
						for (int i = 0; i < reader.getAttributeCount(); i++)
							if (keys.contains(reader.getAttributeLocalName(i)))
								props.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
						break;
					}
				}
			} finally {
				reader.close();
			}
		} catch (XMLStreamException ex) {
			throw new IOException("Unable to read " + xtl, ex);
		} finally {
			in.close();
		}
		return props;
	}
}
