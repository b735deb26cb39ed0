// Small working replacement of an absent outside library, written from its callers.
package sps.deployer.xtencil.find;

/**
 * Knows where the XTL source tree lies.
 */
public interface IXTLFinder {
    /** Absolute path of the XTL source directory. */
    String getXTLSrcDir();

    /** Folder of a hub, relative to the XTL source directory. */
    String getHubFolderName(String hubName);
}
