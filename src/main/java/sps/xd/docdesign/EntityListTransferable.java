/*
 * Wraps an array of entities for drag-and-drop or clipboard transfer within the same JVM. It
 * offers a single flavor that hands over the array object itself rather than a serialized copy.
 */
package sps.xd.docdesign;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import sps.editdoc.jdoc.JEntity;

public class EntityListTransferable implements Transferable {
    public static final DataFlavor entityListFlavor = createLocalDataFlavor(JEntity[].class);
    private static final DataFlavor[] dataFlavors = new DataFlavor[] {entityListFlavor};
    private JEntity[] entities = null;

    public EntityListTransferable(JEntity[] entities) {
        this.entities = entities;
    }

    /**
     * Builds a JVM-local object-reference flavor for the given class; if the DataFlavor
     * constructor throws, null is returned.
     */
    private static DataFlavor createLocalDataFlavor(Class clazz) {
        try {
            return
                new DataFlavor("application/x-java-jvm-local-objectref; class=\"" + clazz.getName() + "\"");
        } catch (Exception e) {
            return null;
        }
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Any other flavor is rejected with UnsupportedFlavorException, as the Transferable
        // contract requires.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // Returns the same array passed to the constructor, not a copy.
        return entities;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return dataFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return entityListFlavor.equals(flavor);
    }

}
