/*
 * Edits the code properties of one entity at a time through five code designers (prevalidation,
 * validation, environment, help and imports), each shown as a tab. The tab index, the index into
 * jdocDesigners and the CodeType ordinal all refer to the same designer. getEditor builds the tabs
 * lazily and must run before the tab methods and beginEdit, because they use tabPane. beginEdit
 * copies each entity property into its designer's "javaCode" property and attaches javaCodeVL.
 * While editing, that listener records undoable CodeEdit steps, marks tabs that hold code and
 * copies the code back to the entity. endEdit performs a final copy back and detaches the
 * listener.
 */
package sps.xd.docdesign.java;

import com.google.common.base.Objects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import sps.awt.swing.util.SwingUtil;
import sps.doc.entity.Document;
import sps.doc.entity.Entity;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.factory.ValidationHelper;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.ValidationListener;
import sps.editdoc.jdoc.jtypes.JString;
import sps.editdoc.jdoc.jtypes.JStringSet;
import sps.jformsgen.java.JavaCodeProperties;
import sps.xd.docdesign.EntityChangeModel;
import sps.xd.docdesign.EntityChangeModelImpl;
import sps.xd.docdesign.JDocDesigner;
import sps.xd.docdesign.JDocEditor;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.undo.XDUndoableEditImpl;
import sps.xd.docutils.CodeType;
import sps.xd.docutils.CodeTypeProcedure;
import sps.xd.docutils.Entities;

/** This class provides an editor for java code
 */
public class NormJDocJavaCodeEditor implements JDocEditor {

    /**
     * Passed to every CodeEdit; undo and redo use it to reselect the edited entity.
     */
    private final XtencilFrame xtencilFrame;

    private JPanel javaCodePanel = null;
    private JTabbedPane tabPane = null;
    private EntityChangeModel entityChangeModel = new EntityChangeModelImpl();
    private JEntity editEntity = null;
    private JDocument parentJDoc = null;
    /**
     * The mouse and focus listeners are handed to each designer only in createJavaCodeEditor,
     * which also replaces ml with the popup-menu adapter.
     */
    private MouseListener ml = null;
    private FocusListener fl = null;
    private boolean enabled = true;// indicates that the editor is enabled/disabled
    /**
     * javaCodeVL records undo steps and copies code back to the entity only while this flag is
     * true; endEdit clears it.
     */
    private boolean initialized = true;// true while an entity is being edited

    private final JDocDesigner environment = new JDocDesigner("vtd.EnvironmentHandler", JavaCodeProperties.environment.key);

    private final JDocDesigner prevalidation = new JDocDesigner("vtd.PreValidationHandler", JavaCodeProperties.prevalidation.key);

    private final JDocDesigner validation = new JDocDesigner("vtd.ValidationHandler", JavaCodeProperties.validation.key);
    private final JDocDesigner help = new JDocDesigner("vtd.HelpTextHandler", DGEProperties.helpText.key);
    private final JDocDesigner imports = new JDocDesigner("vtd.ImportHandler", DGEProperties.importText.key);

    /**
     * The order of this array sets the tab order and the CodeType mapping: position i is tab i and
     * stands for CodeType.values()[i].
     */
    private final JDocDesigner[] jdocDesigners = new JDocDesigner[] {prevalidation, validation, environment, help, imports };

    private JPopupMenu popupM = null;
    /**
     * The text component the popup menu was last shown on; MenuAction acts on it.
     */
    private JTextComponent jtc = null;

    public NormJDocJavaCodeEditor(XtencilFrame xtencilFrame) {
        this.xtencilFrame = xtencilFrame;
    }

    /**
     * Returns the first JString the document's iterator yields, which holds the text of the
     * selected procedure, or null if there is none.
     */
    protected JString getProcedureValueJString(JDocument jdoc) {
        for (Iterator iterator = jdoc.iterator(); iterator.hasNext();) {
            JEntity jEntity = (JEntity) iterator.next();
            if (jEntity instanceof JString) {
                return (JString) jEntity;
            }
        }
        return null;
    }

    /**
     * Finds the entity named "procedureType" (the procedure selector) by name; the code type plays
     * no part in the lookup.
     */
    protected JStringSet getProcedureTypeStringSet(Document jdoc, CodeType codeType) {
        return (JStringSet) Entities.locateEntity(jdoc, "procedureType");
    }

    /**
     * The selector holds a displayable label such as "init*", and getProcedure drops the trailing
     * star, so the plain name "init" is returned; null when the document has no selector.
     */
    public String getSelectedProcedure(CodeType codeType) {
        JDocDesigner designer = getJDocDesigner(codeType);
        JStringSet ss =  getProcedureTypeStringSet(designer.jdoc, codeType);
        if (ss != null) {
            String procedureName = ss.getString();
            return getProcedures(designer).getProcedure(procedureName).getName();
        }
        return null;
    }

    /**
     * The Procedures object is stored as the designer document's "procedures" property; if it is
     * missing, this throws instead of returning null.
     */
    public Procedures getProcedures(JDocDesigner jdocDesigner) {
        Procedures procedures = (Procedures) jdocDesigner.getJdoc().getProperty("procedures");
        if (procedures==null) {
            throw new IllegalArgumentException("Designer "+jdocDesigner+" does not contain procedures");
        }
        return procedures;
    }

    /**
     * The selector stores the displayable label, e.g. "entityEdited*" when that procedure has
     * content; it is written, announced with entityEdited and refreshed only when it differs, so
     * reselecting the current procedure raises no events.
     */
    public void setSelectedProcedure(CodeType codeType, String procedureName) {
        JDocDesigner jdocDesigner = getJDocDesigner(codeType);
        JStringSet ss = getProcedureTypeStringSet(jdocDesigner.jdoc, codeType);
        Procedure selected = getProcedures(jdocDesigner).getProcedure(procedureName);
        if (!Objects.equal(ss.getString(), selected.getDisplayableLabel())) {
            ss.setString(selected.getDisplayableLabel());
            ValidationHelper.entityEdited(ss);
            jdocDesigner.refresh();
        }
    }

    /**
     * Switches the tab first, so the designer for the code type is shown; a null procedure keeps
     * the current selection.
     */
    public void setSelectedCodeTypeProcedure(CodeTypeProcedure codeTypeProcedure) {
        setSelectedTab(codeTypeProcedure.codeType);
        if (codeTypeProcedure.procedure != null) {
            setSelectedProcedure(codeTypeProcedure.codeType, codeTypeProcedure.procedure);
        }
    }

    /**
     * Only the selected procedure's text is held in the JString, so writing to any other procedure
     * is refused.
     */
    protected void setSelectedProcedureValue(CodeTypeProcedure codeTypeProcedure, String value) {
        if (!Objects.equal(getSelectedProcedure(codeTypeProcedure.codeType), codeTypeProcedure.procedure)) {
            throw new IllegalArgumentException("Unable to modify unselected procedure");
        }
        JDocDesigner jdocDesigner = getJDocDesigner(codeTypeProcedure.codeType);
        JString ss = getProcedureValueJString(jdocDesigner.getJdoc());
        if (!Objects.equal(value, ss.getString())) {
            ss.setString(value);
            jdocDesigner.refresh();
            ValidationHelper.entityEdited(ss);
        }
    }

    /**
     * Same precondition as the setter: the procedure must currently be selected, or this throws.
     */
    protected String getSelectedProcedureValue(CodeTypeProcedure codeTypeProcedure) {
        if (!Objects.equal(getSelectedProcedure(codeTypeProcedure.codeType), codeTypeProcedure.procedure)) {
            throw new IllegalArgumentException("Unable to access unselected procedure");
        }
        JDocDesigner jdocDesigner = getJDocDesigner(codeTypeProcedure.codeType);
        return getProcedureValueJString(jdocDesigner.getJdoc()).getString();
    }

    /**
     * Has an effect only if it is set before getEditor first builds the designers, because
     * createJavaCodeEditor makes the link.
     */
    public void setParentJDoc(JDocument jdoc) {
        parentJDoc = jdoc;
    }

    /* (non-Javadoc)
     * @see sps.xd.docdesign.JDocEditor#getEditor()
     */
    @Override
    public JComponent getEditor() {
        // The first call builds the tabs; the methods that use tabPane depend on this having run.
        if (javaCodePanel == null) {
            createJavaCodeEditor();
        }
        return javaCodePanel;
    }

    /**
     * MenuAction handles "Cut", "Copy" and "Paste" directly and looks up "find-incremental" in the
     * text component's ActionMap.
     */
    private void createPopupMenu() {
        popupM = new JPopupMenu();
        MenuAction al = new MenuAction();
        popupM.add(SwingUtil.createEnabledJMI("Cut", 'C', "Cut", al));
        popupM.add(SwingUtil.createEnabledJMI("Copy", 'O', "Copy", al));
        popupM.add(SwingUtil.createEnabledJMI("Paste", 'P', "Paste", al));
        popupM.addSeparator();
        popupM.add(SwingUtil.createEnabledJMI("Find", 'F', "find-incremental", al));
    }

    public void addValidationListener(ValidationListener vl){
        for (JDocDesigner jdoc : jdocDesigners) {
            jdoc.jdoc.addValidationListener(vl);
        }
    }

    /**
     * For example, the CodeType with ordinal 1 selects tab 1, which holds the validation designer.
     */
    protected void setSelectedTab(CodeType codeType) {
        int index = codeType.ordinal();
        tabPane.setSelectedIndex(index);
    }

    /**
     * A trailing " *" on the designer's label shows that the tab holds non-blank code.
     */
    protected void changeTabPaneTitleAt(int index, boolean notEmpty) {
        if (notEmpty) {
            tabPane.setTitleAt(index,jdocDesigners[index].jdoc.getLabel()+" *");
        } else {
            tabPane.setTitleAt(index,jdocDesigners[index].jdoc.getLabel());
        }
    }

    /**
     * Before a tab that is currently selected is disabled, the selection moves to tab 0. A
     * disabled tab also loses its " *" mark.
     */
    protected void enableTab(JDocDesigner jdocDesigner, boolean enabled) {
        int index = tabPane.indexOfComponent(jdocDesigner.edisp);
        if (!enabled) {
            if (tabPane.getSelectedIndex() == index) {
                tabPane.setSelectedIndex(0);
            }
            changeTabPaneTitleAt(index,false);
        }
        tabPane.setEnabledAt(index, enabled);
    }

    /* (non-Javadoc)
     * @see sps.xd.docdesign.JDocEditor#beginEdit(sps.editdoc.jdoc.JEntity)
     */
    @Override
    public void beginEdit(JEntity jent) {
        // Calling it again with the same entity does not reload the designers, so their current
        // text is kept.
        if (jent == editEntity) {
            return;
        }
        editEntity = jent;
        // JElement entities get no environment tab, and only a JDocument gets the imports tab.
        enableTab(environment,!(editEntity instanceof JElement));
        enableTab(imports,editEntity instanceof JDocument);
        for (JDocDesigner jdoc : jdocDesigners) {
            jdoc.clear();
            // A missing property is loaded as empty code.
            String t = (String) jent.getProperty(jdoc.key);
            if (t==null) {
                t = "";
            }
            // Only these three tabs get the " *" mark; the help and imports titles stay plain.
            if (jdoc == validation || jdoc == prevalidation || jdoc == environment) {
                changeTabPaneTitleAt(tabPane.indexOfComponent(jdoc.edisp),(t.trim().length()>0));
            }
            // The code is stored before restartNorm and refresh, so the designer restarts and
            // redraws from the new text.
            jdoc.jdoc.setProperty("javaCode", t);
            jdoc.restartNorm();
            jdoc.refresh();
        }
        // The listener is attached only after every designer has been reloaded; endEdit removes it
        // again.
        addValidationListener(javaCodeVL);
        initialized = true;
        // The tabs are hidden after createJavaCodeEditor and emptyEdit, so the first edit after
        // either one shows them again.
        if(!tabPane.isVisible()) {
            tabPane.setVisible(true);
            javaCodePanel.validate();
        }
    }

    /* (non-Javadoc)
     * @see sps.xd.docdesign.JDocEditor#endEdit()
     */
    @Override
    public void endEdit() {
        // This must run before editEntity is cleared, because transferJavaCode does nothing when
        // no entity is being edited.
        transferJavaCode();
        initialized = false;
        removeValidationListener(javaCodeVL);
        editEntity = null;
    }

    /**
     * Each designer is finalized before its "javaCode" property is read, and a missing value is
     * written as "". Every designer writes to its own property key on the edited entity.
     */
    public void transferJavaCode() {
        if (editEntity == null) {
            return;
        }
        for (JDocDesigner jdoc : jdocDesigners) {
            jdoc.finalizeNorm();
            String t = (String)jdoc.jdoc.getProperty("javaCode");
            if (t==null) {
                t = "";
            }
            editEntity.setProperty(jdoc.key, t);
        }
    }

    /**
     * Any exception raised by the chosen action is caught and ignored.
     */
    public class MenuAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                if (e.getActionCommand().equals("Cut")) {
                    jtc.cut();
                } else if (e.getActionCommand().equals("Copy")) {
                    jtc.copy();
                } else if (e.getActionCommand().equals("Paste")) {
                    jtc.paste();
                } else {
                    Action a = jtc.getActionMap().get(e.getActionCommand());
                    if (a != null) {
                        a.actionPerformed(e);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Swing platforms differ on whether press or release is the popup trigger, so both events are
     * checked.
     */
    private MouseAdapter forPopupM = new MouseAdapter() {
        public void mouseReleased(MouseEvent me) {
            if (me.isPopupTrigger()) {
                handlePopup(me);
            }
        }

        public void mousePressed(MouseEvent me) {
            if (me.isPopupTrigger()) {
                handlePopup(me);
            }
        }
        // Only text components get the menu; the component is stored in jtc so MenuAction knows
        // which one to act on.
        private void handlePopup(MouseEvent me) {
            Component c = (Component) me.getSource();
            if (c instanceof JTextComponent) {
                jtc = (JTextComponent) c;
                popupM.show(c, me.getX(), me.getY());
            }
        }
    };

    /* (non-Javadoc)
     * @see sps.xd.docdesign.JDocEditor#emptyEdit()
     */
    @Override
    public void emptyEdit() {
        // endEdit copies the code back first; the tabs stay hidden until the next beginEdit.
        endEdit();
        tabPane.setVisible(false);
    }

    /* (non-Javadoc)
     * @see sps.xd.docdesign.JDocEditor#getEditEntity()
     */
    @Override
    public JEntity getEditEntity() {
        return editEntity;
    }

    /**
     * Returns null when no tab is selected; otherwise the CodeType whose ordinal equals the
     * selected tab index.
     */
    public CodeType getEvent() {
        if (tabPane.getSelectedIndex() == -1) {
            return null;
        }

        return CodeType.values()[tabPane.getSelectedIndex()];
    }

    public JDocDesigner getJDocDesigner(CodeType ev) {
        return jdocDesigners[ev.ordinal()];
    }

    /**
     * Matches by identity rather than equals; returns null for a document that belongs to none of
     * the designers.
     */
    public JDocDesigner getJDocDesigner(Document jdoc) {
        for (JDocDesigner jDesigner : jdocDesigners) {
            if (jDesigner.getJdoc() == jdoc) {
               return jDesigner;
            }
        }
        return null;
    }

    /**
     * The designer's array position is the CodeType ordinal; returns null for a designer that is
     * not in the array.
     */
    public CodeType getCodeType(JDocDesigner designer) {
        int index = Arrays.asList(jdocDesigners).indexOf(designer);
        if (index == -1) {
            return null;// not found;
        }
        return CodeType.values()[index];
    }


    /* (non-Javadoc)
     * @see sps.xd.docdesign.JDocEditor#getEntityChangeModel()
     */
    @Override
    public EntityChangeModel getEntityChangeModel() {
        return entityChangeModel;
    }

    /**
     * Takes effect only for designers created after this call, because setListeners is called
     * once, in createJavaCodeEditor.
     */
    @Override
    public void registerFocusListener(FocusListener fl) {
        this.fl = fl;
    }
    @Override
    public void registerMouseListener(MouseListener ml) {
        this.ml = ml;
    }

    /** Creates javaCode editor (the GUI part) */
    private void createJavaCodeEditor() {
        tabPane = new JTabbedPane();
        // Overwrites any mouse listener registered earlier, so designers receive the popup-menu
        // adapter.
        registerMouseListener(forPopupM);
        createPopupMenu();
        for (JDocDesigner jdoc : jdocDesigners) {
            jdoc.create();
            // Links both ways: each designer document gets the parent under "jdoc", and the parent
            // gets this editor under "normJdocJavaCodeEditor".
            if (parentJDoc!=null && jdoc.jdoc!=null) {
                jdoc.jdoc.setProperty("jdoc", parentJDoc);
                parentJDoc.setProperty("normJdocJavaCodeEditor", this);
            }
            jdoc.attachDisplayer(tabPane);
            tabPane.addTab(jdoc.jdoc.getLabel(), jdoc.edisp);
            jdoc.setListeners(fl,ml);
            // setEnabled only records the flag, so it changes the designers only if it is called
            // before the editor is built.
            if (!enabled) {
                jdoc.setEnabled(enabled);
            } else {
                jdoc.addTextDropHandler();
            }
        }

        javaCodePanel = new JPanel(new BorderLayout());
        javaCodePanel.add(tabPane,BorderLayout.CENTER);
        javaCodePanel.setPreferredSize(new Dimension(500,300));
        javaCodePanel.setMinimumSize(new Dimension(0,0));
        // The tabs stay hidden until beginEdit loads an entity.
        tabPane.setVisible(false);
    }

    public void removeValidationListener(ValidationListener vl){
        for (JDocDesigner jdoc : jdocDesigners) {
            jdoc.jdoc.removeValidationListener(vl);
        }
    }

    /** Returns all Designers */
    public JDocDesigner[] getNorms() {
        return jdocDesigners;
    }
    /** Sets whether the editor is enabled (it basically determines editability of subeditors) */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Handles ENTITY_EDITED events from every designer document while it is attached.
     */
    protected ValidationListener javaCodeVL = new ValidationListener() {
        /* (non-Javadoc)
         * @see sps.editdoc.jdoc.ValidationListener#validationPerformed(java.util.EventObject)
         */
        @SuppressWarnings("synthetic-access")
        public void validationPerformed(EventObject vobj) {
            if (((ValidationEvent) vobj).getState() == ValidationEvent.ENTITY_EDITED) {
                Object source = vobj.getSource();
                // A changed JString is traced through its root document to its designer, code type
                // and selected procedure, which together form the key of the undo step.
                if (initialized && source instanceof Entity) {
                    Entity entity = (Entity) source;
                    if (entity instanceof JString) {
                        JDocDesigner jDesigner = getJDocDesigner(entity.getRoot());
                        CodeType codeType = getCodeType(jDesigner);
                        String selectedProcedure = getSelectedProcedure(codeType);
                        CodeTypeProcedure cdtp = new CodeTypeProcedure(codeType,selectedProcedure);
                        // The previous text comes from DGEProperties.oldValue, with "" as the
                        // default; an undo step is added only when the text has actually changed.
                        String oldValue = DGEProperties.oldValue.get(entity, "");
                        String newValue = ((JString)entity).getString();
                        if (!Objects.equal(oldValue,newValue)) {
                            CodeEdit codeEdit = new CodeEdit(xtencilFrame,editEntity,cdtp,oldValue,newValue);
                            XtencilDesigner.undoManager.addEdit(codeEdit);
                        }
                    }
                }
                // The tab marks are refreshed for every edit event, even when initialized is
                // false.
                for (JDocDesigner jdoc : jdocDesigners) {
                    jdoc.finalizeNorm();
                    if (jdoc == validation || jdoc == prevalidation || jdoc == environment) {
                        String t = (String)jdoc.jdoc.getProperty("javaCode");
                        changeTabPaneTitleAt(tabPane.indexOfComponent(jdoc.edisp),(t!=null && t.trim().length()>0));
                    }
                }
                // The code is copied back to the entity only while an edit is open.
                if (initialized) {
                    transferJavaCode();
                }
            }
        }
    };

    /**
     * One undoable change of a single procedure's text; undo and redo reselect the entity, tab and
     * procedure, then write the old or new text.
     */
    public class CodeEdit extends XDUndoableEditImpl {
        private Entity entity;
        private CodeTypeProcedure codeTypeProcedure;
        private String oldValue;
        private String newValue;
        private Date created;

        /**
         * Edits of the same procedure created less than this many milliseconds apart merge into
         * one undo step.
         */
        private static final int REPLACE_MILISECONDS = 3000;

        /**
         * constructs a CodeEdit -- one editing transaction of procedure code
         */
        public CodeEdit(XtencilFrame xframe, Entity entity,
                CodeTypeProcedure codeTypeProcedure,
                String oldValue, String newValue) {
            super(xframe);

            this.entity = entity;
            this.codeTypeProcedure = codeTypeProcedure;
            this.oldValue = oldValue;
            this.newValue = newValue;

            created = new Date();
        }

        @Override
        public boolean canUndo() {
            return true;
        }
        @Override
        public boolean canRedo() {
            return true;
        }

        /**
         * The order matters: setSelectedProcedureValue refuses a procedure that is not selected,
         * so the entity, tab and procedure are selected first.
         */
        protected void restoreValue(String value) {
            xtencilFrame.selectEntity((JEntity)entity);
            setSelectedCodeTypeProcedure(codeTypeProcedure);
            setSelectedProcedureValue(codeTypeProcedure, value);
        }

        @Override
        public void undo() throws CannotUndoException {
            restoreValue(oldValue);
        }
        @Override
        public void redo() throws CannotUndoException {
            restoreValue(newValue);
        }

        /**
         * Merges when the other edit is a CodeEdit for the same entity, with an equal
         * CodeTypeProcedure, created within 3000 ms. Example: A at 0 ms changes "a" to "ab" and B
         * at 1200 ms changes "ab" to "abc"; A is older, so it takes "abc" as its newValue, and
         * undoing it restores "a". Returning true tells the undo manager that the other edit was
         * absorbed. The window is measured from the creation times and does not grow with merges.
         */
        @Override
        public boolean addEdit(UndoableEdit anEdit) {
            if (anEdit.getClass() == this.getClass()) {
                // is it appropriate to replace this ?
                CodeEdit other = (CodeEdit)anEdit;
                boolean replace = entity == other.entity &&
                               Objects.equal(codeTypeProcedure,other.codeTypeProcedure) &&
                               Math.abs (created.getTime()-other.created.getTime()) < REPLACE_MILISECONDS;
                if (replace) {
                    if (created.getTime() > other.created.getTime()) {
                        oldValue = other.oldValue; // copy values
                    } else { // this edit was created first
                        newValue = other.newValue;
                    }
                }
                return replace;
            }
            return false;
        }

        @Override
        public String getPresentationName() {
            // Built from the code type's string form, then the procedure name if there is one,
            // then " Edit".
            return codeTypeProcedure.codeType + (codeTypeProcedure.procedure != null ? (" " + codeTypeProcedure.procedure):"") +" Edit";
        }

    }

}
