package sps.xd.docutils.entitydiff;

/**
 * Represents a potential change between an Xtencil, a source document and generated target document.  This
 * is a non-terminal class.
 * 
 *
 */
public class XtencilChange {
}
