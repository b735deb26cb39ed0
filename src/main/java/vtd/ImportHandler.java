/*
 * Holds import statements as text in the root's javaCode property and edits them through one
 * importText field. ImportHandlerHandler, attached to the document, fills importText from javaCode
 * when initialized or restarted. importTextHandler, attached to the field, copies the field back
 * into javaCode on each edit and at finalize, so the property and field stay in step both ways.
 * Label, name and properties are set in init, which must run before the handlers can act.
 */
package vtd;

import sps.editdoc.factory.Handler;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.jtypes.JString;

public class ImportHandler extends JDocument
{

  /**************************************************************************************************
   * Handler for the ImportHandler document.
   */  
  public class ImportHandlerHandler extends Handler
    {
    /**
     * Resolves to this document via its self-lookup field, since the handler is created inside
     * init.
     */
    private final ImportHandler me = ImportHandler.this.ImportHandler;
    private final ImportHandler root = (ImportHandler)me.getRoot();

      public void init()
        {
        start();
        }

      public void documentRestart(ValidationEvent ev)
        {
        start();
        }

      /**
       * Loads the import statements from the root's javaCode property.
       */  
      public void start()
        {
        String javaCode = (String)ImportHandler.this.getRoot().getProperty("javaCode");
        // An absent javaCode is shown as an empty field rather than passed on as null.
        if (javaCode == null) {
          javaCode = "";
          }  
        importText.setString(javaCode);
        }

        
      }
      

  /**************************************************************************************************
   * Handler for the importText field.
   */  
  public class importTextHandler extends Handler
    {
    private final JString me = importText;
    private final ImportHandler root = (ImportHandler)me.getRoot();

      /**
       * Delegates to documentFinalize so each edit is written to javaCode at once.
       */
      public void entityEdited(ValidationEvent ev)
        {
        documentFinalize(ev);
        }

      /**
       * Stores the import statements in the root's javaCode property.
       */  
      public void documentFinalize(ValidationEvent ev)
        {
        // Stored as typed; the text is not trimmed before it reaches javaCode.
        ImportHandler.this.getRoot().setProperty("javaCode", me.getString());
        }

        
      }
  /**************************************************************************************************
   * Field objects for document ImportHandler.
   */
  public JString importText = new JString();
  

  /**
   * Self-reference used by the nested handlers to reach this document.
   */
  public ImportHandler ImportHandler = this; // lookup variable for self

  /**
   * Constructor without parameters.
   */
  public ImportHandler(){}

  /**
   * Initialize the in-memory objects with field-level properties.
   */
  public void init()
    {
    init(true);
    }

  public void init(boolean includeAllProperties)
    {

    setLabel("Import Statements");
    setJavaName("ImportHandler");
    if (includeAllProperties) {
      // Parallel arrays of eleven keys and eleven values; adding to one needs a matching entry in
      // the other.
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
         "Input screen for import statements",
         "B",
         "GenericPanel",
         "ImportHandler",
         "vtd",
         "Import Statements",
         "100",
         "100",
         "N",
         "0",
         "000" } );
      }
    // Document handler goes on first; importText is then added and its own handler set once its
    // properties are in place.
    getValidation().setValidationHandler(new ImportHandlerHandler());
    add(importText, includeAllProperties);
    importText.setLabel("");
    importText.setJavaName("importText");
    if (includeAllProperties) {
      importText.setProperties(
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
         "importText",
         "NONE",
         "N",
         "",
         "Y",
         "1000",
         "1000" } );
      }
    importText.getValidation().setValidationHandler(new importTextHandler());
    }

  /**
   * @return the root (top of hierarchy) object of this document
   */
  public ImportHandler _root()
    {
    return (ImportHandler)getJRoot();
    }
  }
