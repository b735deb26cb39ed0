/*
 * Defines the editable form for one field definition as a tree: a FieldDef root with eleven
 * sections, some holding sub-groups, built from typed string, boolean, integer, string-set and
 * mapped-set elements. Each group's init() calls init(true), and init(boolean) always sets labels,
 * Java names, children and any handlers, but applies the paired key and value arrays only when the
 * flag is true. Three handlers link sections at edit time: a dataType edit re-runs do_enable, and
 * edits to the external source or the custom work description reset custom's Implemented flag to
 * N.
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
 * Root document. The section fields below exist as soon as a FieldDef is constructed, but the
 * root's own label, Java name, properties and the add calls for its sections happen only in init,
 * so init has to run before the tree is used.
 */
public class FieldDef extends JDocument {	
	/**
	 * Each section is a separate static nested class; FieldDef ties them together only through
	 * these fields and the add calls in init.
	 */
	public data                  data = new data();
	public displayG              displayG = new displayG();
	public external              external = new external();
	public ediG                  ediG = new ediG();
	public calculate             calculate = new calculate();
	public lookup                lookup = new lookup();
	public externalContent       externalContent = new externalContent();
	public custom                custom = new custom();
	public helpers               helpers = new helpers();
	public testData              testData = new testData();
	public design                design = new design();
	/**
	 * Always the same object as this; each group below repeats the pattern with a public field
	 * named after its own class, such as data.data or ediG.ediG.
	 */
	public FieldDef              FieldDef = this;

	/**
	 * Full build: the same as init(false) except that the guarded setProperties block below also
	 * runs and each add call receives true.
	 */
	public void init(){
		init(true);
	}
	/**
	 * Work runs in a set order: root naming and the two always-written properties, then the
	 * guarded root defaults, then the eleven add calls, each given the caller's addDefault
	 * unchanged.
	 */
	public void init(boolean addDefault){
    	setLabel("Field");
		setJavaName("FieldDef");
		// Written on every init, outside the addDefault guard, so even an init(false) build
		// carries these two named properties.
		setProperty("designDate","12/7/2007");
		setProperty("designerversion","2.3.1a");
		
		if( addDefault ){
			// Keys and values pair by position: sixteen keys against sixteen values, so the third
			// key, 22, goes with "B" and the ninth, 15, with "Left". Adding or dropping an entry
			// in one array without the other shifts every later pairing.
			setProperties( new int[]{7, 19, 22, 16, 14, 17, 2, 3, 15, 1, 12, 10, 18, 25, 6, 5},
						   new String[]{"N", "Input screen for Unified.dtd GROUPDEF.", "B", 
						   				"Y", "TabPanel", "Y", "FieldDef", "vtd", "Left", "Field",
						   				"100", "100", "Y", "N", "0", "000"});
		}
		
		// Sections go to add in declaration order and every call gets the same flag, so one
		// init(false) on the root passes false to all eleven.
		add( data, addDefault );
		add( displayG, addDefault );
		add( external, addDefault );
		add( ediG, addDefault );
		add( calculate, addDefault );
		add( lookup, addDefault );
		add( externalContent, addDefault );
		add( custom, addDefault );
		add( helpers, addDefault );
		add( testData, addDefault );
		add( design, addDefault );
	}
	
	/**
	 * Casts getJRoot() to FieldDef; a ClassCastException follows if the node's root is some other
	 * document type. Every section's own _root method relies on the same cast.
	 */
	public FieldDef _root(){
		return (FieldDef)getJRoot();
	}
	
	/**
	 * Value rules for the defined field: naming, data type, mandatory and length limits, default,
	 * rounding and precision, three choice lists, conversions, conditions and a calculation
	 * formula. Only dataType carries a handler, and its edits drive do_enable.
	 */
	public  static class data extends JGroup {
		public JString               name = new JString();
		public JString               javaName = new JString();
		/**
		 * Its current string, compared against three double type names, decides which branch
		 * do_enable takes.
		 */
		public JStringSet            dataType = new JStringSet();
		public JBoolean              mandatory = new JBoolean();
		public JInteger              minLength = new JInteger();
		public JInteger              maxLength = new JInteger();
		public JString               defaultValue = new JString();
		/**
		 * Numeric-only settings: rounding and precision are the two elements do_enable switches on
		 * or off.
		 */
		public JMappedSet            rounding = new JMappedSet();
		public JInteger              precision = new JInteger();
		public JString               mandatoryChoices = new JString();
		public JString               choices = new JString();
		public JString               specChoices = new JString();
		public JString               conversions = new JString();
		public JStringSet            condition = new JStringSet();
		public JString               conditionElements = new JString();
		public JString               calculation = new JString();

		/** Re-evaluates the precision and rounding enablement whenever the data type changes. */
		public class dataTypeHandler extends Handler {
		   	/**
		   	 * The dataType element of the enclosing data group, fixed when init constructs the
		   	 * handler. Because this is an inner class, the do_enable called in entityEdited runs
		   	 * on that same enclosing group.
		   	 */
		   	private final JStringSet   me = dataType;
		   	/**
		   	 * Resolved once, when init constructs the handler after dataType has been passed to
		   	 * add; it is not looked up again on later edits.
		   	 */
		   	private final FieldDef root = (FieldDef)me.getRoot();
		   	
		   	/**
		   	 * Called on each dataType edit; do_enable recomputes precision and rounding from the
		   	 * current value alone, so the result does not depend on earlier edits.
		   	 */
		   	public void entityEdited( ValidationEvent evt ){
		   		do_enable();	        
		   	}
		}

		public data                  data = this;
		/**
		 * Shortcut with defaults on, matching the root's init().
		 */
		public void init(){
			init(true);
		}
		/**
		 * Adds sixteen elements first, then configures each in the same order. Labels, Java names,
		 * name's keystroke property and the dataType handler apply in both modes; the
		 * setProperties blocks apply only with addDefault.
		 */
		public void init(boolean addDefault){
			setLabel("Data");
			setJavaName("data");
			
			if( addDefault ){
				// Fifteen keys against fifteen values; among section headers only this one
				// includes key 10, paired with 100 as at the root.
				setProperties( new int[]{16, 17, 29, 33, 2, 15, 28, 27, 1, 30, 10, 51, 52, 18, 31},
						       new String[]{"Y", "Y", "N", "N", "data", "Left", "1", "1", 
						       				"Data", "N", "100", "Y", "Y", "Y", "No Filter"});
			}
	
			add( name, addDefault );
			add( javaName, addDefault );
			add( dataType, addDefault );
			add( mandatory, addDefault );
			add( minLength, addDefault );
			add( maxLength, addDefault );
			add( defaultValue, addDefault );
			add( rounding, addDefault );
			add( precision, addDefault );
			add( mandatoryChoices, addDefault );
			add( choices, addDefault );
			add( specChoices, addDefault );
			add( conversions, addDefault );
			add( condition, addDefault );
			add( conditionElements, addDefault );
			add( calculation, addDefault );
			
			name.setLabel("Name");
			name.setJavaName("name");
			// Set in both modes; name is the only element of this group given a property outside
			// the addDefault guard.
			name.setProperty("transferDataOnKeystroke","N");
			if( addDefault ){
				// Nineteen keys against nineteen values; unlike the seven-key blocks of javaName
				// or mandatory, this pattern also pairs keys 43 and 38 with NONE and 2.
				name.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 10, 51, 52, 18, 38, 53},
				  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
						  					"A label for the element (e.g. Invoice Date).", "name", 
						  					"NONE", "Y", "Name", "N", "150", "Y", "Y", "Y", "2", "Y"} );
			}
			javaName.setLabel("Java Name");
			javaName.setJavaName("javaName");
			if( addDefault ){	
				javaName.setProperties( new int[]{36, 50, 2, 41, 1, 30, 10},
					  					new String[]{"JString", 
						  					"A formal name for the field - used for generating a business object class (e.g. invoiceDate).", 
						  					"javaName", "Y", "Java Name", "N", "150"} );
			}
			
			dataType.setLabel("Data Type");
			dataType.setJavaName("dataType");
			if( addDefault ){
				// The first value is a comma list of seventeen type names. Of those, only JDouble,
				// JPositiveDouble and JNegativeDouble make do_enable turn precision and rounding
				// on, so renaming one of them here without matching do_enable leaves those
				// elements switched off for that type.
				dataType.setProperties( new int[]{40, 36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  				new String[]{"JAlphaString,JBoolean,JDate,JDouble,JInteger,JMappedSet,JConversionSet,JNegativeDouble,"+
						  								"JNegativeInteger,JPositiveInteger,JPositiveDouble,JString,JStringSet,JTime,JXtencilRef,JImageLink,JExternalFile", "JStringSet", "JString", "Y", 
						  							 "N", "Y", "Y", "Y", "N", "The fields data type, governing its"+
						  							 " displayer and validation (e.g. JString,JDouble).", "dataType", 
						  							 "NONE", "Y", "Data Type", "Y", "Y", "Y", "Y", "2", "Y"});
			}
			// Registered in both modes, after the defaults. init itself never calls do_enable, so
			// precision and rounding first get a computed enablement on the first dataType edit.
			dataType.getValidation().setValidationHandler( new dataTypeHandler() );
			
			mandatory.setLabel("Mandatory");
			mandatory.setJavaName("mandatory");
			if( addDefault ){
				// mandatory, minLength and maxLength only describe checks in their texts; no code
				// in this class reads their values.
				mandatory.setProperties( new int[]{36, 50, 2, 41, 1, 30, 10},
					  					new String[]{"JBoolean", 
						  					"Indicates the field is required and that an error should be displayed if it is absent.", 
						  					"mandatory","Y", "Mandatory", "N", "100"} );
			}
			
			minLength.setLabel("Min Length ");
			minLength.setJavaName("minLength");
			if( addDefault ){	
				minLength.setProperties( new int[]{36, 50, 2, 41, 1, 30, 10},
					  					new String[]{"JInteger", 
						  					"Indicates an error should be displayed if data less than the required length is given.", 
						  					"minLength", "Y", "Min Length ", "Y", "100"} );
			}
			
			maxLength.setLabel("Max Length");
			maxLength.setJavaName("maxLength");
			if( addDefault ){	
				maxLength.setProperties( new int[]{36, 50, 2, 41, 1, 10},
					  					new String[]{"JInteger", 
						  					"Indicates an error should be displayed if data longer than the given length is present.",
						  					"maxLength", "Y", "Max Length", "100"} );
			}
			
			defaultValue.setLabel("Default Value");
			defaultValue.setJavaName("defaultValue");
			if( addDefault ){
				// Six keys and no key 41; by its text this starting value can later be replaced by
				// file, source or entered data.
				defaultValue.setProperties( new int[]{36, 50, 2, 1, 30, 10},
				  						new String[]{"JString", 
						  					"The value the field is given at creation.  It may be overwritten by file data, source data, data entry, etc.", 
						  					"defaultValue", "Default Value", "Y", "250"} );
			}
			
			rounding.setLabel("Rounding");
			rounding.setJavaName("rounding");
			if( addDefault ){
				// The first value lists codes 0, 1 and 2 as code:label entries, and the "2" paired
				// with key 37 is one of those codes. do_enable toggles only this element's enable
				// property; its editable property is not set anywhere in this class.
				rounding.setProperties( new int[]{40, 36, 37, 17, 50, 2, 41, 1, 30, 10},
									 new String[]{"0:Round,1:Truncate,2:Don't Round", "JMappedSet", "2", "N", 
						  					"Indicates the rounding strategy that should be applied when the data is written.", 
						  					"rounding", "Y", "Rounding", "Y", "150"} );
			}
			
			precision.setLabel("Precision");
			precision.setJavaName("precision");
			if( addDefault ){
				// Worked case in the spirit of its own text: stored digits 100 with precision 2
				// read as 1.00, and 12345 with precision 3 as 12.345. do_enable switches both its
				// enable and editable properties.
				precision.setProperties( new int[]{36, 16, 17, 50, 2, 1, 10},
									 new String[]{"JInteger", "Y", "N", 
									 		"Prescribes a means of writing data where an implied decimal point is present at the specified position from the end (e.g. 100 precision 2 is 1.00).", 
									 		"precision", "Precision", "100"});
			}
			
			mandatoryChoices.setLabel("Choices (Mandatory)");
			mandatoryChoices.setJavaName("mandatoryChoices");
			if( addDefault ){
				mandatoryChoices.setProperties( new int[]{36, 50, 2, 1, 30, 10},
					  					new String[]{"JString", 
						  					"Comma separate list of mandatory choices for the field - currently not used for validation or a user choice list.", 
						  					"mandatoryChoices", "Choices (Mandatory)","Y", "180"} );
			}
			
			choices.setLabel("Choices (Enforced)");
			choices.setJavaName("choices");
			if( addDefault ){
				// Three separate comma-separated choice lists sit side by side; by their texts
				// only this one is enforced, the mandatory list is not used for validation and the
				// spec list serves reporting. Nothing in this class reads any of them.
				choices.setProperties( new int[]{36, 50, 2, 1, 30, 10},
					  					new String[]{"JString", 
						  					"Comma separate list of valid choices for the field - used for validation and for user choice lists.", 
						  					"choices", "Choices (Enforced)","Y", "280"} );
			}
			
			specChoices.setLabel("Spec Choices (Unenforced)");
			specChoices.setJavaName("specChoices");
			if( addDefault ){
				specChoices.setProperties( new int[]{36, 50, 2, 1, 30, 10},
					  					new String[]{"JString", 
						  					"Comma separate list of choices from the specification for the field - used only for reporting.", 
						  					"specChoices", "Spec Choices (Unenforced)","Y", "280"} );
			}
			
			conversions.setLabel("Conversions");
			conversions.setJavaName("conversions");
			if( addDefault ){
				// The description holds newline and tab escapes, so it shows on two lines; its
				// syntax example is key:value,key:value, e.g. Y:Yes,N:No.
				conversions.setProperties( new int[]{36, 50, 2, 1, 30, 10},
					  					new String[]{"JString", 
						  					"Set that provides automatic conversions based on key/value pairs.\n\t\t\t"+
						  					"          Syntax: key:value,key:value", 
						  					"conversions", "Conversions","Y", "280"} );
			}
			
			condition.setLabel("Condition");
			condition.setJavaName("condition");
			if( addDefault ){
				// Five condition names in one comma list, with None paired to key 37. Per the
				// text, Requires All, Requires One and All or None test the fields named in
				// conditionElements when this field has data, while Qualifier sets those fields to
				// their default or blank.
				condition.setProperties( new int[]{40, 36, 37, 50, 2, 1, 30},
				   					new String[]{"None,Requires All,Requires One,All or None,Qualifier", "JStringSet", "None",
				   							"Indicates data is required if data is present in other fields.\n"+
				   							"            You can think of it something like this: " +
				   							"if(element with condition properties has data) then" +
				   							" elements listed in conditionElements" +
				   							" must satisfy condition property\n" +
				   							"The exception is the qualifier condition which sets " +
				   							"conditionElements to its default value or blank depending on if the element with condition properties has data.", 
				   						"condition",  "Condition", "Y"} );
			}
			
			conditionElements.setLabel("Condition Elements");
			conditionElements.setJavaName("conditionElements");
			if( addDefault ){
				// Worked case per the condition texts: condition Requires One with
				// conditionElements a,b means at least one of a or b needs data whenever this
				// field has data.
				conditionElements.setProperties( new int[]{36, 50, 2, 1, 30, 10},
				   					new String[]{"JString", "A comma separated list of fields required if this field has data.",
				   							"conditionElements", "Condition Elements", "Y", "300"} );
			}
			
			calculation.setLabel("Calculation");
			calculation.setJavaName("calculation");
			if( addDefault ){
				calculation.setProperties( new int[]{36, 50, 2, 1, 30, 10},
				   					new String[]{"JString", "A formula for calculating the value to be put in this field",
				   							"calculation", "Calculation", "Y", "300"} );
			}
		}
		
		/**
		 * The cast holds only while this group is added under a FieldDef; the same pattern repeats
		 * for every section whose parent is the root.
		 */
		public FieldDef _parent(){
			return (FieldDef)getJParent();
		}
		public FieldDef _root(){
			return (FieldDef)getJRoot();
		}
		
		/** ACTIONS */
		public void do_enable(){
			// Compared exactly and case-sensitively against three type names, so a value such as
			// jdouble or Double falls through to the else branch.
			String field1 = dataType.getString();
			
			// Worked case: JPositiveDouble fails the first test and matches the second, setting
			// precision enable and editable and rounding enable to Y.
			if( field1.equals("JDouble") || field1.equals("JPositiveDouble") || field1.equals("JNegativeDouble") ){
				precision.setProperty("enable","Y");
				precision.setProperty("editable","Y");
				rounding.setProperty("enable","Y");
			}
			else{
				// Every other type, e.g. JInteger, sets the same three properties to N, so
				// switching JDouble back to JInteger disables them again rather than leaving them
				// on.
				precision.setProperty("enable","N");
				precision.setProperty("editable","N");
				rounding.setProperty("enable","N");
			}
		}
	}
		
	
	/**
	 * Presentation settings: which displayer draws the field, four display flags, a row break,
	 * width and height controls and a description. No handler is registered here, so edits in this
	 * group trigger no updates in other sections.
	 */
	public  static class displayG extends JGroup {
		public JStringSet            displayer = new JStringSet();
		public JBoolean              display = new JBoolean();
		public JBoolean              editable = new JBoolean();
		public JBoolean              enable = new JBoolean();
		public JBoolean              print = new JBoolean();
		public JBoolean              nextRow = new JBoolean();
		public JInteger              percentWidth = new JInteger();
		public JInteger              adjustWidth = new JInteger();
		public JInteger              percentHeight = new JInteger();
		public JInteger              adjustHeight = new JInteger();
		public JString               desc = new JString();

		public displayG              displayG = this;
		public void init(){
			init(true);
		}
		public void init(boolean addDefault){
			setLabel("Display");
			setJavaName("displayG");
			
			if( addDefault ){
				// Only four group-level keys; this and the top-level custom group are the two
				// sections without the longer twelve-to-fifteen-key header.
				setProperties( new int[]{2, 28, 27, 1},
						       new String[]{"displayG", "1", "1", "Display"});
			}
	
			add( displayer, addDefault );
			add( display, addDefault );
			add( editable, addDefault );
			add( enable, addDefault );
			add( print, addDefault );
			add( nextRow, addDefault );
			add( percentWidth, addDefault );
			add( adjustWidth, addDefault );
			add( percentHeight, addDefault );
			add( adjustHeight, addDefault );
			add( desc, addDefault );
			
			displayer.setLabel("Displayer");
			displayer.setJavaName("displayer");
			if( addDefault ){
				// One comma list offers eight displayer names, e.g. Checkbox or Datebox, for this
				// JStringSet.
				displayer.setProperties( new int[]{40, 36, 50, 2, 1, 30, 10},
					  					new String[]{
						  					"Editbox,MultiLineEditbox,Selectbox,Checkbox,Datebox,Timebox,Buttonbox,RadioButtons", "JStringSet",
						  					"Defines the component used to draw the field in a data entry user form.",
		                            		"displayer", "Displayer", "Y", "150"} );
			}
			display.setLabel("Displayable");
			display.setJavaName("display");
			if( addDefault ){	
				// display, editable, enable and print each pair key 37 with Y; nextRow, the four
				// sizing elements and desc carry no key 37.
				display.setProperties( new int[]{36, 37, 50, 2, 41, 1, 30},
					  					new String[]{"JBoolean", 
						  					"Y",
						  					"If marked, the element can be seen in a data entry screen.",
						  					"display","Y", "Displayable",  "Y"} );
			}
			editable.setLabel("Editable");
			editable.setJavaName("editable");
			if( addDefault ){	
				editable.setProperties( new int[]{36, 37, 50, 2, 41, 1},
					  					new String[]{"JBoolean", 
						  					"Y",
						  					"If marked, the element can be edited in a data entry screen.",
						  					"editable", "Y", "Editable"} );
			}
			enable.setLabel("Enable");
			enable.setJavaName("enable");
			if( addDefault ){
				enable.setProperties( new int[]{36, 37, 50, 2, 41, 1, 30},
					  					new String[]{"JBoolean", 
						  					"Y",
						  					"If marked, the element can respond to user input in a data entry screen.", 
						  					"enable","Y", "Enable", "N"} );
			}
			print.setLabel("Printable");
			print.setJavaName("print");
			if( addDefault ){
				print.setProperties( new int[]{36, 37, 50, 2, 41, 1},
					  					new String[]{"JBoolean", 
						  					"Y", 
						  					"If marked, the data is present in print and/or in read-only views.", 
		                                	"print", "Y", "Printable"} );
			}
			
			nextRow.setLabel("Next Row");
			nextRow.setJavaName("nextRow");
			if( addDefault ){
				nextRow.setProperties( new int[]{36, 50, 2, 41, 1},
					  					new String[]{"JBoolean", 
						  					"If marked the field starts a new row in the UI layout.", 
		                            		"nextRow", "Y", "Next Row"} );
			}
			
			percentWidth.setLabel("Percent Width");
			percentWidth.setJavaName("percentWidth");
			if( addDefault ){
				// percentWidth pairs key 41 with N, where display, editable, enable, print and
				// nextRow pair it with Y; adjustWidth, percentHeight and adjustHeight carry no key
				// 41.
				percentWidth.setProperties( new int[]{36, 50, 2, 41, 1, 30},
					  					new String[]{"JInteger", 
						  					"Assists in governing the field width relevant to its parent.",
		                            		"percentWidth", "N", "Percent Width", "Y"} );
			}
			
			adjustWidth.setLabel("Adjust Width");
			adjustWidth.setJavaName("adjustWidth");
			if( addDefault ){
				// Only four keys; adjustWidth and adjustHeight are the shortest element blocks in
				// this group.
				adjustWidth.setProperties( new int[]{36, 50, 2, 1},
					  					new String[]{"JInteger", 
						  					"Assists in governing the field width.", "adjustWidth","Adjust Width"} );
			}
			
			percentHeight.setLabel("Percent Height");
			percentHeight.setJavaName("percentHeight");
			if( addDefault ){
				percentHeight.setProperties( new int[]{36, 16, 50, 2, 1, 30},
					  					new String[]{"JInteger","Y",
						  					"Assists in governing the field height relevant to its parent.",
		                            		"percentHeight", "Percent Height", "Y"} );
			}
			
			adjustHeight.setLabel("Adjust Height");
			adjustHeight.setJavaName("adjustHeight");
			if( addDefault ){
				adjustHeight.setProperties( new int[]{36, 50, 2, 1},
					  					new String[]{"JInteger", 
						  					"Assists in governing the field height.", 
		                            		"adjustHeight", "Adjust Height"} );
			}
			desc.setLabel("Description");
			desc.setJavaName("desc");
			if( addDefault ){
				desc.setProperties( new int[]{36, 50, 2, 1, 30, 10},
				  						new String[]{"JString", "A description of the field.", "desc", "Description", "Y", "215"} );
			}
		}
		
		/**
		 * Casts the parent link to FieldDef, which holds because the root's init adds displayG
		 * directly.
		 */
		public FieldDef _parent(){
			return (FieldDef)getJParent();
		}
		public FieldDef _root(){
			return (FieldDef)getJRoot();
		}
	}
		
	
	/**
	 * Data movement and matching: source and target paths, key marking, and flags for persistence,
	 * templates, free-form use, DTD need and exclusion. Its source element is the one whose edits
	 * reset the top-level custom section's Implemented flag.
	 */
	public  static class external extends JGroup {
		public JString               source = new JString();
		public JString               target = new JString();
		public JStringSet            keyType = new JStringSet();
		public JString               keys = new JString();
		public JString               prefix = new JString();
		public JBoolean              persistent = new JBoolean();
		public JBoolean              present = new JBoolean();
		public JBoolean              templatable = new JBoolean();
		public JBoolean              freeFormable = new JBoolean();
		public JBoolean              dtdRequired = new JBoolean();
		public JString               sourceTable = new JString();
		public JBoolean              exclude = new JBoolean();

		/** Marks the custom work as not implemented whenever the source changes. */
		public class sourceHandler extends Handler {
		   	/**
		   	 * The watched source element of the enclosing external group, captured when init
		   	 * builds the handler.
		   	 */
		   	private final JString   me = source;
		   	private final FieldDef root = (FieldDef)me.getRoot();
		   	
		   	/**
		   	 * _root() here resolves to the enclosing external group's method, so it works only
		   	 * once that group sits under a FieldDef root. From there custom means FieldDef.custom,
		   	 * whose class has workImplemented, not lookup.custom.
		   	 */
		   	public void entityEdited( ValidationEvent evt ){
		   		// Stored through setString as "N", the same value workDescriptionHandler writes,
		   		// so either kind of edit leaves the work marked not implemented until someone
		   		// marks it again.
		   		_root().custom.workImplemented.setString("N");	   	        
		   	}
		}

		public external              external = this;
		public void init(){
			init(true);
		}
		public void init(boolean addDefault){
			setLabel("External");
			setJavaName("external");
			
			if( addDefault ){
				setProperties( new int[]{16, 17, 29, 33, 2, 15, 28, 27, 1, 30, 51, 52, 18, 31},
						       new String[]{"Y", "Y", "N", "N", "external", "Left", "1", "1", 
						       				"External", "N", "Y", "Y", "Y", "No Filter"});
			}
	
			add( source, addDefault );
			add( target, addDefault );
			add( keyType, addDefault );
			add( keys, addDefault );
			add( prefix, addDefault );
			add( persistent, addDefault );
			add( present, addDefault );
			add( templatable, addDefault );
			add( freeFormable, addDefault );
			add( dtdRequired, addDefault );
			add( sourceTable, addDefault );
			add( exclude, addDefault );
			
			source.setLabel("Source");
			source.setJavaName("source");
			// Set in both modes, outside the guard; target, workDescription and fieldDescription
			// receive the same unconditional property.
			source.setProperty("multiLineDisplayer","Y");
			if( addDefault ){
				// Nineteen keys against nineteen values; unlike target, this block has no key 30,
				// while both pair key 12 with 70.
				source.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 12, 10, 51, 52, 18, 38, 53},
				  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
						  							"Full element path to a source element to get" +
						  							" data from e.g. order.header.address.addressRep[qual='ST'].city", 
						  							"source", "NONE", "N", "Source", "70", "150", "Y", "Y", "Y", "2", "Y"} );
			}
			// Registered in both modes after the defaults; every later source edit fires
			// sourceHandler.
			source.getValidation().setValidationHandler( new sourceHandler() );
			
			target.setLabel("Target");
			target.setJavaName("target");
			target.setProperty("multiLineDisplayer","Y");
			if( addDefault ){
				target.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 12, 10, 51, 52, 18, 38, 53},
				  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
						  							"Path in linked document to push data to e.g. invoice.header.address.addressRep[qual='ST'].city", 
						  							"target", "NONE", "N", "Target", "Y", "70", "150", "Y", "Y", "Y", "2", "Y"} );
			}
			
			keyType.setLabel("Key Type");
			keyType.setJavaName("keyType");
			if( addDefault ){
				// Five key types in one comma list, with NONE paired to key 37. By its text, the
				// keys element below applies this marking to a list of relative paths instead of
				// to this element alone.
				keyType.setProperties( new int[]{40, 36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
					  					new String[]{"NONE,DEFAULT,LANDMARK,TABLE,BREAKPOINT", "JStringSet", "NONE", "Y", 
						  									"N", "Y", "Y", "Y", "N", 
						  									"Helps govern the way data is matched in" +
						  									" databases and files (e.g. DATABASE indicates the" +
						  									" field should be used in the DB where clause" +
						  									" defining a unique record).", 
						  									"keyType", "NONE", "Y", "Key Type", "Y", "Y", "Y", "Y", "2", "Y"} );
			}
			
			keys.setLabel("Keys");
			keys.setJavaName("keys");
			if( addDefault ){
				// A comma list of relative paths, e.g. partNumber,casePack; per its text this is
				// the less common route, marking each element being more usual.
				keys.setProperties( new int[]{36, 50, 2, 1, 30, 10},
					  					new String[]{"JString", 
						  					"If present, the above marking applies to the" +
			                            	" relative paths provided (e.g. partNumber,casePack)." +
			                            	" More often, each element is marked.",
		                            		"keys", "Keys", "N", "170"} );
			}
			
			prefix.setLabel("Key Prefix");
			prefix.setJavaName("prefix");
			if( addDefault ){
				prefix.setProperties( new int[]{36, 16, 50, 2, 1, 30},
					  					new String[]{"JString", "N", "Unused.", "prefix", "Key Prefix", "Y"} );
			}
			
			persistent.setLabel("Persistent");
			persistent.setJavaName("persistent");
			if( addDefault ){
				persistent.setProperties( new int[]{36, 37, 50, 2, 41, 1, 30},
					  					new String[]{"JBoolean", 
						  					"Y", 
						  					"If marked, data will be stored in persistence (generally WebForms storing a doc in the DB).", 
			                            	"persistent", "Y", "Persistent", "Y"} );
			}
			
			present.setLabel("Present");
			present.setJavaName("present");
			if( addDefault ){
				present.setProperties( new int[]{36, 37, 16, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 18, 38},
					  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
						  					"Unused.", 
			                            	"present", "NONE", "Y", "Present", "N", "Y", "2"} );
			}
			
			templatable.setLabel("Templatable");
			templatable.setJavaName("templatable");
			if( addDefault ){
				// present, templatable and freeFormable use the same fifteen keys; templatable and
				// freeFormable differ only in names, texts and the values for keys 41 and 30.
				templatable.setProperties( new int[]{36, 37, 16, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 18, 38},
					  					new String[]{"JBoolean", "Y", "Y", "N", "Y", "Y", "N", 
						  					"If a WebForms user creates a doc from a template, fields marked will appear in the created instances.", 
			                            	"templatable", "NONE", "Y", "Templatable", "N", "Y", "2"} );
			}
			
			freeFormable.setLabel("Free Formable");
			freeFormable.setJavaName("freeFormable");
			if( addDefault ){
				freeFormable.setProperties( new int[]{36, 37, 16, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 18, 38},
					  					new String[]{"JBoolean", "Y", "Y", "N", "Y", "Y", "N", 
						  					"Free Formable means that for a form that normally requires a source allow not source.", 
			                            	"freeFormable", "NONE", "N", "Free Formable", "Y", "Y", "2"} );
			}
			
			dtdRequired.setLabel("DTD Required");
			dtdRequired.setJavaName("dtdRequired");
			if( addDefault ){
				// Pairs key 37 with N, unlike persistent, present, templatable and freeFormable,
				// which pair it with Y; exclude below also pairs it with N.
				dtdRequired.setProperties( new int[]{36, 37, 50, 2, 41, 1},
					  					new String[]{"JBoolean", "N", 
						  					"If true, FI will require the doc DTD be located before parsing when processing XML data.",
		                            		"dtdRequired", "Y", "DTD Required"} );
			}
			
			sourceTable.setLabel("Source Table");
			sourceTable.setJavaName("sourceTable");
			if( addDefault ){
				sourceTable.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 10, 51, 52, 18, 38, 53},
					  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
						  							"Assists in selecting data from a table where a label match is not possible.", 
		                            		"sourceTable", "NONE", "N", "Source Table", "Y", "215", "Y", "Y", "Y", "2", "Y"} );
			}
			
			exclude.setLabel("Exclude");
			exclude.setJavaName("exclude");
			if( addDefault ){
				// Pairs both key 37 and key 16 with N; by its text a marked element is hidden in
				// the UI and left out of imports and exports.
				exclude.setProperties( new int[]{36, 37, 16, 50, 2, 41, 1},
					  					new String[]{"JBoolean", "N", "N", 
		                            		"Indicates the element should be concealed from the UI and not used in data imports/exports due to its highly classsified nature.", 
		                            		"exclude", "Y", "Exclude"} );
			}
		}
		
		/**
		 * Valid only while external is added directly under a FieldDef, as the root's init does.
		 */
		public FieldDef _parent(){
			return (FieldDef)getJParent();
		}
		public FieldDef _root(){
			return (FieldDef)getJRoot();
		}
	}
		
	
	/**
	 * EDI placement of the field: the dummy-element flag, segment, element position, element ID,
	 * sub-position and auto-qualifier flag, plus a nested tracking group.
	 */
	public  static class ediG extends JGroup {
		public JBoolean              edi = new JBoolean();
		public JString               segmentTag = new JString();
		public JString               position = new JString();
		public JString               referenceNum = new JString();
		public JString               subPos = new JString();
		public JBoolean              autoQualifier = new JBoolean();

		/**
		 * The only sub-group in this section, added last after the six EDI elements; its own
		 * _parent returns ediG rather than FieldDef.
		 */
		public tracking              tracking = new tracking();
		public ediG                  ediG = this;
		public void init(){
			init(true);
		}
		public void init(boolean addDefault){
			setLabel("EDI");
			setJavaName("ediG");
			
			if( addDefault ){
				setProperties( new int[]{16, 17, 29, 33, 2, 15, 28, 27, 1, 30, 51, 52, 18, 31},
						       new String[]{"Y", "Y", "N", "N", "ediG", "Left", "1", "1", 
						       				"EDI", "N", "Y", "Y", "Y", "No Filter"});
			}
	
			add( edi, addDefault );
			add( segmentTag, addDefault );
			add( position, addDefault );
			add( referenceNum, addDefault );
			add( subPos, addDefault );
			add( autoQualifier, addDefault );
			add( tracking, addDefault );
			
			edi.setLabel("EDI");
			edi.setJavaName("edi");
			if( addDefault ){
				// By its text this flag lets a field be modelled as a dummy that neither reads nor
				// writes EDI; key 37 pairs with Y here.
				edi.setProperties( new int[]{36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
					  					new String[]{"JBoolean", 
						  							"Y", "Y", "N", "Y", "Y", "Y", "N", 
						  							"Assists in modelling dummy elements that do not read from or write to EDI.", 
			            							"edi", "NONE", "Y", "EDI", "Y", "Y", "Y", "Y", "2", "Y"} );
			}
			
			segmentTag.setLabel("Segment");
			segmentTag.setJavaName("segmentTag");
			if( addDefault ){
				// Segment, position, element ID and sub-position are held as JString, not
				// JInteger, so values such as BEG, 03, 324 and 01 from their texts meet no numeric
				// rule in this class.
				segmentTag.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
					  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
						  					"The EDI segment (e.g. BEG).", 
			                            	"segmentTag", "NONE", "Y", "Segment", "Y", "Y", "Y", "Y", "2", "Y"} );
			}
			
			position.setLabel("Element Position");
			position.setJavaName("position");
			if( addDefault ){
				position.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
					  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
						  					"The EDI element position (e.g. 03).", 
			                            	"position", "NONE", "Y", "Element Position", "N", "Y", "Y", "Y", "2", "Y"} );
			}
			
			referenceNum.setLabel("Element ID");
			referenceNum.setJavaName("referenceNum");
			if( addDefault ){
				referenceNum.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
					  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
						  					"The EDI element ID (e.g. 324).", 
			                            	"referenceNum", "NONE", "Y", "Element ID", "Y", "Y", "Y", "Y", "2", "Y"} );
			}
			
			subPos.setLabel("Sub Position");
			subPos.setJavaName("subPos");
			if( addDefault ){
				subPos.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
					  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
						  					"The EDI element sub-position (e.g. 01).", 
			                            	"subPos", "NONE", "N", "Sub Position", "N", "Y", "Y", "Y", "2", "Y"} );
			}
			
			autoQualifier.setLabel("Auto-Qualifier");
			autoQualifier.setJavaName("autoQualifier");
			if( addDefault ){
				// By its text, a marked element loads the standard qualifier list at run time from
				// its EDI element ID, i.e. the referenceNum value above.
				autoQualifier.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
					  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
						  					"If true, the standard list of valid qualifiers should be loaded at runtime based on the element's " +
						  					"EDI ID.",
			                            	"autoQualifier", "NONE", "N", "Auto-Qualifier", "N", "Y", "Y", "Y", "2", "Y"} );
			}
		}
		
		public FieldDef _parent(){
			return (FieldDef)getJParent();
		}
		public FieldDef _root(){
			return (FieldDef)getJRoot();
		}
		
		
		/**
		 * Quantity tracking flags nested inside ediG: a store number marker and the track switch.
		 * Because _parent returns ediG, code here reaches other FieldDef sections through _root.
		 */
		public  static class tracking extends JGroup {
			public JBoolean              storeNumberKey = new JBoolean();
			public JBoolean              track = new JBoolean();
	
			public tracking              tracking = this;
			public void init(){
				init(true);
			}
			public void init(boolean addDefault){
				setLabel("Tracking");
				setJavaName("tracking");
				
				if( addDefault ){
					// Thirteen keys against thirteen values; among group headers this one also
					// pairs key 50 with a long sentence, the key whose values in element blocks
					// are the explanatory texts.
					setProperties( new int[]{16, 17, 29, 50, 33, 2, 15, 1, 30, 51, 52, 18, 31},
							       new String[]{"Y", "Y", "N", 
							       				"Tracking is information about how a document" +
							       				" depreciates another document (e.g. order quantities are unavailable" +
							       				" after included in an invoice).", 
							       				"N", "tracking", "Left", "Tracking", "Y", "Y", "Y", "Y", "No Filter"});
				}
		
				add( storeNumberKey, addDefault );
				add( track, addDefault );
				
				storeNumberKey.setLabel("Store Number");
				storeNumberKey.setJavaName("storeNumberKey");
				if( addDefault ){
					storeNumberKey.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
							  					"Java name of the store number element when tracking" +
							  					" must match quantites by store" +
							  					" (a source line contains multiple stores" +
							  					" and the target line implies a store by its hierarchy).", 
							  					"storeNumberKey", "NONE", "N", "Store Number", "N", "Y", "Y", "Y", "2", "Y"} );
				}
				
				track.setLabel("Track");
				track.setJavaName("track");
				if( addDefault ){
					// Key 19 pairs with an extra sentence here, as on the root header and the
					// three accounting flags; track is the only tracking element that has it.
					track.setProperties( new int[]{36, 19, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  					new String[]{"JBoolean",
							  					"Keep track of and depreciate finite quantities used over time (See:  Helpers.quantity)",
							  					"Y", "N", "Y", "Y", "Y", "N",
							  					"If marked, the system will make source quantities available" +
							  					" once and only once." +
							  					" See the javadocs for sps.editdoc.jdoc.jtypes.JNumberTrack for examples on preventing overshipping",
			                            		"track", "NONE", "N", "Track", "N", "Y", "Y", "Y", "2", "Y"} );
				}
			}
			
			/**
			 * One level up is ediG, not the root, so _parent() and _root() return different
			 * objects here.
			 */
			public ediG _parent(){
				return (ediG)getJParent();
			}
			public FieldDef _root(){
				return (FieldDef)getJRoot();
			}
		}
	}
		
	
	/**
	 * Aggregation across repetitions: a type chosen from none, count or sum, and up to two source
	 * field names.
	 */
	public  static class calculate extends JGroup {
		public JMappedSet            calculateType = new JMappedSet();
		public JString               calculateFrom = new JString();
		public JString               calculateFrom2 = new JString();

		public calculate             calculate = this;
		public void init(){
			init(true);
		}
		public void init(boolean addDefault){
			// The label reads Count while the Java name stays calculate, so the two cannot be used
			// interchangeably.
			setLabel("Count");
			setJavaName("calculate");
			
			if( addDefault ){
				setProperties( new int[]{16, 17, 29, 33, 2, 15, 28, 27, 1, 30, 51, 52, 18, 31},
						       new String[]{"Y", "Y", "N", "N", "calculate", "Left", "1", "1", 
						       				"Count", "N", "Y", "Y", "Y", "No Filter"});
			}
	
			add( calculateType, addDefault );
			add( calculateFrom, addDefault );
			add( calculateFrom2, addDefault );
			
			calculateType.setLabel("Type");
			calculateType.setJavaName("calculateType");
			if( addDefault ){
				// Codes none, count and sum carry labels None, Count and Sum; the none paired with
				// key 37 is written on the code side of those pairs.
				calculateType.setProperties( new int[]{40, 36, 37, 16, 42, 17, 50, 2, 41, 1},
					  					new String[]{"none:None,count:Count,sum:Sum", "JMappedSet", "none", "Y", "Y", "Y", 
						  					"A means of summing values or counting instances across repetitions.", 
						  					"calculateType", "N", "Type"} );
			}
			
			calculateFrom.setLabel("Of");
			calculateFrom.setJavaName("calculateFrom");
			if( addDefault ){
				// Expects a full Java name, so a dotted path such as order.detail.amount rather
				// than amount alone, per its text.
				calculateFrom.setProperties( new int[]{36, 16, 42, 17, 50, 2, 41, 1, 30, 10},
					  					new String[]{"JString", "Y", "Y", "Y", 
						  					"The full java name of the field to sum.", 
			                            	"calculateFrom", "N", "Of", "Y", "220"} );
			}
			
			calculateFrom2.setLabel("And");
			calculateFrom2.setJavaName("calculateFrom2");
			if( addDefault ){
				// Optional second operand: with type sum, calculateFrom a and calculateFrom2 b
				// describe a plus b per their texts; no arithmetic happens in this class.
				calculateFrom2.setProperties( new int[]{36, 16, 42, 17, 50, 2, 41, 1, 30, 10},
					  					new String[]{"JString", "Y", "Y", "Y", 
						  					"Optionally, an additional java field name to sum.", 
			                            	"calculateFrom2", "N", "And", "Y", "220"} );
			}
		}
		
		public FieldDef _parent(){
			return (FieldDef)getJParent();
		}
		public FieldDef _root(){
			return (FieldDef)getJRoot();
		}
	}
		
	
	/**
	 * Container for four lookup sub-groups with no elements of its own; only its header properties
	 * are guarded by addDefault.
	 */
	public  static class lookup extends JGroup {
		public lookupContext         lookupContext = new lookupContext();
		public automatic             automatic = new automatic();
		public corecs                corecs = new corecs();
		/**
		 * Resolves to the nested lookup.custom class (table and four keys), not to the top-level
		 * custom class holding the Implemented flag; both share the simple name custom.
		 */
		public custom                custom = new custom();

		public lookup                lookup = this;
		public void init(){
			init(true);
		}
		public void init(boolean addDefault){
			setLabel("Lookup");
			setJavaName("lookup");
			
			if( addDefault ){
				setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
						       new String[]{"Y", "Y", "N", "N", "lookup", "Left", "Lookup", "N", "Y", "Y", "Y", "No Filter"});
			}
	
			add( lookupContext, addDefault );
			add( automatic, addDefault );
			add( corecs, addDefault );
			add( custom, addDefault );
			
		}
		
		public FieldDef _parent(){
			return (FieldDef)getJParent();
		}
		public FieldDef _root(){
			return (FieldDef)getJRoot();
		}
		
		
		/**
		 * When and how a lookup runs: the event, which standard properties act as keys, what
		 * happens on no match, property redirection and retention of inserted rows.
		 */
		public  static class lookupContext extends JGroup {
			public JMappedSet            lookupEvent = new JMappedSet();
			public JBoolean              lookupBySender = new JBoolean();
			public JBoolean              lookupByReceiver = new JBoolean();
			public JBoolean              lookupByFormat = new JBoolean();
			public JBoolean              lookupBlankIfNotFound = new JBoolean();
			public JBoolean              insert = new JBoolean();
			public JString               lookupPropToGet = new JString();
			public JString               lookupPropToSet = new JString();
			public JString               expiry = new JString();
			public JBoolean              permanent = new JBoolean();

			public lookupContext         lookupContext = this;
			public void init(){
				init(true);
			}
			public void init(boolean addDefault){
				setLabel("Lookup Context");
				setJavaName("lookupContext");
				
				if( addDefault ){
					setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
							       new String[]{"Y", "Y", "N", "N", "lookupContext", "Left", "Lookup Context", "N", "Y", "Y", "Y", "No Filter"});
				}
		
				add( lookupEvent, addDefault );
				add( lookupBySender, addDefault );
				add( lookupByReceiver, addDefault );
				add( lookupByFormat, addDefault );
				add( lookupBlankIfNotFound, addDefault );
				add( insert, addDefault );
				add( lookupPropToGet, addDefault );
				add( lookupPropToSet, addDefault );
				add( expiry, addDefault );
				add( permanent, addDefault );
				
				lookupEvent.setLabel("Event");
				lookupEvent.setJavaName("lookupEvent");
				if( addDefault ){
					// Five event codes in code:label form, with lookupBeforeInit paired to key 37.
					// Key 11 takes 120 here, as on lookupBlankIfNotFound and both property
					// elements, while expiry pairs it with 60.
					lookupEvent.setProperties(new int[]{11, 40, 36, 37, 16, 54, 45, 42, 17, 50, 2, 43, 41, 1, 30, 51, 52, 18, 53},
						  					new String[]{"120","lookupBeforeSrc:Before Sourcing,lookupBeforeInit:Before Init,lookupAfterInit:"+
						  							"After Init,lookupBeforeFinalize:Before Finalize,lookupAfterFinalize:After Finalize", 
						  							"JMappedSet","lookupBeforeInit", "Y", "N", "Y", "Y", "Y", 
						  							"Helps govern when lookups occur to ensure relevant data is present at the time.", 
			                            			"lookupEvent", "NONE", "N", "Event", "Y", "Y", "Y", "Y", "Y"} );
				}
				
				lookupBySender.setLabel("By Sender");
				lookupBySender.setJavaName("lookupBySender");
				// These three Y properties are set in both modes on every element of this group
				// except lookupEvent, and their names match the three By elements themselves.
				lookupBySender.setProperty("lookupByFormat","Y");
				lookupBySender.setProperty("lookupByReceiver","Y");
				lookupBySender.setProperty("lookupBySender","Y");
				if( addDefault ){
					lookupBySender.setProperties( new int[]{36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  					new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", 
						  							"If marked the sender name will be used as a key" +
						  							" in the lookup query (e.g. rows returned will be only for this sender).", 
						  							"lookupBySender", "NONE", "N", "By Sender", "Y", "Y", "Y", "Y", "2", "Y"} );
				}
				
				lookupByReceiver.setLabel("By Receiver");
				lookupByReceiver.setJavaName("lookupByReceiver");
				lookupByReceiver.setProperty("lookupByFormat","Y");
				lookupByReceiver.setProperty("lookupByReceiver","Y");
				lookupByReceiver.setProperty("lookupBySender","Y");
				if( addDefault ){
					lookupByReceiver.setProperties( new int[]{36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  					new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", 
						  							"If marked the receiver name will be used as a key" +
						  							" in the lookup query (e.g. rows returned will be only for this receiver).", 
						  							"lookupByReceiver", "NONE", "N", "By Receiver", "N", "Y", "Y", "Y", "2", "Y"} );
				}
				
				lookupByFormat.setLabel("By Format");
				lookupByFormat.setJavaName("lookupByFormat");
				lookupByFormat.setProperty("lookupByFormat","Y");
				lookupByFormat.setProperty("lookupByReceiver","Y");
				lookupByFormat.setProperty("lookupBySender","Y");
				if( addDefault ){
					lookupByFormat.setProperties( new int[]{36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  					new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", 
						  							"If marked the doc format will be used as a key" +
						  							" in the lookup query (e.g. rows returned will be only for XML).", 
						  							"lookupByFormat", "NONE", "N", "By Format", "N", "Y", "Y", "Y", "2", "Y"} );
				}
				
				lookupBlankIfNotFound.setLabel("Blank If Not Found");
				lookupBlankIfNotFound.setJavaName("lookupBlankIfNotFound");
				lookupBlankIfNotFound.setProperty("lookupByFormat","Y");
				lookupBlankIfNotFound.setProperty("lookupByReceiver","Y");
				lookupBlankIfNotFound.setProperty("lookupBySender","Y");
				if( addDefault ){
					// By its text, a marked element (or the property named in lookupPropToSet) is
					// emptied when no match is found; key 37 pairs with Y here, unlike the By
					// flags.
					lookupBlankIfNotFound.setProperties( new int[]{11, 36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  					new String[]{"120", "JBoolean", "Y", "Y", "N", "Y", "Y", "Y", "N", 
						  							"If marked the data element (or property) will be emptied if no match is found.", 
						  							"lookupBlankIfNotFound", "NONE", "N", "Blank If Not Found", "Y", "Y", "Y", "Y", "2", "Y"} );
				}
				
				insert.setLabel("Insert");
				insert.setJavaName("insert");
				insert.setProperty("lookupByFormat","Y");
				insert.setProperty("lookupByReceiver","Y");
				insert.setProperty("lookupBySender","Y");
				if( addDefault ){
					insert.setProperties( new int[]{36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  					new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", 
						  							"If marked unmatched data will be added under some specific lookup implementations." +
						  							" Consult the manual for supported modules.", 
						  							"insert", "NONE", "N", "Insert", "N", "Y", "Y", "Y", "2", "Y"} );
				}
				
				lookupPropToGet.setLabel("From Property");
				lookupPropToGet.setJavaName("lookupPropToGet");
				lookupPropToGet.setProperty("lookupByFormat","Y");
				lookupPropToGet.setProperty("lookupByReceiver","Y");
				lookupPropToGet.setProperty("lookupBySender","Y");
				if( addDefault ){
					// By its text, the lookup then matches the value of a named property, found on
					// this element or a parent, instead of the element's own value.
					lookupPropToGet.setProperties( new int[]{11, 36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 53},
						  					new String[]{"120", "JString", "", "Y", "N", "Y", "Y", "Y", "N", 
						  							"If present, the lookup will attempt to match the value of the specified" +
						  							" property (in this element or a parent), rather than this elements value.", 
		                            				"lookupPropToGet", "NONE", "N", "From Property", "Y", "Y", "Y", "Y", "Y"} );
				}
				
				lookupPropToSet.setLabel("As Property");
				lookupPropToSet.setJavaName("lookupPropToSet");
				lookupPropToSet.setProperty("lookupByFormat","Y");
				lookupPropToSet.setProperty("lookupByReceiver","Y");
				lookupPropToSet.setProperty("lookupBySender","Y");
				if( addDefault ){
					// By its text, lookup results can be stored in a named property, e.g. source,
					// which would change where later sourcing reads from.
					lookupPropToSet.setProperties( new int[]{11, 36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 53},
						  					new String[]{"120", "JString", "", "Y", "N", "Y", "Y", "Y", "N", 
						  							"If present, any lookup results will be stored in the specified property (e.g. source to dynamically alter sourcing).", 
		                            				"lookupPropToSet", "NONE", "N", "As Property", "Y", "Y", "Y", "Y", "Y"} );
				}
				
				expiry.setLabel("Expiration In Days");
				expiry.setJavaName("expiry");
				expiry.setProperty("lookupByFormat","Y");
				expiry.setProperty("lookupByReceiver","Y");
				expiry.setProperty("lookupBySender","Y");
				if( addDefault ){
					// A day count held as JString, not JInteger, so nothing in this class limits
					// it to digits; permanent, by its text, keeps inserted data from being purged.
					expiry.setProperties( new int[]{11, 36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 53},
				  						new String[]{"60","JString", "Y", "N", "Y", "Y", "Y", "N",
				  							"If present inserted data may be purged after the indicated number of days has passed" +
				  							" (use in \"turnaround\" inserts whenever large data sets are stored).", 
		                            		"expiry", "NONE", "N", "Expiration In Days", "Y", "Y", "Y", "Y", "Y"} );
				}
				
				permanent.setLabel("Permanent");
				permanent.setJavaName("permanent");
				permanent.setProperty("lookupByFormat","Y");
				permanent.setProperty("lookupByReceiver","Y");
				permanent.setProperty("lookupBySender","Y");
				if( addDefault ){
					permanent.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
						  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
						  							"If present inserted data may not be purged" +
						  							" (use with turnaround and insert markings where durable data is required).", 
		                            				"permanent", "NONE", "N", "Permanent", "N", "Y", "Y", "Y", "2", "Y"} );
				}
			}
			
			/**
			 * Returns lookup, the group that adds lookupContext, not the FieldDef root.
			 */
			public lookup _parent(){
				return (lookup)getJParent();
			}
			public FieldDef _root(){
				return (FieldDef)getJRoot();
			}
		}
			
		
		/**
		 * Four switches for built-in lookups: partner, data cross-reference, sequence and
		 * turnaround. Per their texts, the keys those lookups use are the lookup key and ID fields
		 * in lookup.custom.
		 */
		public  static class automatic extends JGroup {
			public JBoolean              partnerLookup = new JBoolean();
			public JBoolean              dataLookup = new JBoolean();
			public JBoolean              sequenceLookup = new JBoolean();
			public JBoolean              turnaroundLookup = new JBoolean();

				public automatic             automatic = this;
				public void init(){
					init(true);
				}
				public void init(boolean addDefault){
					setLabel("Automatic");
					setJavaName("automatic");
					
					if( addDefault ){
						// Pairs key 30 with Y, where the lookup and lookupContext headers pair it
						// with N.
						setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
								       new String[]{"Y", "Y", "N", "N", "automatic", "Left", "Automatic", "Y", "Y", "Y", "Y", "No Filter"});
					}
			
					add( partnerLookup, addDefault );
					add( dataLookup, addDefault );
					add( sequenceLookup, addDefault );
					add( turnaroundLookup, addDefault );
					
					partnerLookup.setLabel("Partner Lookup");
					partnerLookup.setJavaName("partnerLookup");
					if( addDefault ){
						partnerLookup.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
							  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
							  					"Writes a vendor number from standard properties sender + format.", 
		                                			"partnerLookup", "NONE", "N", "Partner Lookup", "N", "Y", "Y", "Y", "2", "Y"} );
					}
					dataLookup.setLabel("Data Lookup");
					dataLookup.setJavaName("dataLookup");
					if( addDefault ){
						dataLookup.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
							  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
							  							"Applies a database cross-reference based on values in the data xref table where" +
							  							" lookup ID is the sender, lookup ID2 is the receiver, lookup key is" +
							  							" the element value and lookup key 2 is the full entity name" +
							  							" (unless otherwise indicated below).",
							  							"dataLookup", "NONE", "N", "Data Lookup", "N", "Y", "Y", "Y", "2", "Y"} );
					}
					sequenceLookup.setLabel("Sequence Lookup");
					sequenceLookup.setJavaName("sequenceLookup");
					if( addDefault ){
						sequenceLookup.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
							  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
							  							"Retrieves a sequential number where keys are specified in lookup key and ID fields below.", 
							  							"sequenceLookup", "NONE", "N", "Sequence Lookup", "Y", "Y", "Y", "Y", "2", "Y"} );
					}
					turnaroundLookup.setLabel("Turnaround Lookup");
					turnaroundLookup.setJavaName("turnaroundLookup");
					if( addDefault ){
						// Pairs key 18 with N, where the other three switches in this group pair
						// it with Y.
						turnaroundLookup.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
							  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
							  							"Writes a field for use in a reply document (or turnaround document) where keys" +
							  							" match those specified in lookup key and lookup ID fields below.", 
		                                				"turnaroundLookup", "NONE", "N", "Turnaround Lookup", "N", "Y", "Y", "N", "2", "Y"} );
					}
				}
				
				public lookup _parent(){
					return (lookup)getJParent();
				}
				public FieldDef _root(){
					return (FieldDef)getJRoot();
				}
			}
				
			
			/**
			 * Company ID translation: a switch plus the applications the ID comes from and goes
			 * to.
			 */
			public  static class corecs extends JGroup {
				public JBoolean              corecsLookup = new JBoolean();
				public JMappedSet            spsSourceApp = new JMappedSet();
				public JMappedSet            spsTargetApp = new JMappedSet();

					public corecs                corecs = this;
					public void init(){
						init(true);
					}
					public void init(boolean addDefault){
						setLabel("Corecs");
						setJavaName("corecs");
						
						if( addDefault ){
							setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
									       new String[]{"Y", "Y", "N", "N", "corecs", "Left", "Corecs", "Y", "Y", "Y", "Y", "No Filter"});
						}
				
						add( corecsLookup, addDefault );
						add( spsSourceApp, addDefault );
						add( spsTargetApp, addDefault );
						
						corecsLookup.setLabel("Company Lookup");
						corecsLookup.setJavaName("corecsLookup");
						if( addDefault ){
							// Sixteen keys, without the 29 and 38 that the boolean flags of
							// lookupContext and automatic carry; by its text it translates a
							// company ID between the two applications named below.
							corecsLookup.setProperties( new int[]{36, 16, 54, 45, 42, 17, 50, 2, 43, 41, 1, 30, 51, 52, 18, 53},
								  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", 
								  							"Translates a company ID from one system to another.", 
				                                				"corecsLookup", "NONE", "N", "Company Lookup", "N", "Y", "Y", "Y", "Y"} );
						}
						
						spsSourceApp.setLabel("Source App");
						spsSourceApp.setJavaName("spsSourceApp");
						if( addDefault ){
							// Source and target repeat the same eight code:label entries as two
							// separate literals, so editing one list does not change the other.
							spsSourceApp.setProperties( new int[]{11, 40, 36, 16, 54, 45, 42, 17, 50, 2, 43, 41, 1, 30, 51, 52, 18, 53},
								  					new String[]{"120", "none: ,salesforce:Salesforce,dc4:DC4,itemmaster:Item Master," +
								  							"location:Location Master,webforms:WebForms,hub:Hub ID,softrax:Softrax", "JMappedSet", "Y", "N", "Y", "Y", "Y", 
								  							"The application whose company ID is present" +
								  							" (DC IDs are automatically taken from sender names, others" +
								  							" should be present in the element data value).", 
		                                						"spsSourceApp", "NONE", "N", "Source App", "Y", "Y", "Y", "Y", "Y"} );
						}
						
						spsTargetApp.setLabel("Target App");
						spsTargetApp.setJavaName("spsTargetApp");
						if( addDefault ){
							spsTargetApp.setProperties( new int[]{11, 40, 36, 16, 54, 45, 42, 17, 50, 2, 43, 41, 1, 30, 51, 52, 18, 53},
								  					new String[]{"120", "none: ,salesforce:Salesforce,dc4:DC4,itemmaster:Item Master," +
								  							"location:Location Master,webforms:WebForms,hub:Hub ID,softrax:Softrax", 
								  							"JMappedSet", "Y", "N", "Y", "Y", "Y", 
								  							"The application whose company ID is needed.", 
		                                						"spsTargetApp", "NONE", "N", "Target App", "Y", "Y", "Y", "Y", "Y"} );
						}
					}
					
					/**
					 * Returns the enclosing lookup group; the cast depends on corecs being added
					 * by lookup's init.
					 */
					public lookup _parent(){
						return (lookup)getJParent();
					}
					public FieldDef _root(){
						return (FieldDef)getJRoot();
					}
				}
					
				
				/**
				 * Custom table override and up to four match keys for lookups. It is a different
				 * class from the top-level FieldDef.custom, and its _parent returns lookup.
				 */
				public  static class custom extends JGroup {
					public JString               lookupTable = new JString();
					public JString               lookupKey = new JString();
					public JString               lookupKey2 = new JString();
					public JString               lookupKey3 = new JString();
					public JString               lookupKey4 = new JString();

					public custom                custom = this;
					public void init(){
						init(true);
					}
					public void init(boolean addDefault){
						setLabel("Custom");
						setJavaName("custom");
						
						if( addDefault ){
							setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
									       new String[]{"Y", "Y", "N", "N", "custom", "Left", "Custom", "Y", "Y", "Y", "Y", "No Filter"});
						}
				
						add( lookupTable, addDefault );
						add( lookupKey, addDefault );
						add( lookupKey2, addDefault );
						add( lookupKey3, addDefault );
						add( lookupKey4, addDefault );
						
						lookupTable.setLabel("Lookup Table");
						lookupTable.setJavaName("lookupTable");
						if( addDefault ){
							lookupTable.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"The table name to access where the default is not sufficient.", 
		                                				"lookupTable", "NONE", "N", "Lookup Table", "N", "Y", "Y", "Y", "2", "Y"} );
						}
						
						lookupKey.setLabel("Lookup Key");
						lookupKey.setJavaName("lookupKey");
						if( addDefault ){
							// By convention holds the element's data value, while lookupKey2 holds
							// its full Java name; per their texts, both may instead hold any key
							// that matches the cross-reference table.
							lookupKey.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"By convention the element data value." +
								  							"  Also any arbitrary key to match (see data xref table schema).", 
		                                				"lookupKey", "NONE", "N", "Lookup Key", "N", "Y", "Y", "Y", "2", "Y"} );
						}
						
						lookupKey2.setLabel("Lookup Key 2");
						lookupKey2.setJavaName("lookupKey2");
						if( addDefault ){
							lookupKey2.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"By convention the full element java name." +
								  							"  Also any arbitrary key to match (see data xref table schema).", 
						                                	"lookupKey2", "NONE", "N", "Lookup Key 2", "Y", "Y", "Y", "Y", "2", "Y"} );
						}
						
						lookupKey3.setLabel("Lookup Key 3");
						lookupKey3.setJavaName("lookupKey3");
						if( addDefault ){
							lookupKey3.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"An arbitrary key to match (see data xref table schema).", 
						                                	"lookupKey3", "NONE", "N", "Lookup Key 3", "N", "Y", "Y", "Y", "2", "Y"} );
						}
						
						lookupKey4.setLabel("Lookup Key 4");
						lookupKey4.setJavaName("lookupKey4");
						if( addDefault ){
							lookupKey4.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"An arbitrary key to match (see data xref table schema).", 
				                                				"lookupKey4", "NONE", "N", "Lookup Key 4", "Y", "Y", "Y", "Y", "2", "Y"} );
						}
					}
					
					public lookup _parent(){
						return (lookup)getJParent();
					}
					public FieldDef _root(){
						return (FieldDef)getJRoot();
					}
				}
			}
				
			
	/**
	 * Wraps the external content action group and its six document keys; the header is guarded
	 * like the others.
	 */
	public  static class externalContent extends JGroup {
			public externalContentAction externalContentAction = new externalContentAction();
			public keys                  keys = new keys();

			public externalContent       externalContent = this;
			public void init(){
				init(true);
			}
			public void init(boolean addDefault){
				// The label Content Validation differs from the Java name externalContent.
				setLabel("Content Validation");
				setJavaName("externalContent");
				
				if( addDefault ){
					setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
							       new String[]{"Y", "Y", "N", "N", "externalContent", "Left", "Content Validation", "N", "Y", "Y", "Y", "No Filter"});
				}
		
				add( externalContentAction, addDefault );
				add( keys, addDefault );
				
			}
	
			public FieldDef _parent(){
				return (FieldDef)getJParent();
			}
			public FieldDef _root(){
				return (FieldDef)getJRoot();
			}
		
			
			/**
			 * Settings for checking or storing field data against an external store: the switch,
			 * duplicate checks, expected-value reporting, retention and the action itself.
			 */
			public  static class externalContentAction extends JGroup {
				public JBoolean              useExternalContent = new JBoolean();
				public JBoolean              checkForDuplicates = new JBoolean();
				public JBoolean              validExpectedValues = new JBoolean();
				public JString               validExpectedValuesKey = new JString();
				public JString               expiry = new JString();
				public JBoolean              permanent = new JBoolean();
				public JStringSet            externalAction = new JStringSet();

					public externalContentAction externalContentAction = this;
					public void init(){
						init(true);
					}
					public void init(boolean addDefault){
						setLabel("External Content Action");
						setJavaName("externalContentAction");
						
						if( addDefault ){
							setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
									       new String[]{"Y", "Y", "N", "N", "externalContentAction", "Left", 
									       				"External Content Action", "N", "Y", "Y", "Y", "No Filter"});
						}
				
						add( useExternalContent, addDefault );
						add( checkForDuplicates, addDefault );
						add( validExpectedValues, addDefault );
						add( validExpectedValuesKey, addDefault );
						add( expiry, addDefault );
						add( permanent, addDefault );
						add( externalAction, addDefault );
						
						useExternalContent.setLabel("Use External Content Validation");
						useExternalContent.setJavaName("useExternalContent");
						if( addDefault ){
							// The master switch per its text; it pairs key 37 with N, while the
							// other flags in this group carry no key 37.
							useExternalContent.setProperties( new int[]{36, 37, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JBoolean", "N", "Y", "N", "Y", "Y", "Y", "N", 
								  							"Governs if action should be performed.", 
		                                				"useExternalContent", "NONE", "N", "Use External Content Validation", "Y", "Y", "Y", "Y", "2", "Y"} );
						}
						
						checkForDuplicates.setLabel("Check For Duplicates");
						checkForDuplicates.setJavaName("checkForDuplicates");
						if( addDefault ){
							checkForDuplicates.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
								  							"If present, validates that data is used only once.", 
		                                				"checkForDuplicates", "NONE", "N", "Check For Duplicates", "Y", "Y", "Y", "Y", "2", "Y"} );
						}
						
						validExpectedValues.setLabel("Valid Expected Values");
						validExpectedValues.setJavaName("validExpectedValues");
						if( addDefault ){
							validExpectedValues.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
								  							"If present, all elements with matching key values are displayed in error message.", 
		                                				"validExpectedValues", "NONE", "N", "Valid Expected Values", "N", "Y", "Y", "Y", "2", "Y"} );
						}
						
						validExpectedValuesKey.setLabel("Valid Expected Values Key");
						validExpectedValuesKey.setJavaName("validExpectedValuesKey");
						if( addDefault ){
							validExpectedValuesKey.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"Used in conjunction with above check box to indicate if values searched are different than the current context.", 
		                                				"validExpectedValuesKey", "NONE", "N", "Valid Expected Values Key", "Y", "Y", "Y", "Y", "2", "Y"} );
						}
						
						expiry.setLabel("Expiration In Days");
						expiry.setJavaName("expiry");
						// The same three Y properties as the lookupContext expiry and permanent,
						// set in both modes; the two groups define separate elements that share
						// the Java names expiry and permanent.
						expiry.setProperty("lookupByFormat","Y");
						expiry.setProperty("lookupByReceiver","Y");
						expiry.setProperty("lookupBySender","Y");
						if( addDefault ){
							expiry.setProperties( new int[]{11, 36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 53},
						  						new String[]{"60","JString", "Y", "N", "Y", "Y", "Y", "N",
						  							"If present, inserted data may be purged after the indicated number of days has passed" +
						  							" (use in whenever large data sets are stored).", 
				                                		"expiry", "NONE", "N", "Expiration In Days", "Y", "Y", "Y", "Y", "Y"} );
						}
						
						permanent.setLabel("Permanent");
						permanent.setJavaName("permanent");
						permanent.setProperty("lookupByFormat","Y");
						permanent.setProperty("lookupByReceiver","Y");
						permanent.setProperty("lookupBySender","Y");
						if( addDefault ){
							permanent.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JBoolean", "Y", "N", "Y", "Y", "Y", "N", 
								  								"If present, inserted data may not be purged" +
								  								" (use where durable data is required).", 
			                                				"permanent", "NONE", "N", "Permanent", "N", "Y", "Y", "Y", "2", "Y"} );
						}
						
						externalAction.setLabel("Action");
						externalAction.setJavaName("externalAction");
						if( addDefault ){
							// Two choices, Insert and, after a comma and a space, Validate; per
							// its text Insert stores data in the database and Validate compares it
							// with an entry there.
							externalAction.setProperties( new int[]{40, 36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"Insert, Validate", "JStringSet", "Y", "N", "Y", "Y", "Y", "N", 
								  							"Two choices Insert--Data is inserted into database or Validate--Data is compared to database entry.", 
		                            								"externalAction", "NONE", "N", "Action", "Y", "Y", "Y", "Y", "2", "Y"} );
						}
					}
					
					/**
					 * Returns externalContent, the group that adds this one.
					 */
					public externalContent _parent(){
						return (externalContent)getJParent();
					}
					public FieldDef _root(){
						return (FieldDef)getJRoot();
					}
				}
					
				
				/**
				 * Six match keys for external content; the class name keys matches the
				 * external.keys string element only by name, and the two are unrelated types.
				 */
				public  static class keys extends JGroup {
					public JString               externalLookupKey = new JString();
					public JString               externalLookupKey2 = new JString();
					public JString               externalLookupKey3 = new JString();
					public JString               externalLookupKey4 = new JString();
					public JString               externalLookupKey5 = new JString();
					public JString               externalLookupKey6 = new JString();

					public keys                  keys = this;
					public void init(){
						init(true);
					}
					public void init(boolean addDefault){
						setLabel("Define Keys");
						setJavaName("keys");
						
						if( addDefault ){
							setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
									       new String[]{"Y", "Y", "N", "N", "keys", "Left", "Define Keys", "Y", "Y", "Y", "Y", "No Filter"});
						}
				
						add( externalLookupKey, addDefault );
						add( externalLookupKey2, addDefault );
						add( externalLookupKey3, addDefault );
						add( externalLookupKey4, addDefault );
						add( externalLookupKey5, addDefault );
						add( externalLookupKey6, addDefault );
						
						externalLookupKey.setLabel("Doc Key 1");
						externalLookupKey.setJavaName("externalLookupKey");
						if( addDefault ){
							// Per their texts Doc Key 1 and 2 identify a document, while keys 3 to
							// 6 are arbitrary match keys; only the first two labels say Doc Key.
							externalLookupKey.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  									"Primary key to identify a document.", 
							                                		 "externalLookupKey", "NONE", "N", "Doc Key 1", "N", "Y", "Y", "Y", "2", "Y"} );
						}
						
						externalLookupKey2.setLabel("Doc Key 2");
						externalLookupKey2.setJavaName("externalLookupKey2");
						if( addDefault ){
							externalLookupKey2.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
							  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
							  									"Secondary key to identify a document.", 
			                                				 "externalLookupKey2", "NONE", "N", "Doc Key 2", "N", "Y", "Y", "Y", "2", "Y"} );
						}
						
						externalLookupKey3.setLabel("Lookup Key 3");
						externalLookupKey3.setJavaName("externalLookupKey3");
						if( addDefault ){
							externalLookupKey3.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"An arbitrary key to match (see turnaround xref table schema).", 
		                                				 "externalLookupKey3", "NONE", "N", "Lookup Key 3", "Y", "Y", "Y", "Y", "2", "Y"} );
						}
						
						externalLookupKey4.setLabel("Lookup Key 4");
						externalLookupKey4.setJavaName("externalLookupKey4");
						if( addDefault ){
							externalLookupKey4.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"An arbitrary key to match (see turnaround xref table schema).", 
		                                				 "externalLookupKey4", "NONE", "N", "Lookup Key 4", "N", "Y", "Y", "Y", "2", "Y"} );
						}
						
						externalLookupKey5.setLabel("Lookup Key 5");
						externalLookupKey5.setJavaName("externalLookupKey5");
						if( addDefault ){
							externalLookupKey5.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"An arbitrary key to match (see turnaround xref table schema).", 
		                                				 "externalLookupKey5", "NONE", "N", "Lookup Key 5", "Y", "Y", "Y", "Y", "2", "Y"} );
						}
						
						externalLookupKey6.setLabel("Lookup Key 6");
						externalLookupKey6.setJavaName("externalLookupKey6");
						if( addDefault ){
							externalLookupKey6.setProperties( new int[]{36, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
								  					new String[]{"JString", "Y", "N", "Y", "Y", "Y", "N", 
								  							"An arbitrary key to match (see turnaround xref table schema).", 
		                                				 "externalLookupKey6", "NONE", "N", "Lookup Key 6", "N", "Y", "Y", "Y", "2", "Y"} );
						}
					}
					
					/**
					 * Cast to externalContent, so keys must stay under that group.
					 */
					public externalContent _parent(){
						return (externalContent)getJParent();
					}
					public FieldDef _root(){
						return (FieldDef)getJRoot();
					}
				}
			}
				
			
			/**
			 * Notes on specialized work for the field: two descriptions, an Implemented flag, the
			 * means used and a function or API name. Edits to workDescription here, or to
			 * external.source, set workImplemented back to N.
			 */
			public  static class custom extends JGroup {
				public JString               workDescription = new JString();
				public JString               fieldDescription = new JString();
				public JBoolean              workImplemented = new JBoolean();
				public JStringSet            workImplementationUses = new JStringSet();
				public JString               workImplementationName = new JString();

				/** Marks the work as not implemented whenever its description changes. */
				public class workDescriptionHandler extends Handler {
				   	/**
				   	 * The workDescription of the enclosing custom group, captured when init builds
				   	 * the handler.
				   	 */
				   	private final JString   me = workDescription;
				   	private final FieldDef root = (FieldDef)me.getRoot();
				   	
				   	public void entityEdited( ValidationEvent evt ){
				   		// workImplemented is the enclosing group's own field, so, unlike
				   		// sourceHandler, no root lookup or cast is needed.
				   		workImplemented.setString("N");
				   	}
				}

				public custom                custom = this;
				public void init(){
					init(true);
				}
				public void init(boolean addDefault){
					setLabel("Custom");
					setJavaName("custom");
					
					if( addDefault ){
						// Four group-level keys only, the same set displayG uses.
						setProperties( new int[]{2, 28, 27, 1},
								       new String[]{"custom", "1", "1", "Custom"});
					}
			
					add( workDescription, addDefault );
					add( fieldDescription, addDefault );
					add( workImplemented, addDefault );
					add( workImplementationUses, addDefault );
					add( workImplementationName, addDefault );
					
					workDescription.setLabel("Work Description");
					workDescription.setJavaName("workDescription");
					// Set in both modes, as on fieldDescription; key 12 with 80 and key 10 with
					// 130 follow in the guarded block.
					workDescription.setProperty("multiLineDisplayer","Y");
					if( addDefault ){
						workDescription.setProperties( new int[]{36, 50, 2, 1, 30, 12, 10},
							  					new String[]{"JString", 
							  						"A description of specialized work such as embedded validation code.", 
		                                				 "workDescription", "Work Description", "Y", "80", "130"} );
					}
					// Registered in both modes after the defaults; every later workDescription
					// edit resets workImplemented.
					workDescription.getValidation().setValidationHandler( new workDescriptionHandler() );
					
					fieldDescription.setLabel("Field Description");
					fieldDescription.setJavaName("fieldDescription");
					fieldDescription.setProperty("multiLineDisplayer","Y");
					if( addDefault ){
						fieldDescription.setProperties( new int[]{36, 50, 2, 1, 30, 12, 10},
							  					new String[]{"JString", 
							  						"A description of specialized work such as embedded validation code.", 
		                                				 "fieldDescription", "Field Description", "Y", "80", "130"} );
					}
		            
					
					workImplemented.setLabel("Implemented");
					workImplemented.setJavaName("workImplemented");
					if( addDefault ){
						// Pairs key 37 with N, the same value both handlers write, so a default
						// build and a freshly edited source or description agree.
						workImplemented.setProperties( new int[]{36, 37, 50, 2, 1, 30},
							  					new String[]{"JBoolean", 
								  					"N", "If marked, the specialized work described has been fully implemented.", 
		                                			"workImplemented", "Implemented", "Y"} );
					}
					
					workImplementationUses.setLabel("Implemented Using");
					workImplementationUses.setJavaName("workImplementationUses");
					if( addDefault ){
						// The comma list starts with a comma, then names six means: Function,
						// Lookup, Turnaround, Sourcing, Targeting and API Call.
						workImplementationUses.setProperties( new int[]{40, 36, 50, 2, 1, 30},
							  					new String[]{",Function,Lookup,Turnaround,Sourcing,Targeting,API Call", 
								  					"JStringSet", 
								  					"Indicates the means used in implementing the specialized work.", 
		                                			 "workImplementationUses", "Implemented Using", "Y"} );
					}
					
					workImplementationName.setLabel("Function/API Name");
					workImplementationName.setJavaName("workImplementationName");
					if( addDefault ){
						workImplementationName.setProperties( new int[]{36, 50, 2, 1, 30, 12, 10},
							  					new String[]{"JString", 
								  						"A reference to the embedded function or API (e.g. myFunction).", 
			                                				 "workImplementationName", "Function/API Name", "Y", "100", "150"} );
					}
				}
				
				/**
				 * Cast to FieldDef, because the root's init adds this custom directly.
				 */
				public FieldDef _parent(){
					return (FieldDef)getJParent();
				}
				public FieldDef _root(){
					return (FieldDef)getJRoot();
				}
			}
				
			
			/**
			 * Container whose only child is the accounting group; it has no elements of its own.
			 */
			public  static class helpers extends JGroup {
					public accounting             accounting = new accounting();

					public helpers                helpers = this;
					public void init(){
						init(true);
					}
					public void init(boolean addDefault){
						setLabel("Helpers");
						setJavaName("helpers");
						
						if( addDefault ){
							setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
									       new String[]{"Y", "Y", "N", "N", "helpers", "Left", "Helpers", "N", "Y", "Y", "Y", "No Filter"});
						}
				
						add( accounting, addDefault );
						
					}
					
					public FieldDef _parent(){
						return (FieldDef)getJParent();
					}
					public FieldDef _root(){
						return (FieldDef)getJRoot();
					}
				
					
					/**
					 * Role flags for price arithmetic: price, quantity and a total that, by their
					 * texts, is derived from the other two.
					 */
					public  static class accounting extends JGroup {
						public JBoolean              price = new JBoolean();
						public JBoolean              quantityKey = new JBoolean();
						public JBoolean              total = new JBoolean();

							public accounting            accounting = this;
							public void init(){
								init(true);
							}
							public void init(boolean addDefault){
								setLabel("Accounting");
								setJavaName("accounting");
								
								if( addDefault ){
									setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
											       new String[]{"Y", "Y", "N", "N", "accounting", "Left", "Accounting", "N", "Y", "Y", "Y", "No Filter"});
								}
						
								add( price, addDefault );
								add( quantityKey, addDefault );
								add( total, addDefault );
								
								price.setLabel("Price");
								price.setJavaName("price");
								if( addDefault ){
									// Key 19 pairs with a short sentence on all three accounting
									// flags, as on track.
									price.setProperties( new int[]{36, 19, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
										  					new String[]{"JBoolean", 
									  									"A fixed price used for total calculations.", 
										  								"Y", "N", "Y", "Y", "Y", "N", 
									  									"Indicates the element is a price, contributing to the price/qty total.", 
										  								"price", "NONE", "N", "Price", "N", "Y", "Y", "Y", "2", "Y"} );
								}
								
								quantityKey.setLabel("Quantity");
								quantityKey.setJavaName("quantityKey");
								if( addDefault ){
									quantityKey.setProperties( new int[]{36, 19, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
										  					new String[]{"JBoolean", 
									  									"An item quantity used for tracking or accounting.", 
										  								"Y", "N", "Y", "Y", "Y", "N", 
				                                							"Indicates the element is a qty, contributing to the price/qty total.", 
										  						"quantityKey", "NONE", "N", "Quantity", "N", "Y", "Y", "Y", "2", "Y"} );
								}
								
								total.setLabel("Price/Qty Total");
								total.setJavaName("total");
								if( addDefault ){
									// Per its texts the total is quantity times price, e.g.
									// quantity 4 and price 2.50 give 10.00; this class only marks
									// the roles and does no multiplication.
									total.setProperties( new int[]{36, 19, 16, 54, 45, 42, 17, 29, 50, 2, 43, 41, 1, 30, 51, 52, 18, 38, 53},
										  					new String[]{"JBoolean", 
									  									"Multiply related qty by price and set this value to the product.", 
										  								"Y", "N", "Y", "Y", "Y", "N", 
									  								"Indicates the element is a total, to be calculated from all prices and quantities.", 
										  							"total", "NONE", "N", "Price/Qty Total", "Y", "Y", "Y", "Y", "2", "Y"} );
								}
							}
								
							/**
							 * Returns helpers, one level below the root, so _parent() and _root()
							 * differ here.
							 */
							public helpers _parent(){
								return (helpers)getJParent();
							}
							public FieldDef _root(){
								return (FieldDef)getJRoot();
							}
						}
					}
				
			/**
			 * Test-file generation settings: whether the field appears and which value it gets.
			 */
			public  static class testData extends JGroup {
				public JBoolean              includeInTestFile = new JBoolean();
				public JString               testValue = new JString();

				public testData              testData = this;
				public void init(){
					init(true);
				}
				public void init(boolean addDefault){
					setLabel("Test Data");
					setJavaName("testData");
					
					if( addDefault ){
						setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
								       new String[]{"Y", "Y", "N", "N", "testData", "Left", "Test Data", "N", "Y", "Y", "Y", "No Filter"});
					}
			
					add( includeInTestFile, addDefault );
					add( testValue, addDefault );
					
					includeInTestFile.setLabel("Include In Test File");
					includeInTestFile.setJavaName("includeInTestFile");
					if( addDefault ){
						// Pairs key 37 with Y; by its text, unmarking it hides the field in a
						// generated test file.
						includeInTestFile.setProperties( new int[]{36, 37, 50, 2, 41, 1, 30},
							  					new String[]{"JBoolean", 
							  								"Y", "If unmarked, the field will be hidden in generated test file.", 
			                                				 "includeInTestFile", "Y", "Include In Test File", "Y"} );
					}
					
					testValue.setLabel("Test Value");
					testValue.setJavaName("testValue");
					if( addDefault ){
						// A fixed string used when test data is generated, held as JString
						// whatever the field's own dataType.
						testValue.setProperties( new int[]{36, 50, 2, 41, 1, 30, 10},
							  					new String[]{"JString", 
						  									"Value to be used on test data generation.", 
						  									"testValue",  "Y", "Test Value", "N", "150"} );
					}
				}
				
				public FieldDef _parent(){
					return (FieldDef)getJParent();
				}
				public FieldDef _root(){
					return (FieldDef)getJRoot();
				}
			}
				
			
			/**
			 * Design-time copies of source, target, lengths, mandatory, EDI placement and choices,
			 * kept apart from the working values in data, external and ediG. No handler links them
			 * to those sections.
			 */
			public  static class design extends JGroup {
				public JString               designSource = new JString();
				public JString               designTarget = new JString();
				public JInteger              designMinLength = new JInteger();
				public JInteger              designMaxLength = new JInteger();
				public JBoolean              designMandatory = new JBoolean();
				public JString               designSegment = new JString();
				public JString               designElementPosition = new JString();
				public JString               designReferenceNumber = new JString();
				public JString               designChoices = new JString();

				public design                design = this;
				public void init(){
					init(true);
				}
				public void init(boolean addDefault){
					setLabel("Design");
					setJavaName("design");
					
					if( addDefault ){
						setProperties( new int[]{16, 17, 29, 33, 2, 15, 1, 30, 51, 52, 18, 31},
								       new String[]{"Y", "Y", "N", "N", "design", "Left", "Design", "N", "Y", "Y", "Y", "No Filter"});
					}
			
					add( designSource, addDefault );
					add( designTarget, addDefault );
					add( designMinLength, addDefault );
					add( designMaxLength, addDefault );
					add( designMandatory, addDefault );
					add( designSegment, addDefault );
					add( designElementPosition, addDefault );
					add( designReferenceNumber, addDefault );
					add( designChoices, addDefault );
					
					designSource.setLabel("Source");
					designSource.setJavaName("designSource");
					if( addDefault ){
						// Design blocks carry no key 50, so, unlike the data and EDI elements they
						// parallel, none of them receives an explanatory sentence.
						designSource.setProperties( new int[]{36, 2, 41, 1, 30, 10},
							  					new String[]{"JString", 
							  									"designSource", "Y", "Source", "Y", "150"} );
					}
					
					designTarget.setLabel("Target");
					designTarget.setJavaName("designTarget");
					if( addDefault ){
						designTarget.setProperties( new int[]{36, 2, 41, 1, 30, 10},
							  					new String[]{"JString", 
							  							"designTarget", "Y", "Target", "N", "150"} );
					}
					
					designMinLength.setLabel("Min Length");
					designMinLength.setJavaName("designMinLength");
					if( addDefault ){
						designMinLength.setProperties( new int[]{36, 2, 41, 1, 30, 10},
							  					new String[]{"JInteger", 
							  							"designMinLength", "Y", "Min Length", "Y", "100"} );
					}
					
					designMaxLength.setLabel("Max Length");
					designMaxLength.setJavaName("designMaxLength");
					if( addDefault ){
						designMaxLength.setProperties( new int[]{36, 2, 41, 1, 10},
							  					new String[]{"JInteger", 
							  							"designMaxLength", "Y", "Max Length", "100"} );
					}
					
					designMandatory.setLabel("Mandatory");
					designMandatory.setJavaName("designMandatory");
					if( addDefault ){
						designMandatory.setProperties( new int[]{36, 2, 41, 1, 30},
							  					new String[]{"JBoolean", 
							  							"designMandatory", "Y", "Mandatory", "Y"} );
					}
					
					designSegment.setLabel("Segment");
					designSegment.setJavaName("designSegment");
					if( addDefault ){
						designSegment.setProperties( new int[]{36, 2, 41, 1, 30, 10},
							  					new String[]{"JString", 
							  							"designSegment", "Y", "Segment", "Y", "100"} );
					}
					
					designElementPosition.setLabel("Element Position");
					designElementPosition.setJavaName("designElementPosition");
					if( addDefault ){
						designElementPosition.setProperties( new int[]{36, 2, 41, 1, 30, 10},
							  					new String[]{"JString", 
							  							"designElementPosition", "Y",  "Element Position", "N", "100"} );
					}
					
					designReferenceNumber.setLabel("Reference Number");
					designReferenceNumber.setJavaName("designReferenceNumber");
					if( addDefault ){
						designReferenceNumber.setProperties( new int[]{36, 2, 41, 1, 30, 10},
							  					new String[]{"JString", "designReferenceNumber", "Y", "Reference Number", "N", "100"} );
					}
				
					designChoices.setLabel("Choices");
					designChoices.setJavaName("designChoices");
					if( addDefault ){
						// The only design element without key 41; it pairs key 10 with 180, as
						// mandatoryChoices in data does.
						designChoices.setProperties( new int[]{36, 2, 1, 30, 10},
							  					new String[]{"JString", "designChoices", "Choices", "Y", "180"} );
					}
				}
				
				/**
				 * Cast to FieldDef, which holds while design stays a direct section of the root.
				 */
				public FieldDef _parent(){
					return (FieldDef)getJParent();
				}
				public FieldDef _root(){
					return (FieldDef)getJRoot();
				}
			}
	
}
