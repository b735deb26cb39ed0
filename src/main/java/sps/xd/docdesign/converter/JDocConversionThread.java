/*
 * Runs the create() a subclass supplies on its own thread and reports the outcome to the
 * registered listeners. A non-null result goes to each listener's notifyConversionComplete, and
 * any Throwable, including the one raised for a null result, goes to each listener's
 * notifyException.
 */
package sps.xd.docdesign.converter;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Executes a document creation in a separate thread
 */
public abstract class JDocConversionThread extends Thread {
  public void run() {
    try {
      ConversionResult result = create();
      // A null result is turned into an exception so that listeners hear of it through
      // notifyException.
      if (result == null) {
        throw new NullPointerException("create() returned null in " + this);
      }
      // If a listener throws here, the catch passes that error to every listener's
      // notifyException, including listeners already told of completion.
      notifyConversionComplete(result);
    }
    catch(Throwable t) {
      notifyException(t);
    }
  }

  /**
   * Users override to create the documents
   * @return result of conversion
   * @throws IOException
   */
  public abstract ConversionResult create() throws IOException;

  public void notifyConversionComplete(ConversionResult result) throws IOException {
    for(Iterator i = listeners.iterator() ; i.hasNext() ; ) {
      ConversionProgressListener listener = (ConversionProgressListener) i.next();
      listener.notifyConversionComplete(result);
    }
  }

  public void notifyException(Throwable t) {
    for(Iterator i = listeners.iterator() ; i.hasNext() ; ) {
      ConversionProgressListener listener = (ConversionProgressListener) i.next();
      listener.notifyException(t);
    }
  }

  /**
   * Add listeners before start(); the LinkedList is not synchronized.
   */
  public void addListener(ConversionProgressListener listener) {
    listeners.add(listener);
  }

  private Collection<ConversionProgressListener> listeners =
        new LinkedList<ConversionProgressListener>();
}
