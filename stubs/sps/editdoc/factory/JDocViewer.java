// Small working replacement of an absent outside library (form factory), written from its callers.
package sps.editdoc.factory;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import sps.editdoc.editor.DisplayLoader;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JVisitor;
import sps.editdoc.jdoc.ValidationProcessExceptionHandler;
import sps.util.JarClassLoader;

/** Creates documents from their classes, runs their life-cycle hooks and shows them as forms. */
public class JDocViewer {
    private static final Logger logger = Logger.getLogger(JDocViewer.class.getName());
    /** Documents whose handlers have been initialised. */
    private static final Set<JDocument> initialized = Collections.newSetFromMap(new WeakHashMap<JDocument, Boolean>());

    public JDocViewer() {
    }

    public void initJDoc(JDocument doc) {
        InitJDoc(doc);
    }

    /** A new instance of the document class, built by its init(). Handlers are not initialised yet. */
    public static JDocument newDocument(Class c) {
        JDocument doc;
        try {
            doc = (JDocument) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to create " + c.getName(), e);
        }
        doc.init();
        return doc;
    }

    /** As newDocument(Class), the class loaded from the jar (from the class path if there is no such jar). */
    public static JDocument newDocument(String className, String jarPath) throws Exception {
        return newDocument(new File(jarPath).isFile() ? JarClassLoader.getClassFromJar(jarPath, className) : Class.forName(className));
    }

    /** Once per document: init() of every prevalidation and validation handler, in tree order. */
    public static void InitJDoc(JDocument doc) {
        synchronized (initialized) {
            if (!initialized.add(doc))
                return;
        }
        final VXHandler vx = new VXHandler();
        doc.traverse(new JVisitor() {
            public boolean visit(JEntity e) {
                for (Handler h : e.getValidation().handlers())
                    try {
                        if (h != null)
                            h.init();
                    } catch (RuntimeException ex) {
                        vx.handle(e, null, ex);
                    }
                return true;
            }
        });
    }

    /** Runs documentCheck over the tree. */
    public static void checkJDoc(JDocument doc) {
        ValidationHelper.walk(doc, ValidationEvent.DOCUMENT_CHECK, new VXHandler());
    }

    /** Runs documentFinalize over the tree (handlers write their values back here). */
    public static void finalizeJDoc(JDocument doc) {
        ValidationHelper.walk(doc, ValidationEvent.DOCUMENT_FINALIZE, new VXHandler());
    }

    /** Shows the document as a form in its own window; closing it finalizes the document. */
    public static void showJDocInFrame(final JDocument doc, String title, final boolean exitOnClose) throws Exception {
        InitJDoc(doc);
        ValidationHelper.documentCreated(doc, 0, new VXHandler());
        final JFrame frame = new JFrame(title);
        frame.getContentPane().add(new JScrollPane(DisplayLoader.getDisplayer(frame.getContentPane(), doc)));
        frame.pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setSize(Math.min(frame.getWidth(), screen.width * 9 / 10), Math.min(frame.getHeight(), screen.height * 9 / 10));
        frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                DisplayLoader.focusLostKludge(doc);
                finalizeJDoc(doc);
                frame.dispose();
                if (exitOnClose)
                    System.exit(0);
            }
        });
        frame.setVisible(true);
    }

    /** Logs what a handler throws; the walk goes on. */
    public static class VXHandler implements ValidationProcessExceptionHandler {
        public VXHandler() {
        }

        public void handle(JEntity entity, ValidationEvent ev, Throwable t) {
            logger.log(Level.WARNING, "Handler of " + entity + (ev == null ? " (init)" : " (state " + ev.getState() + ")") + " failed", t);
        }
    }
}
