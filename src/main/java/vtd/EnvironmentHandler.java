/*
 * Defines a one-field editing document whose definitions text mirrors the root's javaCode
 * property. init sets the document's label, name and properties, adds the field and attaches
 * definitionsHandler to it. The handler copies javaCode into the field when it is initialized or
 * the document restarts, and writes the trimmed text back after each edit, so the property is
 * always read and written through the root.
 */
package vtd;

import sps.editdoc.factory.Handler;
import sps.editdoc.factory.ValidationEvent;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.jtypes.JString;

public class EnvironmentHandler extends JDocument
{

  /**************************************************************************************************
   * Handler for the definitions field.
   */  
  public class definitionsHandler extends Handler
    {
    /**
     * Set when init creates the handler, after the field initializer has assigned definitions, so
     * me is this document's field.
     */
    private final JString me = definitions;
    private final EnvironmentHandler root = (EnvironmentHandler)me.getRoot();

      public void init()
        {
        start();
        }

      public void documentRestart(ValidationEvent ev)
        {
        start();
        }

      /**
       * Loads the definitions from the root's javaCode property.
       */  
      public void start()
        {
        // The property is cast to String, so it must hold a String or be absent; no empty-string
        // default is put in its place here.
        me.setString((String)EnvironmentHandler.this.getRoot().getProperty("javaCode"));
        }

      public void entityEdited(ValidationEvent ev)
        {
        // Leading and trailing whitespace is dropped before storing, so "  int x;\n" is saved as
        // "int x;"; the field keeps its untrimmed text until the next start.
        EnvironmentHandler.this.getRoot().setProperty("javaCode", me.getString().trim());
        }

        
      }
  /**************************************************************************************************
   * Field objects for document EnvironmentHandler.
   */
  public JString definitions = new JString();
  

  public EnvironmentHandler EnvironmentHandler = this; // lookup variable for self

  /**
   * Constructor without parameters.
   */
  public EnvironmentHandler(){}

  /**
   * Initialize the in-memory objects with field-level properties.
   */
  public void init()
    {
    init(true);
    }

  public void init(boolean includeAllProperties)
    {

    setLabel("Environment");
    setJavaName("EnvironmentHandler");
    if (includeAllProperties) {
      // The two arrays run in parallel, eleven entries each; keep their length and order matched
      // when editing either one.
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
         "Input screen for Unified.dtd ENVIRONMENT.",
         "B",
         "GenericPanel",
         "EnvironmentHandler",
         "vtd",
         "Environment",
         "100",
         "100",
         "N",
         "0",
         "000" } );
      }
    add(definitions, includeAllProperties);
    definitions.setLabel("Declarations and Definitions:");
    definitions.setJavaName("definitions");
    if (includeAllProperties) {
      definitions.setProperties(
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
         "definitions",
         "NONE",
         "N",
         "Declarations and Definitions:",
         "Y",
         "1000",
         "1000" } );
      }
    // The handler is attached last, after the field is added and labelled.
    definitions.getValidation().setValidationHandler(new definitionsHandler());
    }

  /**
   * @return the root (top of hierarchy) object of this document
   */
  public EnvironmentHandler _root()
    {
    return (EnvironmentHandler)getJRoot();
    }
  }
