/*
 * Builds the designer's menu bar (File, Edit, Scripts, Tools, Window, Help) and three context
 * popups, and sends every item's action to the XtencilDesigner given to the constructor. Each item
 * carries an action command of the form "Menu.Command". The shared listener actionL strips the
 * menu prefix and passes the rest to the matching handle*Menu method, which compares it with fixed
 * strings and calls one designer method. Several popup items are paired with their menu-bar twins
 * through bindItemTo, so that state changes on a bar item reach its popup copy. The setEnabled*
 * methods let the designer switch groups of items on and off as documents are opened, emptied or
 * closed. Recent files are kept by a RecentFilesManager, which rebuilds its entries each time the
 * Recent Files menu opens.
 */
package sps.xd.docdesign;

import static sps.awt.swing.util.SwingUtil.createEnabledJCMI;
import static sps.awt.swing.util.SwingUtil.createEnabledJM;
import static sps.awt.swing.util.SwingUtil.createEnabledJMI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.JTextComponent;

import sps.awt.swing.util.SwingUtil;
import sps.xd.docdesign.report.ReportGenerator;
import sps.xd.docdesign.search.SearchDialog;

/**
 * Extends JMenuBar so the designer can install the bar directly. Menus appear left to right in the
 * order the constructor's create methods call add.
 */
public class DDMFMenus extends JMenuBar {

    /**
     * Head menus and submenus are kept as fields so the enable methods can switch a whole menu, or
     * a whole submenu, with one call.
     */
    private JMenu file, file_new, file_import, file_open, file_save, file_addxd;
    private JMenu edit, scripts, tools, tools_displaygui, tools_compile, window, window_windows, help, edit_paste_special;
    private JMenuItem
        file_newXtl, file_newXnet, file_importXtl, file_importXnet, file_openxd, file_openxnet,
        file_addnewxd, file_addexistingxd, file_deletexd, file_close, file_savexd, file_savexnet,
        file_saveAs, file_saveAll, file_properties, file_print,
        file_customwork, file_exit, file_creatematrixdir;
    private JMenuItem
        edit_undo, edit_redo, edit_rename, edit_delete, edit_link,
        edit_modelImplicitRepetitions, edit_deleteEntity, edit_deleteLink, edit_deleteAllLinks,
        edit_deleteAllDefaults, edit_deleteAllLookups, edit_removeAllJavaCode, edit_relaxMandatoryConstraints,
        edit_cut, edit_copy, edit_paste, edit_paste_before, edit_paste_after, edit_find,
        edit_newGroup, edit_newField, edit_newFields, edit_editSource, edit_editJavaSource,
        edit_duplicateSelectedXtl;
    private JMenuItem
        scripts_build, scripts_deploy;
    /**
     * tools_test and tools_reports are each assigned twice in createToolsMenu, so each ends up
     * naming only the later item.
     */
    private JMenuItem
        tools_fi_version, tools_compilexd, tools_compilexnet,
        tools_displayguixd, tools_displayguixnet, tools_javanametree,
        tools_localize, tools_forward, tools_createjar, tools_createtestfile, tools_creatematrix,
        tools_inspect, tools_test, tools_reports;

    private JMenuItem window_tilexd, window_autotile, window_cascadexd, window_codeView;

    private JMenuItem
            help_user_manual, help_xtlapi, help_utilapi, help_busdocapi,
            help_moredocs, help_aboutxd;

    /**
     * The designer that every handler forwards to; set once in the constructor and never replaced.
     */
    private XtencilDesigner docDF;
    /**
     * Null until the first Find command; after that the same instance is shown again on each later
     * Find.
     */
    private SearchDialog searchDialog;

    /**
     * Package-private; its entries are managed by recentFilesManager, and handleRecentMenu reads
     * the text after "Recent." as a file path.
     */
    JMenu file_recent;
    private RecentFilesManager recentFilesManager;

    /**
     * treePopup and textPopup can be returned by getVisiblePopupMenu; linkTreePopup is reached
     * only through its own getter.
     */
    JPopupMenu treePopup;
    JPopupMenu textPopup;
    JPopupMenu linkTreePopup;

    /**
     * Key is a menu-bar item and value is its popup copy, so changeL can look up the copy from the
     * event source. Each bar item has at most one copy, because put replaces an earlier entry.
     */
    private Map<JMenuItem, JMenuItem> linkedMenuItems = new HashMap<>();

    /*
     * ChangeListener
     *
     * This listener when triggered results in any or all updates to
     * linked menu items to mirror the properties of the originating
     */
    protected ChangeListener changeL =
        new ChangeListener() {
            // In this class only bindItemTo adds changeL, so the source is always a bound bar item
            // and the lookup finds its copy. The pair is passed to the SwingUtil helper with the
            // popup copy first. setEnabled on a bar item changes its button model, and
            // AbstractButton forwards that change as a ChangeEvent. This is how the setEnabled*
            // methods below also reach the popups.
            public void stateChanged(ChangeEvent e) {
                JMenuItem source = (JMenuItem)e.getSource();
                SwingUtil.boundJMI1ToJMI2(
                        linkedMenuItems.get(source),
                        source
                );
            }
        };

    /*
     * ActionListener
     *
     * This is the principal listener that handles all actions for all
     * menus.
     */
    protected ActionListener actionL =
        new ActionListener() {
            // The length passed to substring equals the prefix including its dot. For example,
            // "Scripts.Build" becomes "Build" after substring(8). Adding a menu needs a new branch
            // with the matching length. A command with no known prefix falls through and nothing
            // happens. Each handler also ignores strings it does not know.
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                if (command.startsWith("File.")) {
                    handleFileMenu(command.substring(5).trim());
                } else if (command.startsWith("Edit.")) {
                    handleEditMenu(command.substring(5).trim());
                } else if (command.startsWith("TextEdit.")) {
                    handleTextEditMenu(command.substring(9).trim());
                } else if (command.startsWith("Scripts.")) {
                    handleScriptsMenu(command.substring(8).trim());
                } else if (command.startsWith("Tools.")) {
                    handleToolsMenu(command.substring(6).trim());
                } else if (command.startsWith("Window.")) {
                    handleWindowMenu(command.substring(7).trim());
                } else if (command.startsWith("Help.")) {
                    handleHelpMenu(command.substring(5).trim());
                } else if (command.startsWith("Recent.")) {
                    // Recent entries carry a file path after the prefix; the trim above strips any
                    // leading or trailing spaces from that path before it is opened.
                    handleRecentMenu(command.substring(7).trim());
                }
            }
        };

    // This is the one listener
    public ActionListener getActionListener() { return actionL; }

    /**
     * Order matters. createPopups must run last, because bindItemTo calls addChangeListener on
     * edit_* fields set by createEditMenu and would fail on a null field. createFileMenu also
     * builds recentFilesManager, which the File and Recent handlers rely on.
     */
    public DDMFMenus(XtencilDesigner docDF) {
        this.docDF = docDF;
        createFileMenu();
        createEditMenu();
        createScriptsMenu();
        createToolsMenu();
        createWindowMenu();
        createHelpMenu();
        createPopups();
    }

    /**
     * Separators split the File menu into groups. The optional matrix item adds its own leading
     * separator, so turning it off leaves no empty group.
     */
    private void createFileMenu() {
        /* Head element */
        file = createEnabledJM("File", 'F');

        /* File > New */
        file_new = createEnabledJM("New", 'N');
            /* New > Xtencil */
            file_newXtl = createEnabledJMI("Xtencil", KeyEvent.VK_X, "File.NewXtl", actionL);
            // Modifier masks are summed rather than OR-ed. This works because each mask is a
            // distinct bit, so Ctrl+Shift+T here stays separate from plain Ctrl+T on Import
            // Xtencil.
            file_newXtl.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK));
            /* New > Map */
            file_newXnet = createEnabledJMI("Map...", KeyEvent.VK_N, "File.NewXnet", actionL);
            file_newXnet.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK));
        file_new.add(file_newXtl);
        file_new.add(file_newXnet);
        file.add(file_new);

        /* File > Import */
        file_import = createEnabledJM("Import", 'I');
            /* Import > Xtencil */
            file_importXtl = createEnabledJMI("Xtencil...", KeyEvent.VK_X, "File.ImportXtl", actionL);
            file_importXtl.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK));
            /* Import > Map */
            file_importXnet = createEnabledJMI("Map...", KeyEvent.VK_N, "File.ImportXnet", actionL);
            file_importXnet.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        file_import.add(file_importXtl);
        file_import.add(file_importXnet);
        file.add(file_import);

        /* File > Open */
        file_open = createEnabledJM("Open", 'O');
            /* Open > Xtencil */
            file_openxd = createEnabledJMI("Xtencil...", KeyEvent.VK_X, "File.OpenXd", actionL);
            file_openxd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
        file_open.add(file_openxd);
            /* Open > Map */
            file_openxnet = createEnabledJMI("Map...", KeyEvent.VK_N, "File.OpenXnet", actionL);
            file_openxnet.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
        file_open.add(file_openxnet);
        file.add(file_open);

        /* Save submenu (not added to the File menu) */
        file_save = createEnabledJM("Save", 'S');
            /* Save > Xtencil */
            file_savexd = createEnabledJMI("Xtencil", KeyEvent.VK_X, "File.SaveXd", actionL);

        file_save.add(file_savexd);
            /* Save > Map */
            file_savexnet = createEnabledJMI("Map", KeyEvent.VK_N, "File.SaveXnet", actionL);

        file_save.add(file_savexnet);

        /* File > Save As... */
        file_saveAs = createEnabledJMI("Save As...", KeyEvent.VK_A, "File.SaveAs", actionL);
        file.add(file_saveAs);
        /* File > Save All */
        file_saveAll = createEnabledJMI("Save All", KeyEvent.VK_L, "File.SaveAll", actionL);
        file_saveAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        file.add(file_saveAll);

        /* File > Close */
        file_close = createEnabledJMI("Close", KeyEvent.VK_C, "File.Close", actionL);
        file_close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
        file.add(file_close);

        file.addSeparator();

        /* File > Add Xtencil */
        file_addxd = createEnabledJM("Add Xtencil", 'A');
            /* Add Xtencil > Add New Xtencil */
            file_addnewxd = createEnabledJMI("Add New Xtencil", KeyEvent.VK_N, "File.AddNewXd", actionL);
        file_addxd.add(file_addnewxd);
            /* Add Xtencil > Add Existing Xtencil... */
            file_addexistingxd = createEnabledJMI("Add Existing Xtencil...", KeyEvent.VK_E, "File.AddExistingXd", actionL);
        file_addxd.add(file_addexistingxd);
        file.add(file_addxd);

        /* File > Delete Xtencil... */
        file_deletexd = createEnabledJMI("Delete Xtencil...", KeyEvent.VK_D, "File.DeleteXd", actionL);
        file.add(file_deletexd);

        // The optional item is built only when the property equals exactly "true", case-sensitive.
        // When the property is absent or holds anything else, file_creatematrixdir stays null, so
        // any code that touches that field must check for null.
        String value = XDProperties.getProperty("sps.xd.docdesign.create_matrix_from_dir");

        if ((value != null) && (value.equals("true"))) {
            file.addSeparator();
            file_creatematrixdir = createEnabledJMI("Create Matrices From Directory...", KeyEvent.VK_D, "File.CreateMatrixDir", actionL);
            file_creatematrixdir.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK + KeyEvent.ALT_MASK));
            file.add(file_creatematrixdir);
        }

        file.addSeparator();

        /* File > Preferences... */
        file_properties = createEnabledJMI("Preferences...", KeyEvent.VK_F, "File.Preferences", actionL);
        file_properties.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.ALT_MASK));

        file.add(file_properties);

        file.addSeparator();

        // RecentFileMenuListener asks the manager to rebuild the entries each time this submenu is
        // selected. The list therefore reflects files recorded since the menu was last opened.
        file_recent = createEnabledJM("Recent Files", 'R');
        file_recent.addMenuListener(new RecentFileMenuListener());
        // The manager receives actionL, the same single listener as every other item.
        recentFilesManager = new RecentFilesManager(file_recent, actionL);

        file.add(file_recent);

        file.addSeparator();

        /* File > Custom Work */
        file_customwork = createEnabledJMI("Custom Work...", KeyEvent.VK_W, "File.Customwork", actionL);
        file_customwork.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.ALT_MASK));
        file.add(file_customwork);

        file.addSeparator();


        /* File > Exit */
        file_exit = createEnabledJMI("Exit", KeyEvent.VK_E, "File.Exit", actionL);
        file_exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
        file.add(file_exit);

        add(file);
    }

    /**
     * Items with popup twins (Delete, Cut, Copy, Paste, Paste Before and After, Delete Link, New
     * Group, New Field, New Fields) must be created here before createPopups binds to them.
     */
    private void createEditMenu () {
        /* Head element */
        edit = createEnabledJM("Edit", 'E');
        /* Edit > Undo */
        edit_undo = createEnabledJMI("Undo", KeyEvent.VK_U, "Edit.Undo", actionL);
        edit_undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
        edit.add(edit_undo);
        /* Edit > Redo */
        edit_redo = createEnabledJMI("Redo", KeyEvent.VK_R, "Edit.Redo", actionL);
        edit_redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
        edit.add(edit_redo);
        /* Edit > Delete */
        edit_delete = createEnabledJMI("Delete", KeyEvent.VK_D, "Edit.Delete", actionL);
        edit.add(edit_delete);

        /* Edit > Cut */
        edit_cut = createEnabledJMI("Cut", 't', "Edit.Cut", actionL);
        edit_cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
        edit.add(edit_cut);
        /* Edit > Copy */
        edit_copy = createEnabledJMI("Copy", KeyEvent.VK_C, "Edit.Copy", actionL);
        edit_copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        edit.add(edit_copy);
        /* Edit > Paste */
        edit_paste = createEnabledJMI("Paste", KeyEvent.VK_P, "Edit.Paste", actionL);
        edit_paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        edit.add(edit_paste);
        /* Edit > Paste Special */
        edit_paste_special =  createEnabledJM("Paste Special", 'S');
            /* Paste Special > Before */
            edit_paste_before = createEnabledJMI("Paste Before", KeyEvent.VK_B, "Edit.PasteBefore", actionL);
        edit_paste_special.add(edit_paste_before);
            /* Paste Special > After */
            edit_paste_after = createEnabledJMI("Paste After", KeyEvent.VK_A, "Edit.PasteAfter", actionL);
        // This item and Find use the extended *_DOWN_MASK modifiers while the rest use the older
        // masks; KeyStroke.getKeyStroke accepts either form.
        edit_paste_after.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.SHIFT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK));
        edit_paste_special.add(edit_paste_after);
        edit.add(edit_paste_special);
        edit.addSeparator();
        /* Edit > Find... */
        edit_find = createEnabledJMI("Find...", KeyEvent.VK_F, "Edit.Find", actionL);
        edit_find.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.SHIFT_DOWN_MASK + KeyEvent.CTRL_DOWN_MASK));
        edit.add(edit_find);
        edit.addSeparator();
        /* Edit > Link */
        edit_link = createEnabledJMI("Link", KeyEvent.VK_L, "Edit.Link", actionL);
        edit_link.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK));
        edit.add(edit_link);
        /* Edit > Delete Entity */
        edit_deleteEntity = createEnabledJMI("Delete Entity", KeyEvent.VK_Y, "Edit.DeleteEntity", actionL);
        // The Delete key alone, with modifier 0, sends DeleteEntity, which ends in the same
        // designer call as the Delete item above.
        edit_deleteEntity.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        edit.add(edit_deleteEntity);
        /* Edit > Delete Link */
        edit_deleteLink = createEnabledJMI("Delete Link", KeyEvent.VK_D, "Edit.DeleteLink", actionL);
        edit.add(edit_deleteLink);
        /* Edit > Delete All Defaults */
        edit_deleteAllDefaults = createEnabledJMI("Delete Defaults...", KeyEvent.VK_F, "Edit.DeleteAllDefaults", actionL);
        edit.add(edit_deleteAllDefaults);
        /* Edit > Delete All Lookups */
        edit_deleteAllLookups = createEnabledJMI("Delete All Lookups...", KeyEvent.VK_U, "Edit.DeleteAllLookups", actionL);
        edit.add(edit_deleteAllLookups);
        /* Edit > Delete All Links */
        edit_deleteAllLinks = createEnabledJMI("Delete All Links...", 'l', "Edit.DeleteAllLinks", actionL);
        edit.add(edit_deleteAllLinks);
        /* Edit Remove All JavaCode */
        edit_removeAllJavaCode = createEnabledJMI("Remove Java Code...", KeyEvent.VK_J, "Edit.RemoveAlljavaCode", actionL);
        edit.add(edit_removeAllJavaCode);
        /* Edit > Model Implicit Repetitions */
        edit_modelImplicitRepetitions = createEnabledJMI("Model Implicit Repetitions", KeyEvent.VK_R, "Edit.ModelImplicitRepetitions", actionL);
        edit.add(edit_modelImplicitRepetitions);

        /* Edit > Relax Mandatory Constraints */
        edit_relaxMandatoryConstraints = createEnabledJMI("Relax Mandatory Constraints", KeyEvent.VK_J, "Edit.RelaxMandatoryConstraints", actionL);
        edit.add(edit_relaxMandatoryConstraints);
        /* Edit > Edit Source */
        edit_editSource = createEnabledJMI("Edit Source...", KeyEvent.VK_E, "Edit.EditSource", actionL);
        edit_editSource.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK));
        edit.add(edit_editSource);

        /* Edit > Edit Java Source */
        edit_editJavaSource = createEnabledJMI("Edit Java Source...", KeyEvent.VK_E, "Edit.EditJavaSource", actionL);
        edit_editJavaSource.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
        edit.add(edit_editJavaSource);

        /* Edit > Duplicate Selected Xtl */
        edit_duplicateSelectedXtl = createEnabledJMI("Duplicate Selected Xtl...", KeyEvent.VK_D, "Edit.DuplicateSelectedXtl", actionL);
        edit_duplicateSelectedXtl.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK));
        edit.add(edit_duplicateSelectedXtl);

        edit.addSeparator();
        /* Edit >  New Group */
        edit_newGroup = createEnabledJMI("New Group", KeyEvent.VK_G, "Edit.NewGroup", actionL);
        edit_newGroup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK));
        edit.add(edit_newGroup);
        /* Edit > New Field */
        edit_newField = createEnabledJMI("New Field", KeyEvent.VK_I, "Edit.NewField", actionL);
        edit_newField.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        edit.add(edit_newField);
        /* Edit > New Fields */
        edit_newFields = createEnabledJMI("New Fields...", KeyEvent.VK_S, "Edit.NewFields", actionL);
        edit_newFields.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK + KeyEvent.ALT_MASK));
        edit.add(edit_newFields);

        add(edit);
    }

    /**
     * Both commands reach handleScriptsMenu through the "Scripts." prefix.
     */
    private void createScriptsMenu() {
        scripts = createEnabledJM("Scripts", 'S');

        scripts_build = createEnabledJMI("Build", KeyEvent.VK_B, "Scripts.Build", actionL);
        scripts_build.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.ALT_MASK));
        scripts.add(scripts_build);

        scripts_deploy = createEnabledJMI("Deploy", KeyEvent.VK_D, "Scripts.Deploy", actionL);
        scripts_deploy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.ALT_MASK));
        scripts.add(scripts_deploy);

        add(scripts);
    }

    /**
     * Some items below are added without a field. They can be reached only through tools.getItem,
     * which is how setEnabledXDApp switches them together with the rest.
     */
    private void createToolsMenu() {
        /* Head element */
        tools = createEnabledJM("Tools", 'T');
        /* Tools > FI Version */
        tools_fi_version = createEnabledJMI("FI Version...", KeyEvent.VK_F, "Tools.FiVersion", actionL);
        tools.add(tools_fi_version);
        /* Tools > Compile */
        tools_compile = createEnabledJM("Compile", 'C');
            /* Compile > Xtencil */
            tools_compilexd = createEnabledJMI("Xtencil", KeyEvent.VK_X, "Tools.CompileXd", actionL);
            tools_compilexd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.ALT_MASK));
        tools_compile.add(tools_compilexd);
            /* Compile > Map */
            tools_compilexnet = createEnabledJMI("Map", KeyEvent.VK_N, "Tools.CompileXnet", actionL);
            tools_compilexnet.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.ALT_MASK));
        tools_compile.add(tools_compilexnet);
        // Compile and Display Gui are submenus. The enable loop in setEnabledXDApp toggles each
        // submenu as a whole, and the per-item enable methods toggle their children one by one.
        tools.add(tools_compile);
        /* Tools > Display Gui */
        tools_displaygui = createEnabledJM("Display Gui", 'D');
            /* Gui > Xtencil */
            tools_displayguixd = createEnabledJMI("Xtencil", KeyEvent.VK_X, "Tools.DisplayGuiXd", actionL);
            tools_displayguixd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.CTRL_MASK));
        tools_displaygui.add(tools_displayguixd);
            /* Gui > Map */
            tools_displayguixnet = createEnabledJMI("Map", KeyEvent.VK_N, "Tools.DisplayGuiXnet", actionL);
        tools_displaygui.add(tools_displayguixnet);
        tools.add(tools_displaygui);
        /* Tools > Create Jar File */
        tools_createjar = createEnabledJMI("Create Jar File", KeyEvent.VK_F, "Tools.CreateJarFile", actionL);
        tools_createjar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_MASK));
        tools.add(tools_createjar);
        /* Tools > Create Test File From Selected Xtl */
        tools_createtestfile = createEnabledJMI("Create Test File From Selected Xtl...", KeyEvent.VK_F, "Tools.CreateTestFile", actionL);
        tools_createtestfile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.CTRL_MASK + KeyEvent.ALT_MASK));
        tools.add(tools_createtestfile);
        /* Tools > Create Matrix From Selected Xtl */
        tools_creatematrix = createEnabledJMI("Create Matrix From Selected Xtl...", KeyEvent.VK_F, "Tools.CreateMatrix", actionL);
        tools_creatematrix.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK + KeyEvent.ALT_MASK));
        tools.add(tools_creatematrix);
        /* Tools > Inspect Xtencil */
        tools_inspect = createEnabledJMI("Inspect Xtencil", KeyEvent.VK_I, "Tools.Inspect", actionL);
        tools.add(tools_inspect);
        /* Tools > Test Data Entry... */
        tools_test = createEnabledJMI("Test Data Entry...", KeyEvent.VK_E, "Tools.TestDataEntry", actionL);
        tools_test.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.ALT_MASK));
        tools.add(tools_test);

        // From here on, tools_test refers to Test Map, so the Test Data Entry item above can no
        // longer be reached through this field.
        tools_test = createEnabledJMI("Test Map...", KeyEvent.VK_M, "Tools.TestMap",actionL);
        tools_test.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.ALT_MASK));
        tools.add(tools_test);

        /* Tools > Script Console */
        tools.add(createEnabledJMI("Script Console", KeyEvent.VK_S, "Tools.ScriptConsole", actionL));

        tools.addSeparator();

        /* Tools > Java Name Tree */
        tools_javanametree = createEnabledJMI("Java Name Tree", KeyEvent.VK_J, "Tools.JavaNameTree", actionL);
        tools.add(tools_javanametree);
        /* Tools > Variables and Methods Tree */
        tools.add(createEnabledJMI("Variables and Methods Tree", KeyEvent.VK_V, "Tools.VarAndMethodsTree", actionL));
        /* Tools > Localize */
        tools_localize = createEnabledJMI("Localize...", KeyEvent.VK_L, "Tools.Localize", actionL);
        tools.add(tools_localize);
        /* Tools > Forward */
        tools_forward = createEnabledJMI("Create Forward...", 'o', "Tools.CreateForward", actionL);
        tools.add(tools_forward);

        tools.addSeparator();
        /* Tools > Create Legacy Report */
        tools_reports = createEnabledJMI("Legacy Report", KeyEvent.VK_0, "Tools.LegacyReport", actionL);
        tools.add(tools_reports);

        /* Tools > Create Report */
        tools_reports = createEnabledJMI("Reports...", KeyEvent.VK_R, "Tools.Reports", actionL);
        tools.add(tools_reports);

        /* Tools > Create Two Stage Report */
        tools.add(createEnabledJMI("HTML Multi Stage Report...", KeyEvent.VK_C,
                "Tools.HTMLMultiStageReport", actionL));

        /* Tools > Excel Analytics */
        tools.add(createEnabledJMI("Excel Analytics...", KeyEvent.VK_C,
                "Tools.ExcelAnalytics", actionL));

        add(tools);
    }


    /**
     * window_windows is a submenu whose contents buildWindowsMenu replaces wholesale.
     */
    private void createWindowMenu() {
        window = createEnabledJM("Window", 'W');

        window_windows = createEnabledJM("Windows", 'W');

        /* Window > Cascade */
        window_cascadexd = createEnabledJMI("Cascade", KeyEvent.VK_C, "Window.CascadeXd", actionL);
        window.add(window_cascadexd);
        /* Window > Tile */
        window_tilexd = createEnabledJMI("Tile", KeyEvent.VK_T, "Window.TileXd", actionL);
        window.add(window_tilexd);

        /* Window > AutoTile */
        window_autotile = createEnabledJCMI("Auto Tile", KeyEvent.VK_A, "Window.AutoTile", actionL);
        window.add(window_autotile);

        window.add(window_windows);


        window_codeView = createEnabledJMI("Code View", KeyEvent.VK_C, "Window.CodeView", actionL);
        window_codeView.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK));
        window.add(window_codeView);

        add(window);
    }

    /**
     * Each help item sends a "Help." command; handleHelpMenu maps each one to a designer method.
     */
    private void createHelpMenu() {
        /* Head element */
        help = createEnabledJM("Help", 'H');

            help_user_manual = createEnabledJMI("User Manual", KeyEvent.VK_M, "Help.UserManual", actionL);
        help.add(help_user_manual);
            help_xtlapi = createEnabledJMI("Xtencil API", KeyEvent.VK_X, "Help.XtencilAPI", actionL);
        help.add(help_xtlapi);
            help_utilapi = createEnabledJMI("Utility API", KeyEvent.VK_U, "Help.UtilAPI", actionL);
        help.add(help_utilapi);
            help_busdocapi = createEnabledJMI("Business Doc API", KeyEvent.VK_B, "Help.BusdocAPI", actionL);
        help.add(help_busdocapi);
            help_moredocs = createEnabledJMI("More Documentation", KeyEvent.VK_B, "Help.MoreDocs", actionL);
        help.add(help_moredocs);
        help.addSeparator();
            help_aboutxd = createEnabledJMI("About XD...", KeyEvent.VK_A, "Help.AboutXD", actionL);
        help.add(help_aboutxd);

        add(help);
    }

    /**
     * Runs last in the constructor. The tree and link-tree popups bind to edit_* items, which must
     * already exist.
     */
    private void createPopups () {
        createTreePopupMenu();
        createTextPopupMenu();
        createLinkTreePopupMenu();
    }

    /**
     * The single entry is bound to edit_deleteLink, so setEnabledDeleteLink also governs this
     * popup entry through changeL.
     */
    private void createLinkTreePopupMenu () {
        linkTreePopup = new JPopupMenu();
        linkTreePopup.add(bindItemTo(createEnabledJMI("Delete Link", KeyEvent.VK_L, "Edit.DeleteLink", actionL), edit_deleteLink));
    }

    /**
     * Bound entries follow their Edit menu twins. Enclose In Group, the two link entries and the
     * two test-file entries have no twin and keep their own state. The Paste Special submenu is a
     * fresh JMenu and is not bound, while its two items are.
     */
    private void createTreePopupMenu() {
        treePopup = new JPopupMenu();
        treePopup.add(bindItemTo(createEnabledJMI("New Group", KeyEvent.VK_G, "Edit.NewGroup", actionL), edit_newGroup));
        treePopup.add(bindItemTo(createEnabledJMI("New Field", KeyEvent.VK_F, "Edit.NewField", actionL), edit_newField));
        treePopup.add(bindItemTo(createEnabledJMI("New Fields...", KeyEvent.VK_F, "Edit.NewFields", actionL), edit_newFields));
        treePopup.add(createEnabledJMI("Enclose In Group", KeyEvent.VK_E, "Edit.EncloseInGroup", actionL));
        treePopup.addSeparator();
        // The label says Link, but the command is SourceAllMatchingSubnodes, which handleEditMenu
        // maps to sourceAllMatchingSubnodes.
        treePopup.add(createEnabledJMI("Link All Matching Subnodes", KeyEvent.VK_S, "Edit.SourceAllMatchingSubnodes", actionL));
        treePopup.add(createEnabledJMI("Delete Link and Subnode Links", KeyEvent.VK_L, "Edit.DeleteLinkAndSubLinks", actionL));
        treePopup.addSeparator();
        treePopup.add(createEnabledJMI("Include In Test File", KeyEvent.VK_L, "Edit.IncludeInTestFile", actionL));
        treePopup.add(createEnabledJMI("Exclude From Test File", KeyEvent.VK_L, "Edit.ExcludeFromTestFile", actionL));
        treePopup.addSeparator();
        treePopup.add(bindItemTo(createEnabledJMI("Delete", KeyEvent.VK_D, "Edit.Delete", actionL), edit_delete));
        treePopup.add(bindItemTo(createEnabledJMI("Cut", 't', "Edit.Cut", actionL), edit_cut));
        treePopup.add(bindItemTo(createEnabledJMI("Copy", KeyEvent.VK_C, "Edit.Copy", actionL), edit_copy));
        treePopup.add(bindItemTo(createEnabledJMI("Paste", KeyEvent.VK_P, "Edit.Paste", actionL), edit_paste));
        JMenu pastes = new JMenu("Paste Special");
        pastes.add(bindItemTo(createEnabledJMI("Paste Before", KeyEvent.VK_B, "Edit.PasteBefore", actionL), edit_paste_before));
        pastes.add(bindItemTo(createEnabledJMI("Paste After", KeyEvent.VK_A, "Edit.PasteAfter", actionL), edit_paste_after));
        treePopup.add(pastes);
    }

    /**
     * These entries use the "TextEdit." prefix, so they reach handleTextEditMenu, which acts on
     * the component that invoked this popup. None of them is bound to a bar item.
     */
    private void createTextPopupMenu () {
        textPopup = new JPopupMenu();
        textPopup.add(createEnabledJMI("Cut", KeyEvent.VK_C, "TextEdit.Cut", actionL));
        textPopup.add(createEnabledJMI("Copy", KeyEvent.VK_O, "TextEdit.Copy", actionL));
        textPopup.add(createEnabledJMI("Paste", KeyEvent.VK_P, "TextEdit.Paste", actionL));
    }

    // ///////////////////////////////////////////////////////////////
    // Following are the handle menu functions
    // ///////////////////////////////////////////////////////////////

    public void handleFileMenu(String command) {
        // Each branch matches the text after "File." exactly, except Customwork, which ignores
        // case. An unmatched command does nothing.
        if (command.equals("NewXtl")) {
            docDF.newBlankXtencil();
        } else if (command.equals("NewXnet")) {
            docDF.newXnetWizard();
        } else if (command.equals("ImportXtl")) {
            docDF.importXtencilWizard();
        } else if (command.equals("ImportXnet")) {
            docDF.importXnetWizard();
        } else if (command.equals("OpenXd")) {
            // Both open branches record the file only when the designer returns one. Xtencil files
            // are recorded through the same addRecentXnetFile call as map files.
            File result = docDF.openXtencil();

            if (result != null) {
                recentFilesManager.addRecentXnetFile(result);
            }
        } else if (command.equals("OpenXnet")) {
            File result = docDF.openWizard();

            if (result != null) {
                recentFilesManager.addRecentXnetFile(result);
            }
        } else if (command.equals("Close")) {
            docDF.close();
        } else if (command.equals("SaveXd")) {
            File result = docDF.saveFile();
            recentFilesManager.addRecentXnetFile(result);

        } else if (command.equals("SaveXnet")) {
            docDF.saveXnet();
        } else if (command.equals("SaveAs")) {
            File result = docDF.saveAs();
            recentFilesManager.addRecentXnetFile(result);

        } else if (command.equals("SaveAll")) {
            docDF.saveAll();
        } else if (command.equals("AddNewXd")) {
            docDF.addNewXtencil();
        } else if (command.equals("AddExistingXd")) {
            docDF.addExistingXtencil();
        } else if (command.equals("DeleteXd")) {
            docDF.deleteXtencil();
        } else if(command.equalsIgnoreCase("Customwork")) {
            docDF.showCustomWork();
        } else if (command.equals("CreateMatrixDir")) {
            docDF.createMatrixDir();
        } else if (command.equals("Preferences")) {
            docDF.properties();
        } else if (command.equals("Exit")) {
            docDF.exit();
        }
    }

    /**
     * Delete and DeleteEntity both end in deleteJEntity; DeleteEntity is the one bound to the
     * Delete key. The three paste commands differ only in the PastePosition they pass.
     */
    public void handleEditMenu(String command) {
        if (command.equals("Undo")) {
            docDF.undo();
        } else if (command.equals("Redo")) {
            docDF.redo();
        } else if (command.equals("Delete")) {
            docDF.deleteJEntity();
        } else if (command.equals("Cut")) {
            docDF.cutJEntity();
        } else if (command.equals("Copy")) {
            docDF.copyJEntity();
        } else if (command.equals("Paste")) {
            docDF.pasteJEntity(XtencilFrame.PastePosition.PASTE_DEFAULT);
        } else if (command.equals("PasteAfter")) {
            docDF.pasteJEntity(XtencilFrame.PastePosition.PASTE_AFTER);
        } else if (command.equals("PasteBefore")) {
            docDF.pasteJEntity(XtencilFrame.PastePosition.PASTE_BEFORE);
        } else if (command.equals("Find")) {
            // The dialog is built on first use with docDF passed as both constructor arguments,
            // then shown again on every later Find.
            if (searchDialog == null) {
                searchDialog = new SearchDialog(docDF, docDF);
            }
            searchDialog.show(docDF);
        } else if (command.equals("Link")) {
            docDF.linkActiveEntities();
        } else if (command.equals("DeleteEntity")) {
            docDF.deleteJEntity();
        } else if (command.equals("DeleteLink")) {
            docDF.deleteLink();
        } else if (command.equals("DeleteAllLinks")) {
            docDF.deleteAllLinks();
        } else if (command.equals("DeleteAllDefaults")) {
            docDF.deleteAllDefaults();
        } else if (command.equals("DeleteAllLookups")) {
            docDF.deleteAllLookups();
        } else if (command.equals("RemoveAlljavaCode")) {
            docDF.removeAllJavaCode();
        } else if (command.equals("ModelImplicitRepetitions")) {
            docDF.modelImplicitRepetitions();
        } else if (command.equals("RelaxMandatoryConstraints")) {
            docDF.relaxMandatoryConstraints();
        } else if (command.equals("EditSource")) {
            docDF.editSource();
        } else if (command.equals("EditJavaSource")) {
            docDF.editJavaSource();
        } else if (command.equals("DuplicateSelectedXtl")) {
            docDF.duplicateSelectedXtl();
        } else if (command.equals("NewGroup")) {
            // NewGroup and NewField share docDF.add and differ only in the EntityType passed.
            docDF.add(XtencilFrame.EntityType.GROUP);
        } else if (command.equals("NewField")) {
            docDF.add(XtencilFrame.EntityType.FIELD);
        } else if (command.equals("NewFields")) {
            docDF.addFields();
        } else if (command.equals("EncloseInGroup")) {
            docDF.encloseInGroup();
        } else if (command.equals("SourceAllMatchingSubnodes")) {
            docDF.sourceAllMatchingSubnodes();
        } else if (command.equals("DeleteLinkAndSubLinks")) {
            docDF.deleteLinkAndSubLinks();
        } else if (command.equals("IncludeInTestFile")) {
            docDF.includeInTestFile();
        } else if (command.equals("ExcludeFromTestFile")) {
            docDF.excludeFromTestFile();
        }
    }

    public void handleTextEditMenu(String command) {
        // Precondition: textPopup must last have been shown on a JTextComponent, because
        // getInvoker returns the component it was shown on. Any other invoker throws
        // ClassCastException at the cast. If the popup was never shown, getInvoker yields null,
        // and null is passed on.
        if (command.equals("Cut")) {
            docDF.cut((JTextComponent)this.textPopup.getInvoker());
        } else if (command.equals("Copy")) {
            docDF.copy((JTextComponent)this.textPopup.getInvoker());
        } else if (command.equals("Paste")) {
            docDF.paste((JTextComponent)this.textPopup.getInvoker());
        }
    }

    /**
     * Reads the static undo manager shared through XtencilDesigner. When an undo is possible, the
     * item is enabled and labelled with the manager's undo presentation name. Otherwise it is
     * disabled and reads "Can't Undo". Redo works the same way. setEnabledXDApp,
     * setEnabledXtencilApp and setEnabledXnetApp call this last, so the labels match the manager
     * after each switch.
     */
    public void updateURdoLab() {
        edit_undo.setEnabled(XtencilDesigner.undoManager.canUndo());
        edit_undo.setText(XtencilDesigner.undoManager.canUndo() ? XtencilDesigner.undoManager.getUndoPresentationName() :  "Can't Undo");
        edit_redo.setEnabled(XtencilDesigner.undoManager.canRedo());
        edit_redo.setText(XtencilDesigner.undoManager.canRedo() ? XtencilDesigner.undoManager.getRedoPresentationName() :  "Can't Redo");
    }

   /**
    * Only Build and Deploy are recognised; any other text after "Scripts." is ignored.
    */
   public void handleScriptsMenu(String command) {
        if (command.equals("Build")) {
            docDF.buildScript();
        } else if (command.equals("Deploy")) {
            docDF.deployScript();
        }
    }

    /**
     * FiVersion is handled locally in changeFiVersion. ScriptConsole constructs a new console
     * object on every command. LegacyReport and Reports act on docDF.getActiveFrame(), which must
     * return a frame for these calls to work.
     */
    public void handleToolsMenu(String command) {
        if (command.equals("FiVersion")) {
            changeFiVersion();
        } else if (command.equals("CompileXd")) {
            docDF.compileSelectedXtencil();
        } else if (command.equals("CompileXnet")) {
            docDF.compileXnet(false);
        } else if (command.equals("DisplayGuiXd")) {
            docDF.displayGUI();
        } else if (command.equals("DisplayGuiXnet")) {
            docDF.displayXnetGUI();
        } else if (command.equals("JavaNameTree")) {
            docDF.viewJavaNameTree();
        } else if (command.equals("VarAndMethodsTree")) {
            docDF.viewVarAndMethodsTree();
        } else if (command.equals("Localize")) {
            docDF.localizeXtencil();
        } else if (command.equals("Inspect")) {
            docDF.inspectXtencil();
        } else if (command.equals("TestDataEntry")) {
            docDF.testMap(true);
        } else if (command.equals("TestMap")) {
            docDF.testMapNew();
        } else if (command.equals("ScriptConsole")) {
            new ScriptConsole(docDF);
        } else if (command.equals("CreateJarFile")) {
            docDF.saveToJar();
        } else if (command.equals("CreateTestFile")) {
            docDF.createTestFile();
        } else if (command.equals("CreateMatrix")) {
            docDF.createMatrix();
        } else if (command.equals("CreateForward")) {
            docDF.createForward();
        } else if (command.equals("LegacyReport")) {
            docDF.getActiveFrame().createLegacyReport();
        } else if (command.equals("Reports")) {
            docDF.getActiveFrame().createReport();
        } else if (command.equals("HTMLMultiStageReport")) {
            // Two classes share the name ReportGenerator. The imported one serves the multi-stage
            // report, and the web one is written with its full package name to avoid the clash.
            ReportGenerator.createTwoStageReport(docDF);
        } else if (command.equals("ExcelAnalytics")) {
            sps.xd.docdesign.report.web.ReportGenerator.createReport(docDF);
        }
    }

    public void handleWindowMenu(String command) {
        // Commands that start with a digit select a window by name. The text after the first space
        // is passed to bringToFront: "2 Orders.xtl" gives index 2 and passes "Orders.xtl". With no
        // space, indexOf gives -1, so index 0 passes the whole command. An empty command reaches
        // charAt(0) and throws, so every Window command must be non-empty.
        if (command.equals("CascadeXd")) {
            docDF.cascadeWindows();
        } else if (command.equals("TileXd")) {
            docDF.tileWindows(0, false);
        } else if (command.equals("AutoTile")) {
            // For a toggle item, Swing flips the selection before firing the action, so the state
            // read here is already the user's new choice.
            docDF.setAutoTiling(window_autotile.isSelected());
        } else if (command.equals("CodeView")) {
            docDF.toggleCodeView();
        } else if (Character.isDigit(command.charAt(0))) {
            int index = command.indexOf(' ') + 1;
            docDF.bringToFront(command.substring(index));
        }
    }

    /**
     * Maps each "Help." command to one designer method; unknown commands do nothing.
     */
    public void handleHelpMenu(String command) {
        if (command.equals("UserManual")) {
            docDF.showUserManual();
        } else if (command.equals("XtencilAPI")) {
            docDF.showXtencilAPI();
        } else if (command.equals("BusdocAPI")) {
            docDF.showBusdocAPI();
        } else if (command.equals("UtilAPI")) {
            docDF.showUtilAPI();
        } else if (command.equals("MoreDocs")) {
            docDF.showMoreDocumentation();
        } else if (command.equals("AboutXD")) {
            docDF.aboutXD();
        }
    }

    private void handleRecentMenu(String command) {
        // Every recent entry is opened through openXnet, whatever kind of file it names. The
        // returned file is recorded again only when non-null.
        File result = docDF.openXnet(new File(command));

        if (result != null) {
            recentFilesManager.addRecentXnetFile(result);
        }
    }

    /**
     * Lets other code record a file opened by other routes, using the same manager call that the
     * handlers use.
     */
    public void addToRecentFileMenu(File file) {
        recentFilesManager.addRecentXnetFile(file);
    }

    /** Returns the treePopupMenu.
     ** @return JPopupMenu
     **/
    JPopupMenu getTreePopupMenu() {
        return treePopup;
    }

    /**
     * Checks treePopup before textPopup and never returns linkTreePopup. Returns null when neither
     * of the first two is showing.
     */
    JPopupMenu getVisiblePopupMenu() {
        if (treePopup.isVisible()) return treePopup;
        if (textPopup.isVisible()) return textPopup;
        return null;
    }

    /** Returns the textPopupMenu.
     ** @return JPopupMenu
     **/
    JPopupMenu getTextPopupMenu() {
        return textPopup;
    }

    public JPopupMenu getLinkTreePopupMenu() {
        return linkTreePopup;
    }

    /** Keeps surfaceMenu in step with changes of surrogateMenu.
     ** @param surfaceMenu the item that mirrors the other
     ** @param surrogateMenu the item whose changes are mirrored
     ** @return surfaceMenu
     **/
    private JMenuItem bindItemTo(JMenuItem surfaceMenu, JMenuItem surrogateMenu) {
        // The bar item is the key because changeL receives the bar item as the event source and
        // must find the copy from it.
        linkedMenuItems.put(surrogateMenu, surfaceMenu);
        surrogateMenu.addChangeListener(changeL);
        // Returning the popup copy lets callers bind and add the item in one expression.
        return surfaceMenu;
    }

    /**
     * Clears the Windows submenu and refills it with the given items in vector order; an empty
     * vector leaves it empty. The items are added as given, so their own listeners and commands
     * decide what a click does.
     */
    void buildWindowsMenu(Vector<JMenuItem> items) {
        window_windows.removeAll();
        for (JMenuItem i : items) {
            window_windows.add(i);
        }
    }

    void changeFiVersion (){
        // Offers the semicolon-separated list in sps.xd.fi.dir.set as choices, with the current
        // sps.xd.fi.dir preselected, then stores and saves the choice. For example,
        // "../FI4;../FI5" gives two choices. The list property must be set, because split is
        // called on it directly.
        String options = XDProperties.getProperty("sps.xd.fi.dir.set");
        // The array is sized by the number of parts. String.split drops trailing empty parts, so
        // "../FI4;" yields a single choice.
        Object[] possibilities = new Object[options.split(";").length];
        int i = 0;
        for (String s : options.split(";")){
            possibilities[i] = s;
            i++;
        }
        // An empty property splits into one empty string; that case falls back to the single
        // choice "../FI4".
        if (possibilities.length <= 1 && possibilities[0].equals(""))
          possibilities = new String[] {"../FI4"};
        // Passing a selection array makes the dialog offer a choice from the list rather than free
        // text, and the call blocks until the user answers.
        String s = (String)JOptionPane.showInputDialog(
                        null,
                        "Choose the preferable version",
                        "FI Version",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        possibilities,
                        XDProperties.getProperty("sps.xd.fi.dir")
        );
        // Cancelling the dialog returns null, which keeps the previous value.
        if (s == null) return;
        XDProperties.setProperty("sps.xd.fi.dir", s == null ? "../FI4" : s);
        // setProperty above has already run, so a failed save is only printed and does not undo
        // the new value here.
        try {
            XDProperties.saveProperties();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
}


    // ///////////////////////////////////////////////////////////////
    // Following are where the menu items are enabled and disabled.
    // ///////////////////////////////////////////////////////////////
    public void setEnabledXD(boolean newValue) {
        // Switches the File, Window and Help heads and the few items inside them that must follow.
        // Edit, Scripts and Tools are left alone.
        file.setEnabled(newValue);
        {
            file_properties.setEnabled(newValue);
            file_exit.setEnabled(newValue);
        }

        window.setEnabled(newValue);
        window_windows.setEnabled(newValue);

        help.setEnabled(newValue);
        {
            help_aboutxd.setEnabled(newValue);
        }
    }

    public void setEnabledXDApp(boolean newValue) {
        // Governs application-wide items: Save All, Save As, the Edit head, every Tools entry
        // except the two report items, Cascade and Tile.
        file_saveAll.setEnabled(newValue);
        file_saveAs.setEnabled(newValue);

        edit.setEnabled(newValue);

        // getItem returns null for separators, hence the null check. Submenus such as Compile
        // count as items and are switched too. The two report items are skipped by label, so they
        // keep their current state.
        for (int i = 0; i < tools.getItemCount(); i++) {
            if (tools.getItem(i) != null) {
                tools.getItem(i).getText();
                if ((!tools.getItem(i).getText().equals("HTML Multi Stage Report..."))
                        && (!tools.getItem(i).getText().equals("Excel Analytics...")))
                    tools.getItem(i).setEnabled(newValue);
            }
        }

        window_cascadexd.setEnabled(newValue);
        window_tilexd.setEnabled(newValue);

        // Refreshes the undo and redo labels after the Edit head has been switched.
        updateURdoLab();
    }

    public void setEnabledXtencilXnet(boolean newValue) {
        // tools_reports is the Reports item, the last one assigned to this field in
        // createToolsMenu.
        tools_reports.setEnabled(newValue);
        // The Display Gui Xtencil item follows the same flag as the Reports item.
        tools_displayguixd.setEnabled(newValue);
    }

    public void setEnabledXtencilApp(boolean newValue) {
        // Import and Open for Xtencils are switched together; the map counterparts have their own
        // method below.
        file_importXtl.setEnabled(newValue);
        file_openxd.setEnabled(newValue);

        updateURdoLab();
    }

    public void setEnabledXnetApp(boolean newValue) {
        file_importXnet.setEnabled(newValue);
        file_openxnet.setEnabled(newValue);

        updateURdoLab();
    }

    public void setEnabledIndXtencil(boolean newValue) {
        // edit_delete is bound, so its tree popup copy follows through changeL.
        file_save.setEnabled(newValue);
        {
            file_savexd.setEnabled(newValue);
        }

        edit_delete.setEnabled(newValue);

        tools_compilexd.setEnabled(newValue);
        tools_javanametree.setEnabled(newValue);
    }

    public void setEnabledIndXnet(boolean newValue) {
        // Sets exactly the union of the items set by setEnabledEmptyXnet and
        // setEnabledNonEmptyXnet. Calling those two with the same value has the same effect.
        // File_customwork appears in both, so when they are called with different values the later
        // call decides its state.
        file_close.setEnabled(newValue);

        file_save.setEnabled(newValue);

        {
            file_savexnet.setEnabled(newValue);
        }

        file_customwork.setEnabled(newValue);

        file_addxd.setEnabled(newValue);
        {
            file_addnewxd.setEnabled(newValue);
            file_addexistingxd.setEnabled(newValue);
        }
        file_deletexd.setEnabled(newValue);

        tools_compilexnet.setEnabled(newValue);
        tools_displayguixnet.setEnabled(newValue);
    }

    public void setEnabledEmptyXnet(boolean newValue) {
        // Items that make sense on any open map, even an empty one: Close, Custom Work and the Add
        // Xtencil submenu with its two entries.
        file_close.setEnabled(newValue);

        file_customwork.setEnabled(newValue);

        file_addxd.setEnabled(newValue);
        {
            file_addnewxd.setEnabled(newValue);
            file_addexistingxd.setEnabled(newValue);
        }
    }

    public void setEnabledNonEmptyXnet(boolean newValue) {
        // Items that need map content: saving, deleting an Xtencil, and compiling or displaying
        // the map.
        file_save.setEnabled(newValue);
        {
            file_savexnet.setEnabled(newValue);
        }

        file_customwork.setEnabled(newValue);

        file_deletexd.setEnabled(newValue);

        tools_compilexnet.setEnabled(newValue);
        tools_displayguixnet.setEnabled(newValue);
    }

    public void setEnabledChangeXtencil(boolean change) {
    }

    public void setFileSaveEnabled() {
        // Only ever enables. In the shown code, setEnabledIndXtencil, setEnabledIndXnet and
        // setEnabledNonEmptyXnet are the ones that can disable file_save.
        file_save.setEnabled(true);
    }

    public void setEnabledChangeXnet(boolean change) {
    }

    public void setEnabledCloseXd(boolean newValue) {
        file_close.setEnabled(newValue);
    }

    public void setMoveMIEnable(boolean newValue) {
        // Both items are bound, so the tree popup's Cut and Copy follow the same state.
        edit_cut.setEnabled(newValue);
        edit_copy.setEnabled(newValue);
    }

    public void setMoveMIEnable(boolean cutNewValue, boolean copyNewValue) {
        // Overload for setting Cut and Copy independently; their popup copies follow each value
        // separately.
        edit_cut.setEnabled(cutNewValue);
        edit_copy.setEnabled(copyNewValue);
    }

    public void setPasteMIEnable(boolean newValue) {
        // All three items are bound to tree popup copies. The Paste Special submenu heads
        // themselves are not changed.
        edit_paste.setEnabled(newValue);
        edit_paste_before.setEnabled(newValue);
        edit_paste_after.setEnabled(newValue);
    }

    public void setEnabledAddXd(boolean newValue) {
        // These three are bound, so the tree popup's New Group, New Field and New Fields follow.
        edit_newGroup.setEnabled(newValue);
        edit_newField.setEnabled(newValue);
        edit_newFields.setEnabled(newValue);
    }

    public void setEnabledDeleteLink(boolean newValue) {
        edit_deleteLink.setEnabled(newValue);
    }

    public void setWindowAutoTile(boolean autoTileOn) {
        // Calls setSelected only when the state differs, so a call with the current state changes
        // nothing. setSelected fires no ActionEvent, so this does not re-enter handleWindowMenu.
        if (window_autotile.isSelected() != autoTileOn) window_autotile.setSelected(autoTileOn);
    }


    /**
     * Refreshes the recent entries only when the submenu opens; cancelling or deselecting the menu
     * needs no work.
     */
    class RecentFileMenuListener implements MenuListener {

        public void menuCanceled(MenuEvent event) {
        }

        public void menuDeselected(MenuEvent event) {
        }

        public void menuSelected(MenuEvent event) {
            // An inner class, so it reaches the outer bar's manager through DDMFMenus.this.
            DDMFMenus.this.recentFilesManager.initializeRecentFiles();
        }

    }
}
