/*
 * Builds an editable document definition as a tree of groups and typed entities. The root holds
 * five groups (data, display, external, web forms and custom), and some of these nest further
 * subgroups. Each init attaches its children, sets their labels and Java names, and applies
 * index-keyed property tables when the setProperty flag is true. Handler classes bound to an
 * entity's validation carry edits across fields. The type code picks a view size and jar list and
 * recomputes the changer flag. The package, class name and qualified name keep each other in step,
 * the direction sets the receivable flag, and edits to the source or work description reset the
 * implemented flag. Handlers reach other groups through _root, so the tree's root must be a
 * DocumentDef.
 */
package vtd;

import sps.editdoc.factory.Handler;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.jtypes.JBoolean;
import sps.editdoc.jdoc.jtypes.JInteger;
import sps.editdoc.jdoc.jtypes.JMappedSet;
import sps.editdoc.jdoc.jtypes.JString;
import sps.editdoc.jdoc.jtypes.JStringSet;

/**
 * Root of the definition tree. The five group instances are created by the field initializers
 * below, so they exist before init attaches them. Every nested group's _root method casts back to
 * this type.
 */
public class DocumentDef extends sps.editdoc.jdoc.JDocument {

    /* ---------------   Field Declarations ----------------- */
   public data data = new data();
   /**
    * Each group is held in a public field named after its class, so handlers and callers can walk
    * paths such as _root().webForms.receiveable without lookups.
    */
   public displayG displayG = new displayG();
   public external external = new external();
   public webForms webForms = new webForms();
   public custom custom = new custom();
   /**
    * Field of the class's own type pointing at this instance, so code can name the root the same
    * way it names a group; every nested group declares the same pattern for itself.
    */
   public DocumentDef DocumentDef = this;

    /* ---------------   Init ----------------- */
    public void init() { init(true);}
    /**
     * Sets the label and Java name, then document-level named properties that apply whatever the
     * flag is. The index-keyed table is applied only when setProperty is true. Last, the five
     * groups are attached in a fixed order, and the same flag is passed to each add call. The
     * no-argument init forwards true, so passing false keeps names and the unconditional
     * properties but drops this table.
     */
    public void init(boolean setProperty) {
        setLabel("Document");
        setJavaName("DocumentDef");
        // These named properties go through setProperty on the document itself. Several share
        // names with entities declared in the data and webForms groups (designDate,
        // designerversion, sendLink, duplicatesAllowed, viewStatus), but nothing here sets those
        // entities' values.
        setProperty("designDate","2/9/2012");
        setProperty("designerversion","2.6.0k");
        setProperty("duplicatesAllowed","N");
        setProperty("fullyQualifiedJavaName","vtd.DocumentDef");
        setProperty("lastModifiedBy","asample");
        setProperty("sendLink","N");
        // Per-entity overrides of this property exist below, for example on data.name, which sets
        // it to N for that entity alone.
        setProperty("transferDataOnKeystroke","Y");
        setProperty("viewStatus","Has a view");
        // The integer keys stand as they are; in every setProperties call in this file the integer
        // array and the string array have the same length, so a new key needs a value added at the
        // same position.
        if(setProperty)
          setProperties(
            new int[]  { 19,22,14,2,3,1,12,10,6,5 },
            new String[] { "Input screen for Unified.dtd GROUPDEF.","I","TabPanel","DocumentDef","vtd","Document","100","100","0","000"}
          );
        // The add order is the order in which the groups are registered under the root; the
        // instances passed are the ones exposed by the public fields, so handlers that reach them
        // through those fields see the attached objects.
        add(data,setProperty);
        add(displayG,setProperty);
        add(external,setProperty);
        add(webForms,setProperty);
        add(custom,setProperty);
    }

    /**
     * Casts whatever getJRoot returns; if this document were placed under a root of another type
     * the cast would throw ClassCastException, and every nested group's _root does the same.
     */
    public DocumentDef _root()             { return ((DocumentDef)getJRoot()); }


    /**
     * Group of identity and naming entities. It owns four handler classes: one reacts to the type
     * code by configuring the web forms view and changer flag, and three keep javaPackageName,
     * javaName and fullyQualifiedJavaName consistent with each other in both directions.
     */
    public static class data extends sps.editdoc.jdoc.JGroup {

        /* ---------------   Field Declarations ----------------- */
       public JString owner = new JString();
       public JString type = new JString();
       public JString revision = new JString();
       public JStringSet xtencilType = new JStringSet();
       public JString subType = new JString();
       public JString name = new JString();
       public JString javaName = new JString();
       public JString javaPackageName = new JString();
       public JString fullyQualifiedJavaName = new JString();
       public JString origin = new JString();
       public JString lastModifiedBy = new JString();
       public JString sourceFiles = new JString();
       public JString designerversion = new JString();
       public JString templateID = new JString();
       public JStringSet encoding = new JStringSet();
       public JString designDate = new JString();
       /**
        * Self-reference of the group, in the same pattern as the root's DocumentDef field.
        */
       public data data = this;





        /* ---------------   Init ----------------- */
        public void init() { init(true);}
        /**
         * Attaches all sixteen entities first, then for each one sets its label and Java name
         * unconditionally and its property table only under the flag. Handler registration sits
         * outside the flag, so the cross-field behaviour is wired whether or not the tables are
         * applied.
         */
        public void init(boolean setProperty) {
            setLabel("Data");
            setJavaName("data");
            if(setProperty)
              setProperties(
                    new int[]  { 16,17,29,33,2,15,28,27,1,30,10,51,52,18,31 },
                    new String[] { "Y","Y","N","N","data","Left","1","1","Data","N","100","Y","Y","Y","No Filter"}
            );
            // Registration order here fixes the child order of the group; the label and property
            // calls that follow may be reordered without affecting it.
            add(owner,setProperty);
            add(type,setProperty);
            add(revision,setProperty);
            add(xtencilType,setProperty);
            add(subType,setProperty);
            add(name,setProperty);
            add(javaName,setProperty);
            add(javaPackageName,setProperty);
            add(fullyQualifiedJavaName,setProperty);
            add(origin,setProperty);
            add(lastModifiedBy,setProperty);
            add(sourceFiles,setProperty);
            add(designerversion,setProperty);
            add(templateID,setProperty);
            add(encoding,setProperty);
            add(designDate,setProperty);
          ( owner                       ).setLabel("Company Name");
          ( owner                       ).setJavaName("owner");
          // Owner carries only a label, Java name and table; no handler is bound, so edits to it
          // affect no other entity.
          if(setProperty) ( owner                       ).setProperties( new int[]{ 36,50,2,41,1,30,10}, new String[]{ "JString","The company who owns this specification.","owner","Y","Company Name","Y","100"} );
          ( type                        ).setLabel("Doc Type");
          ( type                        ).setJavaName("type");
          if(setProperty) ( type                        ).setProperties( new int[]{ 36,50,2,41,1,30,10}, new String[]{ "JString","The type of transaction - traditionally numeric (e.g. 850).","type","Y","Doc Type","N","75"} );
          // The handler is an inner class, so it captures this group as data.this and reads the
          // type entity into its final field when constructed; that works because field
          // initializers have already run before init.
          type.getValidation().setValidationHandler(new typeHandler());
            ( revision                    ).setLabel("Version");
            ( revision                    ).setJavaName("revision");
            // Revision has a shorter table than its neighbours; like owner it has no handler.
            if(setProperty) ( revision                    ).setProperties( new int[]{ 36,50,2,1,10}, new String[]{ "JString","The formal map or form release number.","revision","Version","75"} );
            ( xtencilType                 ).setLabel("Xtencil Type");
            ( xtencilType                 ).setJavaName("xtencilType");
            // The first string in the table is the comma-separated list of choices offered by this
            // set entity; the rest follow the same key pattern as the string entities.
            if(setProperty) ( xtencilType                 ).setProperties( new int[]{ 40,36,16,45,42,17,29,50,2,43,41,1,30,10,18,38},new String[]{"Flat File,Database,Http,Jndi,JSON,XML,Item Info,Item Xref,SPS XML,FEDS,HTML,Blob,Mailbox,Queue,Multiple","JStringSet","Y","Y","Y","Y","N","File format used when importing/exporting the file (e.g. XML,FEDS,etc.)","xtencilType","NONE","N","Xtencil Type","Y","100","Y","0"} );
          ( subType                     ).setLabel("Sub Type");
          ( subType                     ).setJavaName("subType");
          // Sub type is plain text with no handler; only the main type entity drives view and
          // changer settings.
          if(setProperty) ( subType                     ).setProperties( new int[]{ 36,50,2,41,1,30,10}, new String[]{ "JString","A transaction type subcategory used when importing data (e.g. SOPI).","subType","Y","Sub Type","N","150"} );
            ( name                        ).setLabel("Name");
            ( name                        ).setJavaName("name");
            ( name                        ).setProperty("transferDataOnKeystroke","N");
            // The transferDataOnKeystroke N set just above is applied whether or not this table
            // is, overriding for this entity the Y set on the whole document in DocumentDef.init.
            if(setProperty) ( name                        ).setProperties( new int[]{ 36,16,17,50,2,41,1,30,10,18}, new String[]{ "JString","Y","Y","A label for the document (e.g. Invoice).","name","Y","Name","Y","130","Y"} );
            ( javaName                    ).setLabel("Java Name");
            ( javaName                    ).setJavaName("javaName");
            if(setProperty) ( javaName                    ).setProperties( new int[]{ 36,50,2,41,1,10}, new String[]{ "JString","A formal name for the document used for generating a business object class (e.g. ItemInfo).","javaName","Y","Java Name","125"} );
          // Editing the class name rebuilds the qualified name from it and the current package.
          javaName.getValidation().setValidationHandler(new javaNameHandler());
            ( javaPackageName             ).setLabel("Java Package Name");
            ( javaPackageName             ).setJavaName("javaPackageName");
            if(setProperty) ( javaPackageName             ).setProperties( new int[]{ 36,50,2,41,1,30,10}, new String[]{ "JString","A namespace used to ensure the business object class is unique (e.g. sps.item).","javaPackageName","Y","Java Package Name","Y","250"} );
          // Editing the package rebuilds the qualified name only when the package is non-empty, as
          // the handler below shows.
          javaPackageName.getValidation().setValidationHandler(new javaPackageNameHandler());
            ( fullyQualifiedJavaName      ).setLabel("Map Name");
            ( fullyQualifiedJavaName      ).setJavaName("fullyQualifiedJavaName");
            ( fullyQualifiedJavaName      ).setProperty("enabled","N");
            // The enabled N above is set outside the flag, so this entity is marked not enabled
            // even when tables are skipped; its value is normally filled in by the javaName and
            // javaPackageName handlers and by the create and restart hooks of its own handler.
            if(setProperty) ( fullyQualifiedJavaName      ).setProperties( new int[]{ 36,50,2,41,1,30,10}, new String[]{ "JString","Puts together package and class to form a unique business object name used when running the map or form.","fullyQualifiedJavaName","N","Map Name","Y","250"} );
          // This handler runs in both directions: an edit to the qualified name is split back into
          // package and class name, while creation and restart rebuild the qualified name from
          // those two parts.
          fullyQualifiedJavaName.getValidation().setValidationHandler(new fullyQualifiedJavaNameHandler());
            ( origin                      ).setLabel("Author");
            ( origin                      ).setJavaName("origin");
            // Origin and lastModifiedBy are plain text entries with no handler, and nothing in
            // this file fills them automatically.
            if(setProperty) ( origin                      ).setProperties( new int[]{ 36,50,2,1,30,10}, new String[]{ "JString","The full name (or Acme user name) of the person who wrote the map or form.","origin","Author","Y","250"} );
            ( lastModifiedBy              ).setLabel("Last Modified By");
            ( lastModifiedBy              ).setJavaName("lastModifiedBy");
            if(setProperty) ( lastModifiedBy              ).setProperties( new int[]{ 36,42,50,2,1,30,10}, new String[]{ "JString","N","The full name (or Acme user name) of the person who last modified document.","lastModifiedBy","Last Modified By","Y","250"} );
          ( sourceFiles                 ).setLabel("Source Files");
          ( sourceFiles                 ).setJavaName("sourceFiles");
          // Source files uses the long key pattern shared by many entities here; it is stored as
          // one string, and per its description it lists linked files.
          if(setProperty) ( sourceFiles                 ).setProperties( new int[]{ 36,16,45,42,17,29,50,2,43,41,1,30,10,18,38},new String[]{"JString","Y","Y","Y","Y","N","Files this Xtencil is linked to for acquiring data, as assigned by the link command (e.g. order.xtl).","sourceFiles","NONE","N","Source Files","Y","250","Y","0"} );
          ( designerversion             ).setLabel("Designer Version");
          ( designerversion             ).setJavaName("designerversion");
          if(setProperty) ( designerversion             ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","N","N","N","Y","Y","N","The version of XD last used to edit the file.","designerversion","NONE","N","Designer Version","N","Y","Y","Y","0","Y"} );
          ( templateID                  ).setLabel("Template ID");
          ( templateID                  ).setJavaName("templateID");
          // Template ID uses the same long key pattern as designerversion, with a width value
          // added.
          if(setProperty) ( templateID                  ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","The base file used when an XTL is generated that inherits characteristics from another XTL.","templateID","NONE","N","Template ID","Y","250","Y","Y","Y","2","Y"} );
          ( encoding                    ).setLabel("Xtencil Encoding");
          ( encoding                    ).setJavaName("encoding");
          // Options are a fixed comma-separated list of character encoding names offered by this
          // set entity.
          if(setProperty) ( encoding                    ).setProperties( new int[]{ 40,36,16,45,42,17,29,50,2,43,41,1,30,18,38},new String[]{"UTF-8,ISO-8859-1,GB2312,Big5","JStringSet","Y","Y","Y","Y","N","The encoding used to store this file (used for some localized labels).","encoding","NONE","N","Xtencil Encoding","Y","Y","0"} );
          ( designDate                  ).setLabel("Design Date");
          ( designDate                  ).setJavaName("designDate");
          // Design date is an entity value, distinct from the designDate property written on the
          // document in DocumentDef.init.
          if(setProperty) ( designDate                  ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","N","N","Y","N","N","N","The timestamp when the XTL was originally authored.","designDate","NONE","N","Design Date","N","Y","Y","N","2","Y"} );
        }
        /**
         * Casts the parent to DocumentDef, so this group must be attached directly under the root;
         * the root's init does that.
         */
        public DocumentDef _parent()          { return ((DocumentDef)getJParent()); }
        /**
         * Same root cast as DocumentDef._root, used by the handlers below to reach the webForms
         * group.
         */
        public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }


      /**
       * Reacts to edits of the type code. It picks view dimensions and a jar list from the leading
       * characters and hands them to webForms.setJavaView, then recomputes IS_CHANGER from the
       * same value.
       */
      public class typeHandler extends Handler { // begin handler class

        /**
         * Bound once at construction to this group's type entity; reads in entityEdited always see
         * that entity's current value.
         */
        private final JString me        = data.this.type;
        private final DocumentDef root  = (DocumentDef) me.getRoot();

        /**
         * Reads the type string once and reuses it for every prefix test and for the changer
         * check, so the branches and the flag all agree on one snapshot of the value.
         */
        public void entityEdited(ValidationEvent evt) { // begin handler method
          String transType = me.getString();
          // Prefixes are tested in order, and none of SL, PS, GC, UPS or FedEx begins another, so
          // at most one branch runs; a code matching none, such as 850, leaves view settings
          // untouched.
          if (transType.startsWith("SL")) {
              // setJavaView acts only while viewStatus is empty, so e.g. typing SL01 on a fresh
              // document sets size 7.5x12.25 and this jar, but a later change to PS01 does not
              // replace them.
              data.this._root().webForms.setJavaView("7.5x12.25", "SojosoftOpenBarcode_1.0.3.jar");
          } else if (transType.startsWith("PS")) {
              // An empty jar string is still written, so when the status is empty this branch
              // leaves viewJars blank rather than keeping an earlier list.
              data.this._root().webForms.setJavaView("11x8.5", "");
          } else if (transType.startsWith("GC")) {
              // Same single-size form as the PS branch, with a different fixed size and no jars.
              data.this._root().webForms.setJavaView("7.25x6.75", "");
          }
          else if (transType.startsWith("UPS")) {
              // The jar argument is a single comma-separated string, in the format the viewJars
              // entity describes; its entries are passed as they are.
              data.this._root().webForms.setJavaView("7.5x12.25",
                      "SavedLabelApplet.jar,base64.jar,jdom.jar,hub/ups/upsLabel.jar,crimson.jar,jaxp.jar,xerces.jar");
          } else if (transType.startsWith("FedEx")) {
              // Shares the 7.5x12.25 size used by the SL and UPS branches, with its own jar list.
              data.this._root().webForms.setJavaView("7.5x12.25",
                      "SavedLabelApplet.jar,base64.jar,hub/fedEx/fedExLabel.jar");
          }
          // Runs on every edit, after whichever branch matched, so the flag is recomputed each
          // time. For example, 860 or 8761 sets IS_CHANGER true and 850 or SL01 sets it false. It
          // reaches webForms through the root, not through a field of this group.
          data.this._root().webForms.IS_CHANGER.setState(transType.startsWith("860") || transType.startsWith("876"));
        } // end handler method
      } // end handler class

      /**
       * Keeps the qualified name in step when the class name is edited.
       */
      public class javaNameHandler extends Handler { // begin handler class

        /**
         * Captures the javaName entity of the enclosing data group, the same group whose package
         * and qualified name it writes.
         */
        private final JString me        = data.this.javaName;
        private final DocumentDef root  = (DocumentDef) me.getRoot();

        public void entityEdited(ValidationEvent evt) { // begin handler method
          // Joins package and name with a dot when the package has data, else uses the bare name.
          // For example, package sps.item with name ItemInfo gives sps.item.ItemInfo, and an empty
          // package gives just ItemInfo.
          data.this.fullyQualifiedJavaName.setString(data.this.javaPackageName.hasData()? (data.this.javaPackageName.getString()+"."+me.getString()) : me.getString());
        } // end handler method
      } // end handler class

      /**
       * Keeps the qualified name in step when the package is edited.
       */
      public class javaPackageNameHandler extends Handler { // begin handler class

        private final JString me        = data.this.javaPackageName;
        private final DocumentDef root  = (DocumentDef) me.getRoot();

        public void entityEdited(ValidationEvent evt) { // begin handler method
          // Writes only when the package has data. Clearing the package leaves the qualified name
          // as it was until the class name is edited or the document is created or restarted.
          if(me.hasData() )
              data.this.fullyQualifiedJavaName.setString(me.getString() + "." + data.this.javaName.getString());
        } // end handler method
      } // end handler class

      /**
       * Keeps the two name parts and the qualified name consistent. On edit it splits the
       * qualified name at its last dot, and on document creation or restart it recomputes the
       * qualified name from the parts using the same join rule as javaNameHandler.
       */
      public class fullyQualifiedJavaNameHandler extends Handler { // begin handler class

        /**
         * Bound to the qualified-name entity, the one marked not enabled in init, so its edits
         * come from the other handlers or from a direct setString.
         */
        private final JString me        = data.this.fullyQualifiedJavaName;
        private final DocumentDef root  = (DocumentDef) me.getRoot();

        /**
         * Every branch writes only to javaName and javaPackageName; the qualified name itself is
         * not rewritten on edit.
         */
        public void entityEdited(ValidationEvent evt) { // begin handler method
          // An empty qualified name does nothing, so clearing it keeps both parts.
          if(me.hasData()){
            // Splits only when the last dot lies past index 0 and is not the last character. For
            // example, sps.item.ItemInfo gives package sps.item and name ItemInfo. ItemInfo with
            // no dot, .ItemInfo with the dot at index 0, and sps.item. with a trailing dot all go
            // to the else branch: the whole string becomes javaName and the package is left
            // unchanged.
            if(me.getString().lastIndexOf(".") > 0 && !me.getString().endsWith("."))
            {
              // The package is written first, taking everything before the last dot; lastIndexOf
              // is recomputed from the current value on each call.
              data.this.javaPackageName.setString(me.getString().substring(0, me.getString().lastIndexOf(".")));
              // The class name is everything after the last dot; the end index equals the length,
              // so the final character is included.
              data.this.javaName.setString(me.getString().substring(me.getString().lastIndexOf(".")+ 1, me.getString().length()));
            }
            else
              data.this.javaName.setString(me.getString());
          }
        } // end handler method
        /**
         * On restart the stored qualified name is replaced by the value derived from the package
         * and class name, with a dot only when the package has data; e.g. an empty package and
         * name Invoice give Invoice.
         */
        public void documentRestart(ValidationEvent evt) {
          me.setString(data.this.javaPackageName.hasData()? (data.this.javaPackageName.getString()+"."+data.this.javaName.getString()) : data.this.javaName.getString());
        }
        /**
         * Same derivation as on restart, so a newly created document starts with the qualified
         * name built from whatever package and class name it already holds.
         */
        public void documentCreated(ValidationEvent evt) {
          me.setString(data.this.javaPackageName.hasData()? (data.this.javaPackageName.getString()+"."+data.this.javaName.getString()) : data.this.javaName.getString());
        }
      } // end handler class

    }



    /**
     * Display settings for the document: displayer type, displayable, editable and printable
     * flags, justification, width and height figures, and a description. No handler is bound here,
     * so none of these entities changes another.
     */
    public static class displayG extends sps.editdoc.jdoc.JGroup {

        /* ---------------   Field Declarations ----------------- */
       public JStringSet displayer = new JStringSet();
       public JBoolean display = new JBoolean();
       public JBoolean enable = new JBoolean();
       public JBoolean print = new JBoolean();
       public JStringSet justification = new JStringSet();
       public JInteger percentWidth = new JInteger();
       public JInteger adjustWidth = new JInteger();
       public JInteger percentHeight = new JInteger();
       public JInteger adjustHeight = new JInteger();
       public JString desc = new JString();
       public displayG displayG = this;





        /* ---------------   Init ----------------- */
        public void init() { init(true);}
        /**
         * Attaches its ten entities, then labels them and applies their tables under the flag; the
         * group's own table has only four entries.
         */
        public void init(boolean setProperty) {
            setLabel("Display");
            setJavaName("displayG");
            if(setProperty)
              setProperties(
                    new int[]  { 2,28,27,1 },
                    new String[] { "displayG","1","1","Display"}
            );
            add(displayer,setProperty);
            add(display,setProperty);
            add(enable,setProperty);
            add(print,setProperty);
            add(justification,setProperty);
            add(percentWidth,setProperty);
            add(adjustWidth,setProperty);
            add(percentHeight,setProperty);
            add(adjustHeight,setProperty);
            add(desc,setProperty);
          ( displayer                   ).setLabel("Displayer");
          ( displayer                   ).setJavaName("displayer");
          // The set offers two displayer options, given as one comma-separated string.
          if(setProperty) ( displayer                   ).setProperties( new int[]{ 40,36,50,2,1,30},new String[]{"GenericPanel,TabPanel","JStringSet","The type of widget used to draw the document's main groups in data entry screens.","displayer","Displayer","Y"} );
          ( display                     ).setLabel("Displayable");
          ( display                     ).setJavaName("display");
          // Boolean entities here put JBoolean first in their table and a Y or N string second,
          // followed by the description.
          if(setProperty) ( display                     ).setProperties( new int[]{ 36,37,50,2,1,30},new String[]{"JBoolean","Y","Without this marking, the entire document is totally invisible in all data-entry screens.","display","Displayable","Y"} );
          ( enable                      ).setLabel("Editable");
          ( enable                      ).setJavaName("enable");
          if(setProperty) ( enable                      ).setProperties( new int[]{ 36,37,50,2,1},new String[]{"JBoolean","Y","Indicates whether the document can be edited when open in data entry screen.","enable","Editable"} );
          ( print                       ).setLabel("Printable");
          ( print                       ).setJavaName("print");
          if(setProperty) ( print                       ).setProperties( new int[]{ 36,37,50,2,1},new String[]{"JBoolean","Y","Indicates whether the document can be printed from a user interface.","print","Printable"} );
          ( justification               ).setLabel("Justification");
          ( justification               ).setJavaName("justification");
          // Justification offers Left, Center and Right as its options, written as one
          // comma-separated string.
          if(setProperty) ( justification               ).setProperties( new int[]{ 40,36,37,50,2,1,30},new String[]{"Left,Center,Right","JStringSet","Left","Indicates how the document aligns text.","justification","Justification","Y"} );
          ( percentWidth                ).setLabel("Percent Width");
          ( percentWidth                ).setJavaName("percentWidth");
          // Width and height are integer entities, while several other numeric-looking settings in
          // this file, such as maxDepth and maxSource, are stored as strings.
          if(setProperty) ( percentWidth                ).setProperties( new int[]{ 36,50,2,1,30},new String[]{"JInteger","Defines document width as a portion of its parent in some data entry forms.","percentWidth","Percent Width","Y"} );
          ( adjustWidth                 ).setLabel("Adjust Width");
          ( adjustWidth                 ).setJavaName("adjustWidth");
          if(setProperty) ( adjustWidth                 ).setProperties( new int[]{ 36,50,2,1},new String[]{"JInteger","Helps govern document width in some data entry forms.","adjustWidth","Adjust Width"} );
          ( percentHeight               ).setLabel("Percent Height");
          ( percentHeight               ).setJavaName("percentHeight");
          if(setProperty) ( percentHeight               ).setProperties( new int[]{ 36,50,2,1,30},new String[]{"JInteger","Defines document height as a portion of its parent in some data entry forms.","percentHeight","Percent Height","Y"} );
          ( adjustHeight                ).setLabel("Adjust Height");
          ( adjustHeight                ).setJavaName("adjustHeight");
          if(setProperty) ( adjustHeight                ).setProperties( new int[]{ 36,50,2,1},new String[]{"JInteger","Helps govern document height in some data entry forms.","adjustHeight","Adjust Height"} );
          ( desc                        ).setLabel("Description");
          ( desc                        ).setJavaName("desc");
          // The description entity's table carries an extra width value not present on the other
          // display entities.
          if(setProperty) ( desc                        ).setProperties( new int[]{ 36,50,2,1,30,10},new String[]{"JString","Describes the document in some user interface presentations.","desc","Description","Y","215"} );
        }
        /**
         * Casts the parent to DocumentDef, so this group must sit directly under the root.
         */
        public DocumentDef _parent()          { return ((DocumentDef)getJParent()); }
        public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }



    }



    /**
     * External linkage settings: the source business object, its type and direction, an export
     * flag, and the nested identifiers and resolver groups. Its one handler links source edits to
     * the custom group.
     */
    public static class external extends sps.editdoc.jdoc.JGroup {

        /* ---------------   Field Declarations ----------------- */
       public JString source = new JString();
       public JString sourceType = new JString();
       public JMappedSet sourceTypeDirection = new JMappedSet();
       public JBoolean exportSource = new JBoolean();
       public identifiers identifiers = new identifiers();
       public resolverGroup resolverGroup = new resolverGroup();
       public external external = this;





        /* ---------------   Init ----------------- */
        public void init() { init(true);}
        /**
         * The nested identifiers and resolverGroup groups are added here but labelled in their own
         * init methods; this method labels only the four direct entities.
         */
        public void init(boolean setProperty) {
            setLabel("External");
            setJavaName("external");
            if(setProperty)
              setProperties(
                    new int[]  { 16,17,29,33,2,15,28,27,1,30,51,52,18,31 },
                    new String[] { "Y","Y","N","N","external","Left","1","1","External","N","Y","Y","Y","No Filter"}
            );
            add(source,setProperty);
            add(sourceType,setProperty);
            add(sourceTypeDirection,setProperty);
            add(exportSource,setProperty);
            add(identifiers,setProperty);
            add(resolverGroup,setProperty);
          ( source                      ).setLabel("Source");
          ( source                      ).setJavaName("source");
          if(setProperty) ( source                      ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","The fully qualified java name of the XTL business object from which this document draws data.","source","NONE","N","Source","Y","250","Y","Y","Y","2","Y"} );
          // Editing the source resets custom.workImplemented, so a changed source marks the custom
          // work as not yet implemented.
          source.getValidation().setValidationHandler(new sourceHandler());
          ( sourceType                  ).setLabel("Source Type");
          ( sourceType                  ).setJavaName("sourceType");
          if(setProperty) ( sourceType                  ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","Source type references index 8 in the Mathematical Anti-Telharsic Harfatum Septomin.","sourceType","NONE","N","Source Type","Y","250","Y","Y","Y","2","Y"} );
          ( sourceTypeDirection         ).setLabel("Source Type Direction");
          ( sourceTypeDirection         ).setJavaName("sourceTypeDirection");
          // Mapped-set options are written as code:label pairs separated by commas; the same three
          // pairs are used by webForms.direction.
          if(setProperty) ( sourceTypeDirection         ).setProperties( new int[]{ 40,36,37,2,41,1,30},new String[]{"I:Spoke to Hub,O:Hub to Spoke,B:Both","JMappedSet","O","sourceTypeDirection","Y","Source Type Direction","N"} );
          ( exportSource                ).setLabel("Store In Source XTL");
          ( exportSource                ).setJavaName("exportSource");
          // The export flag is a plain boolean with no handler attached.
          if(setProperty) ( exportSource                ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JBoolean","Y","N","Y","Y","Y","N","When checked, the source statements are written to the source file so the target is free to link to another source.","exportSource","NONE","N","Store In Source XTL","Y","Y","Y","Y","2","Y"} );
        }
        /**
         * Casts the parent to DocumentDef; this group is attached directly under the root.
         */
        public DocumentDef _parent()          { return ((DocumentDef)getJParent()); }
        public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }


      /**
       * Handler whose only effect is to reset the implemented flag in the custom group.
       */
      public class sourceHandler extends Handler { // begin handler class

        private final JString me        = external.this.source;
        private final DocumentDef root  = (DocumentDef) me.getRoot();

        public void entityEdited(ValidationEvent evt) { // begin handler method
          // Goes through the root to reach the custom group, since it is a sibling of this one.
          // setString with N is used on a boolean entity, the same form workDescriptionHandler
          // uses.
          external.this._root()                  . custom . workImplemented .setString("N");
        } // end handler method
      } // end handler class



       /**
        * Holds key definitions used for identifying documents. It is static and nested in
        * external, and its _parent cast requires it to be attached under an external group.
        */
       public static class identifiers extends sps.editdoc.jdoc.JGroup {

            /* ---------------   Field Declarations ----------------- */
           public JString keyPrompts = new JString();
           public JString keys = new JString();
           public identifiers identifiers = this;
    
    
    
    
    
            /* ---------------   Init ----------------- */
            public void init() { init(true);}
            /**
             * Attaches the prompt and key entities before labelling them, like the other groups.
             */
            public void init(boolean setProperty) {
                setLabel("Identifiers");
                setJavaName("identifiers");
                if(setProperty)
                  setProperties(
                        new int[]  { 2,1,30 },
                        new String[] { "identifiers","Identifiers","Y"}
                );
                add(keyPrompts,setProperty);
                add(keys,setProperty);
              ( keyPrompts                  ).setLabel("Key Prompts");
              ( keyPrompts                  ).setJavaName("keyPrompts");
          // Per its description, keyPrompts holds labels for the entries listed in keys, so the
          // two strings are edited as a pair but nothing here checks that their counts match.
          if(setProperty) ( keyPrompts                  ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","Labels applied to the document key values in WebForms (e.g. Invoice #,Invoice Date).","keyPrompts","NONE","N","Key Prompts","N","230","Y","Y","Y","2","Y"} );
              ( keys                        ).setLabel("Keys");
              ( keys                        ).setJavaName("keys");
              // Keys is one comma-separated string of entity paths, not a list entity, so
              // splitting is left to whatever reads it.
              if(setProperty) ( keys                        ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","A comma-separated list of entities that serve as document identifiers (e.g. header.invoice,header.date).","keys","NONE","N","Keys","Y","230","Y","Y","Y","2","Y"} );
            }
            /**
             * Casts the parent to external, the group that adds this one in its init.
             */
            public external _parent()             { return ((external)getJParent()); }
            public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }



         }



       /**
        * Resolver options: read, update and write flags, hierarchy generation, a search depth, a
        * connection name, a content type, and the nested XML and flat-file groups. No handler is
        * bound in this group.
        */
       public static class resolverGroup extends sps.editdoc.jdoc.JGroup {

            /* ---------------   Field Declarations ----------------- */
           public JBoolean resolverFetch = new JBoolean();
           public JBoolean resolverUpdate = new JBoolean();
           public JBoolean resolverInsert = new JBoolean();
           public JBoolean hierarchyAssigner = new JBoolean();
           public JString maxDepth = new JString();
           public JString dbName = new JString();
           public JStringSet contentType = new JStringSet();
           public xmlGroup xmlGroup = new xmlGroup();
           public flatFiles flatFiles = new flatFiles();
           public resolverGroup resolverGroup = this;





            /* ---------------   Init ----------------- */
            public void init() { init(true);}
            /**
             * Adds the seven entities and the two subgroups, then labels only the entities; the
             * subgroups label themselves.
             */
            public void init(boolean setProperty) {
                setLabel("Resolver");
                setJavaName("resolverGroup");
                if(setProperty)
                  setProperties(
                        new int[]  { 2,1,30 },
                        new String[] { "resolverGroup","Resolver","Y"}
                );
                add(resolverFetch,setProperty);
                add(resolverUpdate,setProperty);
                add(resolverInsert,setProperty);
                add(hierarchyAssigner,setProperty);
                add(maxDepth,setProperty);
                add(dbName,setProperty);
                add(contentType,setProperty);
                add(xmlGroup,setProperty);
                add(flatFiles,setProperty);
              ( resolverFetch               ).setLabel("Read");
              ( resolverFetch               ).setJavaName("resolverFetch");
              // The three resolver booleans are independent entities; nothing in this file makes
              // them exclusive or links them.
              if(setProperty) ( resolverFetch               ).setProperties( new int[]{ 36,37,50,2,1},new String[]{"JBoolean","N","If marked, FI will read data into this form.","resolverFetch","Read"} );
              ( resolverUpdate              ).setLabel("Update");
              ( resolverUpdate              ).setJavaName("resolverUpdate");
              if(setProperty) ( resolverUpdate              ).setProperties( new int[]{ 36,37,50,2,1},new String[]{"JBoolean","N","If marked, FI will use the form to update data with matching keys, and insert data without (as for DB update/insert).","resolverUpdate","Update"} );
              ( resolverInsert              ).setLabel("Write");
              ( resolverInsert              ).setJavaName("resolverInsert");
              if(setProperty) ( resolverInsert              ).setProperties( new int[]{ 36,37,50,2,1},new String[]{"JBoolean","N","If marked, FI will use the form to write data.","resolverInsert","Write"} );
              ( hierarchyAssigner           ).setLabel("Auto Generate Hierarchy Count");
              ( hierarchyAssigner           ).setJavaName("hierarchyAssigner");
              if(setProperty) ( hierarchyAssigner           ).setProperties( new int[]{ 36,37,50,2,1,30,10},new String[]{"JBoolean","N","If marked, FI will try to auto generate hierarchical elements 01 and 02.","hierarchyAssigner","Auto Generate Hierarchy Count","Y","150"} );
              ( maxDepth                    ).setLabel("Depth Search");
              ( maxDepth                    ).setJavaName("maxDepth");
              // Stored as a string, so any numeric use of the depth has to parse it; the
              // description gives 2 as the default, but this table sets no value.
              if(setProperty) ( maxDepth                    ).setProperties( new int[]{ 36,50,2,1,10},new String[]{"JString","Default value is '2'.  Once the parent of the active hierarchical group is found, the value located at element number 01 .","maxDepth","Depth Search","100"} );
              ( dbName                      ).setLabel("Connection Name");
              ( dbName                      ).setJavaName("dbName");
              // Connection name is free text with no check here.
              if(setProperty) ( dbName                      ).setProperties( new int[]{ 36,50,2,1,30},new String[]{"JString","FI uses this DB config for DB type Xtencils (e.g. \"item\" uses config entries like sps.item.dao.*)","dbName","Connection Name","Y"} );
              ( contentType                 ).setLabel("Content Type");
              ( contentType                 ).setJavaName("contentType");
              // Options are a fixed comma-separated list of content type strings.
              if(setProperty) ( contentType                 ).setProperties( new int[]{ 40,36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"text/plain,multipart/mixed,application/x-www-form-urlencoded,application/x-ups-binary","JStringSet","Y","N","Y","Y","Y","N","Indicates whether resolvers should treat data as binary or plain text.","contentType","NONE","N","Content Type","Y","205","Y","Y","Y","2","Y"} );
            }
            /**
             * Casts the parent to external, matching where external.init adds this group.
             */
            public external _parent()             { return ((external)getJParent()); }
            public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }



             /**
              * Holds a single mapped-set choice of how XML data is modelled; its _parent cast
              * requires it to sit under resolverGroup.
              */
             public static class xmlGroup extends sps.editdoc.jdoc.JGroup {

                  /* ---------------   Field Declarations ----------------- */
                 public JMappedSet xmlAttributeRole = new JMappedSet();
                 public xmlGroup xmlGroup = this;
    
    
    
    
    
                  /* ---------------   Init ----------------- */
                  public void init() { init(true);}
                  /**
                   * Attaches and labels the one entity of the group.
                   */
                  public void init(boolean setProperty) {
                      setLabel("XML");
                      setJavaName("xmlGroup");
                      if(setProperty)
                        setProperties(
                              new int[]  { 2,1,30 },
                              new String[] { "xmlGroup","XML","Y"}
                      );
                      add(xmlAttributeRole,setProperty);
                    ( xmlAttributeRole            ).setLabel("XML Model");
                    ( xmlAttributeRole            ).setJavaName("xmlAttributeRole");
                    // Two code:label options, NONE and FIELD; the table holds NONE among its
                    // values.
                    if(setProperty) ( xmlAttributeRole            ).setProperties( new int[]{ 40,36,37,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,53},new String[]{"NONE:XML Elements are Fields,FIELD:XML Attributes Are Fields","JMappedSet","NONE","Y","N","Y","Y","Y","N","If no XML attributes exist in the data, XML elements can be modelled as fields.  Otherwise, XML elements must be modelled as groups.","xmlAttributeRole","NONE","N","XML Model","Y","200","Y","Y","Y","Y"} );
                  }
                  /**
                   * Casts the parent to resolverGroup, the group that adds this one.
                   */
                  public resolverGroup _parent()        { return ((resolverGroup)getJParent()); }
                  public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }



               }



             /**
              * Flat-file reading and writing options as four independent booleans, with no
              * handler.
              */
             public static class flatFiles extends sps.editdoc.jdoc.JGroup {

                  /* ---------------   Field Declarations ----------------- */
                 public JBoolean quoteUnwrap = new JBoolean();
                 public JBoolean quoteWrap = new JBoolean();
                 public JBoolean ignoreFirstLine = new JBoolean();
                 public JBoolean movableColumns = new JBoolean();
                 public flatFiles flatFiles = this;





                  /* ---------------   Init ----------------- */
                  public void init() { init(true);}
                  /**
                   * Attaches the four booleans, then labels them and applies their tables under
                   * the flag.
                   */
                  public void init(boolean setProperty) {
                      setLabel("Flat Files");
                      setJavaName("flatFiles");
                      if(setProperty)
                        setProperties(
                              new int[]  { 2,1,30 },
                              new String[] { "flatFiles","Flat Files","Y"}
                      );
                      add(quoteUnwrap,setProperty);
                      add(quoteWrap,setProperty);
                      add(ignoreFirstLine,setProperty);
                      add(movableColumns,setProperty);
                    ( quoteUnwrap                 ).setLabel("Quote Unwrap");
                    ( quoteUnwrap                 ).setJavaName("quoteUnwrap");
                    if(setProperty) ( quoteUnwrap                 ).setProperties( new int[]{ 36,37,50,2,1,30},new String[]{"JBoolean","Y","Read values after removing surrounding quotes.","quoteUnwrap","Quote Unwrap","Y"} );
                    ( quoteWrap                   ).setLabel("Quote Wrap");
                    ( quoteWrap                   ).setJavaName("quoteWrap");
                    // Quote unwrap on reading and quote wrap on writing are separate entities, so
                    // one can be on without the other.
                    if(setProperty) ( quoteWrap                   ).setProperties( new int[]{ 36,37,50,2,1,30},new String[]{"JBoolean","N","Write values surrounded by double quotes.","quoteWrap","Quote Wrap","N"} );
                    ( ignoreFirstLine             ).setLabel("Ignore First Line");
                    ( ignoreFirstLine             ).setJavaName("ignoreFirstLine");
                    if(setProperty) ( ignoreFirstLine             ).setProperties( new int[]{ 36,37,50,2,1,30},new String[]{"JBoolean","N","If marked, FI will read past the first line (used when reading CSVs with header rows).","ignoreFirstLine","Ignore First Line","Y"} );
                    ( movableColumns              ).setLabel("Movable Columns");
                    ( movableColumns              ).setJavaName("movableColumns");
                    // Per its description, matching by column name relies on a header line, yet
                    // nothing here ties this flag to ignoreFirstLine.
                    if(setProperty) ( movableColumns              ).setProperties( new int[]{ 36,37,50,2,1,30},new String[]{"JBoolean","N","Indicates CSV resolver should match elements by column names from the first line, rather than column position.","movableColumns","Movable Columns","Y"} );
                  }
                  /**
                   * Casts the parent to resolverGroup, matching where resolverGroup.init adds this
                   * group.
                   */
                  public resolverGroup _parent()        { return ((resolverGroup)getJParent()); }
                  public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }



               }


         }


    }



    /**
     * Web forms settings: direction, sourcing limits, send and duplicate flags, changer and
     * receivable flags, style sheets, key matching, and view status, size and jars, plus two
     * nested groups. setJavaView and directionHandler are the two pieces of logic, and typeHandler
     * in the data group calls setJavaView and writes IS_CHANGER.
     */
    public static class webForms extends sps.editdoc.jdoc.JGroup {

        /* ---------------   Field Declarations ----------------- */
       public JMappedSet direction = new JMappedSet();
       public JString maxSource = new JString();
       public JString dependentForm = new JString();
       public JBoolean resend = new JBoolean();
       public JBoolean freeFormable = new JBoolean();
       public JBoolean sendLink = new JBoolean();
       public JBoolean duplicatesAllowed = new JBoolean();
       public JBoolean barcode = new JBoolean();
       public JBoolean IS_CHANGER = new JBoolean();
       public JBoolean receiveable = new JBoolean();
       public JString styleSheet = new JString();
       public JString downloadStyleSheet = new JString();
       public JInteger numberOfAppkeysToMatch = new JInteger();
       public JString landmarkFields = new JString();
       public casepackAutofill casepackAutofill = new casepackAutofill();
       public JStringSet viewStatus = new JStringSet();
       public JStringSet viewSize = new JStringSet();
       public JString viewJars = new JString();
       public pdfViews pdfViews = new pdfViews();
       public webForms webForms = this;





        /* ---------------   Init ----------------- */
        public void init() { init(true);}
        /**
         * Adds nineteen children, including the casepackAutofill and pdfViews groups, and labels
         * the entities. Many of them also get a quantity N property outside the flag.
         */
        public void init(boolean setProperty) {
            setLabel("WebForms");
            setJavaName("webForms");
            if(setProperty)
              setProperties(
                    new int[]  { 16,17,29,33,2,15,1,30,51,52,18,31 },
                    new String[] { "Y","Y","N","N","webForms","Left","WebForms","N","Y","Y","Y","No Filter"}
            );
            add(direction,setProperty);
            add(maxSource,setProperty);
            add(dependentForm,setProperty);
            add(resend,setProperty);
            add(freeFormable,setProperty);
            add(sendLink,setProperty);
            add(duplicatesAllowed,setProperty);
            add(barcode,setProperty);
            add(IS_CHANGER,setProperty);
            add(receiveable,setProperty);
            add(styleSheet,setProperty);
            add(downloadStyleSheet,setProperty);
            add(numberOfAppkeysToMatch,setProperty);
            add(landmarkFields,setProperty);
            add(casepackAutofill,setProperty);
            add(viewStatus,setProperty);
            add(viewSize,setProperty);
            add(viewJars,setProperty);
            add(pdfViews,setProperty);
          ( direction                   ).setLabel("Direction");
          ( direction                   ).setJavaName("direction");
          if(setProperty) ( direction                   ).setProperties( new int[]{ 40,36,37,50,2,41,1,30},new String[]{"I:Spoke to Hub,O:Hub to Spoke,B:Both","JMappedSet","B","Helps WebForms determine whether users send or receive data via this form.","direction","Y","Direction","Y"} );
          // The direction handler updates receiveable whenever direction is edited.
          direction.getValidation().setValidationHandler(new directionHandler());
          ( maxSource                   ).setLabel("Max. Source Docs.");
          ( maxSource                   ).setJavaName("maxSource");
          // The source-count limit is stored as a string, like maxDepth.
          if(setProperty) ( maxSource                   ).setProperties( new int[]{ 36,50,2,1},new String[]{"JString","Governs the number of docs selectable for sourcing into this document (e.g. 1 order per invoice).","maxSource","Max. Source Docs."} );
          ( dependentForm               ).setLabel("Dependent Xtencil");
          ( dependentForm               ).setJavaName("dependentForm");
          if(setProperty) ( dependentForm               ).setProperties( new int[]{ 36,50,2,1,30},new String[]{"JString","If present, the indicated form  must be completed before this form is available (e.g. 856 before invocie).","dependentForm","Dependent Xtencil","Y"} );
          ( resend                      ).setLabel("Resendable");
          ( resend                      ).setJavaName("resend");
          if(setProperty) ( resend                      ).setProperties( new int[]{ 36,50,2,1,30},new String[]{"JBoolean","If present users can edit a failed document they sent previously, and attempt to send it again.","resend","Resendable","Y"} );
          ( freeFormable                ).setLabel("Free Formable");
          ( freeFormable                ).setJavaName("freeFormable");
          if(setProperty) ( freeFormable                ).setProperties( new int[]{ 36,37,16,45,42,17,29,50,2,43,41,1,30,18,38},new String[]{"JBoolean","Y","Y","N","Y","Y","N","Free Formable means that for a form that normally requires a source allow not source.","freeFormable","NONE","N","Free Formable","N","Y","2"} );
          ( sendLink                    ).setLabel("Send Link");
          ( sendLink                    ).setJavaName("sendLink");
          ( sendLink                    ).setProperty("quantity","N");
          // The quantity N set just above is applied whatever the flag is, as for many entities in
          // this group; setJavaView turns this flag off when it marks the document as a view.
          if(setProperty) ( sendLink                    ).setProperties( new int[]{ 36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JBoolean","Y","Y","N","Y","Y","Y","N","If a document has a send link, a user can invoke it after selecting from a list of source docs, rather than only as a reply to a doc (used since some forms have unbounded potential sources).","sendLink","NONE","N","Send Link","N","Y","Y","Y","2","Y"} );
          ( duplicatesAllowed           ).setLabel("Duplicates Allowed");
          ( duplicatesAllowed           ).setJavaName("duplicatesAllowed");
          ( duplicatesAllowed           ).setProperty("quantity","N");
          // Like sendLink, a property of this name is also set on the root document in
          // DocumentDef.init; that is a separate setting from this entity's value.
          if(setProperty) ( duplicatesAllowed           ).setProperties( new int[]{ 36,37,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JBoolean","Y","Y","N","Y","Y","Y","N","If unmarked, WebForms will present an error if a doc with matching marked keys exists for this partner.","duplicatesAllowed","NONE","N","Duplicates Allowed","N","Y","Y","Y","2","Y"} );
          ( barcode                     ).setLabel("Barcode");
          ( barcode                     ).setJavaName("barcode");
          if(setProperty) ( barcode                     ).setProperties( new int[]{ 36,50,2,1,30},new String[]{"JBoolean","If present WebForms will generate barcode labels from the document.","barcode","Barcode","Y"} );
          ( IS_CHANGER                  ).setLabel("Is Changer");
          ( IS_CHANGER                  ).setJavaName("IS_CHANGER");
          ( IS_CHANGER                  ).setProperty("quantity","N");
          // Its value is recomputed by typeHandler on every type edit, so a manual setting is
          // replaced the next time the type changes.
          if(setProperty) ( IS_CHANGER                  ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JBoolean","Y","N","Y","Y","Y","N","If present, WebForms will use the doc to update other docs, either by applying default PO change logic or by invoking finalize with the doc to change linked.","IS_CHANGER","NONE","N","Is Changer","N","Y","Y","Y","2","Y"} );
          ( receiveable                 ).setLabel("Receiveable");
          ( receiveable                 ).setJavaName("receiveable");
          ( receiveable                 ).setProperty("quantity","N");
          // This table has no description entry and one key fewer than its neighbours. Its value
          // is set by directionHandler for directions starting with O or I.
          if(setProperty) ( receiveable                 ).setProperties( new int[]{ 36,16,54,45,42,17,29,2,43,41,1,30,51,52,18,38,53},new String[]{"JBoolean","Y","N","Y","Y","Y","N","receiveable","NONE","N","Receiveable","N","Y","Y","Y","2","Y"} );
          ( styleSheet                  ).setLabel("Style Sheet");
          ( styleSheet                  ).setJavaName("styleSheet");
          ( styleSheet                  ).setProperty("quantity","N");
          if(setProperty) ( styleSheet                  ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","If present WebForms will use the declared XSL file to present the read-only HTML view, rather than the default.","styleSheet","NONE","N","Style Sheet","Y","250","Y","Y","Y","2","Y"} );
          ( downloadStyleSheet          ).setLabel("Download Style Sheet");
          ( downloadStyleSheet          ).setJavaName("downloadStyleSheet");
          ( downloadStyleSheet          ).setProperty("quantity","N");
          if(setProperty) ( downloadStyleSheet          ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","If present WebForms will use the declared XSL file to generate downloadable doc data, rather than the default.","downloadStyleSheet","NONE","N","Download Style Sheet","Y","250","Y","Y","Y","2","Y"} );
          ( numberOfAppkeysToMatch      ).setLabel("Number Of Appkeys To Match");
          ( numberOfAppkeysToMatch      ).setJavaName("numberOfAppkeysToMatch");
          ( numberOfAppkeysToMatch      ).setProperty("quantity","N");
          // An integer entity for the number of keys to match, with no handler or range check
          // here.
          if(setProperty) ( numberOfAppkeysToMatch      ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JInteger","Y","N","Y","Y","Y","N","Indicates duplicates and change targets are determined using a subset of available keys (e.g. PO 1001 release 90 matches regardless of store, but store is a displayable appkey).","numberOfAppkeysToMatch","NONE","N","Number Of Appkeys To Match","Y","50","Y","Y","Y","2","Y"} );
          ( landmarkFields              ).setLabel("Landmark Fields");
          ( landmarkFields              ).setJavaName("landmarkFields");
          ( landmarkFields              ).setProperty("quantity","N");
          // Landmark fields is one comma-separated string, like keys and viewJars.
          if(setProperty) ( landmarkFields              ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,10,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","Any EDI elements listed(comma-separated) must be present for the engine to import draft data via this doc (e.g. HL03).","landmarkFields","NONE","N","Landmark Fields","Y","150","Y","Y","Y","2","Y"} );
          ( viewStatus                  ).setLabel("View Status");
          ( viewStatus                  ).setJavaName("viewStatus");
          ( viewStatus                  ).setProperty("quantity","N");
          // setJavaView writes Is a view here only while this entity is empty, so any of these
          // options, once set, stops later type edits from changing the view.
          if(setProperty) ( viewStatus                  ).setProperties( new int[]{ 40,36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"No,Is a view,PDF view,Has a view,XSLT view","JStringSet","Y","N","Y","Y","Y","N","Indicates that WebForms should use this Xtencil to draw a 2D read-only view of its source form.","viewStatus","NONE","N","View Status","N","Y","Y","Y","2","Y"} );
          ( viewSize                    ).setLabel("View Size");
          ( viewSize                    ).setJavaName("viewSize");
          ( viewSize                    ).setProperty("quantity","N");
          // Options list the view sizes used by typeHandler; 7.5x12.25 appears twice in the list.
          if(setProperty) ( viewSize                    ).setProperties( new int[]{ 40,36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"7.5x12.25,11x8.5,8.5x11,7.5x12.25,7.25x6.75","JStringSet","Y","N","Y","Y","Y","N","Assigns fixed view dimensions for print (used proportionately for display).","viewSize","NONE","N","View Size","Y","Y","Y","Y","2","Y"} );
          ( viewJars                    ).setLabel("View Jars");
          ( viewJars                    ).setJavaName("viewJars");
          ( viewJars                    ).setProperty("quantity","N");
          // Written by setJavaView from the jar string passed by typeHandler, which may be empty.
          if(setProperty) ( viewJars                    ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","Comma-separated list of third party jars available to WebForms server and required to support this view (e.g. barcode4j-light.jar).","viewJars","NONE","N","View Jars","N","Y","Y","Y","2","Y"} );
        }
        /**
         * Casts the parent to DocumentDef; this group is attached directly under the root.
         */
        public DocumentDef _parent()          { return ((DocumentDef)getJParent()); }
        public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }


        /* ---------------   Group Specific Methods ----------------- */

  // Marks this document as a view with the given size and jars, unless a view status is already set.
  public void setJavaView(String applySize, String applyJars) {
      // Checks the length of the current status. If anything is set, the call returns without
      // touching sendLink, size or jars. For example, with an empty status, a call with 11x8.5 and
      // an empty jar string sets the status to Is a view, sendLink to false, viewSize to 11x8.5
      // and viewJars to empty.
      if (this.viewStatus.getString().length() == 0) {
          // The status is written first, so any later call sees a non-empty status and does
          // nothing.
          this.viewStatus.setString("Is a view");
          // A document marked as a view has its send link cleared.
          this.sendLink.setState(false);
          this.viewSize.setString(applySize);
          this.viewJars.setString(applyJars);
      }
  } // end member method

  

      /**
       * Derives the receivable flag from the direction.
       */
      public class directionHandler extends Handler { // begin handler class

        private final JMappedSet me        = webForms.this.direction;
        private final DocumentDef root  = (DocumentDef) me.getRoot();

        public void entityEdited(ValidationEvent evt) { // begin handler method
          if(me.getString().startsWith("O"))
              webForms.this._root()                  . webForms . receiveable .setState(true);
          else if(me.getString().startsWith("I"))
            webForms.this._root()                  . webForms . receiveable .setState(false);
        } // end handler method
      } // end handler class

       /**
        * Entity paths used for case-pack autofill: pack level, shipped quantity, quantity per
        * carton, serial code and extra expanded entities, all kept as strings. Its _parent cast
        * requires it to sit under webForms.
        */
       public static class casepackAutofill extends sps.editdoc.jdoc.JGroup {

            /* ---------------   Field Declarations ----------------- */
           public JString packEntity = new JString();
           public JString totalsEntity = new JString();
           public JString numInnersEntity = new JString();
           public JString serialCodeEntity = new JString();
           public JString expandedEntities = new JString();
           public casepackAutofill casepackAutofill = this;





            /* ---------------   Init ----------------- */
            public void init() { init(true);}
            /**
             * Attaches the five path entities and labels them; each also gets quantity N outside
             * the flag.
             */
            public void init(boolean setProperty) {
                setLabel("Casepack Autofill Entity Paths");
                setJavaName("casepackAutofill");
                if(setProperty)
                  setProperties(
                        new int[]  { 16,17,29,33,2,15,1,30,51,52,18,31 },
                        new String[] { "Y","Y","N","N","casepackAutofill","Left","Casepack Autofill Entity Paths","Y","Y","Y","Y","No Filter"}
                );
                add(packEntity,setProperty);
                add(totalsEntity,setProperty);
                add(numInnersEntity,setProperty);
                add(serialCodeEntity,setProperty);
                add(expandedEntities,setProperty);
              ( packEntity                  ).setLabel("Pack Level");
              ( packEntity                  ).setJavaName("packEntity");
              ( packEntity                  ).setProperty("quantity","N");
              // Per its description, this is a full path, while the following entities hold paths
              // relative to it.
              if(setProperty) ( packEntity                  ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","The fully qualified java name of the pack rep entity (e.g. advanceShipNotice.pack.packRep).","packEntity","NONE","N","Pack Level","N","Y","Y","Y","2","Y"} );
              ( totalsEntity                ).setLabel("Shipped Quantity");
              ( totalsEntity                ).setJavaName("totalsEntity");
              ( totalsEntity                ).setProperty("quantity","N");
              if(setProperty) ( totalsEntity                ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","Relative path to qty shipped element from pack rep (e.g. item.itemRep.qtyShipped).","totalsEntity","NONE","N","Shipped Quantity","N","Y","Y","Y","2","Y"} );
              ( numInnersEntity             ).setLabel("Quantity per Carton");
              ( numInnersEntity             ).setJavaName("numInnersEntity");
              ( numInnersEntity             ).setProperty("quantity","N");
              if(setProperty) ( numInnersEntity             ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","Relative path to qty per carton element from pack rep (e.g. item.itemRep.qtyPerCarton)).","numInnersEntity","NONE","N","Quantity per Carton","N","Y","Y","Y","2","Y"} );
              ( serialCodeEntity            ).setLabel("Serial Code");
              ( serialCodeEntity            ).setJavaName("serialCodeEntity");
              ( serialCodeEntity            ).setProperty("quantity","N");
              if(setProperty) ( serialCodeEntity            ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","Relative path to container entity from pack rep (e.g. containerId).","serialCodeEntity","NONE","N","Serial Code","Y","Y","Y","N","2","Y"} );
              ( expandedEntities            ).setLabel("Expanded");
              ( expandedEntities            ).setJavaName("expandedEntities");
              ( expandedEntities            ).setProperty("quantity","N");
              // Per its description, this may hold several space-separated paths in one string,
              // unlike the comma-separated lists elsewhere.
              if(setProperty) ( expandedEntities            ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","Relative path to element Java names that need to also be expanded from pack (space delimited list allowed).","expandedEntities","NONE","N","Expanded","N","Y","Y","Y","2","Y"} );
            }
            /**
             * Casts the parent to webForms, the group that adds this one.
             */
            public webForms _parent()             { return ((webForms)getJParent()); }
            public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }



         }


       /**
        * Optional XSL file names for direct PDF views of shipping labels, packing slips, SCC-14
        * labels and one partner-specific case. Each is plain text, and its _parent cast requires
        * it to sit under webForms.
        */
       public static class pdfViews extends sps.editdoc.jdoc.JGroup {

            /* ---------------   Field Declarations ----------------- */
           public JString view_SL = new JString();
           public JString view_PS = new JString();
           public JString view_SCC14 = new JString();
           public JString view_misc = new JString();
           public pdfViews pdfViews = this;





            /* ---------------   Init ----------------- */
            public void init() { init(true);}
            /**
             * Attaches the four XSL entities and labels them; each gets quantity N regardless of
             * the flag.
             */
            public void init(boolean setProperty) {
                setLabel("Direct PDF Views");
                setJavaName("pdfViews");
                if(setProperty)
                  setProperties(
                        new int[]  { 16,17,29,33,2,15,1,30,51,52,18,31 },
                        new String[] { "Y","Y","N","N","pdfViews","Left","Direct PDF Views","Y","Y","Y","Y","No Filter"}
                );
                add(view_SL,setProperty);
                add(view_PS,setProperty);
                add(view_SCC14,setProperty);
                add(view_misc,setProperty);
              ( view_SL                     ).setLabel("Shipping Label XSL");
              ( view_SL                     ).setJavaName("view_SL");
              ( view_SL                     ).setProperty("quantity","N");
              // Left empty, each of these entities, per its description, falls back to the default
              // view, and nothing here fills it in.
              if(setProperty) ( view_SL                     ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","XSL file to be applied for viewing/printing shipping labels (if other than default).","view_SL","NONE","N","Shipping Label XSL","N","Y","Y","Y","2","Y"} );
              ( view_PS                     ).setLabel("Packing Slip XSL");
              ( view_PS                     ).setJavaName("view_PS");
              ( view_PS                     ).setProperty("quantity","N");
              if(setProperty) ( view_PS                     ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","XSL file to be applied for viewing/printing packing slip (if other than default).","view_PS","NONE","N","Packing Slip XSL","N","Y","Y","Y","2","Y"} );
              ( view_SCC14                  ).setLabel("SCC-14 Label XSL");
              ( view_SCC14                  ).setJavaName("view_SCC14");
              ( view_SCC14                  ).setProperty("quantity","N");
              if(setProperty) ( view_SCC14                  ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","XSL file to be applied for SCC-14 label (if other than default).","view_SCC14","NONE","N","SCC-14 Label XSL","Y","Y","Y","Y","2","Y"} );
              ( view_misc                   ).setLabel("Miscellaneous XSL");
              ( view_misc                   ).setJavaName("view_misc");
              ( view_misc                   ).setProperty("quantity","N");
              if(setProperty) ( view_misc                   ).setProperties( new int[]{ 36,16,54,45,42,17,29,50,2,43,41,1,30,51,52,18,38,53},new String[]{"JString","Y","N","Y","Y","Y","N","XSL file to be applied for partner-specific purpose.","view_misc","NONE","N","Miscellaneous XSL","N","Y","Y","Y","2","Y"} );
            }
            /**
             * Casts the parent to webForms, matching where webForms.init adds this group.
             */
            public webForms _parent()             { return ((webForms)getJParent()); }
            public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }



         }


    }



    /**
     * Records custom work: a description, a field description, an implemented flag, the means used
     * and a function or API name. Its handler resets the implemented flag when the work
     * description changes, and external.sourceHandler resets the same flag.
     */
    public static class custom extends sps.editdoc.jdoc.JGroup {

        /* ---------------   Field Declarations ----------------- */
       public JString workDescription = new JString();
       public JString fieldDescription = new JString();
       public JBoolean workImplemented = new JBoolean();
       public JStringSet workImplementationUses = new JStringSet();
       public JString workImplementationName = new JString();
       public custom custom = this;





        /* ---------------   Init ----------------- */
        public void init() { init(true);}
        /**
         * Attaches the five entities, then labels them; both description entities get the
         * multiLineDisplayer property outside the flag.
         */
        public void init(boolean setProperty) {
            setLabel("Custom");
            setJavaName("custom");
            if(setProperty)
              setProperties(
                    new int[]  { 2,28,27,1 },
                    new String[] { "custom","1","1","Custom"}
            );
            add(workDescription,setProperty);
            add(fieldDescription,setProperty);
            add(workImplemented,setProperty);
            add(workImplementationUses,setProperty);
            add(workImplementationName,setProperty);
          ( workDescription             ).setLabel("Work Description");
          ( workDescription             ).setJavaName("workDescription");
          ( workDescription             ).setProperty("multiLineDisplayer","Y");
          if(setProperty) ( workDescription             ).setProperties( new int[]{ 36,50,2,1,30,12,10},new String[]{"JString","A description of specialized work such as embedded validation code.","workDescription","Work Description","Y","80","130"} );
          // Editing the work description resets the implemented flag in the same group.
          workDescription.getValidation().setValidationHandler(new workDescriptionHandler());
            ( fieldDescription             ).setLabel("Field Description");
            ( fieldDescription             ).setJavaName("fieldDescription");
            ( fieldDescription             ).setProperty("multiLineDisplayer","Y");
            // Its table repeats workDescription's description text, but no handler is bound, so
            // editing it leaves workImplemented alone.
            if(setProperty) ( fieldDescription             ).setProperties( new int[]{ 36,50,2,1,30,12,10},new String[]{"JString","A description of specialized work such as embedded validation code.","fieldDescription","Field Description","Y","80","130"} );
          ( workImplemented             ).setLabel("Implemented");
          ( workImplemented             ).setJavaName("workImplemented");
          // Reset to N by workDescriptionHandler and by external.sourceHandler whenever the
          // watched entity is edited.
          if(setProperty) ( workImplemented             ).setProperties( new int[]{ 36,37,50,2,1,30},new String[]{"JBoolean","N","If marked, the specialized work described has been fully implemented.","workImplemented","Implemented","Y"} );
          ( workImplementationUses      ).setLabel("Implemented Using");
          ( workImplementationUses      ).setJavaName("workImplementationUses");
          // The option list starts with an empty entry before Function, so a blank choice is
          // offered first.
          if(setProperty) ( workImplementationUses      ).setProperties( new int[]{ 40,36,50,2,1,30},new String[]{",Function,Lookup,Turnaround,Sourcing,Targeting,API Call","JStringSet","Indicates the means used in implementing the specialized work.","workImplementationUses","Implemented Using","Y"} );
          ( workImplementationName      ).setLabel("Function/API Name");
          ( workImplementationName      ).setJavaName("workImplementationName");
          if(setProperty) ( workImplementationName      ).setProperties( new int[]{ 36,50,2,1,30,12,10},new String[]{"JString","A reference to the embedded function or API (e.g. myFunction).","workImplementationName","Function/API Name","Y","100","150"} );
        }
        /**
         * Casts the parent to DocumentDef; this group is attached directly under the root.
         */
        public DocumentDef _parent()          { return ((DocumentDef)getJParent()); }
        public DocumentDef _root()            { return ((DocumentDef)getJRoot()); }


      /**
       * Handler that resets the implemented flag whenever the work description is edited.
       */
      public class workDescriptionHandler extends Handler { // begin handler class

        private final JString me        = custom.this.workDescription;
        private final DocumentDef root  = (DocumentDef) me.getRoot();

        public void entityEdited(ValidationEvent evt) { // begin handler method
          // Writes this group's own workImplemented directly through custom.this rather than
          // through the root, setting it with the string N as sourceHandler does.
          custom.this.workImplemented.setString("N");
        } // end handler method
      } // end handler class

    }


}
