/*
 * Sets up the application once, in a fixed order. The logging bridge comes first, so that messages
 * from the later steps reach SLF4J. The uncaught-error handler follows, then the configuration is
 * loaded into system properties, and then the look and feel is chosen, whose last fallback reads a
 * property from that configuration. It also gives static helpers for the repository path and for
 * reporting errors.
 */
package sps.xd.docdesign;

import com.google.common.base.Strings;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;

import java.io.File;
import java.util.Date;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

import sps.app.ConfLoader;
import sps.util.Dbug;

public class XDApp {
  
  private static final Logger logger = LoggerFactory.getLogger(XDApp.class.getName());
  
  private static boolean initSuccessful = false;
  private static XDApp instance;
  
  private XDApp() {}
  
  public static void init() {
    // instance is set before the steps run, so a later call returns at once even if an earlier
    // init threw part way through.
    if (instance != null)
      return;
    
    // initSuccessful is set only after all four steps return normally.
    instance = new XDApp();
    
    initLogging();
    initBugCatcher();
    initProperties();
    initLaf();
    
    initSuccessful = true;
  }

  private static void initLogging() {
    // Removing the root handlers before installing the bridge makes each java.util.logging record
    // go to SLF4J once, not also to the console.
    SLF4JBridgeHandler.removeHandlersForRootLogger();
    SLF4JBridgeHandler.install();
  }

  /* Returns the XtencilDesigner directory under LATEST_REPO_PATH when that
   * environment variable is set, otherwise the current directory.
   */
  public static File getRepoPath() {
    String latestRepoPath = System.getenv("LATEST_REPO_PATH");
    if (! Strings.isNullOrEmpty(latestRepoPath)) {
      return new File(latestRepoPath, "XtencilDesigner");
    }
    return new File(".");
  }

  private static void initBugCatcher() {
    UncaughtErrorHandler.install();
  }

  private static void renameOldResource(File r) {
    if (r.exists()) {
      // The old file is renamed with the current time in milliseconds appended, for example
      // "name.properties.1700000000000", so successive renames don't collide.
      if (! r.renameTo(new File(r.getParentFile(), r.getName() + "." + (new Date().getTime())))) {
        logger.warn("failed to rename old resource " + r);
      }
    }
  }
  
  /*
   * Moves an old default properties file aside, then loads the configuration
   * and applies it to the system properties.
   */
  private static void initProperties() {
    logger.info("initializing properties");

    try {
      // The relative name resolves against the working directory; a failure here is logged and
      // startup continues.
      renameOldResource(new File("default_XtencilDesigner.properties"));
    }
    catch (Exception e) {
      logger.warn("failed to cleanup old properties resource", e);
    }
    ConfLoader.load("XtencilDesigner.properties", false);
    XDProperties.setSystemProperties();
    Dbug.setFromSystemProperty();
  }
  
  private static void initLaf() {
    logger.info("initializing look and feel");
    
    String name = null;

    // The look and feel is tried in order: system, then Nimbus, then the configured one. Each
    // successful step returns, and a failed one is printed before falling through to the next.
    name = UIManager.getSystemLookAndFeelClassName();
    try {
      if (name != null) {
        UIManager.setLookAndFeel(name);
        return;
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    
    try {

      UIManager.LookAndFeelInfo[] feels = UIManager.getInstalledLookAndFeels();
      for (UIManager.LookAndFeelInfo candidate : feels) {
        if ("Nimbus".equals(candidate.getName())) {
          UIManager.setLookAndFeel(candidate.getClassName());
          return;
        }
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    
    try {
      UIManager.setLookAndFeel(XDProperties.getProperty("sps.xd.laf"));
      if(UIManager.getLookAndFeel() instanceof Plastic3DLookAndFeel) {
        // The theme is created by reflection from the "sps.xd.laf.theme" class name, and a new
        // Plastic3D instance is then installed so the theme takes effect.
        PlasticLookAndFeel.setPlasticTheme((PlasticTheme)Class.forName(XDProperties.getProperty("sps.xd.laf.theme")).newInstance());
        UIManager.setLookAndFeel(new Plastic3DLookAndFeel());

        Options.setPopupDropShadowEnabled(true);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public static String getUpdaterVersion() {
    return "d";
  }
    
  public static void showUnexpectedErrorDialog(Throwable e) {
    // Forwards to the default uncaught-exception handler, which install sets to
    // UncaughtErrorHandler; with no handler set, nothing happens.
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    if (handler != null)
      handler.uncaughtException(Thread.currentThread(), e);
  }

  public static void reportError(String msg, Throwable e) {
    logger.error(msg, e);
  }
  
}
