/*
 * Builds the link between an entity of one xtencil and an entity of another, and opens a modal
 * "Link Builder" dialog when their counts of enclosing repeatable groups differ. getLink decides
 * between a direct Link.createByXtencilOrigin call and resolveHierarchyMismatch, which shows a
 * QualifierPrompt and returns whatever Link the user chose, or null after Cancel. The prompt lists
 * solutions as radio buttons, each tied to a SolutionHandler that produces its Link only when Ok
 * is pressed. The qualified solution gathers key=value rules for each repeating ancestor and keeps
 * a status label counting the filled values against the mismatch size.
 */
package sps.xd.docdesign.link;

import com.google.common.collect.ImmutableMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import sps.doc.entity.Entity;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.XDProperties;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docutils.Entities;
import sps.xd.docutils.Link;
import sps.xd.docutils.LinkType;
import sps.xd.swing.XDSwingUtil;

public class EntityLinker {
	
	
	/**
	 * With a source record, the result is the expression of a SOURCE link, or null when no link
	 * comes back (for example when the builder dialog is cancelled). Without one, it is the
	 * record's fully qualified Java name.
	 */
	public static String getPath(JEntity record, JEntity sourceRecord, Component parent) {
    	if (null!=sourceRecord) {
    	    Link link = getLink(record, sourceRecord, LinkType.SOURCE, parent);
            return null == link ? null : link.getExpression();
        }
        return Entities.getFullyQualifiedJavaName(record);
	}

	/**
	 * Returns null for a null xtencilEntity; otherwise returns either a direct link or the user's
	 * choice from the builder dialog.
	 */
	public static Link getLink(JEntity xtencilEntity, JEntity sourceXtencilEntity, LinkType linkType, Component parent) {
        if (null != xtencilEntity) {
            // Read on every call. Boolean.parseBoolean gives false for null or any text other than
            // a case-insensitive "true", so the builder stays enabled unless the property is set
            // to true.
            boolean disable_link_builder = Boolean.parseBoolean(XDProperties.getProperty("sps.xd.editor.disable_link_builder"));
            if (needsLinkBuilder(xtencilEntity, sourceXtencilEntity) && !disable_link_builder) {
                // The linkType argument is not passed on here; the prompt's SolutionBuilder picks
                // the link type it offers.
                return resolveHierarchyMismatch(xtencilEntity, sourceXtencilEntity, parent);
            }
            return Link.createByXtencilOrigin(xtencilEntity, sourceXtencilEntity, linkType);
        }
        return null;
    }
	   
    /**
     * A broken link gets a notice and is returned unchanged. Otherwise the modal prompt blocks in
     * setVisible until Ok or Cancel, and its solution is returned, which is null after Cancel.
     */
    public static Link editLink(Link l, Component parent) {
        if (l.isBroken()) {
            JOptionPane.showConfirmDialog(parent, "Editing broken links is currently unsupported");
            return l;
        }
        EntityLinker.QualifierPrompt prompt = new EntityLinker.QualifierPrompt(null, true, l);
        prompt.setVisible(true);
        return prompt.getSolution();
    }

	/**
	 * Counts the entity itself plus every ancestor that is a repeatable group; null gives 0.
	 * Example: a field inside one repeatable group under a document gives 1.
	 */
	protected static int getRepeatableGroupCount(Entity entity) {
        int count = 0;
        while (null != entity) {
            if (Entities.isRepeatableGroup(entity)) {
                count++;
            }
            entity = entity.getParent();
        }
        return count;
    }

	/**
	 * Case-insensitive score used to rank candidate qualifier keys: 2 for names containing
	 * "typecode" or "qual", 1 for "type", "code", "internalid" or "key", else 0. Examples:
	 * "AddressTypeCode" gives 2, "CustomerKey" gives 1, "Name" gives 0. Because the first test
	 * wins, "typecode" scores 2 even though it also contains "type".
	 */
	private static int getQualifierKeyLikelihood(String entityName) {
        if (null == entityName) {
            return 0;
        }
        String entityNameLowerCase = entityName.toLowerCase();
        // most likely qualifier keys
        if ((entityNameLowerCase.contains("typecode"))
                || (entityNameLowerCase.contains("qual"))) {
            return 2;
        }
        // possible qualifier keys
        else if ((entityNameLowerCase.contains("type")) || (entityNameLowerCase.contains("code"))
                || (entityNameLowerCase.contains("internalid")) || (entityNameLowerCase.contains("key"))) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Expects a JEntity because of the cast. Candidates are the entities yielded by its iterator
     * that have a non-blank Java name; others are skipped.
     */
    public static String[] getQualifierKeyList(Entity entity) {
        LinkedList<Entity> ll = new LinkedList<Entity>();
        Iterator<?> itr = ((JEntity) entity).iterator();
        while (itr.hasNext()) {
            JEntity subentity = (JEntity) itr.next();
            if ((null != Entities.getJavaName(subentity)) && (!Entities.getJavaName(subentity).trim().isEmpty())) {
                ll.add(subentity);
            }
        }
        
        // sort by descending qualifier key likelihood
        Collections.sort(ll, new Comparator<Entity>() {
            @Override
            public int compare(Entity o1, Entity o2) {
                // Ranking uses each entity's label, while the array that is returned holds Java
                // names. Collections.sort is stable, so entities with equal scores keep their
                // iteration order. Scores are 0 to 2, so r2 - r1 cannot overflow, and a positive
                // result puts o2 first.
                int r1 = EntityLinker.getQualifierKeyLikelihood(o1.getLabel());
                int r2 = EntityLinker.getQualifierKeyLikelihood(o2.getLabel());
                return (r2 - r1);
            }

        });
        
        // convert to String[]
        int i = 0;
        String[] keys = new String[ll.size()];
        Iterator<Entity> itr2 = ll.iterator();
        while (itr2.hasNext()) {
            Entity subentity = itr2.next();
            // ++i - 1 writes index 0 first and then counts upward, so the array is filled in
            // sorted order.
            keys[++i - 1] = Entities.getJavaName(subentity);
        }
        return keys;
    }
	
	/**
	 * True only when the entity is under at least one repeatable group, the source's count
	 * differs, and the entity is not a JDocument. Example: counts 2 and 1 give true; counts 0 and
	 * 2 give false. A null source counts 0, so any non-document entity with a repeating ancestor
	 * needs the builder.
	 */
	public static boolean needsLinkBuilder(JEntity entity, JEntity sourceEntity) {
        boolean entityIsDoc = entity instanceof JDocument;
        int reps1 = getRepeatableGroupCount(entity);
        int reps2 = getRepeatableGroupCount(sourceEntity);
        return reps1 != 0 && reps1 != reps2 && !entityIsDoc;
    }

	/**
	 * The dialog is placed over the given parent, or over the first frame when there is none. If
	 * positioning throws, for example by indexing an empty frame array, the trace is printed and
	 * the dialog still opens at its default position. setVisible blocks because the dialog is
	 * modal.
	 */
	public static Link resolveHierarchyMismatch(JEntity xtencilEntity, JEntity sourceXtencilEntity, Component parent) {
        QualifierPrompt prompt = new QualifierPrompt(null, true, xtencilEntity, sourceXtencilEntity);
        try {
            if (null != parent) {
                prompt.setLocationRelativeTo(parent);
            } else {
                prompt.setLocationRelativeTo(XtencilDesigner.getFrames()[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        prompt.setVisible(true);
        return prompt.getSolution();
    }
	
	/**
	 * Modal chooser for linking across a hierarchy mismatch. The solution stays null unless Ok is
	 * pressed while a radio button is selected.
	 */
	public static class QualifierPrompt extends JDialog {
        private Entity sourceXtencilEntity;
        private Entity targetXtencilEntity;
        private SolutionBuilder solutionBuilder;
        private ButtonGroup solutionsButtonGroup = new ButtonGroup();
        /**
         * Updated by every startSolution call and used to indent detail rows so they line up with
         * the radio button text. For that reason startSolution has to run before those rows are
         * added.
         */
        private int radioButtonGap;
        /**
         * Each radio button maps to the handler that builds its Link. The first entry added
         * becomes the default selection.
         */
        private Map<JRadioButton, SolutionHandler> radiosToSolutionHandlers = new HashMap<JRadioButton, SolutionHandler>();
        private Link solution = null;

        /**
         * Sets only the title and modality. The public constructors must assign both entities
         * before calling init, because init reads them.
         */
        private QualifierPrompt(Frame owner, boolean modal) {
            super(owner, "Link Builder", modal);
        }

        public QualifierPrompt(Frame owner, boolean modal,
                JEntity sourceXtencilEntity, JEntity targetXtencilEntity) {
            this(owner, modal);
            this.sourceXtencilEntity = sourceXtencilEntity;
            this.targetXtencilEntity = targetXtencilEntity;
            init();
        }

        /**
         * Rejects broken links with IllegalArgumentException, then edits between the link's own
         * source and target entities.
         */
        public QualifierPrompt(Frame owner, boolean modal, Link editLink) {
            this(owner, modal);
            if (editLink.isBroken()) {
                throw new IllegalArgumentException(
                        "Editing broken links not supported");
            }
            this.sourceXtencilEntity = editLink.getSourceXtencilEntity();
            this.targetXtencilEntity = editLink.getTargetXtencilEntity();
            init();
        }
        
        public Link getSolution() {
            return solution;
        }
        
        private void init() {
            setLayout(
                    new MigLayout("fillx, pack pref pref"));

            // Has to be created before the header label, which shows its two repeatable-group
            // counts.
            solutionBuilder = new SolutionBuilder(sourceXtencilEntity,
                    targetXtencilEntity);
            add(
                    new JLabel(
                            "<html><b>Linking hierarchy mismatch</b><br>"
                                    + "The element <b>"
                                    + sourceXtencilEntity.getLabel()
                                    + "</b> "
                                    + "from the source xtencil is under "
                                    + solutionBuilder.getSourceRepeatableCount()
                                    + " repeatable group(s) while "
                                    + "the element <b>"
                                    + targetXtencilEntity.getLabel()
                                    + "</b> "
                                    + "from the target xtencil is under "
                                    + solutionBuilder.getTargetRepeatableCount()
                                    + " repeatable group(s). "
                                    + " This prevents automatically generating a source or target expression."
                                    + "<br><br>Pick a solution:</html>"),
                    new CC().wrap().spanX().growX().width("0:300"));

            // The qualified solution is always added first, so it is the default selection. At
            // most one of the two calls after it adds anything, depending on the link type.
            addQualifierSolution(solutionBuilder.getLinkSolutionType());
            addUnsafeSourceSolution(solutionBuilder.getLinkSolutionType());
            addUnqualifiedTargetSolution(solutionBuilder.getLinkSolutionType());

            JButton Ok = new JButton("Ok");
            Ok.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The ButtonGroup allows at most one selected radio. Its handler builds the
                    // Link now, so the Link reflects the fields' current contents.
                    for (JRadioButton radio : radiosToSolutionHandlers
                            .keySet()) {
                        if (radio.isSelected()) {
                            solution = radiosToSolutionHandlers.get(radio)
                                    .getLink();
                        }
                    }
                    // Hiding the modal dialog returns control to the caller that is blocked in
                    // setVisible(true).
                    setVisible(false);
                }
            });

            JButton Cancel = new JButton("Cancel");
            Cancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Closes without setting solution, so getSolution returns null afterwards.
                    setVisible(false);
                }
            });

            // The "ok" and "cancel" tags let MigLayout order the buttons by platform convention;
            // split keeps both in one right-aligned cell.
            CC ccOkCancel = new CC().gapTop("unrelated").span().split()
                    .alignX("right");
            add(Ok, ccOkCancel.tag("ok"));
            add(Cancel, new CC().tag("cancel"));

            pack();
        }

        private void startSolution(String solutionDescHtml,
                SolutionHandler solutionHandler) {
            JRadioButton radioButton = new JRadioButton(solutionDescHtml);
            radioButtonGap = radioButton.getIconTextGap();
            solutionsButtonGroup.add(radioButton);
            // Only the first solution added is preselected, so Ok always has a choice unless the
            // user changes it.
            if (radiosToSolutionHandlers.isEmpty()) {
                radioButton.setSelected(true);
            }
            radiosToSolutionHandlers.put(radioButton, solutionHandler);
            add(radioButton, new CC().spanX().wrap());
        }

        private interface SolutionHandler {
            Link getLink();
        }

        private class QualifierKeyAndValues {
            JComboBox qualifierKeys;
            JTextField qualifierValue;
        }

        /**
         * Required qualifiers equal the absolute difference of the two repeatable counts. Only
         * non-empty value fields count; the keys are ignored. Example: target 3 and source 1
         * require 2, so one filled field shows "1 more qualifier required" in red, and three
         * filled fields show "1 too many qualifiers".
         */
        private void updateQualifierStatus(final JLabel status,
                final Collection<QualifierKeyAndValues> qualifiers) {
            int qualsReq = Math.abs(solutionBuilder.getTargetRepeatableCount()
                    - solutionBuilder.getSourceRepeatableCount());
            int qualsHave = 0;
            for (QualifierKeyAndValues qual : qualifiers) {
                if ((qual.qualifierValue.getText() != null)
                        && (!qual.qualifierValue.getText().isEmpty())) {
                    qualsHave++;
                }

            }
            String statusText;
            Color color;
            if (qualsHave < qualsReq) {
                statusText = "<b>${count} more</b> qualifier${#count} required";
                color = Color.RED;
            } else if (qualsHave > qualsReq) {
                statusText = "<b>${count} too many</b> qualifiers";
                color = Color.RED;
            } else {
                statusText = "<b>Correct number of qualifiers</b>";
                color = Color.GREEN.darker();
            }
            int count = Math.abs(qualsReq - qualsHave);

            String statusHtml = statusText
                    .replace("${count}", String.valueOf(count))
                    .replace("${#count}", (count > 1) ? "s" : "");
            status.setText("<html>" + statusHtml + "</html>");
            status.setForeground(color);

        }
        
        /**
         * Adds the qualified-expression radio button, then a status label, then one row for each
         * entity from the referenced entity up to the root. Rows therefore run from the innermost
         * entity outward.
         */
        private void addQualifierSolution(final LinkType linkType) {
            final Map<Entity, QualifierKeyAndValues> entityToQualifierFields = new HashMap<Entity, QualifierKeyAndValues>();
            startSolution(
                    "<html>Select specific repetitions with a <b>qualified "
                            + getLinkTypeString(linkType)
                            + " expression</b>:</html>",
                    new SolutionHandler() {
                        @Override
                        public Link getLink() {
                            // Becomes one "key=value" rule (for example "TypeCode=BILL") per
                            // repeating entity whose key and value are both non-empty; incomplete
                            // rows are left out of the map. Keys come from a HashMap, so the
                            // builder never receives a duplicate key.
                            ImmutableMap.Builder<Entity, String> linkRules = new ImmutableMap.Builder<Entity, String>();
                            for (Map.Entry<Entity, QualifierKeyAndValues> entityAndValues : entityToQualifierFields
                                    .entrySet()) {
                                QualifierKeyAndValues qual = entityAndValues
                                        .getValue();
                                if (null != qual.qualifierKeys.getSelectedItem()
                                        && !qual.qualifierKeys.getSelectedItem()
                                        .toString().isEmpty()
                                        && (qual.qualifierValue.getText() != null)
                                        && (!qual.qualifierValue.getText()
                                                .isEmpty())) {
                                    String rule = qual.qualifierKeys
                                            .getSelectedItem()
                                            + "="
                                            + qual.qualifierValue.getText();
                                    linkRules.put(entityAndValues.getKey(),
                                            rule);
                                }
                            }
                            return Link.createByXtencilOrigin(
                                    sourceXtencilEntity, targetXtencilEntity,
                                    linkRules.build(), linkType);
                        }
                    });
            final JLabel statusLabel = new JLabel();
            add(statusLabel, new CC()
                    .gap(XDSwingUtil.getRadioButtonSize(radioButtonGap) + "px")
                    .spanX().wrap());
            Entity entity = solutionBuilder.getReferencedEntity();
            while (null != entity) {
                // Read before the entity is replaced at the end of the loop; a null parent ends
                // the walk and drops the trailing dot from a root name.
                Entity parent = (JEntity) entity.getParent();

                // Repeating entities get an editable row of the form "name [ key = value ]"; all
                // others get only their name.
                if (Entities.hasAnonymousRep(entity)
                        || Entities.isExplicitRep(entity)) {

                    JLabel openBrace = new JLabel("[");
                    JLabel equals = new JLabel("=");
                    JLabel closeBrace = new JLabel("]");
                    JLabel entityJavaNameLabel = new JLabel(
                            Entities.getJavaNameWithAnonymousRep(entity, "",
                                    false));
                    final QualifierKeyAndValues qualifier = new QualifierKeyAndValues();
                    qualifier.qualifierValue = new JTextField();
                    // Every insert, remove or attribute change in the value field recounts the
                    // filled fields. values() is read when an event fires, so rows added later are
                    // counted too.
                    qualifier.qualifierValue.getDocument().addDocumentListener(
                            new DocumentListener() {

                                public void updateStatusLabel() {
                                    updateQualifierStatus(statusLabel,
                                            entityToQualifierFields.values());
                                }

                                @Override
                                public void insertUpdate(DocumentEvent e) {
                                    updateStatusLabel();
                                }

                                @Override
                                public void removeUpdate(DocumentEvent e) {
                                    updateStatusLabel();
                                }

                                @Override
                                public void changedUpdate(DocumentEvent e) {
                                    updateStatusLabel();
                                }
                            });
                    // Offers the likeliest qualifier keys first; setEditable allows a key that is
                    // not in the list.
                    qualifier.qualifierKeys = new JComboBox<String>(
                            EntityLinker.getQualifierKeyList(entity));
                    qualifier.qualifierKeys.setEditable(true);
                    qualifier.qualifierKeys.getEditor().getEditorComponent()
                            .addKeyListener(new KeyAdapter() {
                                public void keyTyped(KeyEvent ke) {
                                    // Typing '=' in the key editor moves focus to the value field,
                                    // and consuming the event keeps the '=' out of the key text.
                                    if (ke.getKeyChar() == '=') {
                                        qualifier.qualifierValue
                                                .requestFocusInWindow();
                                        ke.consume();
                                    }
                                }
                            });

                    add(entityJavaNameLabel, new CC()
                            .gap(XDSwingUtil.getRadioButtonSize(radioButtonGap)
                                    + "px").sizeGroup("qualifiedExpJavaNames"));
                    add(openBrace);
                    add(qualifier.qualifierKeys);
                    add(equals);
                    add(qualifier.qualifierValue, new CC().minWidth("50lp"));
                    add(closeBrace, new CC().pushX().wrap());
                    // Registered only after the row is built. The map entry is what the status
                    // count and the Link builder read.
                    entityToQualifierFields.put(entity, qualifier);

                } else {
                    JLabel entityJavaNameLabel = new JLabel(
                            Entities.getJavaName(entity)
                                    + ((null != parent) ? "." : ""));
                    add(entityJavaNameLabel, new CC()
                            .gap(XDSwingUtil.getRadioButtonSize(radioButtonGap)
                                    + "px").sizeGroup("qualifiedExpJavaNames")
                            .wrap());
                }
                entity = parent;
            }

            // Shows the starting status, with nothing filled in, before the user types anything.
            updateQualifierStatus(statusLabel, entityToQualifierFields.values());

        }

        /**
         * Offered only for TARGET links; the dialog text says each source instance creates
         * repetitions on the target side.
         */
        private void addUnqualifiedTargetSolution(LinkType linkType) {
            if (linkType != LinkType.TARGET)
                return;
            addUnqualifiedSolution(
                    linkType,
                    "<html>Create repetitions for each "
                            + sourceXtencilEntity.getLabel()
                            + " value with an <b>unqualified "
                            + getLinkTypeString(linkType)
                            + " expression</b>:<html>",
                    "<html>Each instance of "
                            + sourceXtencilEntity.getLabel()
                            + " encountered on the source xtencil (left) side will create "
                            + "instances of repeatable groups on the target xtencil (right) side.</html>");
        }

        /**
         * Offered only for SOURCE links; the dialog text says one unspecified instance of the
         * element will be used.
         */
        private void addUnsafeSourceSolution(LinkType linkType) {
            if (linkType != LinkType.SOURCE)
                return;
            addUnqualifiedSolution(
                    linkType,
                    "<html>Ignore and use an <b>unsafe "
                            + getLinkTypeString(linkType)
                            + " expression</b>:<html>",
                    "<html>One of the instances of this element will be used. It will possibly be the last one, but no promises.</html>");
        }

        private void addUnqualifiedSolution(final LinkType linkType,
                String solutionDescHtml, String solutionDetailsHtml) {
            // Built once when the dialog is set up, so the same Link both supplies the expression
            // shown below the radio and is returned on Ok.
            final Link unqualifiedLink = Link.createByXtencilOrigin(
                    sourceXtencilEntity, targetXtencilEntity, linkType);

            startSolution(solutionDescHtml, new SolutionHandler() {
                @Override
                public Link getLink() {
                    return unqualifiedLink;
                }
            });

            JLabel solutionDetailsLabel = (new JLabel(solutionDetailsHtml));
            JLabel unqualifiedLinkExpression = (new JLabel(
                    unqualifiedLink.getExpression()));

            add(solutionDetailsLabel, new CC()
                    .gap(XDSwingUtil.getRadioButtonSize(radioButtonGap) + "px")
                    .spanX().width("0:450").wrap());
            add(unqualifiedLinkExpression, new CC()
                    .gap(XDSwingUtil.getRadioButtonSize(radioButtonGap) + "px")
                    .spanX().wrap());
        }

        private String getLinkTypeString(LinkType linkType) {
            // Any value other than SOURCE is shown as "target".
            return linkType == LinkType.SOURCE ? "source" : "target";
        }
    }



}
