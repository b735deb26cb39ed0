package sps.xd.docutils.entitydiff;

import com.google.common.base.Objects;

import java.util.Iterator;
import java.util.List;

import org.custommonkey.xmlunit.DetailedDiff;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.Difference;
import org.custommonkey.xmlunit.DifferenceConstants;
import org.custommonkey.xmlunit.DifferenceListener;
import org.custommonkey.xmlunit.ElementNameQualifier;
import org.custommonkey.xmlunit.ElementQualifier;
import org.custommonkey.xmlunit.XMLUnit;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import sps.xd.docutils.Entities;

/**
 * Diffing algorithm of sorts that identifies changes between a control and test document
 * and notifies a listener of changes as they occur (or are detected).
 * 
 *
 */
public class EntityDiff {
  /**
   * This is optional. With no listener set, differences are still computed but then dropped.
   */
  private EntityDiffListener diffListener = null;
  
  public EntityDiffListener getDiffListener() {
    return diffListener;
  }

  public void setDiffListener(EntityDiffListener diffListener) {
    this.diffListener = diffListener;
  }

  /**
   * Controller method for diffing between two XML DOM representations of a documents. Activates
   * the XMLUnit diffing engine, handles the results and passes the specific differences to a specified
   * EntityDiffListener.
   * 
   * @param controlDocument - Control Document (canonical source).
   * @param testDocument - Test Document. This may be a candidate source document or a generated Target Document.
   */
  public void diff(final Document controlDocument, final Document testDocument) {
    // XMLUnit settings are static, so this changes comparison for every XMLUnit user in the JVM.
    // With it off, an element with no qualifying partner is reported as missing instead of being
    // compared against a leftover element.
    XMLUnit.setCompareUnmatched(false);
    final Diff diff = new Diff(controlDocument, testDocument);
    diff.overrideElementQualifier(new ElementQualifier() { // to match the nodes based on particular properties
      private final ElementNameQualifier NAME_QUALIFIER = new ElementNameQualifier();
      // Null never counts as equal, so two elements that both lack a value do not qualify on that
      // value.
      private boolean eq(final String lhs, final String rhs) {
        return lhs != null && rhs != null && Objects.equal(lhs, rhs);
      }
      @Override
      public boolean qualifyForComparison(final Element control, final Element test) {
        // Element names must match first. Then either the "name" attribute or the java name must
        // be equal and non-null on both sides; code elements (VALIDATION and the like) have neither
        // and pair with the one of the same element name.
        if (!this.NAME_QUALIFIER.qualifyForComparison(control, test)) {
          return false;
        }

        final NodeEntityViewer ctrlEntity = NodeEntityViewer.create(control);
        final NodeEntityViewer testEntity = NodeEntityViewer.create(test);
        return eq(ctrlEntity.getLabel(), testEntity.getLabel()) || eq(Entities.getJavaName(ctrlEntity), Entities.getJavaName(testEntity))
            || !NodeEntityViewer.isChild(control) && ctrlEntity.getLabel() == null && testEntity.getLabel() == null;
      }
    });

    diff.overrideDifferenceListener(new DifferenceListener() {
      @Override
      public int differenceFound(final Difference d) {
        // difference id 4 is ignored, everything else is accepted
        if (DifferenceConstants.ATTR_SEQUENCE_ID == d.getId()) return RETURN_IGNORE_DIFFERENCE_NODES_IDENTICAL;
        else return RETURN_ACCEPT_DIFFERENCE;
      }
      @Override
      public void skippedComparison(final Node control, final Node test) {}
    });
    final DetailedDiff detailDiff = new DetailedDiff(diff);
    // This is a raw list whose elements are XMLUnit Difference objects.
    final List differences = detailDiff.getAllDifferences(); // will trigger the actual use of our custom differenceListener & ElementQualifier
    handleChanges(differences);
  }
  
  protected void handleChanges(final List differences) {
    for (Iterator it = differences.iterator(); it.hasNext(); ) {
      final Difference difference = (Difference) it.next();
      // && binds tighter than ||, so the child test applies only to id 20. Ids 19 and 11 are
      // always skipped.
      if (DifferenceConstants.CHILD_NODELIST_LENGTH_ID == difference.getId() ||
          DifferenceConstants.ELEMENT_NUM_ATTRIBUTES_ID == difference.getId() ||
          DifferenceConstants.CHILD_NODELIST_SEQUENCE_ID == difference.getId() && !NodeEntityViewer.isChild(difference.getTestNodeDetail().getNode())) {
        continue; // ignore those
      }
      // toChange returns null for differences it does not map, and those are not passed on.
      final EntityChange entityChange = toChange(difference);
      if (entityChange != null && this.diffListener != null) {
        this.diffListener.entityChange(entityChange);
      }
    }
  }
  
  /**
   * Maps one difference to a change, or returns null when its id and node kinds match no case. The
   * entity may be null when no white-listed ancestor exists.
   */
  public static EntityChange toChange(final Difference difference) {
    final Node controlNode = difference.getControlNodeDetail().getNode();
    final Node testNode = difference.getTestNodeDetail().getNode();
    // The test side is preferred, so an added node takes its entity from the test document and a
    // removed node from the control document.
    final Node representative = testNode != null ? testNode : controlNode;

    NodeEntityViewer representativeEntity = null;
    final Node closestChild = getClosestChildNode(representative);
    if (closestChild != null) {
      representativeEntity = NodeEntityViewer.create(closestChild);
    }
    // cases are XMLUnit difference ids
    switch (difference.getId()) {
      // Id 3 becomes a change only when both sides are attributes, and the attribute name becomes
      // the property name.
      case DifferenceConstants.ATTR_VALUE_ID:
        if (testNode instanceof Attr && controlNode instanceof Attr) {
          return new PropertyChange(representativeEntity, testNode.getNodeName(), controlNode.getNodeValue(), testNode.getNodeValue());
        }
        break;
      // For a white-listed element this gives ADDED or REMOVED when exactly one side exists, and
      // null when both exist. Any other element is treated as code keyed by its own name, with
      // each side's value taken from its first direct "java" child.
      case DifferenceConstants.CHILD_NODE_NOT_FOUND_ID:
        // white space left between the parts of a code block is not a change
        if (representative.getNodeType() == Node.TEXT_NODE && representative.getNodeValue().trim().length() == 0) return null;
        if (NodeEntityViewer.isChild(representative)) return controlNode == null && testNode != null ? new EntityChange(representativeEntity, ChangeType.ADDED) : controlNode != null && testNode == null ?  new EntityChange(representativeEntity, ChangeType.REMOVED) : null;
        final Node ctrlCode = findChildByNodeName("java", controlNode);
        final Node testCode = findChildByNodeName("java", testNode);
        return new CodeChange(representativeEntity, representative.getNodeName(), ctrlCode != null ? ctrlCode.getNodeValue() : null, testCode != null ? testCode.getNodeValue() : null);
      // This applies only to a "java" node, or the text (CDATA, as the designer writes code) of an
      // element that is not an entity; the code type is the name of its parent. Code that differs
      // only in surrounding white space is not a change.
      case DifferenceConstants.PROCESSING_INSTRUCTION_DATA_ID:
      case DifferenceConstants.TEXT_VALUE_ID:
        final String ctrlValue = difference.getControlNodeDetail().getValue().trim(), testValue = difference.getTestNodeDetail().getValue().trim();
        if(("java".equals(representative.getNodeName()) || DifferenceConstants.TEXT_VALUE_ID == difference.getId() && !NodeEntityViewer.isChild(representative.getParentNode())) && !ctrlValue.equals(testValue))
          return new CodeChange(representativeEntity, representative.getParentNode().getNodeName(), ctrlValue, testValue);
        break;
      // Both nodes are the owner elements; the detail values hold the attribute name on the side
      // that has it and "null" on the other, which gives a property change with null on that side.
      case DifferenceConstants.ATTR_NAME_NOT_FOUND_ID:
        final String ctrlAttr = difference.getControlNodeDetail().getValue(), testAttr = difference.getTestNodeDetail().getValue();
        if ("null".equals(ctrlAttr) && testNode instanceof Element) return new PropertyChange(representativeEntity, testAttr, null, ((Element) testNode).getAttribute(testAttr));
        else if ("null".equals(testAttr) && controlNode instanceof Element) return new PropertyChange(representativeEntity, ctrlAttr, ((Element) controlNode).getAttribute(ctrlAttr), null);
        break;
    }
    return null;
  }
  
  /**
   * Returns the nearest node, starting with the given node itself and walking up its ancestors, that is a child.
   * @param toStart - node from which to start searching; an attribute starts at its owner element.
   * @return - child ( element for which NodeEntityViewer.isChild(element) == true).
   */
  public static Node getClosestChildNode(Node toStart) {
    // In DOM an attribute has no parent node, so the walk starts at its owner element.
    if (toStart instanceof Attr) toStart = ((Attr) toStart).getOwnerElement();
    // Returns the start node itself when it qualifies, and null when neither it nor any ancestor
    // does.
    while (toStart != null && !NodeEntityViewer.isChild(toStart)) {
      toStart = toStart.getParentNode();
    }
    return toStart;
  }
  
  /**
   * Searches the direct children of the given node for one with the given node name.
   * @param name - name of the child node for which to search.
   * @param ancestor - node whose children should be searched.
   * @return the first matching child node, or null if there is none.
   */
  public static Node findChildByNodeName(final String name, final Node ancestor) {
    // Only direct children are searched and the first match wins. The name must be non-null
    // whenever the ancestor has children.
    if (ancestor == null) return null;
    Node it = ancestor.getFirstChild();
    while (it != null && !name.equals(it.getNodeName())) {
      it = it.getNextSibling();
    }
    return it;
  }
}
