// Small working replacement of an absent outside library (document model), written from its callers.
package sps.doc.entity;

import java.util.Enumeration;

/** A node of a document tree: properties, a parent and ordered children. */
public interface Entity {
    Entity getParent();
    Object getProperty(String key);
    void setProperty(String key, Object value);
    Object removeProperty(String key);
    String getLabel();
    /** The document at the top of the tree (a document returns itself), or null when detached. */
    Document getRoot();
    int getChildrenCount();
    Entity getChild(int index);
    Enumeration getChildren();
    int getTemplateChildrenCount();
    Entity getTemplateChild(int index);
    /** Pre-order walk of this entity and its descendants; false when a visit stopped it. */
    boolean traverse(IVisitor visitor);
}
