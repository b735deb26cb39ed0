/*
 * Logs every exception that reaches it through SLF4J, together with the thread it happened on;
 * install makes it the default handler for all threads.
 */
package sps.xd.docdesign;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UncaughtErrorHandler implements Thread.UncaughtExceptionHandler {
  
  private static final Logger logger = LoggerFactory.getLogger(UncaughtErrorHandler.class.getName());
  
  public UncaughtErrorHandler() {
  }
  
  public static void install() {
    Thread.setDefaultUncaughtExceptionHandler(new UncaughtErrorHandler());
    // This property names the class for AWT event-dispatch errors, which is why the class keeps a
    // public no-argument constructor and handle(Throwable).
    System.setProperty("sun.awt.exception.handler", UncaughtErrorHandler.class.getName());
  }
  
  public void handle(Throwable thrown) {
    uncaughtException(Thread.currentThread(), thrown);
  }
  
  @Override
  public void uncaughtException(Thread t, Throwable e) {
    logger.error("Uncaught exception on thread " + t, e);
  }
}
