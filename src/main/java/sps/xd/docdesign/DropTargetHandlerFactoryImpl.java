/*
 * Eagerly created singleton factory; each getDropTargetHandler() call returns a new
 * TextTransferHandler rather than a shared one.
 */
package sps.xd.docdesign;

import sps.editdoc.editor.DropTargetHandler;
import sps.editdoc.editor.DropTargetHandlerFactory;

public class DropTargetHandlerFactoryImpl implements DropTargetHandlerFactory {
    
    // The Singleton instance
    private static DropTargetHandlerFactoryImpl factory =
        new DropTargetHandlerFactoryImpl();

    /**
     * Private, so getInstance() is the only way to obtain the factory.
     */
    private DropTargetHandlerFactoryImpl() {}

    /**
     * Get the Singleton instance.
     */
    public static DropTargetHandlerFactory getInstance(){
        return factory;
    }
    
    public DropTargetHandler getDropTargetHandler() {
        return new TextTransferHandler();
    }
    
}
