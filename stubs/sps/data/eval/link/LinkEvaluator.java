// Small working replacement of an absent outside library, written from its callers.
package sps.data.eval.link;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import sps.data.eval.file.DataElement;
import sps.data.eval.file.DataType;
import sps.data.eval.file.InputOutputData;
import sps.jformsgen.XTLReader;
import sps.util.Str;

/**
 * Pairs the values of two samples. Structured samples (XML, CSV, EDI) are cut into named values;
 * a fixed-length flat file has no structure, so the other sample's values are looked up in its
 * lines.
 */
public class LinkEvaluator {
    /** Shorter values are not looked up in flat-file lines: they would match almost anywhere. */
    public static final int MIN_FLAT_VALUE_LENGTH = 2;

    private final DataType sourceType;
    private final DataType targetType;

    public LinkEvaluator(DataType sourceType, DataType targetType) {
        this.sourceType = sourceType;
        this.targetType = targetType;
    }

    /**
     * One link per source value found in the target. Two flat files give no links.
     */
    public List<DataLink> getLinks(InputOutputData data) throws IOException {
        List<DataLink> links = new ArrayList<DataLink>();
        boolean sourceFlat = sourceType == DataType.FIXEDLENGTH_FLATFILE;
        boolean targetFlat = targetType == DataType.FIXEDLENGTH_FLATFILE;
        if (sourceFlat && !targetFlat) {
            for (DataElement t : getElements(targetType, data.getTarget())) {
                for (DataElement s : findInLines(t.getValue(), data.getSource())) {
                    links.add(new DataLink(s, t));
                }
            }
        } else if (targetFlat && !sourceFlat) {
            for (DataElement s : getElements(sourceType, data.getSource())) {
                for (DataElement t : findInLines(s.getValue(), data.getTarget())) {
                    links.add(new DataLink(s, t));
                }
            }
        } else if (!sourceFlat) {
            List<DataElement> targets = getElements(targetType, data.getTarget());
            for (DataElement s : getElements(sourceType, data.getSource())) {
                for (DataElement t : targets) {
                    if (t.getValue().equals(s.getValue())) {
                        links.add(new DataLink(s, t));
                    }
                }
            }
        }
        return links;
    }

    /** Every occurrence of value in the lines of a flat file. */
    private static List<DataElement> findInLines(String value, String text) throws IOException {
        List<DataElement> found = new ArrayList<DataElement>();
        if (value.length() < MIN_FLAT_VALUE_LENGTH) {
            return found;
        }
        BufferedReader in = new BufferedReader(new StringReader(text));
        String line;
        for (int i = 0; (line = in.readLine()) != null; i++) {
            for (int at = line.indexOf(value); at >= 0; at = line.indexOf(value, at + 1)) {
                found.add(new DataElement(null, value, i, at));
            }
        }
        return found;
    }

    /** The non-blank values of a structured sample. */
    static List<DataElement> getElements(DataType type, String text) throws IOException {
        List<DataElement> elements = new ArrayList<DataElement>();
        if (type == DataType.XML) {
            try {
                addXml(XTLReader.newBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement(), "", elements);
            } catch (Exception e) {
                throw new IOException("Unable to read the XML sample: " + e.getMessage(), e);
            }
        } else if (type == DataType.CSV) {
            String[] lines = text.split("\r?\n");
            String[] header = Str.SplitCsv(lines[0]);
            // a lone line holds values; otherwise the first line names the columns
            for (int i = lines.length > 1 ? 1 : 0; i < lines.length; i++) {
                String[] cells = Str.SplitCsv(lines[i]);
                for (int c = 0; c < cells.length; c++) {
                    add(elements, c < header.length && i > 0 ? header[c] : "column" + c, cells[c]);
                }
            }
        } else if (type == DataType.EDI) {
            for (String segment : text.split("[~'\r\n]+")) {
                String[] fields = segment.trim().split("[*+]");
                for (int f = 1; f < fields.length; f++) {
                    add(elements, fields[0] + f, fields[f]);
                }
            }
        }
        return elements;
    }

    private static void addXml(Element element, String path, List<DataElement> elements) {
        path = path + "/" + element.getTagName();
        NamedNodeMap atts = element.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            add(elements, path + "@" + atts.item(i).getNodeName(), atts.item(i).getNodeValue());
        }
        boolean leaf = true;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                leaf = false;
                addXml((Element) n, path, elements);
            }
        }
        if (leaf) {
            add(elements, path, element.getTextContent());
        }
    }

    private static void add(List<DataElement> elements, String name, String value) {
        if (Str.HasData(value)) {
            elements.add(new DataElement(name, value.trim(), -1, -1));
        }
    }
}
