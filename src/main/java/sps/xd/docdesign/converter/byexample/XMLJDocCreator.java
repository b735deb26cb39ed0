package sps.xd.docdesign.converter.byexample;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.jtypes.JString;
import sps.jformsgen.XTLReader;

/**
 * Builds the structure of an XML sample: the root element is the document, an element with
 * child elements or attributes is a group, any other element and each attribute a string field.
 * Elements of the same name under one parent share one entity, which repeats when a parent holds
 * several of them. Names are the element and attribute names.
 */
public class XMLJDocCreator extends ByExampleJDocCreatorBase implements ByExampleJDocCreator {

  /** Maximum repetitions of a group that repeats in the sample, as for an unbounded schema element. */
  private static final String UNBOUNDED = "200000";

  public JDocument create(String sampleFile) throws IOException {
    Element root;
    try {
      root = XTLReader.newBuilder().parse(new File(sampleFile)).getDocumentElement();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException("Unable to read the XML sample " + sampleFile + ": " + e.getMessage(), e);
    }
    JDocument doc = new JDocument();
    setName(doc, root.getTagName());
    doc.setProperty(DGEProperties.xtencilType.key, "XML");
    // attributes can only be fields when elements are groups
    doc.setProperty(DGEProperties.xmlAttributeRole.key, hasAttributes(root) ? "FIELD" : "NONE");
    addChildren(doc, root);
    return doc;
  }

  private void addChildren(JGroup group, Element element) {
    NamedNodeMap atts = element.getAttributes();
    for (int i = 0; i < atts.getLength(); i++) {
      String name = ((Attr) atts.item(i)).getName();
      if (!name.startsWith("xmlns") && group.getJChild(name) == null) {
        add(group, new JString(), name);
      }
    }
    Map<String, Integer> counts = new HashMap<String, Integer>();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) {
        continue;
      }
      Element child = (Element) n;
      String name = child.getTagName();
      Integer count = counts.get(name);
      counts.put(name, count = count == null ? 1 : count + 1);
      JEntity entity = group.getJChild(name);
      if (entity == null) {
        entity = add(group, isGroup(child) ? new JGroup() : new JString(), name);
      } else if (entity instanceof JString && isGroup(child)) {
        // a later occurrence has structure: the field becomes a group
        int index = entity.getIndex();
        group.delete(entity);
        group.add(index, entity = new JGroup());
        setName(entity, name);
      }
      if (entity instanceof JGroup) {
        if (count > 1) {
          entity.setProperty(DGEProperties.maxRepetitions.key, UNBOUNDED);
        }
        addChildren((JGroup) entity, child);
      }
    }
  }

  private JEntity add(JGroup group, JEntity entity, String name) {
    group.add(entity);
    setName(entity, name);
    return entity;
  }

  /** True if the element has attributes (namespace declarations aside) or child elements. */
  private static boolean isGroup(Element element) {
    if (hasOwnAttributes(element)) {
      return true;
    }
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasOwnAttributes(Element element) {
    NamedNodeMap atts = element.getAttributes();
    for (int i = 0; i < atts.getLength(); i++) {
      if (!atts.item(i).getNodeName().startsWith("xmlns")) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasAttributes(Element element) {
    if (hasOwnAttributes(element)) {
      return true;
    }
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && hasAttributes((Element) n)) {
        return true;
      }
    }
    return false;
  }
}
