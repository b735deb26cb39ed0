/*
 * Lets the user edit several Java procedures that are stored together in the root's javaCode
 * property, one at a time. A Procedures object parsed from javaCode feeds the procedureType choice
 * list; choosing an entry copies that procedure's UI text into javaProcedure. Editing
 * javaProcedure writes back into the chosen Procedure and rebuilds the choices, since the label
 * can change. At finalize the whole set is turned back into javaCode. oldProcedureType keeps the
 * last chosen label so a restart can reselect it.
 */
package vtd;

import sps.editdoc.factory.Handler;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.jtypes.JString;
import sps.editdoc.jdoc.jtypes.JStringSet;
import sps.xd.docdesign.java.Procedure;
import sps.xd.docdesign.java.Procedures;
import sps.xd.docutils.CodeType;

public class PreValidationHandler extends JDocument
{

  /**************************************************************************************************
   * Handler for the PreValidationHandler document.
   */  
  public class PreValidationHandlerHandler extends Handler
    {
    private final PreValidationHandler me = PreValidationHandler.this.PreValidationHandler;
    private final PreValidationHandler root = (PreValidationHandler)me.getRoot();

      public void init()
        {
        // Publishes the shared Procedures instance as a document property so code holding only the
        // document can reach it.
        me.setProperty("procedures", procedures);
        }

        
      }
      

  /**************************************************************************************************
   * Handler for the procedureType field.
   */  
  public class procedureTypeHandler extends Handler
    {
    private final JStringSet me = procedureType;
    private final PreValidationHandler root = (PreValidationHandler)me.getRoot();


      /**
       * Parses the procedures and fills the choices.
       */  
      public void init()
        {
        // Parsing must come first because both the choices string and start read from procedures.
        parseProcedures();
        me.setProperty("choices", procedures.createChoicesString());
        start();
        }

      public void documentRestart(ValidationEvent ev)
        {
        // A restart re-parses javaCode and rebuilds the choices from scratch, then reselects via
        // start.
        init();
        }

      /**
       * Parses the procedures from the root's javaCode property.
       */  
      public void parseProcedures()
        {
        String javaCode = (String)PreValidationHandler.this.getRoot().getProperty("javaCode");
        procedures.parseJavaCode(javaCode);
        }

      /**
       * Selects the previous or the first procedure if none is selected.
       */  
      public void start()
        {
        // Only fills an empty selection; an existing one is kept. Without a remembered label the
        // first procedure is chosen, so procedures must hold at least one entry.
        if (! me.hasData()) {
          if (oldProcedureType != null) {
            me.setString(procedures.getProcedure(oldProcedureType).getDisplayableLabel());
            }
          else {
            me.setString(procedures.getProcedures()[0].getDisplayableLabel());
            }
          }
        syncWithMe();
        }

      public void entityEdited(ValidationEvent ev)
        {
        syncWithMe();
        // Remembered after syncing so a later restart can select the same procedure by its label.
        oldProcedureType = me.getString();
        }

      /**
       * Shows the selected procedure's code.
       */  
      public void syncWithMe()
        {
        // The lookup is by the displayed label, the same string used for the choices.
        Procedure procedure = procedures.getProcedure(me.getString());
        javaProcedure.setString(procedure.getForUI());
        }

        
      }
      

  /**************************************************************************************************
   * Handler for the javaProcedure field.
   */  
  public class javaProcedureHandler extends Handler
    {
    private final JString me = javaProcedure;
    private final PreValidationHandler root = (PreValidationHandler)me.getRoot();

      public void entityEdited(ValidationEvent ev)
        {
        // The procedure is found by the label shown before the edit, then updated from the editor
        // text.
        Procedure procedure = procedures.getProcedure(procedureType.getString());
        procedure.updateFromUI(me.getString());
        // Choices are rebuilt and the selection reset because updateFromUI may change the
        // procedure's label; the old label would no longer match an entry.
        procedureType.setProperty("choices", procedures.createChoicesString());
        procedureType.setString(procedure.getDisplayableLabel());
        }

      /**
       * Stores the procedures' code in the root's javaCode property.
       */  
      public void documentFinalize(ValidationEvent ev)
        {
        // Turns every parsed procedure, edited or not, back into one javaCode string.
        String javaCode = procedures.getJavaCode();
        PreValidationHandler.this.getRoot().setProperty("javaCode", javaCode);
        }

        
      }
  /**************************************************************************************************
   * Field objects for document PreValidationHandler.
   */
  public JStringSet procedureType = new JStringSet();
  public JString javaProcedure = new JString();
  

  public PreValidationHandler PreValidationHandler = this; // lookup variable for self

  /**
   * View members.
   */
  public String oldProcedureType = null;
  /**
   * One Procedures set per document, created for the PREVALIDATION code type and refilled by
   * parseProcedures.
   */
  public Procedures procedures = new Procedures(CodeType.PREVALIDATION);

  /**
   * Constructor without parameters.
   */
  public PreValidationHandler(){}

  /**
   * Initialize the in-memory objects with field-level properties.
   */
  public void init()
    {
    init(true);
    }

  public void init(boolean includeAllProperties)
    {

    setLabel("PreValidation");
    setJavaName("PreValidationHandler");
    if (includeAllProperties) {
      setProperties(
        new int[] {
         19,
         22,
         14,
         2,
         3,
         1,
         12,
         10,
         25,
         6,
         5 } ,
        new String[] {
         "Input screen for Unified.dtd PREVALIDATION.",
         "B",
         "GenericPanel",
         "PreValidationHandler",
         "vtd",
         "PreValidation",
         "100",
         "100",
         "N",
         "0",
         "000" } );
      }
    // Set before the fields are added, so the procedures property is published by this handler's
    // init.
    getValidation().setValidationHandler(new PreValidationHandlerHandler());
    add(procedureType, includeAllProperties);
    add(javaProcedure, includeAllProperties);
    procedureType.setLabel("On event:");
    procedureType.setJavaName("procedureType");
    procedureType.setProperty("consume", "Y");
    if (includeAllProperties) {
      // Six parallel keys and values for the choice field; both arrays must keep the same length.
      procedureType.setProperties(
        new int[] {
         36,
         17,
         2,
         41,
         1,
         10 } ,
        new String[] {
         "JStringSet",
         "Y",
         "procedureType",
         "N",
         "On event:",
         "120" } );
      }
    // procedureType's handler needs procedures and javaProcedure, both already created as field
    // initializers.
    procedureType.getValidation().setValidationHandler(new procedureTypeHandler());
    javaProcedure.setLabel("Perform the following:");
    javaProcedure.setJavaName("javaProcedure");
    if (includeAllProperties) {
      javaProcedure.setProperties(
        new int[] {
         36,
         14,
         2,
         43,
         41,
         1,
         30,
         12,
         10 } ,
        new String[] {
         "JString",
         "JavaEditbox",
         "javaProcedure",
         "NONE",
         "N",
         "Perform the following:",
         "Y",
         "1000",
         "1000" } );
      }
    // Attached last, after javaProcedure has its label and properties.
    javaProcedure.getValidation().setValidationHandler(new javaProcedureHandler());
    }

  /**
   * @return the root (top of hierarchy) object of this document
   */
  public PreValidationHandler _root()
    {
    return (PreValidationHandler)getJRoot();
    }
  }
