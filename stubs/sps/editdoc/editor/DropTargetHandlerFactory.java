// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

/** Kept on a document (property entityDragAndDropFactory); gives the drop handler of its text fields. */
public interface DropTargetHandlerFactory {
    DropTargetHandler getDropTargetHandler();
}
