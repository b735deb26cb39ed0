/*
 * Keeps the designer's settings as string key/value pairs in the application context, supplies
 * defaults for unset keys, saves changed values to a properties file and lets the user edit them
 * in a tabbed Swing dialog. The static helpers read and write the context through
 * App.getContext(). setSystemProperties loads the file while the context is still a
 * DefaultAppContext, fills in defaults, and copies every entry into the JVM system properties,
 * where the dialog's file choosers look up their start directories. editSystemProperties opens
 * JPropertiesDialog, whose constructor builds every tab before setControlsData copies context
 * values into the controls. Save runs getControlsData, the design panel's own save, saveProperties
 * and setSystemProperties in that order, and closes the dialog only if none of them fails.
 */
package sps.xd.docdesign;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.io.Closeables;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

import sps.app.App;
import sps.app.ConfLoader;
import sps.app.DefaultAppContext;
import sps.app.NotFoundException;
import sps.gui.util.PositionHelper;
import sps.util.Coll;
import sps.util.Str;
import sps.xd.docdesign.criteria.editor.AlaCarteRuleEditor;
import sps.xd.docdesign.criteria.editor.CriteriaEditor;

/*
    defines properties to configure the DesignEditor
*/

public class XDProperties {
   
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(XDProperties.class);
    
    /**
     * The platform path separator, so the relative directory defaults below come out as
     * lib\jform\temp on Windows and lib/jform/temp elsewhere.
     */
    private static final String FS = File.separator;

    /**
     * Key of the JForm folder shown on the main tab; setDefaultProperties installs jFormDefValue
     * only when the key has no value. Unlike most keys here, this field is not final.
     */
    public static String jFormKey = "jforms.dir";
    private static final String jFormDefValue = "lib"+FS+"jform";
    
    /**
     * The temp-dir, DTD and trace keys below get defaults in setDefaultProperties but have no
     * control in the dialog, so only the properties file or other code changes them.
     */
    public static final String tmpDirKey = "jforms.dir.tmp";
    private static final String tmpDirDefValue = "lib"+FS+"jform"+FS+"temp";
    
    public static final String dtdKey = "sps.xml.dtd";
    private static final String dtdDefValue = "form"+FS+"xtencil.dtd";
    
    /**
     * Both trace flags default to the text "true", not a Boolean, because every value in the
     * context is stored as a string.
     */
    public static final String traceKey = "sps.xtl.trace.method";
    private static final String traceDefValue = "true";
    
    public static final String printKey = "sps.xtl.trace.print";
    private static final String printDefValue = "true";
    
    /**
     * The user library folder; its default is relative to the working directory and is edited
     * through browseUserLib on the main tab.
     */
    public static final String userLibKey = "sps.xd.userlib";
    private static final String userLibDefValue = "lib"+FS+"userlib";
    
    /*
        configuration files directory
    */
    
    public static final String xtlSrcDirKey = "sps.xd.xtl.dir";
    
    
    /*
        compilation and deployment properties
    */
    
    public static final String compileSourceVersionKey = "sps.xd.compile.sourceVersion";	
	/**
	 * This key and the source-version key above get no default in setDefaultProperties and no
	 * dialog control, so they hold a value only if the properties file or other code sets one.
	 */
	public static final String compileBootClasspath = "sps.xd.compile.bootClasspath";
    /**
     * The target JRE key likewise has no default or control in this class.
     */
    public static final String targetJreKey = "sps.xd.compile.targetJre";
    /**
     * Text of the Classpath box on the main tab; the three keys below are booleans stored as
     * "true"/"false", and SymItem keeps at most one of their checkboxes selected.
     */
    public static final String deploymentPathKey = "sps.xd.path.deployment";
    public static final String deploymentPrependKey = "sps.xd.deployment.prepend";
    public static final String deploymentAppendKey = "sps.xd.deployment.append";
    public static final String deploymentReplaceKey = "sps.xd.deployment.replace";
       
    /**
     * Drives the Auto-Clear Console checkbox; it defaults to "true" when missing.
     */
    public static final String clearConsoleKey = "sps.xd.compile.clearConsole";    
    private static final String clearConsoleDefValue = "true";
    
    /**
     * jarOverwriteKey gets a default of "true", while outputInInputDirKey has none;
     * setControlsData reads both with Boolean.parseBoolean, which turns a missing value into
     * false.
     */
    public static final String jarOverwriteKey = "sps.xd.compile.jarOverwrite";  
    public static final String outputInInputDirKey = "sps.xd.compile.outputInInputDir";  
    public static final String jarOverwriteDefValue = "true";
    
    /**
     * The release-check and design-criterion keys get no default here and no control in the
     * dialog.
     */
    public static final String releaseCheckKey = "sps.xd.releaseCheck";
    
    public static final String designCriterionKey = "sps.xd.designCriterion";
    
    /**
     * the fiDirSetKey holds a ';'-delimited set of FI dirs chosen by the user
     */
    public static final String fiDirSetKey = "sps.xd.fi.dir.set";
    /**
     * The single FI dir and the ';'-delimited set both default to the same relative path, and the
     * default input directory is then copied from fiDirKey.
     */
    public static final String fiDirKey = "sps.xd.fi.dir";
    public static final String fiDirDefValue = "../FI4";
    /**
     * Default of the FI map directory, installed when fiMapDirKey has no value.
     */
    public static final String fiMapDirKey = "sps.xd.fi.mapdir";
    public static final String fiMapDirDefValue = "/FIMaps";	

    
    /**
     * The test-data keys get no default and no dialog control in this class.
     */
    public static final String testDataDirKey = "sps.xd.testData.testDataDir";
    public static final String testDataFileKey = "sps.xd.testData.testDataFileName";
    
    /**
     * The default input directory is derived from fiDirKey when unset; the output directory has no
     * default.
     */
    public static final String inputDataDirectoryKey = "sps.xd.fi.input";
    public static final String outputDataDirectoryKey = "sps.xd.fi.output";
    
    /**
     * The params default holds a {javaPackageName} placeholder that this class stores verbatim and
     * never substitutes.
     */
    public static final String buildScriptKey = "sps.xd.buildScript";
    public static final String buildScriptDefVal = "/jv/implementation/builder/impbuild.bat";
    public static final String buildScriptParamsKey = "sps.xd.buildScriptParams";
    public static final String buildScriptParamsDefVal = "all -Dhub={javaPackageName}";

    /**
     * The deploy script and its params mirror the build-script pair, with the same placeholder in
     * the params default.
     */
    public static final String deployScriptKey = "sps.xd.deployScript";
    public static final String deployScriptDefVal = "/jv/implementation/builder/impdeploy.bat";
    public static final String deployScriptParamsKey = "sps.xd.deployScriptParams";
    public static final String deployScriptParamsDefVal = "all -Dhub={javaPackageName}";
    

    /**
     * Backs the single checkbox on the xdata tab; setControlsData calls equals on its value, so it
     * must have a value before the dialog opens.
     */
    public static final String javaNamesFromSegsKey = "sps.xd.docdesign.converter.xdata.javaNamesFromSegAndElems";
    public static final String javaNamesFromSegsDefVal = "false";
    
    /*
        url's to locate documentation
    */
    public static final String userManualKey    = "sps.xd.docdesign.help.userManual";
    /**
     * The help-document keys each receive their default only when unset, and none of them has a
     * control in the dialog.
     */
    public static final String userManualDfltVal    = "http://docs.example/devsqa/Project%20Documentation/Xtencil%20Designer/User/XD_USER%27S_GUIDE.pdf";
    public static final String xtencilAPIKey    = "sps.xd.docdesign.help.xtencilAPI";
    public static final String xtencilAPIDfltVal    = "http://docs.example/devsqa/Project%20Documentation/API/xtencil/index.html";
    public static final String busdocAPIKey    = "sps.xd.docdesign.help.busdocAPI";
    public static final String busdocAPIDfltVal    = "http://docs.example/devsqa/Project%20Documentation/API/spsBusdoc/index.html";
    public static final String utilAPIKey    = "sps.xd.docdesign.help.utilAPI";
    public static final String utilAPIDfltVal    = "http://docs.example/devsqa/Project%20Documentation/API/spsUtil/index.html";
    public static final String moreDocumentationKey    = "sps.xd.docdesign.help.moreDocumentation";
    public static final String moreDocumentationDfltVal    = "http://docs.example/devsqa/Project%20Documentation/Forms/WebFldr.aspx?RootFolder=%2Fdevsqa%2FProject%20Documentation%2FXtencil%20Designer%2FUser";
    
    
       /* properties for SpecBuilder */
    
    /**Default xtl template path. Property key   [EDIT] at your own risk **/
    public static final String IMPORTER_TEMPLATE_PATH            = "sps.xd.path.template";
    
    /**Default xtl template path value. [EDIT] at your own risk */
    public static final String IMPORTER_TEMPLATE_PATH_DEFAULT_VALUE = "C:\\jv\\implementation\\xtsMaps\\template\\hub\\in\\inSipWrite.xtl";
    
    
    /**Use editor for FI output */
    public static final String USE_EDITOR_FOR_FI_OUTPUT                     = "sps.xd.editor.fi";
    
    /**
     * "true" selects the internal XML editor in xmlEditorCombo. This is the opposite sense to
     * USE_EDITOR_FOR_FI_OUTPUT, where "true" selects the external text editor.
     */
    public static final String USE_XML_EDITOR                      = "sps.xd.editor.xml";
    public static final String USE_XML_EDITOR_DEFAULT_VALUE        = Boolean.TRUE.toString();
    
    
    /**
     * The external editor path defaults to an empty string and is chosen with editorChooser on the
     * editors tab.
     */
    public static final String EXTERNAL_EDITOR                     = "sps.xd.editor";
    public static final String EXTERNAL_EDITOR_DEFAULT_VALUE       = "";
    /**
     * Recent files default to an empty string; the importer path keys below fall back to the value
     * of xtlSrcDirKey in setDefaultProperties.
     */
    public static final String RECENT_FILES                        = "sps.xd.files";
    public static final String IMPORTER_TGT_PATH                   = "sps.xd.path.matrix";
    public static final String IMPORTER_SRC_PATH                   = "sps.xd.path.xdata";
    public static final String IMPORTER_MAPBUILDER_PATH            = "sps.xd.path.mapBuilder";
    public static final String IMPORTER_OUTPUT_PATH                = "sps.xd.path.output";
    /**
     * Default count of recent files; "20" is one of the entries in recentFilesComboBox, so
     * setControlsData can select it.
     */
    public static final String NUMBER_OF_RECENT_FILES              = "sps.xd.files.allowed";
    public static final String NUMBER_OF_RECENT_FILES_DEFAULT_VALUE= String.valueOf(20);
    

    
    /**
     * The toolbar and look-and-feel keys get no default and no control here.
     */
    public static final String TOOLBAR_DEF                         = "sps.xd.toolbar.toolbar"; 
    public static final String TOOLBAR_VERTICAL                    = "sps.xd.toolbar.vertical";    
    public static final String LAF				       = "sps.xd.laf"; 	
    public static final String LAF_THEME                           = "sps.xd.laf.theme"; 	

    
    
    /**
     * Each divider location receives its default only when unset, and the values are stored as
     * text.
     */
    public static final String SOURCE_HORIZONTAL_DIVIDER_LOCATION  = "sps.xd.layout.source.horizontal_divider";
    public static final String SOURCE_VERTICAL_DIVIDER_LOCATION    = "sps.xd.layout.source.vertical_divider";
     public static final String SOURCE_HORIZONTAL_DIVIDER_LOCATION_DEFAULT_VALUE    = "335";
    public static final String SOURCE_VERTICAL_DIVIDER_LOCATION_DEFAULT_VALUE    = "315";
    
    public static final String TARGET_HORIZONTAL_DIVIDER_LOCATION  = "sps.xd.layout.target.horizontal_divider";
    public static final String TARGET_VERTICAL_DIVIDER_LOCATION    = "sps.xd.layout.target.vertical_divider";
    public static final String TARGET_HORIZONTAL_DIVIDER_LOCATION_DEFAULT_VALUE    = "360";
    public static final String TARGET_VERTICAL_DIVIDER_LOCATION_DEFAULT_VALUE    = "400";
    
    /**
     * The code-area font and size are chosen from fixed combo lists on the editors tab; the output
     * file format takes free text.
     */
    public static final String CODE_AREA_FONT                      = "sps.xd.layout.codearea_font";
    public static final String CODE_AREA_FONT_SIZE                 = "sps.xd.layout.codearea_font.size";
    public static final String OUTPUT_FILE_FORMAT                  = "sps.xd.builder.output_file_format";
    
    /**
     * These font names are both the choices in codeAreaFontCombo and the source of
     * CODE_AREA_FONT_DEFAULT_VALUE.
     */
    private static final String CONSOLAS                            = "Consolas";
    private static final String ARIAL                                = "Arial";
    private static final String LUCIDA_CONSOLE                      = "Lucida Console";
    private static final String LUCIDA_SANS                         = "Lucida Sans";
    private static final String COURIER_NEW                         = "Courier New";
    	
    /**
     * Both defaults must match a combo entry exactly, or setSelectedItem on the non-editable combo
     * leaves the first entry selected and Save writes that entry back.
     */
    public static final String CODE_AREA_FONT_DEFAULT_VALUE         = CONSOLAS;
    public static final String CODE_AREA_FONT_SIZE_DEFAULT_VALUE    = "13";
    public static final String OUTPUT_FILE_FORMAT_DEFAULT_VALUE     = "output.txt";
    	
    /**
     * Persist Layout is a checkbox whose value setControlsData compares with equals, so the
     * default installed here must be present first.
     */
    public static final String PERSIST_LAYOUT                         = "sps.xd.layout.persist";
    public static final String PERSIST_LAYOUT_DEFAULT_VALUE           = Boolean.TRUE.toString();
    
    /**
     * Target-on-right behaves like Persist Layout: it defaults to "true" and setControlsData calls
     * equals on its value.
     */
    public static final String TARGET_ON_RIGHT                         = "sps.xd.layout.target.on_right";
    public static final String TARGET_ON_RIGHT_DEFAULT_VALUE           = Boolean.TRUE.toString();
    
    /**
     * The source and target frames share one width default and one height default.
     */
    public static final String SOURCE_FRAME_WIDTH                 = "sps.xd.layout.source.frame_width";
    public static final String SOURCE_FRAME_HEIGHT                 = "sps.xd.layout.source.frame_height";
    
    public static final String TARGET_FRAME_WIDTH                 = "sps.xd.layout.target.frame_width";
    public static final String TARGET_FRAME_HEIGHT                 = "sps.xd.layout.target.frame_height";
    
    public static final String FRAME_WIDTH_DEFAULT_VALUE         = "450";
    public static final String FRAME_HEIGHT_DEFAULT_VALUE         = "575";
    
    /**
     * Auto-tile gets a default of "true" but has no control in the dialog.
     */
    public static final String WINDOW_AUTOTILE                    = "sps.xd.layout.autotile";
    public static final String WINDOW_AUTOTILE_DEFAULT_VALUE      = Boolean.TRUE.toString();
    
    
    	
    /**
     * The delay is stored as the text of a Float, so getControlsData turns an entered "1" into
     * "1.0".
     */
    public static final String AUTO_COMPLETE                    = "sps.xd.editor.java.autocomplete";
    public static final String AUTO_COMPLETE_DEFAULT_VALUE       = Boolean.TRUE.toString();
    public static final String AUTO_COMPLETE_DELAY_SECONDS      = "sps.xd.editor.java.autocomplete_delay_seconds";
    public static final String AUTO_COMPLETE_DELAY_SECONDS_DEFAULT_VALUE = "0.2";
    	
    /**
     * "true" means the Link Builder is switched off; the default is "false".
     */
    public static final String LINK_BUILDER_DISABLE             = "sps.xd.editor.disable_link_builder";
    public static final String LINK_BUILDER_DISABLED_DEFAULT_VALUE = Boolean.FALSE.toString();

    /**
     * Opening the most recent map defaults to off; setControlsData reads it with a null-tolerant
     * compare.
     */
    public static final String ALWAYS_OPEN_MOST_RECENT_MAP     = "sps.xd.docdesign_always_open_most_recent";
    public static final String ALWAYS_OPEN_MOST_RECENT_MAP_DEFAULT_VALUE = Boolean.FALSE.toString();

    /**
     * Targeted sourcing defaults to on and is edited by enableTargetedSourcingCheckBox.
     */
    public static final String ENABLE_TARGETED_SOURCING = "sps.xd.docdesign_enable_targeted_sourcing";
    public static final String ENABLE_TARGETED_SOURCING_DEFAULT_VALUE = Boolean.TRUE.toString();

    /**
     * The schema import helper defaults to "false" and has no control in the dialog.
     */
    public static final String USE_XSD_IMPORT_HELPER_FILE = "sps.xd.augment_schema_import";
    public static final String USE_XSD_IMPORT_HELPER_FILE_DEFAULT_VALUE = Boolean.FALSE.toString();

    /**
     * The matrix-from-dir, plugin and selected-template keys below get no default here.
     */
    public static final String ENABLE_CREATE_MATRICES_FROM_DIR = "sps.xd.docdesign.create_matrix_from_dir";
    public static final String DEFAULT_CREATE_MATRICES_DIR = "sps.xd.docdesign.default_create_matrices_from_dir";

    public static final String IMPORTER_PLUGINS = "sps.xd.importer.plugins";

    public static final String SELECTED_TEMPLATE = "sps.xd.importer.selected_template";

    /**
     * The baseline file that saveProperties compares against; only values that differ from it are
     * written to propFileName.
     */
    private static String defaultPropFileName = "default_XtencilDesigner.properties";
    /**
     * A static field, so the two-argument constructor changes it for every later load and save,
     * not just for its own instance.
     */
    private static String propFileName = "XtencilDesigner.properties";

    /**
     * The owner frame passed to JPropertiesDialog by editSystemProperties; it may be null.
     */
    private Frame parent = null;


    /**
     * Leaves propFileName as it is; only the dialog owner is recorded.
     */
    public XDProperties(Frame parent) {
        this.parent = parent;
    }
    
        
    /**
     * Overwrites the shared static file name before storing the owner, which affects
     * loadProperties and saveProperties everywhere.
     */
    public XDProperties(Frame parent, String propFileName) {
        XDProperties.propFileName = propFileName;
        this.parent = parent;
    }
    
        
    /**
     * Calls ConfLoader.repair before ConfLoader.load, both on the current propFileName; it is
     * reached only while the context is a DefaultAppContext.
     */
    private static void loadProperties() {
        ConfLoader.repair(propFileName);
        ConfLoader.load(propFileName, false);
    }
        
        
    /**
     * Returns null for a key the context does not know, because NotFoundException is swallowed.
     * Every "== null" test in setDefaultProperties relies on this.
     */
    public static String getProperty(String key) {

        String val = null;

        try {

            val = App.getContext().getProperty(key);

        } catch (NotFoundException e) {}

        return val;
    }

    /**
     * Works like getProperty, except that the result starts as the empty string, so a key the
     * context does not know yields "" instead of null.
     */
    public static String getPropertyString(String key){
    
        String val = "";
        
        try {
        
            val = App.getContext().getProperty(key);
            
        } catch (NotFoundException e) {}
            
        return val;
    }
      
    /**
     * Delegates directly to the context's two-argument lookup and catches nothing, so missing keys
     * are handled there.
     */
    public static String getProperty(String key, String def) {
        return App.getContext().getProperty(key, def);
    }
      
    /**
     * Converts both arguments with String.valueOf, so Booleans, Floats and combo items are stored
     * as text; for example setProperty(key, false) stores "false".
     */
    public static void setProperty(Object key, Object value) {
        App.getContext().setProperty(String.valueOf(key), String.valueOf(value));
    }
      
    public static void removeProperty(Object key) {
    }
        
        
    /**
     * Replaces the whole context with an empty DefaultAppContext. Because loading is keyed on that
     * type, the next setSystemProperties or editSystemProperties call reloads the file.
     */
    public static void resetProps() {
        App.setContext(new DefaultAppContext());
    }

    /**
     * @param key name of the property whose value is converted into a map
     * @param s item delimiter (items are split on ',')
     * @param mapKeyValueDelimiter the delimiter shown in the error message; key and value are split on <code>=&gt;</code>
     * @param keyFunc function to convert the string key into an instance of `K`
     * @param valueFunc function to convert the string value into an instantce of `V`
     * @param inverted If true, then the order changes to <code>value =&gt; key</code>
     * @see #getPropertyAsMap(String, String, String)
     */
    public static <KEY,VALUE> Map<KEY,VALUE> getPropertyAsMap(final String key, String s, String mapKeyValueDelimiter,
            Function<String, KEY> keyFunc, Function<String, VALUE> valueFunc, boolean inverted) throws PropertyException {
        // A key the context does not know makes the method return null instead of an empty map, so
        // callers must check for null.
        String str = getProperty(key);
        Map<KEY,VALUE> map = new HashMap<>();
        if (str==null) { return null; }
        // Items are split on ',' without trimming; the "=>" split below trims each side. So "a =>
        // 1, b => 2" yields a→1 and b→2.
        for (String sKeyValue : Splitter.on(',').split(str)) {
            try {
                // Only the first two parts are read, so "a=>1=>2" maps a to 1 and drops the rest.
                // An item with no "=>", including the single empty item of an empty property,
                // fails at the second next().
                Iterator<String> it = Splitter.on("=>").trimResults().split(sKeyValue).iterator();
                String left = it.next(), right = it.next();
                // With inverted set, "1 => a" is read as key a with value 1.
                if (inverted) {
                    String tmp = left;
                    left = right;
                    right = tmp;
                }
                // keyFunc and valueFunc may throw; their RuntimeExceptions are wrapped by the
                // second catch. A duplicate key keeps the last value, because HashMap.put replaces
                // the earlier entry.
                map.put( keyFunc.apply(left), valueFunc.apply(right) );
            } catch (NoSuchElementException e) {
                // mapKeyValueDelimiter is used only to build this message; the actual split always
                // uses "=>".
                String sExpectOrder = inverted ?
                        "value"+mapKeyValueDelimiter+"key" :
                        "key"+mapKeyValueDelimiter+"value";
                throw new PropertyException("Property "+key+" is invalid "
                        +"("+sKeyValue+"); expected "+sExpectOrder, e);
            } catch (RuntimeException e) {
                throw new PropertyException("Property "+key+" contains "
                        +"illegal value ("+sKeyValue+")", e);
            }
        }
        return map;
    }

    /**
     * 
     * @param s name of the property whose value is converted into a map
     * @param delimiter1 string that separates items in the map
     * @param delimiter2 string that separates the key and value
     * @return the map, or null if the property is not set
     */
    public static Map<String,String> getPropertyAsMap(String s, String delimiter1, String delimiter2) {
        // Returns null for a missing property, just like the generic overload.
        String str = getProperty(s);
        Map<String,String> map = new HashMap<String,String>();

        if (str==null){
            return null;
        }
        
        // Both delimiters are regular expressions in String.split, so a character such as '|' or
        // '.' must be escaped by the caller.
        for (String chunk : str.split(delimiter1)) {
            
            // Only pairs with exactly two parts are kept. With ";" and "=", "a=1;b=2;c;d=1=2"
            // yields a→1 and b→2. "a=" also drops out, because split removes the trailing empty
            // part and leaves one element.
            String kv[] = chunk.split(delimiter2);
            
            if (kv.length == 2){
                map.put(kv[0], kv[1]);
            }
            
        }
        
        
        return map;
    }
    
    
    /**
     * Dialog to configure system settings.
     */
    
    public class JPropertiesDialog extends JDialog {
        
        /**
         * Stored by the two-argument constructor; the controls themselves are filled from the
         * context by setControlsData.
         */
        protected Hashtable props = null;
        /**
         * Shared by the folder browse buttons and getFileName; it is created in getMainPanel, so
         * the main tab must be built before any of those buttons is used.
         */
        protected JFileChooser chooser = null;
        /**
         * The template, matrix and xdata choosers are created in getTemplatePanel; editorChooser
         * is created in getEditorPanel.
         */
        protected JFileChooser templateChooser = null;
        protected JFileChooser matrixChooser = null;
        protected JFileChooser xdataChooser = null;
        protected JFileChooser editorChooser = null;
        
        /**
         * The order matters. this(frame) builds every tab, which creates recentFilesComboBox and
         * designPanel, and only then can setControlsData fill the controls without a
         * NullPointerException.
         */
        public JPropertiesDialog(Frame frame, Hashtable props)
        {
            this(frame);
            this.props=props; 
            setControlsData();
	        }
        
        
        
        /**
         * Builds all six tabs eagerly, so every lazy getter has run once and its listeners are
         * registered before the dialog is shown. This constructor alone does not fill the
         * controls.
         */
        public JPropertiesDialog(Frame frame)
        {
            super(frame);
            
            
            this.setTitle("Preferences");
            setLayout(new MigLayout());
            setMinimumSize(new Dimension(500, 300));
            JTabbedPane prefsTabbedPane= new JTabbedPane();
            prefsTabbedPane.addTab("main", getMainPanel());
            prefsTabbedPane.addTab("design", getDesignPanel());
            prefsTabbedPane.addTab("templates", getTemplatePanel());
            prefsTabbedPane.addTab("xdata", getXDataPanel());
            prefsTabbedPane.addTab("editors", getEditorPanel());
            prefsTabbedPane.addTab("scripts", getScriptsPanel());
            
            
            
            // The tabbed pane grows in both directions and takes its own row; the buttons go on
            // the next row.
            this.add(prefsTabbedPane, new CC().push().grow().wrap());
            buttonCancel.setText("Cancel");
            buttonCancel.setMnemonic('c');
            buttonCancel.setActionCommand("Cancel");
            // The cancel button starts a split cell spanning the row. The "cancel" and "ok" tags
            // let MigLayout order the two buttons according to the platform's button-order
            // convention.
            this.add(buttonCancel, new CC().split().span().pushX().gapTop("related").tag("cancel"));
            buttonCancel.requestFocus();
            buttonSave.setText("Save");
            buttonSave.setActionCommand("Save");
            this.add(buttonSave, new CC().tag("ok"));
            buttonSave.setMnemonic('s');
            buttonSave.requestFocus();
            // Sizes the dialog to its content after all tabs and buttons are added; setMinimumSize
            // above keeps it at least 500 by 300.
            this.pack();
        
        }
        
             /**
              * Created once and reused. It receives the enclosing XDProperties instance, and its
              * save method is called from buttonSave_actionPerformed, so this tab must exist
              * before Save is pressed.
              */
             public JPanel getDesignPanel(){
           if (designPanel==null)
           {
               designPanel = new AlaCarteRuleEditor( XDProperties.this );
           }
            return designPanel;
            
        }
               
        /**
         * Builds the main tab once. Besides its own browse buttons, it registers the single
         * SymAction on the Save, Cancel, Java-exec and editor browse buttons, so those buttons
         * work only because this method runs in the constructor.
         */
        public JPanel getMainPanel() {
            if (mainPanel==null)
            {
                // Four columns: a label, a field that grows and fills, and a browse button;
                // "newline" on each label starts the next row.
                mainPanel = new JPanel(new MigLayout("", "[][grow,fill][][]", ""));
                JLabel2.setText("Xtencil Dir");
                mainPanel.add(JLabel2);
                mainPanel.add(xtlSrcDir);
                browseXtlSrcDir.setText("...");
                mainPanel.add(browseXtlSrcDir);
                
                JLabel3.setText("JForm Folder");
                mainPanel.add(JLabel3, "newline");
                mainPanel.add(jFormFolder);
                browseJForm.setText("...");
                mainPanel.add(browseJForm);
                JLabel5.setText("User Libs");
                mainPanel.add(JLabel5, "newline");
                mainPanel.add(userLib);
                
                browseUserLib.setText("...");
                mainPanel.add(browseUserLib);
                
                
                JLabelFiDir.setText("FI Dir");
                mainPanel.add(JLabelFiDir, "newline");
                mainPanel.add(fiDirSet);
                browseFiDir.setText("...");
                mainPanel.add(browseFiDir);
                
                JLabelInputDir.setText("Default Input Dir");
                mainPanel.add(JLabelInputDir, "newline");
                mainPanel.add(inputDir);
                browseDefaultInputDir.setText("...");
                mainPanel.add(browseDefaultInputDir);
                
                JLabelOutputDir.setText("Default Output Dir");
                mainPanel.add(JLabelOutputDir, "newline");
                mainPanel.add(outputDir);
                browseDefaultOutputDir.setText("...");
                mainPanel.add(browseDefaultOutputDir);
                
                JLabelFiMapDir.setText("Map Dir");
                mainPanel.add(JLabelFiMapDir, "newline");
                mainPanel.add(fiMapDir);
                browseFiMapDir.setText("...");
                mainPanel.add(browseFiMapDir);
                
                cbClear.setText("Auto-Clear Console");
                mainPanel.add(cbClear, "newline, span");
                
                cbJarOverwrite.setText("Show jar Overwriting Confirmation");
                mainPanel.add(cbJarOverwrite, "newline, span");
                
                cbOutputInInputDir.setText("Write output file in input directory");
                mainPanel.add(cbOutputInInputDir, "newline, span");
                
                JPanel pnClasspath = new JPanel(new MigLayout());
                pnClasspath.setBorder(BorderFactory.createTitledBorder("Classpath"));
                deployPathText.setLineWrap(true);
                deployPathText.setWrapStyleWord(true);
                JScrollPane scrollTxt = new JScrollPane(deployPathText);
                pnClasspath.add(scrollTxt,  new CC().spanX().push().grow().wrap());
                
                cbPrepend.setText("Prepend");
                pnClasspath.add(cbPrepend, new CC().push().grow());
                
                cbAppend.setText("Append");
                pnClasspath.add(cbAppend, new CC().push().grow());
                
                cbReplace.setText("Replace");
                pnClasspath.add(cbReplace, new CC().push().grow());
                // The Classpath box spans the row and takes the remaining vertical space, so the
                // text area grows when the dialog is resized.
                mainPanel.add(pnClasspath, "newline, span, grow, pushy");
                
                
                // One listener instance serves every button here; SymAction tells the sources
                // apart by identity.
                SymAction lSymAction = new SymAction();
                browseJForm.addActionListener(lSymAction);
                browseUserLib.addActionListener(lSymAction);
                
                browseXtlSrcDir.addActionListener(lSymAction);
                
                browseFiDir.addActionListener(lSymAction);
                browseFiMapDir.addActionListener(lSymAction);
                browseDefaultOutputDir.addActionListener(lSymAction);
                browseDefaultInputDir.addActionListener(lSymAction);
                
                browseJavaExec.addActionListener(lSymAction);
                browseEditorFile.addActionListener(lSymAction);
                
                buttonSave.addActionListener(lSymAction);
                buttonCancel.addActionListener(lSymAction);
                
                // Only the three deploy checkboxes get the item listener, which makes their
                // choices mutually exclusive.
                SymItem lSymItem = new SymItem();
                cbPrepend.addItemListener(lSymItem);
                cbAppend.addItemListener(lSymItem);
                cbReplace.addItemListener(lSymItem);
                
                if (chooser == null) {
                chooser = new JFileChooser();
                
                    // new File(null) throws a NullPointerException, so the xtlSrcDirKey system
                    // property must already be set, for example by setSystemProperties.
                    File def = new File(System.getProperty(XDProperties.xtlSrcDirKey));
                                     
                    chooser.setCurrentDirectory(def);
                }
            }
            return mainPanel;
        }
        
        
        /**
         * Builds the templates tab once and creates its three file choosers, each starting at the
         * directory named by a system property.
         */
        public JPanel getTemplatePanel(){
            if (templatePanel == null){
                
                // Three columns: a label, a growing field, and a browse button.
                templatePanel= new JPanel(new MigLayout("", "[][grow,fill][]", ""));
                
                JLabel xdataLabel = new JLabel("Default SpecBuilder/XData Dir ");
                xdataLabel.setToolTipText("The default location of SpecBuilder XData (*.xsd) for the \"SpecBuilder Import\" wizard.");
                templatePanel.add(xdataLabel);
                templatePanel.add(xdataPathTextField);
                templatePanel.add(browseXdataPath);

                JLabel matrixLabel = new JLabel("Default Vendor Matrix File   ");
                matrixLabel.setToolTipText("The location of a default vendor matrix file (*.csv or *.xls) to be used when running the \"New Map from SIP Matrix\" wizard.");
                templatePanel.add(matrixLabel, "newline");
                templatePanel.add(matrixPathTextField);
                templatePanel.add(browseMatrixPath);
				
                
                JLabel templateLabel = new JLabel("Default Template File          ");
                templateLabel.setToolTipText("The location of a default template file (*.xtl) to be used when running the \"New Map from SIP Matrix\" wizard.");
                templatePanel.add(templateLabel, "newline");
                templatePanel.add(templatePathTextField);
                templatePanel.add(browseTemplatePath);
                
             
             
                JLabel outputLabel = new JLabel("Default Output Directory    ");
                outputLabel.setToolTipText("The location of a default output directory to be used when running the \"New Map from SIP Matrix\" wizard.");
                templatePanel.add(outputLabel, "newline");
                templatePanel.add(outputPathTextField);
                templatePanel.add(browseOutputPath);

                //add listener to buttons
                SymAction lSymAction = new SymAction();
                
                browseXdataPath.addActionListener(lSymAction);
                browseTemplatePath.addActionListener(lSymAction);
                browseMatrixPath.addActionListener(lSymAction);
                browseOutputPath.addActionListener(lSymAction);
                
                //set chooser dirs
                if (templateChooser == null) {
                    templateChooser = new JFileChooser();
                    // Starts in the folder named by the template-path system property, which
                    // setDefaultProperties fills when it is unset.
                    templateChooser.setCurrentDirectory(new File(System.getProperty(XDProperties.IMPORTER_TEMPLATE_PATH)));                    
                    templateChooser.setAcceptAllFileFilterUsed(false);
                    templateChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
                        // Directories are always accepted so the user can navigate; a file passes
                        // only if its extension is xtl, compared case-insensitively.
                        public boolean accept(File f) {
                            if(f.isDirectory()) {
                                return true;
                            }
                            
                            
                            String name = f.getName();
                            int i = name.lastIndexOf('.');
                            
                            // i>0 rejects names that start with the dot, and the upper bound
                            // rejects a trailing dot. So "Map.XTL" passes with extension "xtl",
                            // while ".xtl" and "map." do not.
                            if(i>0 && i<name.length()-1) {
                                String extension = name.substring(i+1).toLowerCase();
                                if("xtl".equals(extension)) {
                                    return true;
                                }
                            } 
                            
                            return false;
                        }
                        
                        public String getDescription() {
                            return "Map Template (*.xtl)";
                            
                        }
                        
                    });
                    
                }
                
                if (matrixChooser == null){
                    matrixChooser = new JFileChooser();
                    // Allows directories as well as files, but getChosenFile without allowDirs
                    // still returns null when a directory is approved.
                    matrixChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    matrixChooser.setCurrentDirectory(new File(System.getProperty(IMPORTER_TGT_PATH)));
                    matrixChooser.setAcceptAllFileFilterUsed(false);
                    matrixChooser.setFileFilter(new javax.swing.filechooser.FileFilter(){
                        public boolean accept(File f){
                            String name = f.getName();
                            int i = name.lastIndexOf('.');
                            
                            // Only real files with an xls or csv extension pass; directories are
                            // accepted in the else branch so the user can browse into them.
                            if (f.isFile() && i>0 && i<name.length()-1){
                                String extension = name.substring(i+1).toLowerCase();
                                if( ("xls".equals(extension)) || ("csv".equals(extension))) {
                                    return true;
                                }
                            }
                            else if (f.isDirectory()){
                                return true;
                            }
                            return false;
                        }
                        
                        public String getDescription() {
                            return "Excel File (*.xls) or CSV File (*.csv)";
                        }
                        
                    });
                }
                
                if (xdataChooser == null){
                    xdataChooser = new JFileChooser();
                    // This chooser lets a directory be returned, because
                    // browseXdataPath_actionPerformed passes allowDirs=true.
                    xdataChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    xdataChooser.setCurrentDirectory(new File(System.getProperty(IMPORTER_SRC_PATH)));
                    xdataChooser.setAcceptAllFileFilterUsed(false);
                    xdataChooser.setFileFilter(new javax.swing.filechooser.FileFilter(){
                        public boolean accept(File f){
                            // Uses the same dot-position test as the other filters, but accepts
                            // only the xsd extension.
                            int i = f.getName().lastIndexOf('.');
                            if (f.isFile() && i>0 && i<f.getName().length()-1){
                               return f.getName().substring(i+1).toLowerCase().equals("xsd");
                            }
                            else if (f.isDirectory()){
                                return true;
                            }
                            return false;
                        }
                        
                        public String getDescription() {
                            return "XData 2.0 schema file (*.xsd)";
                        }
                        
                    });
                }
            }
            return templatePanel;
            
        }
                
        /**
         * Builds the editors tab once. It also creates recentFilesComboBox, which setControlsData
         * and getControlsData dereference, so this method has to run first.
         */
        public JPanel getEditorPanel(){
            if (editorPanel == null){
                
                // The "[sg]" row constraint puts all rows in one size group, so every row gets the
                // same height.
                editorPanel = new JPanel(new MigLayout("", "", "[sg]"));
                
                if (editorChooser == null) {
                    editorChooser = new JFileChooser();
                    editorChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    // Starts at that folder when it exists on the current drive and falls back to
                    // the file-system root otherwise.
                    File editorRoot = new File("/Windows/System32");
                    //can't guarantee system path, just use root if need be
                    if (!editorRoot.exists()) editorRoot = new File("/");
                    editorChooser.setCurrentDirectory(editorRoot);
                    // Keeps the "All Files" choice, so the user can switch away from the exe
                    // filter.
                    editorChooser.setAcceptAllFileFilterUsed(true);
                    editorChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
                        public boolean accept(File f) {
                            // A directory whose name starts with "$" fails this test and falls
                            // through to the extension check, so it is hidden unless its name ends
                            // in .exe.
                            if(f.isDirectory() && !f.getName().startsWith("$")) {
                                return true;
                            }
                            
                            
                            String name = f.getName();
                            int i = name.lastIndexOf('.');
                            
                            if(i>0 && i<name.length()-1) {
                                String extension = name.substring(i+1).toLowerCase();
                                if("exe".equals(extension)) {
                                    return true;
                                }
                            }
                            
                            return false;
                        }
                        
                        public String getDescription() {
                            return "text editors (*.exe)";
                            
                        }
                        
                    });
                }
                
                
                  
                JLabel editorLabel = new JLabel("Text Editor");
                editorLabel.setToolTipText("Determines editor to use when \"Edit Source\" is selected.");                
                editorPanel.add(editorLabel, "");
                editorPanel.add(editorField, "growx, pushx");
                editorPanel.add(browseEditorFile);
                
                //recent files on Editor TAB
                String[] files = {"5","10","15","20","25","30","35","40"};
                // The choices are fixed text; a stored count that is not in this list, such as
                // "7", leaves "5" selected, and Save then writes "5".
                recentFilesComboBox = new JComboBox<String>(files);                
                JLabel recentFilesLabel = new JLabel("Show in Recent File List");
                JLabel recentFilesLabel2 = new JLabel("Files");
                String recentFilesStr = "The number of files to display in the \"Recent Files\" menu.";
                recentFilesLabel.setToolTipText(recentFilesStr);
                recentFilesComboBox.setToolTipText(recentFilesStr);
                editorPanel.add(recentFilesLabel, "newline");
                // "split 2" puts the combo and the "Files" label together in one cell.
                editorPanel.add(recentFilesComboBox, "split 2");
                editorPanel.add(recentFilesLabel2);
                

                JLabel fiMapResultEditor = new JLabel("Open FI Output in");
                String fiMapResultEditorText = "Determines where to open the result when \"Test Map\" is performed.";
                fiMapResultEditor.setToolTipText(fiMapResultEditorText);
                outputEditorCombo.setToolTipText(fiMapResultEditorText);
                editorPanel.add(fiMapResultEditor, "newline");
                editorPanel.add(outputEditorCombo);

                JLabel xmlEditorLabel = new JLabel("Edit XML in");
                String xmlEditorLabelText = "Which XML Editor to use when \"Edit Source\" is selected from the \"Edit\" menu.";
                xmlEditorLabel.setToolTipText(xmlEditorLabelText);
                xmlEditorCombo.setToolTipText(xmlEditorLabelText);
                editorPanel.add(xmlEditorLabel, "newline");
                editorPanel.add(xmlEditorCombo);

                autoCompleteCheckBox.setText("Display autocomplete suggestions after a delay of ");
                autoCompleteCheckBox.setToolTipText("Requires a reload of the open Xtencil/Map to take effect");
                
                JLabel autoCompleteDelayLabel = new JLabel(" seconds");
                editorPanel.add(autoCompleteCheckBox, "newline, split, span");
                // "30lp!" fixes the delay field's width so it does not stretch with the row.
                editorPanel.add(autoCompleteDelaySeconds, "width 30lp!");
                editorPanel.add(autoCompleteDelayLabel);

                linkBuilderDisableCheckBox.setText("Don't use Link Builder to assist with drag-and-drop linking");
                editorPanel.add(linkBuilderDisableCheckBox, "newline, split, span");

                persistLayoutCheckBox.setToolTipText("Persist the Layout of the Frames.");
                persistLayoutCheckBox.setText("Persist Layout");
                editorPanel.add(persistLayoutCheckBox, "newline, spanx");

                targetOnRightCheckBox.setToolTipText("Always Show the Target File on the Right Side of the Application.");
                targetOnRightCheckBox.setText("Target On Right");
                editorPanel.add(targetOnRightCheckBox, "newline, spanx");

                JLabel codeAreaFontLabel = new JLabel("Code area font");
                editorPanel.add(codeAreaFontLabel, "newline");
                editorPanel.add(codeAreaFontCombo, "split, span");
                
                JLabel codeAreaFontSizeLabel = new JLabel("and size");
                editorPanel.add(codeAreaFontSizeLabel);
                editorPanel.add(codeAreaFontSizeCombo);
                JLabel codeAreaFontSizeLabelOldMapDesigner = new JLabel("(after map is reopened)");
                editorPanel.add(codeAreaFontSizeLabelOldMapDesigner);

                alwaysOpenMostRecentMapCheckBox.setText("Always Open Most Recent Map or Xtencil File.");
                editorPanel.add(alwaysOpenMostRecentMapCheckBox, "newline, split, span");

                enableTargetedSourcingCheckBox.setText("Enable helper for drag-and-drop target-link creation.");
                editorPanel.add(enableTargetedSourcingCheckBox, "newline, span");

                JLabel outputFileFormatTLabel = new JLabel("Output File Format");
                editorPanel.add(outputFileFormatTLabel);
                editorPanel.add(outputFileFormatTextField);
                editorPanel.add(new JLabel("You can use next variables: %F for FI4 directory's name, %I for input file's name " +
                    "(e.g. %F-%I-output.txt --> FI4-850test-output.txt)"), "newline, span");
                
            }
            return editorPanel;
        }

        /**
         * Four label/field rows; the second column fills and grows so the script paths use the
         * full width.
         */
        public JPanel getScriptsPanel() {
            if (scriptsPanel==null) {
                scriptsPanel = new JPanel(new MigLayout("", "[][fill,grow]", ""));
                scriptsPanel.add(new JLabel("Build Script:"));
                scriptsPanel.add(buildScript);
                scriptsPanel.add(new JLabel("Build Script Params:"), "newline");
                scriptsPanel.add(buildScriptParams);
                scriptsPanel.add(new JLabel("Deploy Script:"), "newline");
                scriptsPanel.add(deployScript);
                scriptsPanel.add(new JLabel("Deploy Script Params:"), "newline");
                scriptsPanel.add(deployScriptParams);

            }
            return scriptsPanel;
        }

        JPanel xdataPanel = null;
        /**
         * Its state is loaded from and saved to javaNamesFromSegsKey.
         */
        JCheckBox javaNamesFromSegs = new JCheckBox();

        public JPanel getXDataPanel() {
            if (xdataPanel==null) {
                xdataPanel = new JPanel(new MigLayout());
                xdataPanel.add(new JLabel("XData is an XML representation of EDI"), new CC().wrap());
                javaNamesFromSegs.setText("Java Name From Seg/Elem");
                xdataPanel.add(javaNamesFromSegs);
            }
            return xdataPanel;
        }
        
        
        /**
         * Delegates to the Frame constructor with no owner; the controls stay empty because
         * setControlsData is not called.
         */
        public JPropertiesDialog( ) {
            this((Frame)null);
        }
        
        
        
        /**
         * Sets the title after the default "Preferences" title has been applied, replacing it.
         */
        public JPropertiesDialog(String title)
        {
            this();
            setTitle(title);
        }
        
        
        /**
         * Centers the dialog only when it is being shown, so hiding it does not move it.
         */
        public void setVisible(boolean b) {
            if (b) sps.gui.util.PositionHelper.center(JPropertiesDialog.this);
            super.setVisible(b);
        }
        
        boolean frameSizeAdjusted = false;
        
        javax.swing.JLabel JLabel1 = new javax.swing.JLabel();
        javax.swing.JTextField javaExec = new javax.swing.JTextField();
        
        
        javax.swing.JLabel JLabel2 = new javax.swing.JLabel();
        javax.swing.JTextField xtlSrcDir = new javax.swing.JTextField();
        
        javax.swing.JTextField jFormFolder = new javax.swing.JTextField();
        javax.swing.JLabel JLabel3 = new javax.swing.JLabel();
        javax.swing.JLabel JLabel4 = new javax.swing.JLabel();
        javax.swing.JLabel JLabel5 = new javax.swing.JLabel();
        javax.swing.JLabel JLabelFiDir = new javax.swing.JLabel();
        javax.swing.JLabel JLabelInputDir = new javax.swing.JLabel();
        javax.swing.JLabel JLabelOutputDir = new javax.swing.JLabel();
        javax.swing.JLabel JLabelFiMapDir = new javax.swing.JLabel();

        javax.swing.JTextField userLib = new javax.swing.JTextField();
        javax.swing.JTextField fiDirSet = new javax.swing.JTextField();
        javax.swing.JTextField inputDir = new javax.swing.JTextField();
        javax.swing.JTextField outputDir = new javax.swing.JTextField();
        javax.swing.JTextField fiMapDir = new javax.swing.JTextField();
        
        javax.swing.JButton buttonSave = new javax.swing.JButton();
        javax.swing.JButton buttonCancel = new javax.swing.JButton();
        
        
        javax.swing.JButton browseXtlSrcDir = new javax.swing.JButton();
        javax.swing.JButton browseJavaExec = new javax.swing.JButton();
        javax.swing.JButton browseJForm = new javax.swing.JButton();
        javax.swing.JButton browseUserLib = new javax.swing.JButton();
        
        javax.swing.JButton browseFiDir = new javax.swing.JButton();
        javax.swing.JButton browseFiMapDir = new javax.swing.JButton();
        javax.swing.JButton browseDefaultInputDir = new javax.swing.JButton();
        javax.swing.JButton browseDefaultOutputDir = new javax.swing.JButton();
        
        /**
         * Starts at 8 rows and 25 columns with word wrap, inside a scroll pane.
         */
        javax.swing.JTextArea deployPathText = new javax.swing.JTextArea(8, 25);
        javax.swing.JCheckBox cbPrepend = new javax.swing.JCheckBox();
        javax.swing.JCheckBox cbAppend = new javax.swing.JCheckBox();
        javax.swing.JCheckBox cbReplace = new javax.swing.JCheckBox();
        javax.swing.JCheckBox cbClear = new javax.swing.JCheckBox();
        javax.swing.JCheckBox cbJarOverwrite = new javax.swing.JCheckBox();
        javax.swing.JCheckBox cbOutputInInputDir = new javax.swing.JCheckBox();
        
        JPanel mainPanel=null;
        CriteriaEditor designPanel = null;
        JPanel templatePanel = null;
        JPanel editorPanel = null;
        javax.swing.JTextField xdataPathTextField = new javax.swing.JTextField();
        javax.swing.JTextField templatePathTextField = new javax.swing.JTextField();
        javax.swing.JTextField outputPathTextField = new javax.swing.JTextField();

        javax.swing.JTextField matrixPathTextField = new javax.swing.JTextField();
        
        javax.swing.JButton browseXdataPath = new javax.swing.JButton("...");
        javax.swing.JButton browseTemplatePath = new javax.swing.JButton("...");
        javax.swing.JButton browseOutputPath = new javax.swing.JButton("...");
        
        javax.swing.JButton browseMatrixPath = new javax.swing.JButton("...");
        
        javax.swing.JTextField editorField = new javax.swing.JTextField();
        javax.swing.JButton browseEditorFile = new javax.swing.JButton("...");

        /**
         * These display strings are also the values compared in setControlsData and
         * getControlsData, so changing one text changes how the setting is read.
         */
        static final String OUTPUT_EDITOR_FI_DISP = "FI Map Result Displayer";
        static final String OUTPUT_EDITOR_TEXT_ED = "Default Text Editor";

        javax.swing.JComboBox outputEditorCombo = new javax.swing.JComboBox<Object>(new Object[]{OUTPUT_EDITOR_FI_DISP, OUTPUT_EDITOR_TEXT_ED});

        javax.swing.JComboBox<String> codeAreaFontCombo =
                new javax.swing.JComboBox<String>(new String[] { CONSOLAS, COURIER_NEW, LUCIDA_CONSOLE, LUCIDA_SANS, ARIAL });
        javax.swing.JComboBox<String> codeAreaFontSizeCombo = 
                new javax.swing.JComboBox<String>(new String[] { "10", "11", "12", "13", "14", "15" });

        /**
         * As with the output-editor pair, these labels are compared by equals when loading and
         * saving USE_XML_EDITOR.
         */
        static final String XML_EDITOR_INTERNAL_XML = "Internal XML Editor";
        static final String XML_EDITOR_EXTERNAL_TEXT = "External Text Editor";

        javax.swing.JComboBox xmlEditorCombo = new javax.swing.JComboBox<Object>(new Object[]{XML_EDITOR_INTERNAL_XML, XML_EDITOR_EXTERNAL_TEXT});
        javax.swing.JCheckBox autoCompleteCheckBox = new javax.swing.JCheckBox();
        javax.swing.JTextField autoCompleteDelaySeconds = new javax.swing.JTextField();
        javax.swing.JCheckBox linkBuilderDisableCheckBox = new javax.swing.JCheckBox();
        javax.swing.JCheckBox persistLayoutCheckBox = new javax.swing.JCheckBox();
        javax.swing.JCheckBox targetOnRightCheckBox = new javax.swing.JCheckBox();
        javax.swing.JCheckBox alwaysOpenMostRecentMapCheckBox = new javax.swing.JCheckBox();

        javax.swing.JCheckBox enableTargetedSourcingCheckBox = new javax.swing.JCheckBox();

        javax.swing.JTextField outputFileFormatTextField = new javax.swing.JTextField(25);

        /**
         * Created in getEditorPanel rather than here, so it is null until that method runs.
         */
        javax.swing.JComboBox recentFilesComboBox;

        JPanel scriptsPanel = null;
        javax.swing.JTextField buildScript = new javax.swing.JTextField();
        javax.swing.JTextField buildScriptParams = new javax.swing.JTextField();
        javax.swing.JTextField deployScript = new javax.swing.JTextField();
        javax.swing.JTextField deployScriptParams = new javax.swing.JTextField();

        
        /**
         * Copies context values into the controls. Boolean.parseBoolean and "true".equals treat a
         * missing key as false, but the bare .equals calls throw a NullPointerException unless
         * setDefaultProperties has supplied those keys.
         */
        protected void setControlsData() {
            jFormFolder.setText(XDProperties.getProperty(XDProperties.jFormKey));
                        
            userLib.setText(XDProperties.getProperty(XDProperties.userLibKey));
            
            xtlSrcDir.setText(XDProperties.getProperty(XDProperties.xtlSrcDirKey));
            deployPathText.setText(XDProperties.getProperty(XDProperties.deploymentPathKey));
            
            cbPrepend.setSelected(Boolean.parseBoolean(XDProperties.getProperty(XDProperties.deploymentPrependKey)));
            cbAppend.setSelected(Boolean.parseBoolean(XDProperties.getProperty(XDProperties.deploymentAppendKey)));
            cbReplace.setSelected(Boolean.parseBoolean(XDProperties.getProperty(XDProperties.deploymentReplaceKey)));
            cbClear.setSelected(Boolean.parseBoolean(XDProperties.getProperty(XDProperties.clearConsoleKey)));
            cbJarOverwrite.setSelected(Boolean.parseBoolean(XDProperties.getProperty(XDProperties.jarOverwriteKey)));
            cbOutputInInputDir.setSelected(Boolean.parseBoolean(XDProperties.getProperty(XDProperties.outputInInputDirKey)));

            fiDirSet.setText(XDProperties.getProperty(XDProperties.fiDirSetKey));
            outputDir.setText(XDProperties.getProperty(XDProperties.outputDataDirectoryKey));
            inputDir.setText(XDProperties.getProperty(XDProperties.inputDataDirectoryKey));
            fiMapDir.setText(XDProperties.getProperty(XDProperties.fiMapDirKey));
                                                
            // "true" selects the external text editor and anything else selects the FI result
            // displayer.
            outputEditorCombo.setSelectedItem(XDProperties.getProperty(XDProperties.USE_EDITOR_FOR_FI_OUTPUT).equals("true") ? OUTPUT_EDITOR_TEXT_ED : OUTPUT_EDITOR_FI_DISP );
            codeAreaFontCombo.setSelectedItem(XDProperties.getProperty(XDProperties.CODE_AREA_FONT));
            codeAreaFontSizeCombo.setSelectedItem(XDProperties.getProperty(XDProperties.CODE_AREA_FONT_SIZE));
            outputFileFormatTextField.setText(XDProperties.getProperty(XDProperties.OUTPUT_FILE_FORMAT));
            
            // Here the sense is reversed: "true" means the internal XML editor.
            xmlEditorCombo.setSelectedItem(XDProperties.getProperty(XDProperties.USE_XML_EDITOR).equals("true") ? XML_EDITOR_INTERNAL_XML : XML_EDITOR_EXTERNAL_TEXT);
            autoCompleteCheckBox.setSelected("true".equals(XDProperties.getProperty(XDProperties.AUTO_COMPLETE)));
            autoCompleteDelaySeconds.setText( XDProperties.getProperty(XDProperties.AUTO_COMPLETE_DELAY_SECONDS));
            linkBuilderDisableCheckBox.setSelected("true".equals(XDProperties.getProperty(XDProperties.LINK_BUILDER_DISABLE)));
            persistLayoutCheckBox.setSelected(XDProperties.getProperty(XDProperties.PERSIST_LAYOUT).equals("true"));
            targetOnRightCheckBox.setSelected(XDProperties.getProperty(XDProperties.TARGET_ON_RIGHT).equals("true"));
            
            xdataPathTextField.setText(XDProperties.getProperty(IMPORTER_SRC_PATH));
            templatePathTextField.setText(XDProperties.getProperty(IMPORTER_TEMPLATE_PATH));
            matrixPathTextField.setText(XDProperties.getProperty(IMPORTER_TGT_PATH));
            outputPathTextField.setText(XDProperties.getProperty(IMPORTER_OUTPUT_PATH));
            editorField.setText(XDProperties.getProperty(XDProperties.EXTERNAL_EDITOR));
            
            // setSelectedItem on a non-editable combo ignores values that are not in its list, so
            // an unexpected count keeps the current selection.
            recentFilesComboBox.setSelectedItem(XDProperties.getProperty(XDProperties.NUMBER_OF_RECENT_FILES));
            
            buildScript.setText(XDProperties.getProperty(XDProperties.buildScriptKey));
            buildScriptParams.setText(XDProperties.getProperty(XDProperties.buildScriptParamsKey));
            deployScript.setText(XDProperties.getProperty(XDProperties.deployScriptKey));
            deployScriptParams.setText(XDProperties.getProperty(XDProperties.deployScriptParamsKey));

            javaNamesFromSegs.setSelected(XDProperties.getProperty(XDProperties.javaNamesFromSegsKey).equals("true"));
            alwaysOpenMostRecentMapCheckBox.setSelected("true".equals(XDProperties.getProperty(XDProperties.ALWAYS_OPEN_MOST_RECENT_MAP)));
            enableTargetedSourcingCheckBox.setSelected("true".equals(XDProperties.getProperty(XDProperties.ENABLE_TARGETED_SOURCING)));
            
        }
        
        
        /**
         * Writes every control back into the context in order. If a step throws, the settings
         * already written stay in the context, and those after it are not written.
         */
        protected void getControlsData()  {
            
            XDProperties.setProperty(XDProperties.deploymentPathKey,
                deployPathText.getText());
            
            XDProperties.setProperty(XDProperties.jFormKey,
                jFormFolder.getText());
            
            XDProperties.setProperty(XDProperties.userLibKey,
                userLib.getText());
            
            XDProperties.setProperty(XDProperties.xtlSrcDirKey,
                xtlSrcDir.getText());
                
            XDProperties.setProperty(XDProperties.deploymentPrependKey,
                        String.valueOf(cbPrepend.isSelected()));
                
            XDProperties.setProperty(XDProperties.deploymentAppendKey,
                        String.valueOf(cbAppend.isSelected()));
                
            XDProperties.setProperty(XDProperties.deploymentReplaceKey,
                        String.valueOf(cbReplace.isSelected()));
                
            XDProperties.setProperty(XDProperties.clearConsoleKey,
                        String.valueOf(cbClear.isSelected()));
            
            XDProperties.setProperty(XDProperties.jarOverwriteKey,
                        String.valueOf(cbJarOverwrite.isSelected()));
            
            XDProperties.setProperty(XDProperties.outputInInputDirKey,
                        String.valueOf(cbOutputInInputDir.isSelected()));
                        
            XDProperties.setProperty(XDProperties.fiDirSetKey,
                        fiDirSet.getText());
            
            XDProperties.setProperty(XDProperties.fiMapDirKey,
                        fiMapDir.getText());
            
            XDProperties.setProperty(XDProperties.outputDataDirectoryKey,
                        outputDir.getText());

            XDProperties.setProperty(XDProperties.inputDataDirectoryKey,
                        inputDir.getText());
            
            // Stores "true" only when the text-editor entry is selected, which matches how
            // setControlsData decodes the value.
            XDProperties.setProperty(XDProperties.USE_EDITOR_FOR_FI_OUTPUT,
                    String.valueOf(OUTPUT_EDITOR_TEXT_ED.equals(outputEditorCombo.getSelectedItem())));

            // Stores "true" only for the internal XML editor, the reverse pairing of the FI-output
            // setting.
            XDProperties.setProperty(XDProperties.USE_XML_EDITOR,
                    String.valueOf(XML_EDITOR_INTERNAL_XML.equals(xmlEditorCombo.getSelectedItem())));

            XDProperties.setProperty(XDProperties.AUTO_COMPLETE, String.valueOf(autoCompleteCheckBox.isSelected()));
            // Parses the delay so that only numbers are stored. "0.2" stays "0.2", ".5" becomes
            // "0.5", and "abc" raises the rethrown exception, whose message
            // buttonSave_actionPerformed shows in a dialog.
            try {
                XDProperties.setProperty(XDProperties.AUTO_COMPLETE_DELAY_SECONDS, Float.valueOf(autoCompleteDelaySeconds.getText()));
            } catch (NumberFormatException e) {
                throw new NumberFormatException("Auto Complete Delay must be a number (" + e.getMessage() + ")");
            }

            XDProperties.setProperty(XDProperties.LINK_BUILDER_DISABLE, String.valueOf(linkBuilderDisableCheckBox.isSelected()));
            XDProperties.setProperty(XDProperties.PERSIST_LAYOUT, String.valueOf(persistLayoutCheckBox.isSelected()));
            XDProperties.setProperty(XDProperties.TARGET_ON_RIGHT, String.valueOf(targetOnRightCheckBox.isSelected()));
            
            // The selected combo item goes through String.valueOf in setProperty, so the stored
            // value is exactly the entry text.
            XDProperties.setProperty(XDProperties.CODE_AREA_FONT, codeAreaFontCombo.getSelectedItem());
            XDProperties.setProperty(XDProperties.CODE_AREA_FONT_SIZE, codeAreaFontSizeCombo.getSelectedItem());
            XDProperties.setProperty(XDProperties.OUTPUT_FILE_FORMAT, outputFileFormatTextField.getText());

            XDProperties.setProperty(IMPORTER_SRC_PATH, 
                        xdataPathTextField.getText());
            
            XDProperties.setProperty(XDProperties.IMPORTER_TEMPLATE_PATH,
                        templatePathTextField.getText());
            
            XDProperties.setProperty(XDProperties.IMPORTER_TGT_PATH,
                        matrixPathTextField.getText());    
            
            XDProperties.setProperty(XDProperties.EXTERNAL_EDITOR,
                        editorField.getText());
                        
            XDProperties.setProperty(XDProperties.IMPORTER_OUTPUT_PATH,
                        outputPathTextField.getText());
            
            XDProperties.setProperty(XDProperties.NUMBER_OF_RECENT_FILES,
                        recentFilesComboBox.getSelectedItem());
            
            XDProperties.setProperty(XDProperties.buildScriptKey, 
                        buildScript.getText());
            
            XDProperties.setProperty(XDProperties.buildScriptParamsKey, 
                        buildScriptParams.getText());
            XDProperties.setProperty(XDProperties.deployScriptKey, 
                        deployScript.getText());
            
            XDProperties.setProperty(XDProperties.deployScriptParamsKey, 
                        deployScriptParams.getText());

            // The boolean is boxed and stored as "true" or "false" by setProperty.
            XDProperties.setProperty(XDProperties.javaNamesFromSegsKey, 
                        javaNamesFromSegs.isSelected());
            XDProperties.setProperty(XDProperties.ALWAYS_OPEN_MOST_RECENT_MAP, String.valueOf(alwaysOpenMostRecentMapCheckBox.isSelected()));
            XDProperties.setProperty(XDProperties.ENABLE_TARGETED_SOURCING, String.valueOf(enableTargetedSourcingCheckBox.isSelected()));
        }
        
        
        /**
         * Dispatches on the identity of the event source to the matching handler; a source not
         * listed here is ignored.
         */
        class SymAction implements java.awt.event.ActionListener {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                Object object = event.getSource();
                
                
                if (object == browseJForm)
                    browseJForm_actionPerformed(event);
                else if (object == browseUserLib)
                    browseUserLib_actionPerformed(event);
                else if (object == browseJavaExec) {
                    browseJavaExec_actionPerformed(event);
                } else if (object == browseXtlSrcDir)
                    browseXtlSrcDir_actionPerformed(event);
                else if (object == buttonSave)
                    buttonSave_actionPerformed(event);
                else if (object == buttonCancel)
                    buttonCancel_actionPerformed(event);
                else if (object == browseXdataPath)
                    browseXdataPath_actionPerformed(event);
                else if (object == browseTemplatePath)
                    browseTemplatePath_actionPerformed(event);
                else if (object == browseMatrixPath)
                    browseMatrixPath_actionPerformed(event);
                else if (object == browseOutputPath)
                    browseOutputPath_actionPerformed(event);
                else if (object == browseEditorFile)
                    browseEditorFile_actionPerformed(event);
                else if (object == browseFiDir)
                    browseFiDir_actionPerformed(event);
                else if (object == browseFiMapDir)
                    browseFiMapDir_actionPerformed(event);
                else if (object == browseDefaultOutputDir)
                    browseDefaultOutputDir_actionPerformed(event);
                else if (object == browseDefaultInputDir)
                    browseDefaultInputDir_actionPerformed(event);
                
            }
        }
        
        /**
         * Forwards only events from the three deploy checkboxes.
         */
        class SymItem implements java.awt.event.ItemListener {

            public void itemStateChanged(java.awt.event.ItemEvent event) {
                Object object = event.getSource();
                if (object == cbPrepend || object == cbAppend || object == cbReplace) {
                    deployCheckBoxs_itemStateChanged(event);
                }
            }
        }

        /**
         * getSelectedObjects is non-null only when the box has just been selected, so deselecting
         * a box never clears the others.
         */
        private void deployCheckBoxs_itemStateChanged(ItemEvent event) {
            Object o = event.getSource();
            if (((JCheckBox)o).getSelectedObjects() != null) {
                selectOnlyOne(o);
            }
        }
        
        
        
        /**
         * Clears the other two boxes. Their resulting deselection events do not pass the check
         * above, so there is no recursion. At most one box ends up selected, and none is also
         * allowed.
         */
        private void selectOnlyOne(Object o) {
            if (o == cbPrepend) {
                cbAppend.setSelected(false);
                cbReplace.setSelected(false);
            }
            else if (o == cbAppend) {
                cbPrepend.setSelected(false);
                cbReplace.setSelected(false);
            }
            else {
                //cbReplace
                cbPrepend.setSelected(false);
                cbAppend.setSelected(false);
            }
        }
        
        protected String getFolderName() {
            return getFolderName(null);
        }
        
        /**
         * Shows the shared chooser in directory mode and returns the chosen folder, with the
         * parent of the working directory rewritten as "..", or null on cancel.
         */
        protected String getFolderName(String startFolder) {
            
            // The parent of the working directory, used as the fallback start folder and as the
            // prefix replaced by ".." in the result.
            File parent = (new File(System.getProperty("user.dir"))).getParentFile();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            try {
                // Relative text such as ../FI4 resolves against the working directory. If
                // canonicalizing fails, an error is shown and the original text is used as it is.
                startFolder = (new File(startFolder)).getCanonicalPath();
            }
            catch(IOException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            }
            
            
            // Falls back to the parent directory when the start folder is empty.
            if (startFolder != null && !startFolder.equals("")) {
                chooser.setCurrentDirectory(new File(startFolder));
            }
            else {
                chooser.setCurrentDirectory(parent);
            }
            
            if (chooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
                File sf = chooser.getSelectedFile();
                if (sf != null && sf.isDirectory()) {
                    // For example, with a working directory of C:\app\xd, choosing C:\app\FI4
                    // returns ..\FI4. String.replace rewrites every occurrence of the parent path,
                    // not just the prefix.
                    return chooser.getSelectedFile().getAbsolutePath().replace(
                        parent.getAbsolutePath(), "..");
                }
                
            }
            
            return null;
        }
        
        
        /**
         * Uses the shared chooser and returns null when a directory or nothing is approved.
         */
        protected String getFileName() {
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            if (chooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
                File sf = chooser.getSelectedFile();
                
                if (sf != null && !sf.isDirectory()) {
                    return chooser.getSelectedFile().getAbsolutePath();
                }
                
            }
            
            return null;
        }
        
        protected String getChosenFile(JFileChooser chooser){
            return getChosenFile(chooser,false);
        }
        
        /**
         * Switches the given chooser to files-and-directories mode before showing it; allowDirs
         * decides whether an approved directory is returned or becomes null.
         */
        protected String getChosenFile(JFileChooser chooser, boolean allowDirs){
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            if (chooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION){
                File sf = chooser.getSelectedFile();
                
                if (sf != null && (allowDirs || !sf.isDirectory())){
                    return chooser.getSelectedFile().getAbsolutePath();
                }
            }
            return null;
        }
        
        /**
         * Returns any approved file in full, since the chooser is limited to files.
         */
        protected String getEditorName(){
            editorChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (editorChooser.showDialog(this, null) == JFileChooser.APPROVE_OPTION && editorChooser.getSelectedFile() != null){
                
                return editorChooser.getSelectedFile().getAbsolutePath();
            }
            return null;
        }
        
        /**
         * Each browse handler below starts from the field's current text where it can, and changes
         * the field only when a selection came back, so cancelling keeps the old value.
         */
        void browseJForm_actionPerformed(java.awt.event.ActionEvent event) {
            String file = getFolderName(jFormFolder.getText());
            
            if (file != null) {
                jFormFolder.setText(file);
            }
        }
        
        void browseUserLib_actionPerformed(java.awt.event.ActionEvent event) {
            String file = getFolderName(userLib.getText());
            
            if (file != null) {
                userLib.setText(file);
            }
        }
        
        void browseJavaExec_actionPerformed(java.awt.event.ActionEvent event) {
            String file = getFileName();
            
            if (file != null) {
                javaExec.setText(file);
            }
        }
        
        void browseXtlSrcDir_actionPerformed(java.awt.event.ActionEvent event) {
            String file = getFolderName(xtlSrcDir.getText());
            
            if (file != null) {
                xtlSrcDir.setText(file);
            }
            
        }
        
        /**
         * A directory approved here gives null, so the field keeps its text.
         */
        void browseTemplatePath_actionPerformed(java.awt.event.ActionEvent event){
            String file = getChosenFile(templateChooser);
            if (file != null){
                templatePathTextField.setText(file);
            }
        }

        void browseMatrixPath_actionPerformed(java.awt.event.ActionEvent event){
            String file = getChosenFile(matrixChooser);
            if (file != null){
                matrixPathTextField.setText(file);
            }
            
        }
        
        void browseXdataPath_actionPerformed(java.awt.event.ActionEvent event){
            // Passes allowDirs=true, so either a schema file or a folder can be stored.
            String file = getChosenFile(xdataChooser, true);
            if (file != null){
                xdataPathTextField.setText(file);
            }
        }
        
        /**
         * Although the output path field sits on the templates tab, it uses the shared folder
         * chooser from the main tab.
         */
        void browseOutputPath_actionPerformed(java.awt.event.ActionEvent event){
            String file = getFolderName(outputPathTextField.getText());
            if (file != null){
                outputPathTextField.setText(file);
            }
        }
        
        void browseEditorFile_actionPerformed(java.awt.event.ActionEvent event){
            String file = getEditorName();
            if (file != null){
                editorField.setText(file);
            }
        }

        void browseFiDir_actionPerformed(java.awt.event.ActionEvent event){
            //get last element, update with return value, reassimilate into ';' delimited rep
            List list = Coll.ToList(fiDirSet.getText(), ";");
            // An empty field still gives one slot to replace, so the browse starts from an empty
            // string and the chosen folder becomes the whole value.
            if(list.size()==0) list.add("");
            // Only the last entry is used as the start folder and then replaced; the earlier
            // entries are kept as they were.
            String file = getFolderName((String) list.get(list.size()-1));
            if (file != null){
                list.set(list.size()-1, file);
                String rep = Str.ToString(list.toArray(), ";");
                fiDirSet.setText(rep);
            }
        }
        
        void browseFiMapDir_actionPerformed(java.awt.event.ActionEvent event){
            String file = getFolderName(fiMapDir.getText());
            if (file != null){
                fiMapDir.setText(file);
            }
        }
        
        void browseDefaultOutputDir_actionPerformed(java.awt.event.ActionEvent event){  
            String file = getFolderName(outputDir.getText());
            if (file != null){
                outputDir.setText(file);
            }
        }
        
        void browseDefaultInputDir_actionPerformed(java.awt.event.ActionEvent event){  
            String file = getFolderName(inputDir.getText());
            if (file != null){
                inputDir.setText(file);
            }
        }
        
        /**
         * The order matters: the controls must reach the context before the design panel saves,
         * before saveProperties writes the file and before setSystemProperties copies the values
         * out.
         */
        void buttonSave_actionPerformed(java.awt.event.ActionEvent event) {
            try {
                // The NumberFormatException from the delay field is an IllegalArgumentException,
                // so it lands here; the dialog stays open so the value can be corrected.
                getControlsData();
            } catch(IllegalArgumentException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // An IOException from any of the three steps reports the error and keeps the dialog
            // open; the steps that already ran are not undone.
            try {
                designPanel.save();
                saveProperties();
                setSystemProperties();
            }
            catch(IOException e) {
                
                JOptionPane.showMessageDialog(null, "Error saving system preferences: " +
                    e.getMessage(), 
                    "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // The dialog is closed only after everything has been saved and applied.
            dispose();
        }
        
        
        /**
         * Closes without writing; values already put into the context by a failed save attempt
         * stay there.
         */
        void buttonCancel_actionPerformed(java.awt.event.ActionEvent event) {
            dispose();
        }
        
        
        
    }
    
    /**
     * Writes only the entries of the current context that are absent from the default file or
     * differ from it, under a fixed header comment.
     */
    public static void saveProperties() throws IOException {

        FileOutputStream fos = null;

        try {

            // Loaded through ConfLoader by the name of the defaults file and used only for
            // comparison.
            Properties defaults = ConfLoader.get(defaultPropFileName);
            Properties cur = App.getContext().getProperties();
            Properties difference = new Properties();

            for (Object key : cur.keySet()) {
                // For example, if the defaults hold a recent-file count of 20, a current value of
                // 20 is left out and a value of 30 is written. Keys that exist only in the
                // defaults are never written.
                if (defaults.get(key) == null || !defaults.get(key).equals(cur.get(key)))
                    difference.put(key, cur.get(key));
            }

            // A relative file name, so the file is opened against the working directory; it is
            // replaced as a whole each time.
            fos = new FileOutputStream(propFileName);
            difference.store(fos, "XtencilDesigner Properties");

        } finally {
            Closeables.closeQuietly(fos);
        }
    }
    


    
    /**
     * Loads the context if needed, fills in missing defaults in the context, and then copies every
     * entry into the system properties.
     */
    public static void setSystemProperties() {
        if(App.getContext() instanceof DefaultAppContext)
            loadProperties();
        
        setDefaultProperties();
        Properties p = App.getContext().getProperties();
        
        // The copy into system properties is what the choosers' System.getProperty lookups and new
        // File(...) calls depend on.
        for (Object key : p.keySet()) {
            Object val = p.get(key);
            if (val != null) {
                System.setProperty(String.valueOf(key), String.valueOf(val));
            }
        }
    }
    

    
    /**
     * Fills in each key only if getProperty reports null, so values from the file always win.
     */
    private static void setDefaultProperties() {
        
        if(getProperty(jFormKey) == null) {
            setProperty(jFormKey, jFormDefValue);
        }
        if(getProperty(XDProperties.dtdKey) == null) {
            setProperty(XDProperties.dtdKey, dtdDefValue);
        }
        if(getProperty(XDProperties.tmpDirKey) == null) {
            setProperty(XDProperties.tmpDirKey, tmpDirDefValue);
        }
        if(getProperty(XDProperties.traceKey) == null) {
            setProperty(XDProperties.traceKey, traceDefValue);
        }
        if(getProperty(XDProperties.printKey) == null) {
            setProperty(XDProperties.printKey, printDefValue);
        }
        if(getProperty(XDProperties.userLibKey) == null) {
            setProperty(XDProperties.userLibKey, userLibDefValue);
        }
        if(getProperty(XDProperties.clearConsoleKey) == null) {
            setProperty(XDProperties.clearConsoleKey, clearConsoleDefValue);
        }
        if(getProperty(XDProperties.jarOverwriteKey) == null) {
            setProperty(XDProperties.jarOverwriteKey, jarOverwriteDefValue);
        }
        if(getProperty(XDProperties.fiDirSetKey) == null) {
            setProperty(XDProperties.fiDirSetKey, fiDirDefValue);
        }
        // fiDirKey is defaulted before the input directory, because the input default is read from
        // fiDirKey on the next step.
        if(getProperty(XDProperties.fiDirKey) == null) {
            setProperty(XDProperties.fiDirKey, fiDirDefValue);
        }
        if(getProperty(XDProperties.inputDataDirectoryKey) == null) {
            setProperty(XDProperties.inputDataDirectoryKey, getProperty(fiDirKey));
        }
        if(getProperty(XDProperties.fiMapDirKey) == null) {
            setProperty(XDProperties.fiMapDirKey, fiMapDirDefValue);
        }
        if(getProperty(XDProperties.buildScriptKey) == null) {
            setProperty(XDProperties.buildScriptKey, buildScriptDefVal);
        }
        if(getProperty(XDProperties.buildScriptParamsKey) == null) {
            setProperty(XDProperties.buildScriptParamsKey, buildScriptParamsDefVal);
        }
        if(getProperty(XDProperties.deployScriptKey) == null) {
            setProperty(XDProperties.deployScriptKey, deployScriptDefVal);
        }
        if(getProperty(XDProperties.deployScriptParamsKey)==null) { 
            setProperty(XDProperties.deployScriptParamsKey, deployScriptParamsDefVal);
        }
        if(getProperty(XDProperties.javaNamesFromSegsKey)==null) {
            setProperty(XDProperties.javaNamesFromSegsKey, javaNamesFromSegsDefVal);
        }
        if(getProperty(userManualKey) == null) {
            setProperty(userManualKey, userManualDfltVal);
        }
        if(getProperty(xtencilAPIKey) == null) {
            setProperty(xtencilAPIKey, xtencilAPIDfltVal);
        }
        if(getProperty(utilAPIKey) == null) {
            setProperty(utilAPIKey, utilAPIDfltVal);
        }
        if(getProperty(busdocAPIKey) == null) {
            setProperty(busdocAPIKey, busdocAPIDfltVal);
        }
        if(getProperty(moreDocumentationKey) == null) {
            setProperty(moreDocumentationKey, moreDocumentationDfltVal);
        }
        if(getProperty(XDProperties.IMPORTER_TEMPLATE_PATH) == null) {
            setProperty(XDProperties.IMPORTER_TEMPLATE_PATH, IMPORTER_TEMPLATE_PATH_DEFAULT_VALUE);
        }
        if (getProperty(XDProperties.USE_EDITOR_FOR_FI_OUTPUT) == null) {
            // The value passes through setProperty's String.valueOf and is stored as "false".
            setProperty(XDProperties.USE_EDITOR_FOR_FI_OUTPUT, false);
        }
        if (getProperty(XDProperties.USE_XML_EDITOR) == null) {
            setProperty(XDProperties.USE_XML_EDITOR, Boolean.TRUE.toString());
        }
        if(getProperty(XDProperties.EXTERNAL_EDITOR) == null) {
            setProperty(XDProperties.EXTERNAL_EDITOR, XDProperties.EXTERNAL_EDITOR_DEFAULT_VALUE);
        }
        if(getProperty(XDProperties.RECENT_FILES) == null){
            setProperty(XDProperties.RECENT_FILES, "");
        }
        if(getProperty(NUMBER_OF_RECENT_FILES) == null){
            setProperty(NUMBER_OF_RECENT_FILES, NUMBER_OF_RECENT_FILES_DEFAULT_VALUE);
        }  
        // xtlSrcDirKey has no default of its own, so these importer paths take whatever the file
        // gave it.
        if(getProperty(XDProperties.IMPORTER_SRC_PATH) == null){
            setProperty(IMPORTER_SRC_PATH, getProperty(xtlSrcDirKey));

        }
        if(getProperty(XDProperties.IMPORTER_MAPBUILDER_PATH) == null){

            setProperty(IMPORTER_MAPBUILDER_PATH, getProperty(xtlSrcDirKey));
        }

        // Remembers the value used for the target path only when it was unset in this call.
        String useUserTgtPath = null;
        if(getProperty(IMPORTER_TGT_PATH) == null){

            useUserTgtPath = getProperty(xtlSrcDirKey);
            setProperty(IMPORTER_TGT_PATH, useUserTgtPath);
        }

        // If the target path was already set, this re-reads xtlSrcDirKey instead of copying the
        // target path. Either way, an unset output path gets the source directory.
        if(getProperty(IMPORTER_OUTPUT_PATH) == null){
            if(useUserTgtPath == null){
                useUserTgtPath = getProperty(xtlSrcDirKey);
            }

            setProperty(IMPORTER_OUTPUT_PATH, useUserTgtPath);
        }
        if (getProperty(SOURCE_HORIZONTAL_DIVIDER_LOCATION) == null){
            setProperty(SOURCE_HORIZONTAL_DIVIDER_LOCATION, SOURCE_HORIZONTAL_DIVIDER_LOCATION_DEFAULT_VALUE);
        }
        if (getProperty(SOURCE_VERTICAL_DIVIDER_LOCATION) == null){
            setProperty(SOURCE_VERTICAL_DIVIDER_LOCATION, SOURCE_VERTICAL_DIVIDER_LOCATION_DEFAULT_VALUE);
        }
        if (getProperty(TARGET_HORIZONTAL_DIVIDER_LOCATION) == null){
            setProperty(TARGET_HORIZONTAL_DIVIDER_LOCATION, TARGET_HORIZONTAL_DIVIDER_LOCATION_DEFAULT_VALUE);
        }      
        if (getProperty(TARGET_VERTICAL_DIVIDER_LOCATION) == null){
            setProperty(TARGET_VERTICAL_DIVIDER_LOCATION, TARGET_VERTICAL_DIVIDER_LOCATION_DEFAULT_VALUE);
        }      
        if (getProperty(CODE_AREA_FONT) == null){
            setProperty(CODE_AREA_FONT, CODE_AREA_FONT_DEFAULT_VALUE);
        }
        if (getProperty(CODE_AREA_FONT_SIZE) == null){
            setProperty(CODE_AREA_FONT_SIZE, CODE_AREA_FONT_SIZE_DEFAULT_VALUE);
        }
        if (getProperty(OUTPUT_FILE_FORMAT) == null){
            setProperty(OUTPUT_FILE_FORMAT, OUTPUT_FILE_FORMAT_DEFAULT_VALUE);
        }
        if (getProperty(PERSIST_LAYOUT) == null){
            setProperty(PERSIST_LAYOUT, PERSIST_LAYOUT_DEFAULT_VALUE);
        }
        if (getProperty(SOURCE_FRAME_WIDTH) == null){
            setProperty(SOURCE_FRAME_WIDTH, FRAME_WIDTH_DEFAULT_VALUE);
        }
        if (getProperty(SOURCE_FRAME_HEIGHT) == null){
            setProperty(SOURCE_FRAME_HEIGHT, FRAME_HEIGHT_DEFAULT_VALUE);
        }
        if (getProperty(TARGET_FRAME_WIDTH) == null){
            setProperty(TARGET_FRAME_WIDTH, FRAME_WIDTH_DEFAULT_VALUE);
        }
        if (getProperty(TARGET_FRAME_HEIGHT) == null){
            setProperty(TARGET_FRAME_HEIGHT, FRAME_HEIGHT_DEFAULT_VALUE);
        }
        if (getProperty(WINDOW_AUTOTILE) == null){
            setProperty(WINDOW_AUTOTILE, WINDOW_AUTOTILE_DEFAULT_VALUE);
        }
        if (getProperty(TARGET_ON_RIGHT) == null){
            setProperty(TARGET_ON_RIGHT, TARGET_ON_RIGHT_DEFAULT_VALUE);
        }
        if (getProperty(AUTO_COMPLETE) == null){
            setProperty(AUTO_COMPLETE, AUTO_COMPLETE_DEFAULT_VALUE);
        }
        if (getProperty(AUTO_COMPLETE_DELAY_SECONDS) == null) {
            setProperty(AUTO_COMPLETE_DELAY_SECONDS, AUTO_COMPLETE_DELAY_SECONDS_DEFAULT_VALUE);
        }
        if (getProperty(LINK_BUILDER_DISABLE) == null) {
            setProperty(LINK_BUILDER_DISABLE, LINK_BUILDER_DISABLED_DEFAULT_VALUE);
        }
        if (getProperty(ALWAYS_OPEN_MOST_RECENT_MAP) == null) {
            setProperty(ALWAYS_OPEN_MOST_RECENT_MAP, ALWAYS_OPEN_MOST_RECENT_MAP_DEFAULT_VALUE);
        }
        if (getProperty(ENABLE_TARGETED_SOURCING) == null) {
            setProperty(ENABLE_TARGETED_SOURCING, ENABLE_TARGETED_SOURCING_DEFAULT_VALUE);
        }
        if (getProperty(USE_XSD_IMPORT_HELPER_FILE) == null) {
            setProperty(USE_XSD_IMPORT_HELPER_FILE, USE_XSD_IMPORT_HELPER_FILE_DEFAULT_VALUE);
        }
    }

    
    /**
     * Loads the file only while the context is a DefaultAppContext. It does not fill in defaults,
     * so setControlsData depends on setSystemProperties having run earlier or on the file holding
     * those keys.
     */
    public void editSystemProperties() {
       
        if(App.getContext() instanceof DefaultAppContext) {
            loadProperties();
        }
        
        // The two-argument constructor builds every tab and then loads the controls from the
        // context.
        JPropertiesDialog dlg = new JPropertiesDialog(
        parent, App.getContext().getProperties());
         
        // JDialog(Frame) creates a modeless dialog, so this call returns at once; changes are
        // applied only when the user presses Save.
        dlg.setVisible(true);
    }
    
    
    
    
    
    /**
     * Exception for XdProperty errors, usually to indicate a bad value
     *
     */
    public static class PropertyException extends Exception {
        /**
         * A checked exception, so callers of the generic getPropertyAsMap must handle a malformed
         * value; the message and cause constructors carry the invalid item and its original
         * exception.
         */
        public PropertyException() {
            super();
        }
        public PropertyException(String msg) {
            super(msg);
        }
        public PropertyException(String msg, Throwable t) {
            super(msg, t);
        }
        public PropertyException(Throwable t) {
            super(t);
        }
    }
    
    
}
