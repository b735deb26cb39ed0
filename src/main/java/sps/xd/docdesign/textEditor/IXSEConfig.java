package sps.xd.docdesign.textEditor;

/**
 * XtencilSourceEditor casts the WIDTH, HEIGHT, XPOS and YPOS values to Integer and TITLE to String.
 */
public interface IXSEConfig {
  public static final String PANEL = "panel";
  public static final String TITLE = "title";
  public static final String WIDTH = "width";
  public static final String HEIGHT = "height";
  public static final String XPOS = "xpos";
  public static final String YPOS = "ypos";
  public static final String APP = "app";

  public void set(Object name, Object value);
  public Object get(Object name);
}
