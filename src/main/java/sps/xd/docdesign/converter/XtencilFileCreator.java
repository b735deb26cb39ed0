package sps.xd.docdesign.converter;

import java.io.File;

/**
 * Generates a set of xtrans/xtencils out of a file
 */
public interface XtencilFileCreator {

  /**
   * Generate the xtencil from the file
   * @param filename
   * @return xtencil file
   */
  File generateXtencilFromFile(String filename);
}
