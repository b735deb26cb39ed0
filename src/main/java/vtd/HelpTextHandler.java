/*
 * Defines a document with one multi-line helpText field bound to the root's javaCode property. A
 * document-level handler loads javaCode into helpText on init and on restart; a field-level
 * handler writes the field back to javaCode after each edit and again at finalize. Both go through
 * the root, so this document holds no copy of the text besides the field itself. init must attach
 * both handlers, the document one before the field is added.
 */
package vtd;

import sps.editdoc.factory.Handler;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.jtypes.JString;

public class HelpTextHandler extends JDocument
{

  /**************************************************************************************************
   * Handler for the HelpTextHandler document.
   */  
  public class HelpTextHandlerHandler extends Handler
    {
    /**
     * Refers to this document through its self-lookup field.
     */
    private final HelpTextHandler me = HelpTextHandler.this.HelpTextHandler;
    private final HelpTextHandler root = (HelpTextHandler)me.getRoot();

      public void init()
        {
        start();
        }

      public void documentRestart(ValidationEvent ev)
        {
        start();
        }

      /**
       * Loads the help text from the root's javaCode property.
       */  
      public void start()
        {
        String javaCode = (String)HelpTextHandler.this.getRoot().getProperty("javaCode");
        // A missing property becomes the empty string, so helpText is never set to null from here.
        if (javaCode == null) {
          javaCode = "";
          }  
        helpText.setString(javaCode);
        }

        
      }
      

  /**************************************************************************************************
   * Handler for the helpText field.
   */  
  public class helpTextHandler extends Handler
    {
    private final JString me = helpText;
    private final HelpTextHandler root = (HelpTextHandler)me.getRoot();

      /**
       * Saves on every edit by reusing documentFinalize, so javaCode tracks the field without
       * waiting for finalize.
       */
      public void entityEdited(ValidationEvent ev)
        {
        documentFinalize(ev);
        }

      /**
       * Stores the help text in the root's javaCode property.
       */  
      public void documentFinalize(ValidationEvent ev)
        {
        // Stored exactly as typed, with no trimming.
        HelpTextHandler.this.getRoot().setProperty("javaCode", me.getString());
        }

        
      }
  /**************************************************************************************************
   * Field objects for document HelpTextHandler.
   */
  public JString helpText = new JString();
  

  /**
   * Points back to this instance so the nested handlers can reach the document as
   * HelpTextHandler.this.HelpTextHandler.
   */
  public HelpTextHandler HelpTextHandler = this; // lookup variable for self

  /**
   * Constructor without parameters.
   */
  public HelpTextHandler(){}

  /**
   * Initialize the in-memory objects with field-level properties.
   */
  public void init()
    {
    init(true);
    }

  public void init(boolean includeAllProperties)
    {

    setLabel("Help Text");
    setJavaName("HelpTextHandler");
    if (includeAllProperties) {
      // The int and string arrays are parallel, eleven entries each, and must stay the same
      // length.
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
         "Input screen for HELP TIPS",
         "B",
         "GenericPanel",
         "HelpTextHandler",
         "vtd",
         "Help Text",
         "100",
         "100",
         "N",
         "0",
         "000" } );
      }
    // Attached before helpText is added; the field's own handler is set only after its label and
    // properties.
    getValidation().setValidationHandler(new HelpTextHandlerHandler());
    add(helpText, includeAllProperties);
    helpText.setLabel("");
    helpText.setJavaName("helpText");
    if (includeAllProperties) {
      helpText.setProperties(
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
         "MultiLineEditbox",
         "helpText",
         "NONE",
         "N",
         "",
         "Y",
         "1000",
         "1000" } );
      }
    helpText.getValidation().setValidationHandler(new helpTextHandler());
    }

  /**
   * @return the root (top of hierarchy) object of this document
   */
  public HelpTextHandler _root()
    {
    return (HelpTextHandler)getJRoot();
    }
  }
