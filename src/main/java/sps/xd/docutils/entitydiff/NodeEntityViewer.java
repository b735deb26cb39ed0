/*
 * Presents a DOM element as a read-only Entity so that EntityDiff can read labels, attributes and
 * parent chains of XML nodes through the Entity interface. A view is built by create, which wraps
 * DOCUMENTDEF nodes in NodeDocumentViewer; getParent builds and caches views of DOM ancestors on
 * demand, and getRoot climbs those views until a document view answers with itself. Properties
 * come straight from the node's attributes, and the other Entity operations return empty defaults.
 */
package sps.xd.docutils.entitydiff;

import java.util.Enumeration;

import org.w3c.dom.Node;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.GuestKey;
import sps.doc.entity.IVisitor;
import sps.types.PropertyModel;
import sps.xd.docdesign.importer.sip.Tab;

public class NodeEntityViewer implements Entity {
  /**
   * Cached view of the DOM parent; stays null until getParent first finds one.
   */
  private NodeEntityViewer parent = null;
  private Node node;

  /**
   * The node must not be null. Choosing the document subclass here is what lets getRoot stop
   * climbing at a DOCUMENTDEF element.
   */
  public static NodeEntityViewer create(final Node node) {
    return "DOCUMENTDEF".equals(node.getNodeName()) ? new NodeDocumentViewer(node) : new NodeEntityViewer(node);
  }

  private NodeEntityViewer(final Node node) {
    this.node = node;
  }

  // getters
  @Override
  public Entity getParent() {
    // Built only once; a node with no DOM parent leaves the cache null and getParent returns null.
    if (this.parent == null && this.node.getParentNode() != null) {
      this.parent = NodeEntityViewer.create(this.node.getParentNode());
    }
    return this.parent;
  }

  @Override
  public Object getProperty(final String key) {
    // Nodes other than elements, such as text, have no attribute map, so every property reads as
    // null.
    if (null == this.node.getAttributes()) return null;
    final Node attr = this.node.getAttributes().getNamedItem(key);
    // For example, on <FIELDDEF name="total"> the key "name" gives "total"; a missing attribute
    // gives null.
    return attr == null ? null : attr.getNodeValue();
  }

	public String getPropertyString(final String key) {
		final Object val = getProperty(key);
		return val == null ? null : val.toString();
	}

	@Override
  public String getLabel() { return getPropertyString("name"); }

  @Override
  public Document getRoot() {
    // Recurses up the parent views until a DOCUMENTDEF view returns itself; if the DOM chain ends
    // without a DOCUMENTDEF ancestor, the result is null.
    if (getParent() != null) return getParent().getRoot();
    else return null;
  }

  // sub-class for Document usage
  public static class NodeDocumentViewer extends NodeEntityViewer implements sps.doc.entity.Document {
    public NodeDocumentViewer(final Node node) { super(node); }

    @Override
    public Document getRoot() {
      // don't call root...or it will result in an recursive loop!
      return this;
    }

    @Override
    public Entity getParent() {
      // Always null, so a document view is the top of every parent chain even when its DOM node
      // has a parent.
      return null;
    }
  }

  /** returns true if the node is one of the "white-listed" xtencil-elements: DOCUMENTDEF, FIELDDEF, GROUPDEF, GROUPREPDEF */
  public static boolean isChild(final Node node) {
    final String name = node.getNodeName();
    // Exact, case-sensitive match on four element names; EntityDiff uses it to decide which
    // elements count as entities, and the node must not be null.
    return name != null && ("DOCUMENTDEF".equals(name) || "FIELDDEF".equals(name) || "GROUPDEF".equals(name) || "GROUPREPDEF".equals(name));
  }

  // not implemented
  public Entity newInstance() { return null; }

  public Entity copy() { return null; }

  public void shallowCopy(final Entity newEntity) {}

  public Entity getCopyOf() { return null; }

  public boolean accept(final IVisitor visitor) { return false; }

  public boolean traverseTemplate(final IVisitor visitor) { return false; }

  public void setLabel(final String label) {}

  public <K> void putGuest(final GuestKey<K> key, final K value) {}

  public <K> K getGuest(final GuestKey<K> key) { return null; }

  public <K> K removeGuest(final GuestKey<K> key) { return null; }

  public boolean hasAncestor(final Entity ent) { return false; }

  public boolean hasDescendent(final Entity ent) { return false; }

  public void simulateAdd(final Entity newT, final boolean create) {}

  public Entity copy(final boolean create) { return null; }

  public void add(final Entity newT, final boolean create) {}

  public void add(final int index, final Entity newT, final boolean create) {}

  public void setLocale(final String locale) {}

  public String getLocale() { return null; }

  public String getTreeString() { return null; }

  public CharSequence getTreeString(final Tab tab) { return null; }

  public void add(final Entity newT) {}

  public void add(final int index, final Entity newT) {}

  public void simulateAdd(final Entity newT) {}

  public void addTemplate(final Entity newT) {}

  public void addTemplate(final int index, final Entity newT) {}

  public void delete(final Entity child) {}

  public void delete(final int index) {}

  public void delete() {}

  public void deleteTemplate(final Entity child) {}

  public void deleteTemplate(final int index) {}

  public void deleteTemplate() {}

  @Override
  public void setProperty(final String key, final Object value) {}

  public void setProperties(final String key, final String comment) {}

  @Override
  public Object removeProperty(final String key) { return null; }

  public PropertyModel getPropertyModel() { return null; }

  public int getIndex(final Entity child) { return 0; }

  public int getIndex() { return 0; }

  public int getTemplateIndex(final Entity temp) { return 0; }

  public int getTemplateIndex() { return 0; }

  @Override
  public int getChildrenCount() { return 0; }

  @Override
  public Entity getChild(final int index) { return null; }

  @Override
  public Enumeration getChildren() { return null; }

  @Override
  public int getTemplateChildrenCount() { return 0; }

  @Override
  public Entity getTemplateChild(final int index) { return null; }

  public Enumeration getTemplateChildren() { return null; }

  public void setParent(final Entity newParent) {}

  public boolean traverse(final IVisitor visitor) { return false; }
}
