/*
 * HashMap-backed settings, prefilled with title, size and position defaults.
 */
package sps.xd.docdesign.textEditor;

import java.util.HashMap;

public class XSEConfig implements IXSEConfig {

  /**
   * The editor frame defaults to 800 wide and 600 high.
   */
  public XSEConfig(){
    this.options.put(TITLE, "XtencilSourceEditor");
    this.options.put(HEIGHT, new Integer(600));
    this.options.put(WIDTH, new Integer(800));
    this.options.put(XPOS, new Integer(40));
    this.options.put(YPOS, new Integer(40));
  }
  
  /**
   * A null name is ignored; a null value is stored and read back as null.
   */
  public void set(Object name, Object value) {
    if (name!=null)
      this.options.put(name, value);
  }

  public Object get(Object name) {
    return this.options.get(name);
  }

  protected HashMap options = new HashMap();

}
