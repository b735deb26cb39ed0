package sps.xd.docdesign;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.util.FileUtil;

public class Forwards
{

  private static Logger logger = Logger.getLogger(Forwards.class.getName());

  public static XtencilFrame createForward(XtencilDesigner xd, XtencilFrame xf, boolean outbound, String type,
      boolean isAnonymous)
      throws IOException
  {
    return createForward(xd, xf, outbound, type, null, null, isAnonymous);
  }

  /**
   * Copies the Xtencil file to a name carrying the new type, edits the copy, saves it, registers
   * it in build.properties, then closes and reopens it.
   */
  public static XtencilFrame createForward(XtencilDesigner xd, XtencilFrame xf, boolean outbound, String type,
      String sourceName, String sourceFilename, boolean isAnonymous)
      throws IOException
  {
    logger.fine("createForward(" + xf.jdoc + ", " + outbound + ", " + type + ", " + sourceName + ", " +
        sourceFilename + ", " + isAnonymous + ")");
    // Common stuff
    String name = (outbound ? "Forwarded" : "Forward");
    File newFile = new File(getForwardFilename(xf.getFilePath(), type));
    String oldJavaName = DGEProperties.javaName.get(xf.jdoc);
    // With javaName "order", an inbound forward gets "forwardOrder" and an outbound one gets
    // "forwardedOrder".
    String newJavaName = getJavaName(name.toLowerCase(), DGEProperties.javaName.get(xf.jdoc));

    logger.fine("createForward name=" + name);
    logger.fine("createForward newFile=" + newFile);
    logger.fine("createForward oldJavaName=" + oldJavaName);
    logger.fine("createForward newJavaName=" + newJavaName);

    FileUtil.copyFileTo(xf.getFilePath(), newFile.getAbsolutePath());
    XtencilFrame nXF = xd.openXtencilFromFile(newFile);


    if (isAnonymous)
      XnetModifier.removeAllJavaCode(xd, nXF, false);
    else
      XnetModifier.changeAllJavaCode(xd, nXF, oldJavaName, newJavaName);

    // Keep non-EDI entities for ID and IF
    if (!type.equals("ID") && !type.equals("IF"))
    {
      nXF.removeNonEdi();
    }

    // Remaining properties
    JDocument jdoc = nXF.jdoc;

    // Type is excluding the direction etc
    DGEProperties.type.set(jdoc, DGEProperties.type.get(jdoc).replaceFirst("[A-Za-z]+$", "") + type);

    // Label and direction must include direction etc
    DGEProperties.label.set(jdoc, name + " " + DGEProperties.label.get(jdoc));
    DGEProperties.direction.set(jdoc, outbound ? "O" : "I");
    jdoc.setProperty("receiveable", Property.toString(outbound));

    if (!outbound)
    {
      if (sourceName == null)
      {
        addForwardSourcing(jdoc);
      }
      else
      {
        // Rename the old source Java name to the given source name and re-root the sourcing to match
        String oldXPath = DGEProperties.source.get(jdoc).replaceAll("^.*\\.", "");
        logger.fine("createForward oldSourceJavaName=" + oldXPath);
        XnetModifier.changeAllJavaCode(xd, nXF, oldXPath, sourceName);
        setForwardSourcingRoot(jdoc, sourceName);
      }

      // Make sure nextRow is set on the group entities
      if ("IF".equals(type))
        setGroupNextRow(jdoc);

      // Record source
      if (sourceFilename == null)
      {
        sourceFilename = xf.getFile().getName();
        logger.fine("createForward sourceFilename=" + sourceFilename);
      }
      DGEProperties.sourceFiles.set(jdoc, sourceFilename);

      // Assume one only source for forward
      jdoc.setProperty("maxSource", "1");
    }
    else
    {
      // Remove links
      nXF.deleteAllLinks();
    }

    DGEProperties.javaName.set(jdoc, newJavaName);

    // Save new Xtencil
    xd.saveFile(nXF);
    // The build.properties entry is added only after the new file has been saved.
    addToBuildDotProperties(newFile);
    xd.closeXtencil(nXF);

    // Reopen the closed Xtencil.
    nXF = xd.openXtencilFromFile(newFile);

    return nXF;
  }

  private static String getJavaName(String name, String oldJavaName)
  {
    String firstCharCap = oldJavaName.substring(0, 1).toUpperCase() + oldJavaName.substring(1);
    return name + firstCharCap;
  }

  /**
   * The type is spliced in before the first dot of the file name: "maps.v2/PO850IB.xml" with type
   * "ID" gives "maps.v2/PO850ID.xml".
   */
  private static String getForwardFilename(String filename, String type)
  {
    int first = filename.indexOf(".", filename.lastIndexOf(File.separator) + 1);
    return filename.substring(0, first).replaceFirst("[A-Za-z]+$", "") + type +
        filename.substring(first);
  }

  /**
   * Adds an entry for the given file to the build.properties in the same directory, if there is one
   * and it does not list the file yet.
   */
  protected static void addToBuildDotProperties(File xtencilFile)
  {
    logger.fine("addToBuildDotProperties(" + xtencilFile + ")");

    // Regular Expression to match file separators \ or /
    final String fileSeparatorPattern = "[\\\\/]";
    // The last path segment is replaced by build.properties. A file that is itself named
    // build.properties would map to itself, which is rejected below.
    String buildFileName = xtencilFile.getPath().replaceFirst("[^\\\\/]*$", "build.properties");

    File buildFile = new File(buildFileName);
    logger.fine("addToBuildDotProperties buildFilename=" + buildFile);

    if (buildFile.equals(xtencilFile))
    {
      throw new IllegalStateException("Not able to change " + xtencilFile + " to get build file name.");
    }
    String newFileNameShort = xtencilFile.getPath().replaceAll("^.*" + fileSeparatorPattern, "");
    logger.fine("addToBuildDotProperties newFileNameShort=" + newFileNameShort);

    if (!buildFile.exists())
    {
      // No build.properties to update
      return;
    }

    // Goal here is to add given file name entry to the file lines without altering any other line text

    BufferedReader in = null;
    BufferedWriter out = null;

    try
    {
      Charset charset = Charset.forName("ISO-8859-1"); // Same charset used in writing file
      in = new BufferedReader(new InputStreamReader(new FileInputStream(buildFile), charset));

      // No need to replace entire file as just need to add numbered entry after largest existing, that way order is maintained in file.
      // Find largest number in file (not last line number)
      String fileEntryStartsBefore = "file";
      // Entries are numbered like file1 and file7. The next number is one above the largest found,
      // for example file8, even when the last line is file3.
      int maxFileNum = 0;
      String line;
      while ((line = in.readLine()) != null)
      {
        logger.finer("addToBuildDotProperties Line: " + line);
        if (line.matches(fileEntryStartsBefore + "[0-9]+=" + newFileNameShort))
        {
          // Already exists so don't have to add
          logger.fine("addToBuildDotProperties Already exists so don't have to add: " + line);
          return;
        }

        // Find the max existing number - no guarantee will be last line
        if (!line.startsWith(fileEntryStartsBefore))
        {
          logger.finer("addToBuildDotProperties Not a file line: " + line);
          continue;
        }

        int startLength = fileEntryStartsBefore.length();
        // A line starting with "file" is expected to hold digits before "=". Otherwise
        // Integer.valueOf throws NumberFormatException, which the IOException handler here does
        // not catch.
        int fileNum = Integer.valueOf(line.substring(startLength, line.indexOf("=")));
        logger.finer("addToBuildDotProperties Found " + fileNum + " in " + line);

        if (fileNum >= maxFileNum)
          maxFileNum = fileNum;
      }
      in.close();
      in = null;

      logger.fine("addToBuildDotProperties maxIndex=" + maxFileNum);

      // Next line number to add to file
      maxFileNum += 1;

      // Appending after a newline leaves every existing line untouched, even when the last line
      // has no line terminator.
      out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(buildFile, true),
          charset)); // true means append
      String addString = fileEntryStartsBefore + maxFileNum + "=" + newFileNameShort;
      out.newLine();
      out.write(addString);
      out.close();
      out = null;
    }
    catch(IOException e)
    {
      // I/O errors are printed and not rethrown, so creating the forward still completes.
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
      try
      {
        if (out != null)
          out.close();
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
  } // addToBuildDotProperties

  /**
   * Group elements without nextLine need it, and child groups with subchildren need it.
   */
  private static void setGroupNextRow(JEntity g)
  {
    // The root never gets nextRow. Only nested entities do.
    if (g.getParent() != null)
      DGEProperties.nextRow.set(g, true);
    for (int i = 0; i < g.getChildrenCount(); i++)
    {
      JEntity c = g.getJChild(i);
      if (c.getChildrenCount() > 0)
        setGroupNextRow(c); // Recursion
      else
      {
        // A leaf that directly follows a sibling with children also gets nextRow.
        if (i > 0 && g.getJChild(i - 1).getChildrenCount() > 0) // Groups need New Line too.
          setGroupNextRow(c);
      }
    }
  }                 // setGroupNextRow

  /**
   * Set every entity's source to its fully qualified name
   * so that each field is offered individually and will therefore be sourced individually.
   */
  private static void addForwardSourcing(JEntity e)
  {
    DGEProperties.source.set(e, e.getFullyQualifiedJavaName());
    for (int i = 0; i < e.getChildrenCount(); i++)
    {
      JEntity c = e.getJChild(i);
      addForwardSourcing(c);
    }
  }

  private static void setForwardSourcingRoot(JEntity e, String sourceName)
  {
    String src = DGEProperties.source.get(e, null);
    if (src != null)
    {
      int index;
      // A source with no dot, or one starting with a dot, is kept as it is. For a non-root entity,
      // "Old.items.qty" becomes "New.items.qty". For the root, "Doc.Old" becomes "Doc.New".
      if ((index = src.indexOf(".")) > 0) // Include DOT in name impacted
      {
        if (e.getParent() != null) // Not root
          src = sourceName + src.substring(index);
        else // Root
          src = src.substring(0, index + 1) + sourceName;
      }
      DGEProperties.source.set(e, src);
    }

    for (int i = 0; i < e.getChildrenCount(); i++)
    {
      JEntity c = e.getJChild(i);
      setForwardSourcingRoot(c, sourceName);
    }

  }                 // setForwardSourcingRoot

}
