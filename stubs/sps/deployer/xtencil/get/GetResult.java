// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.get;

/**
 * A located XTL file.
 */
public interface GetResult {
    /** Path of the XTL file, relative to the XTL source directory. */
    String getFileName();
}
