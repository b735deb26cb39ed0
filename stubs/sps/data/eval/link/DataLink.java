// Small working replacement of an absent outside library, written from its callers.
package sps.data.eval.link;

import java.util.ArrayList;
import java.util.List;

import sps.data.eval.file.DataElement;

/**
 * A value that occurs in both samples: where it is in the source and in the target.
 */
public class DataLink {
    private final DataElement source;
    private final DataElement target;

    public DataLink(DataElement source, DataElement target) {
        this.source = source;
        this.target = target;
    }

    public DataElement getSource() {
        return source;
    }

    public DataElement getTarget() {
        return target;
    }

    /** The source element of each link, in order. */
    public static List<DataElement> getSourceElements(List<DataLink> links) {
        List<DataElement> elements = new ArrayList<DataElement>();
        for (DataLink link : links) {
            elements.add(link.getSource());
        }
        return elements;
    }

    /** The target element of each link, in order. */
    public static List<DataElement> getTargetElements(List<DataLink> links) {
        List<DataElement> elements = new ArrayList<DataElement>();
        for (DataLink link : links) {
            elements.add(link.getTarget());
        }
        return elements;
    }

    public String toString() {
        return source + " -> " + target;
    }
}
