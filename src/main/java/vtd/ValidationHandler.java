/*
 * Edits a document's validation code as a list of event procedures. The root property "javaCode"
 * is parsed into the shared procedures object. The procedureType choice picks one procedure, and
 * javaProcedure shows that procedure's text for editing. Edits to the text flow back into the
 * procedure and refresh the choice list. On finalize, all procedures are written back to
 * "javaCode". The handlers take effect only after init() has attached them.
 */
package vtd;

import sps.editdoc.factory.Handler;
import sps.editdoc.factory.Validation;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.jtypes.JString;
import sps.editdoc.jdoc.jtypes.JStringSet;
import sps.xd.docdesign.java.Procedure;
import sps.xd.docdesign.java.Procedures;
import sps.xd.docutils.CodeType;

public class ValidationHandler 
extends JDocument
{
   public class ValidationHandlerHandler extends Handler
   {
      private final ValidationHandler me = ValidationHandler.this.ValidationHandler;
      private final ValidationHandler root = (ValidationHandler)me.getRoot();
      public void init()
      {
	    // Exposes the shared procedures object as a document property so other components can
	    // reach it.
	    me.setProperty("procedures", procedures);
      }
   }
   public JStringSet procedureType = new JStringSet();
   public class procedureTypeHandler extends Handler
   {
      private final JStringSet me = ValidationHandler.this.procedureType;
      private final ValidationHandler root = (ValidationHandler)me.getRoot();
      public void init()
      {
	 // Parsing must come first, because both the choices string and start() read from the freshly
	 // parsed procedures.
	 parseProcedures();
	 me.setProperty("choices", procedures.createChoicesString());
	 start();
      }
      public void documentRestart(ValidationEvent event)
      {
	 // A restart re-parses javaCode from the root and reselects, so the lists reflect the current
	 // code.
	 init();
      }
      public void parseProcedures()
      {
	 String javaCode = (String)ValidationHandler.this.getRoot().getProperty("javaCode");
	 procedures.parseJavaCode(javaCode);
      }
      public void start()
      {
	 // The value is set only when nothing is selected yet: first the procedure remembered in
	 // oldProcedureType, otherwise the first parsed procedure.
	 if (!me.hasData()) {	// beginning
	    if (oldProcedureType != null) {
	       me.setString(procedures.getProcedure(oldProcedureType).getDisplayableLabel());
	    } else {
	       me.setString(procedures.getProcedures()[0].getDisplayableLabel());
	    }
	 }
	 syncWithMe();
      }
      public void entityEdited(ValidationEvent event)
      {
	 syncWithMe();
	 // Remembering the label lets a later restart reselect the same procedure.
	 oldProcedureType = me.getString();
      }
      public void syncWithMe()
      {
	 // The procedure is looked up by its displayable label, the same string shown in the choice
	 // list.
	 Procedure procedure = procedures.getProcedure(me.getString());
	 javaProcedure.setString(procedure.getForUI());
      }
   }
   public JString javaProcedure = new JString();
   public class javaProcedureHandler extends Handler
   {
      private final JString me = ValidationHandler.this.javaProcedure;
      private final ValidationHandler root = (ValidationHandler)me.getRoot();
      public void entityEdited(ValidationEvent event)
      {
	 Procedure procedure = procedures.getProcedure(procedureType.getString());
	 // The edited text is stored into the procedure selected in procedureType, not one tracked
	 // separately.
	 procedure.updateFromUI(me.getString());
	 // The choices and selection are rebuilt from the updated procedure, so the list shows its
	 // label as it reads after the update.
	 procedureType.setProperty("choices", procedures.createChoicesString());
	 procedureType.setString(procedure.getDisplayableLabel());
      }
      public void documentFinalize(ValidationEvent event)
      {
	 // Serializes every procedure back into one code string, which replaces the root's "javaCode".
	 String javaCode = procedures.getJavaCode();
	 ValidationHandler.this.getRoot().setProperty("javaCode", javaCode);
      }
   }
   public ValidationHandler ValidationHandler = this;
   public String oldProcedureType = null;		// place to keep procedureType
   public Procedures procedures = new Procedures(CodeType.VALIDATION); 			// shadow of javaCode
   
   public void init()
   {
      init(true);
   }
   /**
    * When setProperties is false, the property arrays are skipped, but the labels, child fields
    * and handlers are still set up.
    */
   public void init(boolean setProperties)
   {
      setLabel("Validation");
      setJavaName("ValidationHandler");
      if (setProperties) {
	 setProperties(new int[]{19,22,14,2,3,1,12,10,25,6,5},
		       new String[]{"Input screen for Unified.dtd VALIDATION.","B","GenericPanel","ValidationHandler","vtd","Validation","100","100","N","0","000"});
      }
      // Each handler is attached here, so none of the event methods above run before init.
      getValidation().setValidationHandler(new ValidationHandlerHandler());
      add(procedureType, setProperties);
      add(javaProcedure, setProperties);
      // procedureType JStringSet
      procedureType.setLabel("On event:");
      procedureType.setJavaName("procedureType");
      procedureType.setProperty("consume", "Y");
      if (setProperties) {
	 procedureType.setProperties(new int[]{36,17,2,41,1,10},
			   new String[]{"JStringSet","Y","procedureType","N","On event:","120"});
      }
      procedureType.getValidation().setValidationHandler(new procedureTypeHandler());
      // javaProcedure JString
      javaProcedure.setLabel("Perform the following:");
      javaProcedure.setJavaName("javaProcedure");
      if (setProperties) {
	 javaProcedure.setProperties(new int[]{36,14,2,43,41,1,30,12,10},
			   new String[]{"JString","JavaEditbox","javaProcedure","NONE","N","Perform the following:","Y","1000","1000"});
      }
      javaProcedure.getValidation().setValidationHandler(new javaProcedureHandler());
   }
   public ValidationHandler _root()
   {
      return (ValidationHandler)getJRoot();
   }
}
