/*
 * Describes one group as an editable document tree. GroupDef is the root, and each nested static
 * class is a JGroup holding typed fields or further groups: repetition counts, layout, external
 * sourcing, EDI flags, lookups, sorting, custom-work notes, optimization, test data and design
 * notes. Each init(boolean) labels its group, applies a batch of numeric-keyed properties only
 * when the flag is true, and adds its children; groups that hold fields then label and configure
 * each one. Three handlers link fields: editing external.source or custom.workDescription resets
 * custom.workImplemented to N, and document finalize rejects a TablePanel displayer when data.max
 * is below 1.
 */
package vtd;

import sps.editdoc.factory.Handler;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.jtypes.JBoolean;
import sps.editdoc.jdoc.jtypes.JInteger;
import sps.editdoc.jdoc.jtypes.JMappedSet;
import sps.editdoc.jdoc.jtypes.JString;
import sps.editdoc.jdoc.jtypes.JStringSet;

/**
 * Root document of the tree. Its ten public group fields are created with the instance but are
 * only attached to it by init, in the same order as they are declared.
 */
public class GroupDef extends JDocument {

    /**
     * Public reference to this same instance, assigned in the constructor. Every nested group
     * class repeats this pattern with a field named after its own type.
     */
    public GroupDef GroupDef;

    /**
     * Only sets the self-reference. The child groups already exist from their field initializers,
     * but none is attached or labeled until init runs, so a new GroupDef needs an init call before
     * its children belong to it.
     */
    public GroupDef() {
        GroupDef = this;
    }

    /**
     * Eagerly built child groups; each nested class configures its own fields in its own
     * init(boolean).
     */
    public data data = new data();
    public displayG displayG = new displayG();
    public external external = new external();
    public edi edi = new edi();
    public lookup lookup = new lookup();
    public sort sort = new sort();
    public custom custom = new custom();
    public optimizeGrp optimizeGrp = new optimizeGrp();
    public testData testData = new testData();
    public design design = new design();
    /**
     * Same as init(true): the numeric-keyed property batch below is applied along with everything
     * else.
     */
    public void init() { init(true); }
    /**
     * The flag only controls the numeric-keyed setProperties batch. Label, Java name, the
     * string-keyed properties and the child adds run on every call, and the flag is passed
     * unchanged to each add.
     */
    public void init(boolean init) {

        // this
        setLabel("Group");
        // Label and Java name are set before the flag is checked, so init(false) keeps them.
        setJavaName("GroupDef");
        // These string-keyed Y/N properties are applied on every init call, whatever the flag,
        // unlike the numeric-keyed batch that follows.
        setProperty("IS_CHANGER", "N");
        setProperty("designDate", "8/13/2009");
        setProperty("designerversion", "2.4.2f");
        setProperty("duplicatesAllowed", "Y");
        setProperty("exportSource", "N");
        setProperty("freeFormable", "Y");
        setProperty("receiveable", "N");
        setProperty("sendLink", "Y");

        // The key array and value array have seventeen entries each. Any edit should add or remove
        // a key and its value together, at the same position, so that both lengths stay equal.
        if (init) setProperties(new int[]{7,19,22,16,14,17,2,3,15,1,8,12,10,18,25,6,5},
            new String[]{"N", "Input screen for Unified.dtd GROUPDEF.", "B", "Y", "TabPanel", "Y", "GroupDef", "vtd", "Left", "Group", "Casey Linwood","100", "100", "Y", "N", "0", "000"});
        
        // chidren of this
        add(data, init);
        // Children are attached in declaration order, each with the caller's flag. The data group
        // is added first, before displayG, so its max field is part of the tree that
        // displayerHandler later reaches through the root.
        add(displayG, init);
        add(external, init);
        add(edi, init);
        add(lookup, init);
        add(sort, init);
        add(custom, init);
        add(optimizeGrp, init);
        add(testData, init);
        add(design, init);
    }

    /**
     * Casts whatever getJRoot returns to GroupDef. A ClassCastException follows if this document
     * sits under a root of another type.
     */
    public GroupDef _root() { return (GroupDef) getJRoot(); }

/**
 * Group for the group's identity and repetition rules: a display name, a Java name, min and max
 * repetition counts, an exclude flag, and a required-if condition with its list of related fields.
 * Its max value is read at finalize time by displayG's displayerHandler.
 */
public static class data extends JGroup {
    /**
     * Self-reference assigned in the constructor, as in GroupDef.
     */
    public data data;

    public data() {
        data = this;
    }

    public JString name = new JString();
    public JString javaName = new JString();
    /**
     * The minimum and maximum repetition counts are JInteger values. The displayer check in
     * displayG reads max through its Number and treats any value below 1 as a group that cannot be
     * shown in a TablePanel.
     */
    public JInteger min = new JInteger();
    public JInteger max = new JInteger();
    /**
     * Plain boolean flag with no handler attached; its batch below sets it up like the other
     * booleans.
     */
    public JBoolean exclude = new JBoolean();
    /**
     * Choice field whose option list is the comma-separated string "None,Requires One" in its
     * batch. It works together with conditionElements, which names the fields involved.
     */
    public JStringSet condition = new JStringSet();
    /**
     * Free text. Nothing here parses or checks the comma-separated field names it is meant to
     * hold.
     */
    public JString conditionElements = new JString();
    public void init() { init(true); }
    /**
     * Attaches the seven fields first, then gives each its label, Java name and, when init is
     * true, its own numeric-keyed batch.
     */
    public void init(boolean init) {

        // this
        setLabel("Data");
        setJavaName("data");

        // Group-level batch of five pairs; it runs only when init is true.
        if (init) setProperties(new int[]{2,28,27,1,10},
            new String[]{"data", "1", "1", "Data","100"});
        
        // chidren of this
        add(name, init);
        // Fields are added in declaration order before any of them is configured, so each field is
        // already attached when its properties are set.
        add(javaName, init);
        add(min, init);
        add(max, init);
        add(exclude, init);
        add(condition, init);
        add(conditionElements, init);
        // Each field follows the same sequence: label and Java name always, extra string-keyed
        // properties always, and the numeric-keyed batch only under the flag.
        name.setLabel("Name");
        name.setJavaName("name");
        // String-keyed property applied on every init call, outside the flag check.
        name.setProperty("transferDataOnKeystroke", "N");

        // The keys and values arrays are local to this block, so each field's batch uses fresh
        // arrays. In this block both have five entries.
        if (init) {
            int[] keys = new int[]{36,50,2,41,1};
            String[] values = new String[]{"JString", "A label for the group (e.g. Line Items).", "name", "Y", "Name"};
            name.setProperties(keys, values);
        }
        javaName.setLabel("Java Name");
        javaName.setJavaName("javaName");

        if (init) {
            int[] keys = new int[]{36,50,2,41,1};
            String[] values = new String[]{"JString", "A formal name for the group - used for generating a business object class (e.g. header).", "javaName", "Y", "Java Name"};
            javaName.setProperties(keys, values);
        }
        min.setLabel("Min Repetitions");
        min.setJavaName("min");

        // min's batch has six pairs, one more than max's batch has.
        if (init) {
            int[] keys = new int[]{36,50,2,41,1,30};
            String[] values = new String[]{"JInteger", "Indicates an error should be presented if at least this many repetitions are not present.  Also determines the group data structure (simple, repeatable or optional).", "min", "Y", "Min Repetitions","Y"};
            min.setProperties(keys, values);
        }
        max.setLabel("Max Repetitions");
        max.setJavaName("max");

        if (init) {
            int[] keys = new int[]{36,50,2,41,1};
            String[] values = new String[]{"JInteger", "Indicates an error should be presented if more than this many repetitions are not present.  Also determines the group data structure (simple or repeatable).", "max", "Y", "Max Repetitions"};
            max.setProperties(keys, values);
        }
        exclude.setLabel("Exclude");
        exclude.setJavaName("exclude");

        // The boolean batches carry an extra entry for the initial Y/N text, here N.
        if (init) {
            int[] keys = new int[]{36,37,16,50,2,41,1,30};
            String[] values = new String[]{"JBoolean", "N", "N", "Another of Casey's cryptic non-starters.", "exclude", "Y", "Exclude", "Y"};
            exclude.setProperties(keys, values);
        }
        condition.setLabel("Condition");
        condition.setJavaName("condition");

        // The option list comes first in the key order here. The value None, which is also the
        // first choice in that list, follows the type name.
        if (init) {
            int[] keys = new int[]{40, 36,37,50,2,1,30};
            String[] values = new String[]{"None,Requires One", "JStringSet", "None", "Indicates the group is required if data is present in other fields.", "condition", "Condition", "Y"};
            condition.setProperties(keys, values);
        }
        conditionElements.setLabel("Condition Elements");
        conditionElements.setJavaName("conditionElements");

        // conditionElements has a numeric entry of 300 at the end of its batch, the largest such
        // number among the data fields.
        if (init) {
            int[] keys = new int[]{36,50,2,1,30,10};
            String[] values = new String[]{"JString", "A comma separated list of fields required if this field has data.", "conditionElements", "Condition Elements","Y", "300"};
            conditionElements.setProperties(keys, values);
        }
    }

    /**
     * Casts getJParent to GroupDef. This is valid while the group is attached directly under a
     * GroupDef, as GroupDef.init does; under any other parent the cast throws.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of data

/**
 * Group for layout and visibility: width and height percentages and adjustments, the panel type
 * used to show the group, justification, display, edit and print flags, row break, table column
 * limit and a description. Only displayer has a validation handler, which cross-checks data.max at
 * finalize.
 */
public static class displayG extends JGroup {
    public displayG displayG;

    public displayG() {
        displayG = this;
    }

    public JInteger percentWidth = new JInteger();
    public JInteger adjustWidth = new JInteger();
    public JInteger percentHeight = new JInteger();
    public JInteger adjustHeight = new JInteger();
    /**
     * Choice among four panel names, listed in its batch. The value TablePanel is what
     * displayerHandler compares against.
     */
    public JStringSet displayer = new JStringSet();
    public JStringSet justification = new JStringSet();
    public JBoolean display = new JBoolean();
    public JBoolean enable = new JBoolean();
    public JBoolean print = new JBoolean();
    public JBoolean nextRow = new JBoolean();
    /**
     * Numeric limit on table columns. Nothing here checks it against the number of fields or
     * against the displayer choice.
     */
    public JInteger tColumns = new JInteger();
    public JString desc = new JString();
    public void init() { init(true); }
    /**
     * Adds all twelve fields, configures each in turn, and registers the displayer handler midway,
     * immediately after displayer's own setup.
     */
    public void init(boolean init) {

        // this
        setLabel("Display");
        setJavaName("displayG");

        // Same four key pairs as the custom and optimizeGrp group batches, with this group's Java
        // name and label.
        if (init) setProperties(new int[]{2,28,27,1},
            new String[]{"displayG", "1", "1", "Display"});
        
        // chidren of this
        add(percentWidth, init);
        add(adjustWidth, init);
        add(percentHeight, init);
        add(adjustHeight, init);
        add(displayer, init);
        add(justification, init);
        add(display, init);
        add(enable, init);
        add(print, init);
        add(nextRow, init);
        add(tColumns, init);
        add(desc, init);
        percentWidth.setLabel("Percent Width");
        percentWidth.setJavaName("percentWidth");

        if (init) {
            int[] keys = new int[]{36,50,2,1,30};
            String[] values = new String[]{"JInteger", "Assists in governing the group width relevant to its parent.", "percentWidth", "Percent Width","Y"};
            percentWidth.setProperties(keys, values);
        }
        adjustWidth.setLabel("Adjust Width");
        adjustWidth.setJavaName("adjustWidth");

        if (init) {
            int[] keys = new int[]{36,50,2,1};
            String[] values = new String[]{"JInteger", "Assists in governing the group width.", "adjustWidth", "Adjust Width"};
            adjustWidth.setProperties(keys, values);
        }
        percentHeight.setLabel("Percent Height");
        percentHeight.setJavaName("percentHeight");

        if (init) {
            int[] keys = new int[]{36,50,2,1,30};
            String[] values = new String[]{"JInteger", "Assists in governing the group height relevant to its parent.", "percentHeight", "Percent Height","Y"};
            percentHeight.setProperties(keys, values);
        }
        adjustHeight.setLabel("Adjust Height");
        adjustHeight.setJavaName("adjustHeight");

        if (init) {
            int[] keys = new int[]{36,50,2,1};
            String[] values = new String[]{"JInteger", "Assists in governing the group height.", "adjustHeight", "Adjust Height"};
            adjustHeight.setProperties(keys, values);
        }
        displayer.setLabel("Displayer");
        displayer.setJavaName("displayer");

        if (init) {
            int[] keys = new int[]{40,36,50,2,1,30};
            // The option string lists the panels, separated by commas without spaces. TabPanel is
            // also the fifth value in GroupDef's own batch.
            String[] values = new String[]{"GenericPanel,TablePanel,CyclePanel,TabPanel", "JStringSet", "Determines how the group will be displayed in a data entry form.", "displayer", "Displayer","Y"};
            displayer.setProperties(keys, values);
        }
// Registered outside the flag check, so the TablePanel rule also applies after init(false). Each
// init call builds a new displayerHandler and passes it to setValidationHandler, and building it
// requires this displayG as its enclosing instance.
displayer.getValidation().setValidationHandler(new displayerHandler());
        justification.setLabel("Justification");
        justification.setJavaName("justification");

        if (init) {
            int[] keys = new int[]{40,36,37,50,2,41,1,30};
            // Three alignment choices with Left as the value given after the type name.
            String[] values = new String[]{"Left,Center,Right", "JStringSet", "Left", "Determines element alignment in some read-only views.", "justification", "Y", "Justification","N"};
            justification.setProperties(keys, values);
        }
        display.setLabel("Displayable");
        display.setJavaName("display");

        // display, enable and print are each given Y as their initial text in their batches.
        // nextRow's batch has no such entry.
        if (init) {
            int[] keys = new int[]{36,37,50,2,41,1,30};
            String[] values = new String[]{"JBoolean", "Y", "If unmarked, the group will be hidden in data entry and read only views.", "display", "Y", "Displayable","Y"};
            display.setProperties(keys, values);
        }
        enable.setLabel("Editable");
        enable.setJavaName("enable");

        if (init) {
            int[] keys = new int[]{36,37,50,2,41,1};
            String[] values = new String[]{"JBoolean", "Y", "If marked, the user will be able to modify the group reps in the data entry view.", "enable", "Y", "Editable"};
            enable.setProperties(keys, values);
        }
        print.setLabel("Printable");
        print.setJavaName("print");

        if (init) {
            int[] keys = new int[]{36,37,50,2,41,1};
            String[] values = new String[]{"JBoolean", "Y", "If marked, the group will be printed.", "print", "Y", "Printable"};
            print.setProperties(keys, values);
        }
        nextRow.setLabel("Next Row");
        nextRow.setJavaName("nextRow");

        if (init) {
            int[] keys = new int[]{36,50,2,41,1};
            String[] values = new String[]{"JBoolean", "If marked, the group will appear on a new row in the layout.", "nextRow", "Y", "Next Row"};
            nextRow.setProperties(keys, values);
        }
        tColumns.setLabel("Table Columns");
        tColumns.setJavaName("tColumns");

        if (init) {
            int[] keys = new int[]{36,50,2,1,30};
            String[] values = new String[]{"JInteger", "If the group data is presented in a table, exceeding the maximum displayable table columns will cause a second table to display, referencing rows in the first table by ID.", "tColumns", "Table Columns","Y"};
            tColumns.setProperties(keys, values);
        }
        desc.setLabel("Description");
        desc.setJavaName("desc");

        if (init) {
            int[] keys = new int[]{36,50,2,1,30,10};
            String[] values = new String[]{"JString", "A description of the group.", "desc", "Description","Y", "215"};
            desc.setProperties(keys, values);
        }
    }

    /**
     * Casts getJParent to GroupDef; valid only when attached directly under the root, as
     * GroupDef.init does.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

    // edit handlers
    // rejects a table displayer for groups that cannot repeat
public class displayerHandler extends Handler {

    /**
     * The enclosing group's displayer field, captured at construction. Because this handler is an
     * inner, non-static class, it can only be created from a displayG instance, as displayG.init
     * does.
     */
    private final JStringSet  me;
    private final GroupDef root;

    /**
     * Binds me through the enclosing instance, so a handler built by one displayG always checks
     * that group's displayer.
     */
    public displayerHandler() {
        me = displayG.this.displayer;
        root = (GroupDef) me.getRoot();
    }

    /**
     * Runs at document finalize rather than on each edit, so the check sees both values in their
     * final state. It fetches the root from me on every call and casts it to GroupDef to reach
     * data.max. Example: max 0 with TablePanel reports the error; max 0 with TabPanel passes; max
     * 5 with TablePanel passes. The string comparison is exact, so a differently cased value does
     * not match.
     */
    public void documentFinalize(ValidationEvent event) {
// Both conditions must hold for the error. The max test comes first and reads the Number as an
// int.
if (((GroupDef)me.getRoot()).data.max.getNumber().intValue() <1 && 
me.getString().equals("TablePanel"))
reportError("TablePanel can only be used for repeatable groups.");
    }

}

} // end of displayG

/**
 * Group describing where a group's data comes from and how it is read: a source path with its
 * filter, keys, a criterion, a record flag, a type, persistence and presence flags, a free-form
 * flag, a content type and a condition expression. Editing source triggers sourceHandler, which
 * resets the custom work flag on the root.
 */
public static class external extends JGroup {
    public external external;

    public external() {
        external = this;
    }

    public JString source = new JString();
    public JString sourceFilter = new JString();
    /**
     * Field named keys. Inside init, a local int array also named keys hides it within the block
     * where it is declared.
     */
    public JString keys = new JString();
    public JString criterion = new JString();
    public JBoolean isRecord = new JBoolean();
    public JString type = new JString();
    public JBoolean persistent = new JBoolean();
    public JBoolean present = new JBoolean();
    public JBoolean freeFormable = new JBoolean();
    public JStringSet contentType = new JStringSet();
    public JString conditionExp = new JString();
    public void init() { init(true); }
    /**
     * Adds eleven fields, configures them in declaration order, and registers sourceHandler right
     * after source's own setup.
     */
    public void init(boolean init) {

        // this
        setLabel("External");
        setJavaName("external");

        // Fourteen pairs. The same key list appears for edi, lineItem and sort. Among those four,
        // the values differ only in the Java name, the label and the tenth value, which is Y for
        // lineItem and N for the other three.
        if (init) setProperties(new int[]{16,17,29,33,2,15,28,27,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "external", "Left", "1", "1", "External","N", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(source, init);
        add(sourceFilter, init);
        add(keys, init);
        add(criterion, init);
        add(isRecord, init);
        add(type, init);
        add(persistent, init);
        add(present, init);
        add(freeFormable, init);
        add(contentType, init);
        add(conditionExp, init);
        source.setLabel("Source");
        source.setJavaName("source");
        // String-keyed property set on every call. workDescription gets the same property.
        source.setProperty("multiLineDisplayer", "Y");

        if (init) {
            int[] keys = new int[]{36,50,2,1,30,12,10};
            String[] values = new String[]{"JString", "Full element path to a source group to get data from e.g. order.header.address.addressRep[qual='ST'].contact", "source", "Source", "Y", "70","150"};
            source.setProperties(keys, values);
        }
// Registered regardless of the flag. Each init call builds a new sourceHandler bound to this
// external instance.
source.getValidation().setValidationHandler(new sourceHandler());
        sourceFilter.setLabel("Source Filter Criteria");
        sourceFilter.setJavaName("sourceFilter");

        if (init) {
            int[] keys = new int[]{40,36,37,16,14,45,17,50,2,43,41,35,34,1,30,10,18};
            // Although sourceFilter is a JString, its batch includes a comma-separated list of
            // four filter choices. The text No Filter is also the last value in several
            // group-level batches in this tree.
            String[] values = new String[]{"No Filter, Selectable, Selectable/Creatable, No Filter/Creatable", "JString", "No Filter", "Y", "Selectbox", "Y", "Y", "Determines in data entry screens whether all source data is drawn automatically or source repetitions must be selected by the user manually via the UI.", "sourceFilter", "NONE", "Y", "100", "0","Source Filter Criteria", "Y","215","Y"};
            sourceFilter.setProperties(keys, values);
        }
        // Here keys still means the field, because the local array of the same name is declared
        // only inside the following block.
        keys.setLabel("Keys");
        keys.setJavaName("keys");

        if (init) {
            // From this declaration to the end of the block, keys names the local int array.
            int[] keys = new int[]{36,2,1,30,10};
            String[] values = new String[]{"JString", "keys", "Keys","Y", "215"};
            // this.keys is needed here. Plain keys would name the local int array, which has no
            // setProperties method, so the call would not compile.
            this.keys.setProperties(keys, values);
        }
        criterion.setLabel("Criterion");
        criterion.setJavaName("criterion");

        if (init) {
            int[] keys = new int[]{36,2,1,30,10};
            String[] values = new String[]{"JString", "criterion", "Criterion","Y", "215"};
            criterion.setProperties(keys, values);
        }
        isRecord.setLabel("Is Record");
        isRecord.setJavaName("isRecord");

        if (init) {
            int[] keys = new int[]{36,37,50,2,41,1,30};
            String[] values = new String[]{"JBoolean", "N", "Indicates that matching this group's landmark info constitutes a new record (generally a new line) in landmark flat files (e.g. line beginning H is header but I are items).", "isRecord", "Y", "Is Record","Y"};
            isRecord.setProperties(keys, values);
        }
        type.setLabel("Type");
        type.setJavaName("type");

        if (init) {
            // Only three pairs: type name, Java name and label. There is no description or other
            // entry.
            int[] keys = new int[]{36,2,1};
            String[] values = new String[]{"JString", "type", "Type"};
            type.setProperties(keys, values);
        }
        persistent.setLabel("Persistent");
        persistent.setJavaName("persistent");

        if (init) {
            int[] keys = new int[]{36,37,50,2,41,1,30};
            String[] values = new String[]{"JBoolean", "Y", "Indicates the data should be persisted (generally used when writing documents to the WebForms database).", "persistent", "Y", "Persistent","Y"};
            persistent.setProperties(keys, values);
        }
        present.setLabel("Present");
        present.setJavaName("present");

        if (init) {
            int[] keys = new int[]{36,37,16,2,41,1,30};
            String[] values = new String[]{"JBoolean", "Y", "N", "present", "Y", "Present","N"};
            present.setProperties(keys, values);
        }
        freeFormable.setLabel("Free Formable");
        freeFormable.setJavaName("freeFormable");

        if (init) {
            // One of the longest batches in this group, fifteen pairs ending with the value 2.
            int[] keys = new int[]{36,37,16,45,42,17,29,50,2,43,41,1,30,18,38};
            String[] values = new String[]{"JBoolean", "Y", "Y", "N", "Y", "Y", "N", "Free Formable means that for a form that normally requires a source allow not source.", "freeFormable", "NONE", "N", "Free Formable","N","Y","2"};
            freeFormable.setProperties(keys, values);
        }
        contentType.setLabel("Content Type");
        contentType.setJavaName("contentType");

        if (init) {
            int[] keys = new int[]{40,36,16,45,42,17,29,50,2,43,41,1,30,10,18,38};
            // The choices are four content-type strings separated by commas. The value Y appears
            // four times in a row after the type name.
            String[] values = new String[]{"text/plain,multipart/mixed,application/x-www-form-urlencoded,application/x-ups-binary", "JStringSet","Y","Y","Y","Y","N", "Indicates how the data should be read/written, as binary or plain text.", "contentType", "NONE", "N", "Content Type","Y","215","Y","0"};
            contentType.setProperties(keys, values);
        }
        conditionExp.setLabel("Condition Expression");
        conditionExp.setJavaName("conditionExp");

        if (init) {
            // Condition expression stored as text; no handler evaluates or checks it here.
            int[] keys = new int[]{36,16,14,45,42,17,29,50,2,43,41,1,30,18,38};
            String[] values = new String[]{"JString", "N", "MultiLineEditbox", "Y", "Y", "Y", "N", "Assists in sourcing select repetitions.", "conditionExp", "NONE", "N", "Condition Expression", "N", "Y", "0"};
            conditionExp.setProperties(keys, values);
        }
    }

    /**
     * Casts getJParent to GroupDef; external must stay a direct child of the root for this to
     * hold.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

    // edit handlers
    // editing the source marks the custom work as not implemented
public class sourceHandler extends Handler {

    /**
     * The enclosing group's source field, captured at construction through external.this.
     */
    private final JString  me;
    private final GroupDef root;

    /**
     * Can only be built from an external instance, which external.init supplies when it registers
     * the handler.
     */
    public sourceHandler() {
        me = external.this.source;
        root = (GroupDef) me.getRoot();
    }

    /**
     * Every edit of source sets custom.workImplemented to N, so work marked as implemented has to
     * be marked again after the source path changes. It reaches custom through _root(), which
     * casts the root to GroupDef and throws if the tree has another root type. The event argument
     * is not read.
     */
    public void entityEdited(ValidationEvent event) {
external.this._root().custom.workImplemented.setString("N");
    }

}

} // end of external

/**
 * Group that holds only two subgroups, lineItem and sdq, and no fields of its own. Its
 * string-keyed properties reuse the names of boolean fields found in those subgroups, but they are
 * separate group-level properties, each set to N here.
 */
public static class edi extends JGroup {
    public edi edi;

    public edi() {
        edi = this;
    }

    public lineItem lineItem = new lineItem();
    public sdq sdq = new sdq();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("EDI");
        setJavaName("edi");
        // These four string-keyed values are set on every init call, independent of the flag.
        // lookup, item, location and nrf set the same four.
        setProperty("freeFormable", "Y");
        setProperty("sdqItemGroup", "N");
        setProperty("shipmentItemGroup", "N");
        setProperty("storeInfoGroup", "N");

        // The same fourteen keys as external; only the Java name and label differ in the values.
        if (init) setProperties(new int[]{16,17,29,33,2,15,28,27,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "edi", "Left", "1", "1", "EDI","N", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(lineItem, init);
        add(sdq, init);
    }

    /**
     * Casts to GroupDef, since edi is attached by GroupDef.init.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

/**
 * Subgroup of edi holding a single boolean that ties line quantities to stores.
 */
public static class lineItem extends JGroup {
    public lineItem lineItem;

    public lineItem() {
        lineItem = this;
    }

    public JBoolean shipmentItemGroup = new JBoolean();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Line Item");
        setJavaName("lineItem");

        if (init) setProperties(new int[]{16,17,29,33,2,15,28,27,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "lineItem", "Left", "1", "1", "Line Item","Y", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(shipmentItemGroup, init);
        shipmentItemGroup.setLabel("Shipment Items");
        shipmentItemGroup.setJavaName("shipmentItemGroup");

        if (init) {
            // This eighteen-key list recurs unchanged for sdqItemGroup, storeInfoGroup, alterBy,
            // alterValue, alterElements and alterElementBefore. Between them, only the type,
            // description, Java name, label and a few Y/N values differ.
            int[] keys = new int[]{36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", "When marked, line quantities will be matched by store (e.g. a shipment to a store sources only SDQ quantities for that store).", "shipmentItemGroup", "NONE", "N", "Shipment Items","Y", "Y", "Y", "Y","2","Y"};
            shipmentItemGroup.setProperties(keys, values);
        }
    }

    /**
     * Casts to edi rather than GroupDef, because lineItem is attached by edi.init. Attaching it
     * anywhere else makes this cast throw.
     */
    public edi _parent() { return (edi) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of lineItem
/**
 * Subgroup of edi with two booleans for the SDQ item group and the store info group.
 */
public static class sdq extends JGroup {
    public sdq sdq;

    public sdq() {
        sdq = this;
    }

    public JBoolean sdqItemGroup = new JBoolean();
    public JBoolean storeInfoGroup = new JBoolean();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("SDQ");
        setJavaName("sdq");

        // Twelve pairs. Compared with lineItem's batch, it lacks the keys 28 and 27 and their two
        // values of 1.
        if (init) setProperties(new int[]{16,17,29,33,2,15,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "sdq", "Left", "SDQ","Y", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(sdqItemGroup, init);
        add(storeInfoGroup, init);
        sdqItemGroup.setLabel("SDQ Item Group");
        sdqItemGroup.setJavaName("sdqItemGroup");

        if (init) {
            int[] keys = new int[]{36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", "When marked the group will be inspected for SDQ quantities (e.g. order.header.item.itemRep.sdq.", "sdqItemGroup", "NONE", "N", "SDQ Item Group","Y", "Y", "Y", "Y","2","Y"};
            sdqItemGroup.setProperties(keys, values);
        }
        storeInfoGroup.setLabel("Store Info Group");
        storeInfoGroup.setJavaName("storeInfoGroup");

        if (init) {
            int[] keys = new int[]{36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", "When marked the group will be inspected for store info(e.g. order.header.location", "storeInfoGroup", "NONE", "N", "Store Info Group","Y", "Y", "Y", "Y","2","Y"};
            storeInfoGroup.setProperties(keys, values);
        }
    }

    /**
     * Casts to edi, the group that attaches sdq.
     */
    public edi _parent() { return (edi) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of sdq

} // end of edi

/**
 * Group that holds four subgroups: item, location, nrf and lookupContext. It has no fields of its
 * own. It sets the same four group-level Y/N string properties as edi.
 */
public static class lookup extends JGroup {
    public lookup lookup;

    public lookup() {
        lookup = this;
    }

    public item item = new item();
    public location location = new location();
    public nrf nrf = new nrf();
    public lookupContext lookupContext = new lookupContext();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Lookup");
        setJavaName("lookup");
        setProperty("freeFormable", "Y");
        setProperty("sdqItemGroup", "N");
        setProperty("shipmentItemGroup", "N");
        setProperty("storeInfoGroup", "N");

        // Twelve pairs, without the 28 and 27 entries that external and edi carry.
        if (init) setProperties(new int[]{16,17,29,33,2,15,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "lookup", "Left", "Lookup","N", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(item, init);
        add(location, init);
        add(nrf, init);
        add(lookupContext, init);
    }

    /**
     * Casts to GroupDef, since lookup is attached by GroupDef.init.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

/**
 * Subgroup of lookup with a switch for item lookup and a companion switch for reporting unmatched
 * keys.
 */
public static class item extends JGroup {
    public item item;

    public item() {
        item = this;
    }

    public JBoolean itemLookup = new JBoolean();
    public JBoolean itemLookupErrMissing = new JBoolean();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Item");
        setJavaName("item");
        setProperty("freeFormable", "Y");
        setProperty("sdqItemGroup", "N");
        setProperty("shipmentItemGroup", "N");
        setProperty("storeInfoGroup", "N");

        if (init) setProperties(new int[]{16,17,29,33,2,15,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "item", "Left", "Item","N", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(itemLookup, init);
        add(itemLookupErrMissing, init);
        itemLookup.setLabel("Item Lookup");
        itemLookup.setJavaName("itemLookup");
        // Seventeen string-keyed flags are set on every call, before the flag-guarded batch. All
        // are N except freeFormable and lookupBlankIfNotFound, which are Y. The same seventeen
        // names and values are repeated for itemLookupErrMissing and for both booleans in location
        // and nrf.
        itemLookup.setProperty("autoQualifier", "N");
        itemLookup.setProperty("dataLookup", "N");
        itemLookup.setProperty("freeFormable", "Y");
        itemLookup.setProperty("insert", "N");
        itemLookup.setProperty("lookupBlankIfNotFound", "Y");
        itemLookup.setProperty("lookupByFormat", "N");
        itemLookup.setProperty("lookupByReceiver", "N");
        itemLookup.setProperty("lookupBySender", "N");
        itemLookup.setProperty("partnerLookup", "N");
        itemLookup.setProperty("price", "N");
        itemLookup.setProperty("quantityKey", "N");
        itemLookup.setProperty("sequenceLookup", "N");
        itemLookup.setProperty("storeNumberKey", "N");
        itemLookup.setProperty("total", "N");
        itemLookup.setProperty("track", "N");
        itemLookup.setProperty("turnaroundLookup", "N");
        itemLookup.setProperty("useExternalContent", "N");

        if (init) {
            // Nineteen pairs. The same key list is used for the other lookup switches in item,
            // location and nrf, and for lookupBySender and lookupByReceiver.
            int[] keys = new int[]{36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", "When marked, key fields and partner xrefs will be used to populate all item elements (e.g. from vendorPartNumber, buyerPartNumber is determined by xref and case qty is set from the item master).", "itemLookup", "NONE", "N", "Item Lookup","N", "Y", "Y", "Y","2","Y"};
            itemLookup.setProperties(keys, values);
        }
        itemLookupErrMissing.setLabel("Err Missing");
        itemLookupErrMissing.setJavaName("itemLookupErrMissing");
        itemLookupErrMissing.setProperty("autoQualifier", "N");
        itemLookupErrMissing.setProperty("dataLookup", "N");
        itemLookupErrMissing.setProperty("freeFormable", "Y");
        itemLookupErrMissing.setProperty("insert", "N");
        itemLookupErrMissing.setProperty("lookupBlankIfNotFound", "Y");
        itemLookupErrMissing.setProperty("lookupByFormat", "N");
        itemLookupErrMissing.setProperty("lookupByReceiver", "N");
        itemLookupErrMissing.setProperty("lookupBySender", "N");
        itemLookupErrMissing.setProperty("partnerLookup", "N");
        itemLookupErrMissing.setProperty("price", "N");
        itemLookupErrMissing.setProperty("quantityKey", "N");
        itemLookupErrMissing.setProperty("sequenceLookup", "N");
        itemLookupErrMissing.setProperty("storeNumberKey", "N");
        itemLookupErrMissing.setProperty("total", "N");
        itemLookupErrMissing.setProperty("track", "N");
        itemLookupErrMissing.setProperty("turnaroundLookup", "N");
        itemLookupErrMissing.setProperty("useExternalContent", "N");

        if (init) {
            int[] keys = new int[]{36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", "If the item keys cannot be matched to the sender or receiver, an error is presented to the data sender or receiver.", "itemLookupErrMissing", "NONE", "N", "Err Missing","N", "Y", "Y", "Y","2","Y"};
            itemLookupErrMissing.setProperties(keys, values);
        }
    }

    /**
     * Casts to lookup, the group that attaches item.
     */
    public lookup _parent() { return (lookup) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of item
/**
 * Subgroup of lookup, built the same way as item, with location-specific labels and descriptions.
 */
public static class location extends JGroup {
    public location location;

    public location() {
        location = this;
    }

    public JBoolean locationLookup = new JBoolean();
    public JBoolean locationLookupErrMissing = new JBoolean();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Location");
        setJavaName("location");
        setProperty("freeFormable", "Y");
        setProperty("sdqItemGroup", "N");
        setProperty("shipmentItemGroup", "N");
        setProperty("storeInfoGroup", "N");

        // The one value that differs from item's group batch is the eighth, which is Y here and N
        // for item.
        if (init) setProperties(new int[]{16,17,29,33,2,15,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "location", "Left", "Location","Y", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(locationLookup, init);
        add(locationLookupErrMissing, init);
        locationLookup.setLabel("Location Lookup");
        locationLookup.setJavaName("locationLookup");
        locationLookup.setProperty("autoQualifier", "N");
        locationLookup.setProperty("dataLookup", "N");
        locationLookup.setProperty("freeFormable", "Y");
        locationLookup.setProperty("insert", "N");
        locationLookup.setProperty("lookupBlankIfNotFound", "Y");
        locationLookup.setProperty("lookupByFormat", "N");
        locationLookup.setProperty("lookupByReceiver", "N");
        locationLookup.setProperty("lookupBySender", "N");
        locationLookup.setProperty("partnerLookup", "N");
        locationLookup.setProperty("price", "N");
        locationLookup.setProperty("quantityKey", "N");
        locationLookup.setProperty("sequenceLookup", "N");
        locationLookup.setProperty("storeNumberKey", "N");
        locationLookup.setProperty("total", "N");
        locationLookup.setProperty("track", "N");
        locationLookup.setProperty("turnaroundLookup", "N");
        locationLookup.setProperty("useExternalContent", "N");

        if (init) {
            int[] keys = new int[]{36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", "When marked the location number is used to find data in the location master and all other location info is populated.", "locationLookup", "NONE", "N", "Location Lookup","N", "Y", "Y", "Y","2","Y"};
            locationLookup.setProperties(keys, values);
        }
        locationLookupErrMissing.setLabel("Err Missing");
        locationLookupErrMissing.setJavaName("locationLookupErrMissing");
        locationLookupErrMissing.setProperty("autoQualifier", "N");
        locationLookupErrMissing.setProperty("dataLookup", "N");
        locationLookupErrMissing.setProperty("freeFormable", "Y");
        locationLookupErrMissing.setProperty("insert", "N");
        locationLookupErrMissing.setProperty("lookupBlankIfNotFound", "Y");
        locationLookupErrMissing.setProperty("lookupByFormat", "N");
        locationLookupErrMissing.setProperty("lookupByReceiver", "N");
        locationLookupErrMissing.setProperty("lookupBySender", "N");
        locationLookupErrMissing.setProperty("partnerLookup", "N");
        locationLookupErrMissing.setProperty("price", "N");
        locationLookupErrMissing.setProperty("quantityKey", "N");
        locationLookupErrMissing.setProperty("sequenceLookup", "N");
        locationLookupErrMissing.setProperty("storeNumberKey", "N");
        locationLookupErrMissing.setProperty("total", "N");
        locationLookupErrMissing.setProperty("track", "N");
        locationLookupErrMissing.setProperty("turnaroundLookup", "N");
        locationLookupErrMissing.setProperty("useExternalContent", "N");

        if (init) {
            int[] keys = new int[]{36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", "If the location keys cannot be matched to the sender or receiver, an error is presented to the data sender or receiver.", "locationLookupErrMissing", "NONE", "N", "Err Missing","N", "Y", "Y", "Y","2","Y"};
            locationLookupErrMissing.setProperties(keys, values);
        }
    }

    /**
     * Casts to lookup, the group that attaches location.
     */
    public lookup _parent() { return (lookup) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of location
/**
 * Subgroup of lookup, built the same way as location, with its own labels and descriptions.
 */
public static class nrf extends JGroup {
    public nrf nrf;

    public nrf() {
        nrf = this;
    }

    public JBoolean nrfLookup = new JBoolean();
    public JBoolean nrfLookupErrMissing = new JBoolean();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("NRF");
        setJavaName("nrf");
        setProperty("freeFormable", "Y");
        setProperty("sdqItemGroup", "N");
        setProperty("shipmentItemGroup", "N");
        setProperty("storeInfoGroup", "N");

        if (init) setProperties(new int[]{16,17,29,33,2,15,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "nrf", "Left", "NRF","Y", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(nrfLookup, init);
        add(nrfLookupErrMissing, init);
        nrfLookup.setLabel("NRF Lookup");
        nrfLookup.setJavaName("nrfLookup");
        nrfLookup.setProperty("autoQualifier", "N");
        nrfLookup.setProperty("dataLookup", "N");
        nrfLookup.setProperty("freeFormable", "Y");
        nrfLookup.setProperty("insert", "N");
        nrfLookup.setProperty("lookupBlankIfNotFound", "Y");
        nrfLookup.setProperty("lookupByFormat", "N");
        nrfLookup.setProperty("lookupByReceiver", "N");
        nrfLookup.setProperty("lookupBySender", "N");
        nrfLookup.setProperty("partnerLookup", "N");
        nrfLookup.setProperty("price", "N");
        nrfLookup.setProperty("quantityKey", "N");
        nrfLookup.setProperty("sequenceLookup", "N");
        nrfLookup.setProperty("storeNumberKey", "N");
        nrfLookup.setProperty("total", "N");
        nrfLookup.setProperty("track", "N");
        nrfLookup.setProperty("turnaroundLookup", "N");
        nrfLookup.setProperty("useExternalContent", "N");

        if (init) {
            int[] keys = new int[]{36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", "If present, NRF color and size codes will be resolved to color and size descriptions.", "nrfLookup", "NONE", "N", "NRF Lookup","N", "Y", "Y", "Y","2","Y"};
            nrfLookup.setProperties(keys, values);
        }
        nrfLookupErrMissing.setLabel("Err Missing");
        nrfLookupErrMissing.setJavaName("nrfLookupErrMissing");
        nrfLookupErrMissing.setProperty("autoQualifier", "N");
        nrfLookupErrMissing.setProperty("dataLookup", "N");
        nrfLookupErrMissing.setProperty("freeFormable", "Y");
        nrfLookupErrMissing.setProperty("insert", "N");
        nrfLookupErrMissing.setProperty("lookupBlankIfNotFound", "Y");
        nrfLookupErrMissing.setProperty("lookupByFormat", "N");
        nrfLookupErrMissing.setProperty("lookupByReceiver", "N");
        nrfLookupErrMissing.setProperty("lookupBySender", "N");
        nrfLookupErrMissing.setProperty("partnerLookup", "N");
        nrfLookupErrMissing.setProperty("price", "N");
        nrfLookupErrMissing.setProperty("quantityKey", "N");
        nrfLookupErrMissing.setProperty("sequenceLookup", "N");
        nrfLookupErrMissing.setProperty("storeNumberKey", "N");
        nrfLookupErrMissing.setProperty("total", "N");
        nrfLookupErrMissing.setProperty("track", "N");
        nrfLookupErrMissing.setProperty("turnaroundLookup", "N");
        nrfLookupErrMissing.setProperty("useExternalContent", "N");

        if (init) {
            int[] keys = new int[]{36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", "If the NRF key cannot be matched an error is presented to the data sender or receiver.", "nrfLookupErrMissing", "NONE", "N", "Err Missing","N", "Y", "Y", "Y","2","Y"};
            nrfLookupErrMissing.setProperties(keys, values);
        }
    }

    /**
     * Casts to lookup, the group that attaches nrf.
     */
    public lookup _parent() { return (lookup) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of nrf
/**
 * Subgroup of lookup that controls when lookups fire, which sender or receiver keys apply, where
 * results are stored, and how repetitions or elements are altered. It has no handlers, so no
 * combination of these settings is checked here.
 */
public static class lookupContext extends JGroup {
    public lookupContext lookupContext;

    public lookupContext() {
        lookupContext = this;
    }

    /**
     * JMappedSet fields take an option list whose comma-separated entries each have text before
     * and after a colon. The first entry of both lookupEvent and alterType has nothing after its
     * colon.
     */
    public JMappedSet lookupEvent = new JMappedSet();
    public JBoolean lookupBySender = new JBoolean();
    public JBoolean lookupByReceiver = new JBoolean();
    public JString lookupPropToSet = new JString();
    public JMappedSet alterType = new JMappedSet();
    public JString alterBy = new JString();
    public JString alterValue = new JString();
    public JBoolean alterElements = new JBoolean();
    public JBoolean alterElementBefore = new JBoolean();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Lookup Context");
        setJavaName("lookupContext");

        if (init) setProperties(new int[]{16,17,29,33,2,15,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "lookupContext", "Left", "Lookup Context","Y", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(lookupEvent, init);
        add(lookupBySender, init);
        add(lookupByReceiver, init);
        add(lookupPropToSet, init);
        add(alterType, init);
        add(alterBy, init);
        add(alterValue, init);
        add(alterElements, init);
        add(alterElementBefore, init);
        // Event choices listed in the batch below. No default value string follows the type name.
        lookupEvent.setLabel("Event");
        lookupEvent.setJavaName("lookupEvent");

        if (init) {
            int[] keys = new int[]{40,36,16,54,45,42,17,50,2,43,41,1,30,51,52,18,53};
            String[] values = new String[]{"NO OPERATION:,lookupBeforeSrc:Before Sourcing,lookupBeforeInit:Before Init,lookupAfterInit:After Init,lookupBeforeFinalize:Before Finalize,lookupAfterFinalize:After Finalize", "JMappedSet", "Y", "N", "Y", "Y", "Y", "Helps govern when lookups occur to ensure relevant data is present at the time.", "lookupEvent", "NONE", "N", "Event","Y", "Y", "Y", "Y","Y"};
            lookupEvent.setProperties(keys, values);
        }
        lookupBySender.setLabel("By Sender");
        lookupBySender.setJavaName("lookupBySender");
        // Unlike the item, location and nrf switches, these three string-keyed properties are set
        // to Y here. They are properties of the field and are separate from the field's own
        // boolean value.
        lookupBySender.setProperty("lookupByFormat", "Y");
        lookupBySender.setProperty("lookupByReceiver", "Y");
        lookupBySender.setProperty("lookupBySender", "Y");

        if (init) {
            int[] keys = new int[]{36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", "If marked the sender name will be used as a key in the lookup query (e.g. rows returned will be only for this sender).", "lookupBySender", "NONE", "N", "By Sender","Y", "Y", "Y", "Y","2","Y"};
            lookupBySender.setProperties(keys, values);
        }
        lookupByReceiver.setLabel("By Receiver");
        lookupByReceiver.setJavaName("lookupByReceiver");
        lookupByReceiver.setProperty("lookupByFormat", "Y");
        lookupByReceiver.setProperty("lookupByReceiver", "Y");
        lookupByReceiver.setProperty("lookupBySender", "Y");

        if (init) {
            int[] keys = new int[]{36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", "If marked the receiver name will be used as a key in the lookup query (e.g. rows returned will be only for this receiver).", "lookupByReceiver", "NONE", "N", "By Receiver","N", "Y", "Y", "Y","2","Y"};
            lookupByReceiver.setProperties(keys, values);
        }
        lookupPropToSet.setLabel("As Property");
        lookupPropToSet.setJavaName("lookupPropToSet");
        lookupPropToSet.setProperty("lookupByFormat", "Y");
        lookupPropToSet.setProperty("lookupByReceiver", "Y");
        lookupPropToSet.setProperty("lookupBySender", "Y");

        if (init) {
            int[] keys = new int[]{11,36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,53};
            // This batch starts with key 11 and the value 120, a pair that no other batch in this
            // tree uses. It also gives an empty string after the type name.
            String[] values = new String[]{"120", "JString", "", "Y", "N", "Y", "Y", "Y", "N", "If present, any lookup results will be stored in the specified property (e.g. source to dynamically alter sourcing).", "lookupPropToSet", "NONE", "N", "As Property","Y", "Y", "Y", "Y","Y"};
            lookupPropToSet.setProperties(keys, values);
        }
        alterType.setLabel("Alter Type");
        alterType.setJavaName("alterType");

        if (init) {
            int[] keys = new int[]{40,36,16,54,45,42,17,50,2,43,41,1,30,51,52,18,53};
            // Seven alteration choices. No check here ties alterBy or alterValue to the chosen
            // type.
            String[] values = new String[]{"NO OPERATION:,ALTER:Alter,REORDER:Reorder,REORDER_DELETE:Reorder And Delete All Not in List,SORT:Sort Existimg Data,DELETE:Delete,DELETE_EXCEPT_REARRANGE:Delete If Not in List", "JMappedSet", "Y", "N", "Y", "Y", "Y", "Select alteration type", "alterType", "NONE", "N", "Alter Type","Y", "Y", "Y", "Y","Y"};
            alterType.setProperties(keys, values);
        }
        alterBy.setLabel("Alter Key");
        alterBy.setJavaName("alterBy");

        if (init) {
            int[] keys = new int[]{36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            // Plain text key for the alteration. Its description expects either a qualified Java
            // name for groups or an element ID for elements, and nothing here validates which one
            // is given.
            String[] values = new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", "Fully qualified java name for altering groups.  Element ID for altering elements within group.", "alterBy", "NONE", "N", "Alter Key","N", "Y", "Y", "Y","2","Y"};
            alterBy.setProperties(keys, values);
        }
        alterValue.setLabel("Alter Value");
        alterValue.setJavaName("alterValue");

        if (init) {
            int[] keys = new int[]{36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", "Order of elements or repetitions.  Typically this isn't hardcoded but looked up in a select.", "alterValue", "NONE", "N", "Alter Value","Y", "Y", "Y", "Y","2","Y"};
            alterValue.setProperties(keys, values);
        }
        alterElements.setLabel("Alter Elements In Group");
        alterElements.setJavaName("alterElements");
        alterElements.setProperty("lookupByFormat", "Y");
        alterElements.setProperty("lookupByReceiver", "Y");
        alterElements.setProperty("lookupBySender", "Y");

        if (init) {
            // Same eighteen keys as alterBy and alterValue, with JBoolean as the type. No initial
            // Y/N text is given after the type name.
            int[] keys = new int[]{36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", "If present, indicates sorting elements in the repetition. Default is sort repetitons", "alterElements", "NONE", "N", "Alter Elements In Group","Y", "Y", "Y", "Y","2","Y"};
            alterElements.setProperties(keys, values);
        }
        alterElementBefore.setLabel("Alter Element Before");
        alterElementBefore.setJavaName("alterElementBefore");
        alterElementBefore.setProperty("lookupByFormat", "Y");
        alterElementBefore.setProperty("lookupByReceiver", "Y");
        alterElementBefore.setProperty("lookupBySender", "Y");

        if (init) {
            int[] keys = new int[]{36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53};
            String[] values = new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", "If present, indicates qualifier element and element before qualfier are associated.  Default is the element after the qualifier element", "alterElementBefore", "NONE", "N", "Alter Element Before","Y", "Y", "Y", "Y","2","Y"};
            alterElementBefore.setProperties(keys, values);
        }
    }

    /**
     * Casts to lookup, the group that attaches lookupContext.
     */
    public lookup _parent() { return (lookup) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of lookupContext

} // end of lookup

/**
 * Group holding one text field that names the field to sort by.
 */
public static class sort extends JGroup {
    public sort sort;

    public sort() {
        sort = this;
    }

    public JString sortBy = new JString();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Sort");
        setJavaName("sort");

        // Same fourteen keys and value pattern as external; only the Java name and label differ.
        if (init) setProperties(new int[]{16,17,29,33,2,15,28,27,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "sort", "Left", "1", "1", "Sort","N", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(sortBy, init);
        sortBy.setLabel("Sort By");
        sortBy.setJavaName("sortBy");

        if (init) {
            // Nine pairs, with the numeric value 220 at the end.
            int[] keys = new int[]{36,16,42,17,50,2,41,1,10};
            String[] values = new String[]{"JString", "Y", "Y", "Y", "Indicates that the data should be sorted by the relative named field (e.g. partNumber).", "sortBy", "N", "Sort By","220"};
            sortBy.setProperties(keys, values);
        }
    }

    /**
     * Casts to GroupDef, since sort is attached by GroupDef.init.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of sort

/**
 * Group recording specialized work: what it is, whether it is implemented, the means used and the
 * function or API name. Its workImplemented flag is the one that sourceHandler and
 * workDescriptionHandler both reset to N.
 */
public static class custom extends JGroup {
    public custom custom;

    public custom() {
        custom = this;
    }

    public JString workDescription = new JString();
    public JString fieldDescription = new JString();
    /**
     * Both handlers here only ever write N to it. Its batch gives N as the starting text.
     */
    public JBoolean workImplemented = new JBoolean();
    public JStringSet workImplementationUses = new JStringSet();
    public JString workImplementationName = new JString();
    public void init() { init(true); }
    /**
     * Adds five fields, configures them in order, and registers workDescriptionHandler right after
     * workDescription's own setup.
     */
    public void init(boolean init) {

        // this
        setLabel("Custom");
        setJavaName("custom");

        if (init) setProperties(new int[]{2,28,27,1},
            new String[]{"custom", "1", "1", "Custom"});
        
        // chidren of this
        add(workDescription, init);
        add(fieldDescription, init);
        add(workImplemented, init);
        add(workImplementationUses, init);
        add(workImplementationName, init);
        workDescription.setLabel("Work Description");
        workDescription.setJavaName("workDescription");
        workDescription.setProperty("multiLineDisplayer", "Y");

        if (init) {
            int[] keys = new int[]{36,50,2,1,30,12,10};
            String[] values = new String[]{"JString", "A description of specialized work such as embedded validation code.", "workDescription", "Work Description","Y", "80","130"};
            workDescription.setProperties(keys, values);
        }
// Registered outside the flag check. Each init call builds a new handler bound to this custom
// instance.
workDescription.getValidation().setValidationHandler(new workDescriptionHandler());
        fieldDescription.setLabel("Field Description");
        fieldDescription.setJavaName("fieldDescription");
        fieldDescription.setProperty("multiLineDisplayer", "Y");

        if (init) {
            int[] keys = new int[]{36,50,2,1,30,12,10};
            // Same description text as workDescription, but no handler is attached, so editing
            // fieldDescription leaves workImplemented unchanged.
            String[] values = new String[]{"JString", "A description of specialized work such as embedded validation code.", "fieldDescription", "Field Description","Y", "80","130"};
            fieldDescription.setProperties(keys, values);
        }
        workImplemented.setLabel("Implemented");
        workImplemented.setJavaName("workImplemented");

        if (init) {
            int[] keys = new int[]{36,37,50,2,1,30};
            String[] values = new String[]{"JBoolean", "N", "If marked, the specialized work described has been fully implemented.", "workImplemented", "Implemented","Y"};
            workImplemented.setProperties(keys, values);
        }
        workImplementationUses.setLabel("Implemented Using");
        workImplementationUses.setJavaName("workImplementationUses");

        if (init) {
            int[] keys = new int[]{40, 36,50,2,1,30};
            // The choice list begins with a comma, before Function.
            String[] values = new String[]{",Function,Lookup,Turnaround,Sourcing,Targeting,API Call", "JStringSet", "Indicates the means used in implementing the specialized work.", "workImplementationUses", "Implemented Using","Y"};
            workImplementationUses.setProperties(keys, values);
        }
        workImplementationName.setLabel("Function/API Name");
        workImplementationName.setJavaName("workImplementationName");

        if (init) {
            int[] keys = new int[]{36,50,2,1,30,12,10};
            String[] values = new String[]{"JString", "A reference to the embedded function or API (e.g. myFunction).", "workImplementationName", "Function/API Name","Y", "100","150"};
            workImplementationName.setProperties(keys, values);
        }
    }

    /**
     * Casts to GroupDef, since custom is attached by GroupDef.init.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

    // edit handlers
    // editing the work description marks the work as not implemented
public class workDescriptionHandler extends Handler {

    /**
     * The enclosing group's workDescription field, captured through custom.this.
     */
    private final JString  me;
    private final GroupDef root;

    public workDescriptionHandler() {
        me = custom.this.workDescription;
        root = (GroupDef) me.getRoot();
    }

    /**
     * Writes N straight to the enclosing custom group's workImplemented, without going through the
     * root, so it affects only the group that built this handler. Any edit to workDescription
     * triggers the reset, and the event argument is not read.
     */
    public void entityEdited(ValidationEvent event) {
custom.this.workImplemented.setString("N");
    }

}

} // end of custom

/**
 * Group with one choice field that selects how repetitions are accessed.
 */
public static class optimizeGrp extends JGroup {
    public optimizeGrp optimizeGrp;

    public optimizeGrp() {
        optimizeGrp = this;
    }

    public JMappedSet optimization = new JMappedSet();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Optimize");
        setJavaName("optimizeGrp");

        if (init) setProperties(new int[]{2,28,27,1},
            new String[]{"optimizeGrp", "1", "1", "Optimize"});
        
        // chidren of this
        add(optimization, init);
        optimization.setLabel("Optimization");
        optimization.setJavaName("optimization");

        if (init) {
            int[] keys = new int[]{40,36,37,2,41,1,10};
            // The option list has three colon-separated entries. The value auto, which also
            // appears as the first token in that list, follows the type name.
            String[] values = new String[]{"auto:Automatic,none:Access All Reps In Memory,repByRep:Access Only One Rep At A Time", "JMappedSet", "auto", "optimization", "N", "Optimization","220"};
            optimization.setProperties(keys, values);
        }
    }

    /**
     * Casts to GroupDef, since optimizeGrp is attached by GroupDef.init.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of optimizeGrp

/**
 * Group with the test-file settings: whether the group is included, and a repetition multiplier.
 */
public static class testData extends JGroup {
    public testData testData;

    public testData() {
        testData = this;
    }

    public JBoolean includeInTestFile = new JBoolean();
    /**
     * Multiplier for generated repetitions. Nothing here checks its range, so zero or negative
     * values are accepted as entered.
     */
    public JInteger testReps = new JInteger();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Test Data");
        setJavaName("testData");

        if (init) setProperties(new int[]{16,17,29,33,2,15,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "testData", "Left", "Test Data","N", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(includeInTestFile, init);
        add(testReps, init);
        includeInTestFile.setLabel("Include In Test File");
        includeInTestFile.setJavaName("includeInTestFile");

        if (init) {
            int[] keys = new int[]{36,37,50,2,41,1,30};
            String[] values = new String[]{"JBoolean", "Y", "If unmarked, the group will be hidden in generated test file.", "includeInTestFile", "Y", "Include In Test File","Y"};
            includeInTestFile.setProperties(keys, values);
        }
        testReps.setLabel("Number of Repetitions");
        testReps.setJavaName("testReps");

        if (init) {
            int[] keys = new int[]{36,50,2,41,1,30};
            String[] values = new String[]{"JInteger", "Multiplier informing number of reps of a group to produce in generated test file.", "testReps", "Y", "Number of Repetitions","N"};
            testReps.setProperties(keys, values);
        }
    }

    /**
     * Casts to GroupDef, since testData is attached by GroupDef.init.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of testData

/**
 * Group of nine design-note fields: source, target, min and max counts, a mandatory flag, segment,
 * element position, reference number and choices. None has a handler, and none is compared here
 * with the data group's min and max.
 */
public static class design extends JGroup {
    public design design;

    public design() {
        design = this;
    }

    public JString designSource = new JString();
    public JString designTarget = new JString();
    /**
     * designMin and designMax are separate from data.min and data.max, and the displayer check
     * reads only data.max.
     */
    public JInteger designMin = new JInteger();
    public JInteger designMax = new JInteger();
    public JBoolean designMandatory = new JBoolean();
    public JString designSegment = new JString();
    public JString designElementPosition = new JString();
    public JString designReferenceNumber = new JString();
    public JString designChoices = new JString();
    public void init() { init(true); }
    public void init(boolean init) {

        // this
        setLabel("Design");
        setJavaName("design");

        if (init) setProperties(new int[]{16,17,29,33,2,15,1,30,51,52,18,31},
            new String[]{"Y", "Y", "N", "N", "design", "Left", "Design","N", "Y", "Y", "Y", "No Filter"});
        
        // chidren of this
        add(designSource, init);
        add(designTarget, init);
        add(designMin, init);
        add(designMax, init);
        add(designMandatory, init);
        add(designSegment, init);
        add(designElementPosition, init);
        add(designReferenceNumber, init);
        add(designChoices, init);
        designSource.setLabel("Source");
        designSource.setJavaName("designSource");

        if (init) {
            int[] keys = new int[]{36,2,41,1,30,10};
            String[] values = new String[]{"JString", "designSource", "Y", "Source","Y", "150"};
            designSource.setProperties(keys, values);
        }
        designTarget.setLabel("Target");
        designTarget.setJavaName("designTarget");

        if (init) {
            int[] keys = new int[]{36,2,41,1,30,10};
            String[] values = new String[]{"JString", "designTarget", "Y", "Target","N", "150"};
            designTarget.setProperties(keys, values);
        }
        designMin.setLabel("Min Repetitions");
        designMin.setJavaName("designMin");

        if (init) {
            int[] keys = new int[]{36,2,41,1,30,10};
            String[] values = new String[]{"JInteger", "designMin", "Y", "Min Repetitions","Y", "100"};
            designMin.setProperties(keys, values);
        }
        designMax.setLabel("Max Repetitions");
        designMax.setJavaName("designMax");

        if (init) {
            // designMax's batch has five pairs and lacks the key 30 entry that designMin's batch
            // includes.
            int[] keys = new int[]{36,2,41,1,10};
            String[] values = new String[]{"JInteger", "designMax", "Y", "Max Repetitions", "100"};
            designMax.setProperties(keys, values);
        }
        designMandatory.setLabel("Mandatory");
        designMandatory.setJavaName("designMandatory");

        if (init) {
            int[] keys = new int[]{36,2,41,1,30};
            String[] values = new String[]{"JBoolean", "designMandatory", "Y", "Mandatory","Y"};
            designMandatory.setProperties(keys, values);
        }
        designSegment.setLabel("Segment");
        designSegment.setJavaName("designSegment");

        if (init) {
            int[] keys = new int[]{36,2,41,1,30,10};
            String[] values = new String[]{"JString", "designSegment", "Y", "Segment", "Y", "100"};
            designSegment.setProperties(keys, values);
        }
        designElementPosition.setLabel("Element Position");
        designElementPosition.setJavaName("designElementPosition");

        if (init) {
            int[] keys = new int[]{36,2,41,1,30,10};
            String[] values = new String[]{"JString", "designElementPosition", "Y", "Element Position",  "N", "100"};
            designElementPosition.setProperties(keys, values);
        }
        designReferenceNumber.setLabel("Reference Number");
        designReferenceNumber.setJavaName("designReferenceNumber");

        if (init) {
            int[] keys = new int[]{36,2,41,1,30,10};
            String[] values = new String[]{"JString", "designReferenceNumber", "Y", "Reference Number",  "N", "100"};
            designReferenceNumber.setProperties(keys, values);
        }
        designChoices.setLabel("Choices");
        designChoices.setJavaName("designChoices");

        if (init) {
            int[] keys = new int[]{36,2,1,30,10};
            String[] values = new String[]{"JString", "designChoices", "Choices","Y", "180"};
            designChoices.setProperties(keys, values);
        }
    }

    /**
     * Casts to GroupDef, since design is attached by GroupDef.init.
     */
    public GroupDef _parent() { return (GroupDef) getJParent(); }
    public GroupDef _root() { return (GroupDef) getJRoot(); }

} // end of design

}
