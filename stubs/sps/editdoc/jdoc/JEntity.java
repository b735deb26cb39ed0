// Small working replacement of an absent outside library (document model), written from its callers.
package sps.editdoc.jdoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.doc.entity.GuestKey;
import sps.doc.entity.IVisitor;
import sps.doc.util.NoSuchPropertyException;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.Validation;
import sps.editdoc.factory.ValidationHelper;
import sps.util.Str;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkGuests;

/**
 * Node of a document tree. The label is the property "name" and the Java name the property
 * "javaName". Fields are private: generated subclasses declare public fields of many names.
 * Not Iterable on purpose (callers overload on Iterable); iterator() walks the children.
 */
public abstract class JEntity implements Entity {
    private JEntity parent;
    private final List<JEntity> children = new ArrayList<JEntity>();
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    private Map<GuestKey<?>, Object> guests;
    private Validation validation;

    public JEntity() {
    }

    /** Builds the entity; generated classes override it. */
    public void init() {
        init(true);
    }

    /** Generated classes set labels, properties and children here; false skips the id tables. */
    public void init(boolean setProperties) {
    }

    /* ---------------   tree ----------------- */

    /** Appends the child and sets its parent; the child is not removed from an old parent. */
    public void add(Entity child) {
        add(children.size(), child);
    }

    public void add(int index, Entity child) {
        JEntity c = (JEntity) child;
        children.add(index, c);
        c.parent = this;
    }

    /** Attaches the child first, then runs its init, so the child sees its root while building. */
    public void add(Entity child, boolean setProperties) {
        add(child);
        ((JEntity) child).init(setProperties);
    }

    /** Reports an already added child as added (to its handlers and the document listeners). */
    public void simulateAdd(Entity child) {
        ValidationHelper.entityAdded((JEntity) child);
    }

    /** Removes the child; its parent is cleared only if it still points here. */
    public void delete(Entity child) {
        int i = indexOf(child);
        if (i >= 0)
            delete(i);
    }

    /** Position of the child (by identity), -1 if it is not one. */
    private int indexOf(Entity child) {
        for (int i = 0; i < children.size(); i++)
            if (children.get(i) == child)
                return i;
        return -1;
    }

    public void delete(int index) {
        JEntity c = children.remove(index);
        if (c.parent == this)
            c.parent = null;
    }

    /** Removes this entity from its parent. */
    public void delete() {
        if (parent != null)
            parent.delete(this);
    }

    public Entity getParent() {
        return parent;
    }

    public JEntity getJParent() {
        return parent;
    }

    private JEntity top() {
        JEntity e = this;
        while (e.parent != null)
            e = e.parent;
        return e;
    }

    /** The topmost ancestor if it is a document (a root document returns itself), else null. */
    public Document getRoot() {
        JEntity t = top();
        return t instanceof Document ? (Document) t : null;
    }

    public JDocument getJRoot() {
        JEntity t = top();
        return t instanceof JDocument ? (JDocument) t : null;
    }

    /** Position in the parent's children, -1 without a parent. */
    public int getIndex() {
        return parent == null ? -1 : parent.indexOf(this);
    }

    public int getChildrenCount() {
        return children.size();
    }

    public Entity getChild(int index) {
        return getJChild(index);
    }

    /** The i-th child, null when out of range. */
    public JEntity getJChild(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    /** The first child with this Java name, or null. */
    public JEntity getJChild(String javaName) {
        for (JEntity c : children)
            if (javaName != null && javaName.equals(c.getJavaName()))
                return c;
        return null;
    }

    /** The children in order (a snapshot). */
    public Enumeration<JEntity> getChildren() {
        return Collections.enumeration(new ArrayList<JEntity>(children));
    }

    /** The children in order (a snapshot; remove is not supported). */
    public Iterator<JEntity> iterator() {
        return Collections.unmodifiableList(new ArrayList<JEntity>(children)).iterator();
    }

    /** Read-only view of the children. */
    protected List<JEntity> children() {
        return Collections.unmodifiableList(children);
    }

    /** Template children are the children. */
    public int getTemplateChildrenCount() {
        return getChildrenCount();
    }

    public Entity getTemplateChild(int index) {
        return getJChild(index);
    }

    /** Pre-order walk over snapshots of the child lists; false when a visit stopped it. */
    public boolean traverse(IVisitor visitor) {
        if (!visitor.visit(this))
            return false;
        for (JEntity c : new ArrayList<JEntity>(children))
            if (!c.traverse(visitor))
                return false;
        return true;
    }

    /** A new, empty, detached entity of the same class. */
    public JEntity newInstance() {
        try {
            return getClass().getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot create " + getClass().getName(), ex);
        }
    }

    /** Copies the properties of src (label and Java name too); not children, parent or guests. */
    public void shallowCopy(Entity src) {
        for (Map.Entry<String, Object> p : ((JEntity) src).properties.entrySet())
            properties.put(p.getKey(), p.getValue());
    }

    /* ---------------   names and properties ----------------- */

    /** The label (property "name"), possibly null. */
    public String getLabel() {
        return getPropertyString(DGEProperties.label.key);
    }

    /** The label, "" when unset; there are no localized labels in this model. */
    public String getLabel(boolean localized) {
        return getPropertyString(DGEProperties.label.key, "");
    }

    public void setLabel(String label) {
        setProperty(DGEProperties.label.key, label);
    }

    public String getJavaName() {
        return getPropertyString(DGEProperties.javaName.key);
    }

    public void setJavaName(String javaName) {
        setProperty(DGEProperties.javaName.key, javaName);
    }

    /** Java names joined by dots from the root down, e.g. Order.header.poNumber. */
    public String getFullyQualifiedJavaName() {
        String n = getJavaName();
        return parent == null ? n : parent.getFullyQualifiedJavaName() + "." + n;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public String getPropertyString(String key) {
        return getPropertyString(key, null);
    }

    public String getPropertyString(String key, String dflt) {
        Object v = properties.get(key);
        return v == null ? dflt : v.toString();
    }

    /** Stores the value as given; a null value removes the key. Fires nothing. */
    public void setProperty(String key, Object value) {
        if (value == null)
            properties.remove(key);
        else
            properties.put(key, value);
    }

    public void setProperties(String key, String value) {
        setProperty(key, value);
    }

    /** Sets properties by their integer ids (see DGEProperties.propertyName). */
    public void setProperties(int[] ids, String[] values) {
        if (ids.length != values.length)
            throw new IllegalArgumentException("ids and values differ in length: " + ids.length + " / " + values.length);
        for (int i = 0; i < ids.length; i++)
            setProperty(DGEProperties.propertyName(ids[i]), values[i]);
    }

    public Object removeProperty(String key) {
        return properties.remove(key);
    }

    /** The property keys in the order they were first set (a copy). */
    public Set<String> getPropertyKeys() {
        return new LinkedHashSet<String>(properties.keySet());
    }

    /**
     * The entity named by a source reference of this entity: the referenced end of the sourcing
     * link it holds for that reference, as the loading of its map resolved it against the source
     * documents (see LinkGuests). Null when no loaded source document has it; an empty one throws.
     */
    public JEntity getSource(String source) throws NoSuchPropertyException {
        if (!Str.HasData(source))
            throw new NoSuchPropertyException("No source on " + getFullyQualifiedJavaName());
        for (Link link : LinkGuests.getLinks(this))
            if (link.isHolder(this) && link.isSourcing() && !link.isBroken()
                    && source.trim().equals(link.getExpression()))
                return (JEntity) link.getReferencedEntity();
        return null;
    }

    /* ---------------   guests and validation ----------------- */

    public <K> void putGuest(GuestKey<K> key, K value) {
        if (guests == null)
            guests = new IdentityHashMap<GuestKey<?>, Object>();
        guests.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <K> K getGuest(GuestKey<K> key) {
        return guests == null || key == null ? null : (K) guests.get(key);
    }

    @SuppressWarnings("unchecked")
    public <K> K removeGuest(GuestKey<K> key) {
        return guests == null ? null : (K) guests.remove(key);
    }

    /** This entity's validation (handlers and errors), created on first use. */
    public Validation getValidation() {
        if (validation == null)
            validation = new Validation();
        return validation;
    }

    /* ---------------   text ----------------- */

    public String getTreeString() {
        StringBuilder sb = new StringBuilder();
        tree(sb, "");
        return sb.toString();
    }

    private void tree(StringBuilder sb, String indent) {
        sb.append(indent).append(getClass().getSimpleName()).append(' ').append(getLabel())
          .append(" (").append(getJavaName()).append(")\n");
        for (JEntity c : children)
            c.tree(sb, indent + "  ");
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + getFullyQualifiedJavaName() + "]";
    }
}
