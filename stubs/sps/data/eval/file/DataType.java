// Small working replacement of an absent outside library, written from its callers.
package sps.data.eval.file;

/**
 * Formats of sample data. The constant names are the format names shown in the wizard.
 */
public enum DataType {
    XML, CSV, FIXEDLENGTH_FLATFILE, EDI
}
