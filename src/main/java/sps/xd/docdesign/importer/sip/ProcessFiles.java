/*
 * Rewrites a source template file and then a target template file, line by line, into an output
 * directory. Each GROUPDEF and FIELDDEF tag is adjusted against three lookup maps: SipRow lists
 * keyed by landmark, EdiSegmentElement entries keyed by landmark plus '-' plus the upper-cased
 * field name, and GroupDef entries keyed by landmark. processFile drives both passes: readFile
 * passes each input line through removeHelpText into a Line, whose process or processAndDelete
 * hands group and field tags to their handlers, and every non-empty result is written. Group
 * handlers set shared state (landMarkIdentifier, sipRows, lineCounter, repeatableGroup,
 * deleteIndicator, ignore) that the field handlers read for the lines that follow, so lines must
 * be handled strictly in file order. Matched map entries are marked found; after the target pass
 * every entry never matched is reported, and after each pass app keys with no value are logged.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Implements Elements, Attributes and Values so their constants, such as DATE_SIZE, DO_NOT_ROUND
 * and MAX_GROUP_REPS, can be used here unqualified.
 */
public class ProcessFiles implements Elements, Attributes, Values
{
  /**
   * Reader for the file currently being processed; readFile closes it when the pass ends, and the
   * inner handlers (ignoreFieldDef, GroupTest) are handed the same reader and can read ahead from
   * it.
   */
  private BufferedReader in;
  private PrintStream out;
  private XTLFile xtlFile;
  /**
   * Maps a landmark to an ArrayList of SipRow; a group's list is indexed by lineCounter so that
   * each FIELDDEF is paired with a row by its position in the group.
   */
  private LinkedHashMap sipRecordsContainer;
  /**
   * Keyed by landmark + '-' + upper-cased field name, e.g. landmark 'L1' and javaName 'ref01' give
   * 'L1-REF01', holding EdiSegmentElement entries.
   */
  private LinkedHashMap sipEdiContainer;
  /**
   * Keyed by landmark, holding the GroupDef whose found flag, min and max feed the rewritten
   * GROUPDEF.
   */
  private LinkedHashMap sipGroupContainer;
  /**
   * SipRow list of the current group, set by the group handlers; processGroupDef sets it to null
   * when the group has no GroupDef.
   */
  private ArrayList sipRows;
  private ArrayList ediElements;
  /**
   * Holds -1 while nothing is being deleted; otherwise it holds the indentation (characters before
   * '<') of the GROUPDEF being dropped, so that only the closing tag at that same indentation ends
   * the deletion.
   */
  private int deleteIndicator;
  /**
   * Set after a GROUPDEF with no type attribute; processAndDelete then copies that group's
   * FIELDDEF lines unchanged. Cleared by every closing GROUPDEF and by each typed group on the
   * delete path.
   */
  private boolean ignore;
  /**
   * Landmarks taken from a group type containing '/', as returned by Element.ProcessValues; null
   * when the current group has a single type.
   */
  private List<String> multipleLandMarkIdentifiers;
  /**
   * Static, so every ProcessFiles instance shares it: the current group's landmark, overwritten
   * while several landmarks are searched and used in log messages.
   */
  private static String landMarkIdentifier;
  /**
   * Static row for the current field; the EDI token branches read it after the javaName token sets
   * it, and printIfFoundAllContainerObjects reuses it as its loop variable.
   */
  private static SipRow sipRow;
  /**
   * Static index into sipRows, reset to 0 by each typed group and advanced once per Multiple
   * FIELDDEF.
   */
  private static int lineCounter;
  /**
   * When true, unmatched groups and fields are removed, and the source pass also uses
   * processAndDelete.
   */
  private boolean deleteUnusedNodes;
  /**
   * Set when GroupTest reports a repeatable group and kept until the next closing GROUPDEF; it
   * decides choices, dataType and mandatory values for source fields.
   */
  private boolean repeatableGroup;
  /**
   * True from the start of each readFile until some group reaches its third FIELDDEF; while it
   * holds, the first two FIELDDEFs of a group are made mandatory.
   */
  private static boolean firstGroup;
  /**
   * FIELDDEF count within the current group, reset at each opening GROUPDEF and compared against 2
   * and 3 by the mandatory rules.
   */
  private static int fieldDefCount = 0;
  private boolean insertDocumentFinalizeCode = false;

  /**
   * Only stores references to the maps, so found flags set during processing land on the objects
   * held in the caller's maps.
   */
  ProcessFiles(Object xtlFile, LinkedHashMap sipRecordsContainer,
      LinkedHashMap sipEdiContainer, LinkedHashMap sipGroupContainer,
      boolean deleteUnusedNodes)
  {

    // The argument is cast here, so an object of any other type fails at construction with
    // ClassCastException.
    this.xtlFile = (XTLFile) xtlFile;
    this.sipRecordsContainer = sipRecordsContainer;
    this.sipEdiContainer = sipEdiContainer;
    this.sipGroupContainer = sipGroupContainer;

    this.deleteUnusedNodes = deleteUnusedNodes;
  }

  /********************************************************************** 
   * If the source file exists, then process it and put the results in a NEW
   * file. The target file is then processed the same way. The XTLFile object
   * holds most of the group and values found in the XTL file.
   * 
   ********************************************************************** */

  void processFile(File outputDir)
  {
    // Source pass: the output keeps only the base name, so the rewritten file lands directly in
    // outputDir.
    String sFile = xtlFile.getSourceFileName();
    // Without a separator lastIndexOf returns -1 and substring(0) keeps the whole name; with '/'
    // as the separator, 'dir/a.xtl' gives 'a.xtl'.
    int index = Strings.nullToEmpty(sFile).lastIndexOf(File.separator);
    String sourceFileName = Strings.nullToEmpty(sFile).substring(index + 1); // the name of the file
    // itself, not
    // the path.

    if (!Strings.isNullOrEmpty(sFile))
    {
      in = Util.OpenReadFile(sFile);
      out = Util.OpenPrintFile(new File(outputDir, sourceFileName));
      LogUtil.err("PROCESSING SOURCE FILE " + sFile + ". TYPE:"
          + xtlFile.getSourceType());

      // If either stream fails to open, both are closed and the run ends before the target pass.
      if (in != null && out != null)
      {
        // Source pass with target false: fields go through processAndDelete only when
        // deleteUnusedNodes is set.
        readFile(xtlFile.getSourceType(), false, xtlFile.getSourceAppKeys(),
            xtlFile.getSourceVersion());
        // Runs after readFile so that the javaName handlers have had the chance to fill in the
        // source app keys.
        checkAppKeys(xtlFile.getSourceFileName(), xtlFile.getSourceAppKeys());
        LogUtil.err("END PROCESSING SOURCE FILE" + Util.LINE_SEPARATOR
            + Util.LINE_SEPARATOR);

      } else
      {
        if (in == null)
          LogUtil.out(sFile + " input file is null");
        else
          LogUtil.out(sFile + " output file is null");
        closeStreams();
        return;
      }
      in = null;
      out = null;
    } else
    {
      // A null or empty source name ends the run, so the target is not processed either.
      LogUtil.out(sFile + " is null in ProcessFiles");
      return;
    }

    // Target pass, with the same base-name rule for the output file.
    sFile = xtlFile.getFileName();
    index = Strings.nullToEmpty(sFile).lastIndexOf(File.separator);
    String fileName = Strings.nullToEmpty(sFile).substring(index + 1); // the name of the file
    // itself, not the path.
    String path = Strings.nullToEmpty(sFile).substring(0, index + 1); // the path

    if (!Strings.isNullOrEmpty(sFile))
    {
      in = Util.OpenReadFile(sFile);
      out = Util.OpenPrintFile(new File(outputDir, fileName));
      LogUtil.err("PROCESSING TARGET FILE " + sFile + ". TYPE:"
          + xtlFile.getType());
      if (in != null && out != null)
      {
        // Target pass: target is true, so processAndDelete runs whatever deleteUnusedNodes says.
        readFile(xtlFile.getType(), true, xtlFile.getAppKeys(),
        xtlFile.getVersion());
        checkAppKeys(xtlFile.getFileName(), xtlFile.getAppKeys());
      } else
      {
        if (in == null)
          LogUtil.out(sFile + " input file is null");
        else
          LogUtil.out(sFile + " output file is null");
        closeStreams();
        return;
      }

    } else
    {
      LogUtil.out(sFile + " is null in ProcessFiles");
      return;
    }

    LogUtil.err("END PROCESSING TARGET FILE" + Util.LINE_SEPARATOR
        + Util.LINE_SEPARATOR);
    // Runs only after a complete target pass, so found flags from both passes count; every early
    // return above skips this report.
    printIfFoundAllContainerObjects();
  }

  /**********************************************************
   * This routine processes the source or target file (xtencil)
   * 
   **********************************************************/
  void readFile(String sourceType, boolean target, Map<String, String> appKeys,
      String version)
  {
    String inputLine, resultsLine;
    // Reset for each file so that a deletion or an ignored group left open by the previous file
    // does not carry over.
    deleteIndicator = -1;
    ignore = false;

    try
    {
      // firstGroup is static, so it is re-armed here for each file; fieldDefCount is reset only
      // when the first GROUPDEF is seen.
      firstGroup = true;
      /**************************************************
       * Continue until end of file
       **************************************************/
      while ((inputLine = in.readLine()) != null)
      {
        // removeHelpText may read further lines itself, and it returns null at end of file, which
        // ends the loop.
        inputLine = removeHelpText(inputLine, in);
        if (inputLine == null)
          break;
        // Each line gets a fresh Line; all state spanning lines lives in ProcessFiles fields.
        // Target lines, and source lines when deleteUnusedNodes is set, go through
        // processAndDelete, which can drop whole groups; otherwise process only rewrites.
        Line line = new Line(inputLine);

        // If not target and not delete, then only process, don't delete
        if (target || deleteUnusedNodes)
          line.processAndDelete(sourceType, target, appKeys, version);
        else
          line.process(sourceType, target, appKeys, version);

        /*******************************************************************
         * If there is something in the line, then write it out to a new file. If
         * the line is empty, it is probably because a field or group was
         * deleted.
         */
        resultsLine = line.newLine.toString();

        // An empty result means the line was dropped, so no blank line is written in its place.
        if (!Strings.isNullOrEmpty(resultsLine))
          out.print(resultsLine + Util.LINE_SEPARATOR);

      }
    } catch (IOException e)
    {
      // A read error ends the pass; lines already written stay in the output file.
      LogUtil.out("Error reading line ");
      e.printStackTrace();
    } finally
    {
      try
      {
        // Both streams are closed here whatever happened, so processFile has to open fresh ones
        // for the next pass.
        in.close();
        out.close();
      } catch (IOException e1)
      {
        LogUtil.out("Error closing files ");
        e1.printStackTrace();
      }
    }

  }

  /**
   * Used on the open-failure paths of processFile, where one of the two streams may be null.
   */
  private void closeStreams()
  {
    try
    {
      if (in != null)
        in.close();
    } catch (IOException e)
    {
      e.printStackTrace();
    }
    if (out != null)
      out.close();
  }

  /**
   * Drops a HELP block and returns the line after it. A line holding both the opening and the
   * closing tag is skipped on its own; otherwise lines are read up to and including one containing
   * '</HELP'. Returns null at end of file, and an empty string after a read error, which readFile
   * turns into no output.
   */
  private String removeHelpText(String inputLine, BufferedReader in)
  {
    String line;
    if (inputLine.contains("<HELP"))
    {
      try
      {
        if (inputLine.contains("</HELP"))
        {
          return in.readLine();
        }

        // If end of file comes before a closing tag, the following readLine also returns null,
        // which ends readFile's loop.
        while ((line = in.readLine()) != null)
        {
          if (line.contains("</HELP"))
            break;
        }

        // The line after the closing tag is returned.
        return in.readLine();
      } catch (IOException e)
      {
        LogUtil.out("Error eliminating help text.");
        e.printStackTrace();
      }
    } else
      return inputLine;
    return "";
  }

  /**********************************************************
   * This is the main class for reading, processing, and deleting lines.
   */
  public class Line
  {
    /**
     * Raw input line, including its indentation.
     */
    String line;
    /**
     * Output built by process or processAndDelete; left empty when the line is to be dropped.
     */
    StringBuffer newLine;

    Line(String string)
    {
      this.line = string;
    }

    /**********************************************************
     * Go through record and process the line by appending additional
     * constraints like mandatory, bounds etc. If this field, group, or edi is
     * empty, then return empty string so it won't be written to the file. Also
     * need to find the corresponding sipRow for each xtencil Element and set
     * that to found.
     * 
     **********************************************************/
    void processAndDelete(String sourceType, boolean target, Map<String, String> appKeys,
        String version)
    {
      String whiteSpace;
      String resultStr;
      newLine = new StringBuffer(line.length());

      // Indentation is measured on the raw line, and deleteIndicator is compared against it to
      // find the closing tag of a deleted group.
      int whiteSpaceCount = countWhiteSpace(line);

      // A nested GROUPDEF inside a group being deleted fails this test and falls through, so it is
      // dropped along with the rest of the group.
      if (line.contains("<GROUPDEF") && (deleteIndicator == -1))
      {
        // The tag is taken from its '<' onward, and the handler rebuilds the indentation from
        // whiteSpaceCount.
        resultStr = setRestOfLine(Util.RemoveContentWhiteSpaces(line));
        resultStr = processGroupDefWithDelete(resultStr, whiteSpaceCount,
            sourceType);
        // Reset after the handler so that the FIELDDEF count restarts for the new group.
        fieldDefCount = 0;
        // An empty result means the group is deleted; in that case the handler has already set
        // deleteIndicator.
        if (!Strings.isNullOrEmpty(resultStr))
          newLine.append(resultStr);

      } else
      {
        if (line.contains("</GROUPDEF"))
        {

          // Every closing tag clears ignore and repeatableGroup, including the closing tags of
          // groups nested inside a deleted one.
          ignore = false;
          repeatableGroup = false;

          // Outside a deletion the closing tag is copied. Inside one, only the tag at the deleted
          // group's indentation ends it: for a group opened at 4 spaces with a nested group at 6,
          // the closing tag at 6 is dropped, and the one at 4 is dropped and resets
          // deleteIndicator to -1.
          if (deleteIndicator == -1)
            newLine.append(line);
          else if (deleteIndicator == whiteSpaceCount)
          {
            // Have reached the end of the group that was deleted
            newLine.append(Element.TransferNothing());
            deleteIndicator = -1;
          }

        }

        else
        {

          if (line.contains("<FIELDDEF") && (deleteIndicator == -1))
          {
            String itsInfo = Util.RemoveContentWhiteSpaces(line);

            // Counted before the field is handled, so the mandatory rules see this field's 1-based
            // position in the group.
            fieldDefCount++;
            // Cleared as soon as a group reaches its third FIELDDEF, so the third field of the
            // first group is already treated as outside the first group.
            if ((fieldDefCount > 2) && (firstGroup == true))
              firstGroup = false;

            // Fields of a group with no type are copied unchanged.
            if (!ignore)
            {
              // Need the indentation so carry it down
              whiteSpace = setWhiteSpace(itsInfo);
              newLine.append(whiteSpace);

              // Multiple pairs fields with SipRow entries by position: the n-th FIELDDEF of a
              // group takes row n-1 of sipRows.
              if (sourceType.equals("Multiple"))
              {
                if (sipRows != null)
                {
                  // When the fields outnumber the group's rows, the mismatch is logged with the
                  // current landmark.
                  if (lineCounter < sipRows.size())
                  {
                    sipRow = (SipRow) sipRows.get(lineCounter);
                  } else if (lineCounter >= sipRows.size())
                  {
                    LogUtil.err(Util.LINE_SEPARATOR + "*****<FIELDDEF count = "
                        + sipRows.size() + " for type " + landMarkIdentifier
                        + " does not match the xtencil*****");

                  }
                } else
                  sipRow = null;

                // Appended without an emptiness check; lineCounter advances even when no row
                // matched, keeping the later fields aligned by position.
                resultStr = processMultipleFieldDef(itsInfo, target, sipRow,
                    appKeys, version);
                newLine.append(resultStr);
                ++lineCounter;
              } else if (sourceType.equals("FEDS"))
              {
                // An empty FEDS result drops the whole line, including the indentation appended
                // above.
                resultStr = processEDIFieldDef(itsInfo, target, appKeys);
                if (!Strings.isNullOrEmpty(resultStr))
                  newLine.append(resultStr);
                else
                  newLine.delete(0, newLine.length());

              }
            } else
            {
              newLine.append(line);
            }
          }

          else
          {
            // Any other line is copied only when no deletion is under way, so every line inside a
            // deleted group is dropped.
            if (deleteIndicator == -1)
            /***
             * if everything is OK, then write the line to either the existing or
             * new record or field, or to the group line
             **/
            {
              newLine.append(line);
            }
          }

        }
      }
    }
    
      /**
       * Same rewriting as processAndDelete but with no deletion: deleteIndicator and ignore are
       * not consulted, so every group and field line is kept and rewritten.
       */
      void process(String sourceType, boolean target, Map<String, String> appKeys,
      String version)
      {

        String whiteSpace;
        String resultStr;
        newLine = new StringBuffer(line.length());

        int whiteSpaceCount = countWhiteSpace(line);

        // processGroupDef never signals a deletion, so its result is always appended.
        if (line.contains("<GROUPDEF"))
        {
          resultStr = setRestOfLine(Util.RemoveContentWhiteSpaces(line));
          resultStr = processGroupDef(resultStr, whiteSpaceCount,
              sourceType);

          fieldDefCount = 0; // start counting again for each group
          newLine.append(resultStr);
        }

        else
        {
          if (line.contains("</GROUPDEF"))
          {
            // Ends the repeatable scope started when GroupTest reported a repeatable group.
            repeatableGroup = false;
            newLine.append(line);
          }

          else
          {

            if (line.contains("<FIELDDEF"))
            {
              String itsInfo = Util.RemoveContentWhiteSpaces(line);

              fieldDefCount++;
              if ((fieldDefCount > 2) && (firstGroup == true))
                firstGroup = false;

              // Need the indentation so carry it down
              whiteSpace = setWhiteSpace(itsInfo);
              newLine.append(whiteSpace);

              if (sourceType.equals("Multiple"))
              {
                if (sipRows != null)
                {
                  if (lineCounter < sipRows.size())
                  {
                    sipRow = (SipRow) sipRows.get(lineCounter);
                  } else if (lineCounter >= sipRows.size())
                  {
                    LogUtil.err(Util.LINE_SEPARATOR + "*****<FIELDDEF count = "
                        + sipRows.size() + " for type " + landMarkIdentifier
                        + " does not match the xtencil*****");

                  }
                } else
                  sipRow = null;

                resultStr = processMultipleFieldDef(itsInfo, target, sipRow,
                    appKeys, version);

                // Unlike processAndDelete, an empty Multiple result drops the line here.
                if (!Strings.isNullOrEmpty(resultStr))
                  newLine.append(resultStr);
                else
                  newLine.delete(0, newLine.length());

                ++lineCounter;
              } else if (sourceType.equals("FEDS"))
              {
                resultStr = processEDIFieldDef(itsInfo, target, appKeys);
                if (!Strings.isNullOrEmpty(resultStr))
                  newLine.append(resultStr);
                else
                  newLine.delete(0, newLine.length());

              }
            } else
              /****
               * if everything is OK, then write the line to either the existing or
               * new record or field, or to the group line
               */

              newLine.append(line);
          }
        }
      }
    

    // returns the white space found at the beginning of a line.
    String setWhiteSpace(String s)
    {
      String result;
      // Returns everything before the first '<', so '    <FIELDDEF' gives four spaces; a string
      // with no '<' gives TransferNothing.
      int index = s.indexOf('<');

      if (index != -1)
      {
        result = s.substring(0, index);
      } else
      // the whitespace does not have to be there at all
      {
        result = Element.TransferNothing();
      }
      return result;

    }

    // returns the amount of white space found at the beginning of a line.
    int countWhiteSpace(String s)
    {
      int result;
      // Returns the index of the first '<', so each tab counts as one; a line with no '<' counts
      // as 0.
      int index = s.indexOf('<');

      if (index != -1)
      {
        result = index;
      } else
        result = 0;
      return result;

    }

    // return everything that comes after the white space
    String setRestOfLine(String s)
    {
      String result;
      // Keeps everything from the first '<' to the end; a string with no tag gives
      // TransferNothing.
      int index = s.indexOf('<');

      if (index != -1)
      {
        result = s.substring(index, s.length());
      } else
        result = Element.TransferNothing();
      return result;
    }

    // Process a xtencil field and add necessary stuff to it.
    String processMultipleFieldDef(String line, boolean target, SipRow row,
        Map<String, String> appKeys, String version)
    {
      // Rebuilds one FIELDDEF from its space-separated tokens, each copied, rewritten or dropped
      // through the Element helpers according to the matched row. Branches test with contains, so
      // the first matching branch wins. Flags set by earlier tokens are read by later ones, so
      // attribute order in the line matters: name before dataType, minLength before maxLength,
      // dataType before rounding and choices.
      String result;
      String token;
      String name = "";
      String type;
      String qualifiers = "";
      String sipName = "";
      StringBuffer fieldDef = new StringBuffer(line.length());
      StringTokenizer tokens = new StringTokenizer(line, " ");
      boolean nameMisMatch = false;
      boolean dateTime = false;
      boolean timeDate = false;
      boolean requiredField = false;
      // Checked on the whole line so that the rounding branch knows whether a later choices token
      // will supply the choices attribute.
      boolean choicesExist = line.contains("choices");
      boolean minLengthExists = false, maxLengthExists = false;
      boolean requiredM = false;

      /**
       * We need to search the line for each element and modify it's value.
       ***/
      while (tokens.hasMoreTokens())
      {
        token = tokens.nextToken();

        /********
         * NAME *
         ********/
        if (token.contains("name")) // name='R-02 ContRlse10ReleasesActs'
        {
          // The row is matched by name: equal names mark the row found. A different name is logged
          // and sets nameMisMatch, after which the length and mandatory tokens are copied
          // unchanged and dataType becomes JString.
          name = Element.CollectInformation(token); // 'R-02
          // ContRlse10ReleasesActs'
          if (row != null)
          {
            // A row with any required value, even an empty one, makes the field required.
            if (row.getRequired() != null)
              requiredField = true;
            sipName = row.getFieldName();
            if (name.equals(sipName))
              row.setFound();
            else
            {
              LogUtil.err("*****Type=" + landMarkIdentifier + " Name " + name
                  + " != SipName " + sipName + "*****");
              nameMisMatch = true;
            }
          }
          fieldDef.append(Element.JustTransferData(token));
          continue;
        }

        /** JAVANAME *****/
        else if (token.contains("javaName")) // javaName='ContRlse10ReleasesActs'
        {
          // Fills an app key whose value is still null or empty with this field's name, so the
          // name token must come before javaName; checkAppKeys later reports keys that are still
          // null.
          String javaName = Element.CollectInformation(token);

          if (appKeys.containsKey(javaName))
          {
            if ((appKeys.get(javaName) == null)
                || appKeys.get(javaName).equals(""))
            {
              if (!Strings.isNullOrEmpty(name))
              {
                appKeys.put(javaName, name); // javaName, oldName
              }
            }
          }
          if (row != null)
          {
            // Recorded on the row whether or not the names matched.
            row.setJavaName(javaName);
          }
          fieldDef.append(Element.JustTransferData(token));
        }

         /** MIN LENGTH ****/
        else if (token.contains("minLength")) // minLength='2'
        {
          // Marks the attribute as present for the end-of-field check, even when its value is
          // copied unchanged.
          minLengthExists = true;
          if ((row == null) || nameMisMatch)
          {
            fieldDef.append(Element.JustTransferData(token));
            continue;

          }
          type = row.getType();

          if (type != null)
          {
            // Date (D) and time (T) types get fixed minimums and set dateTime or timeDate, which
            // the maxLength branch reads; other types get MINIMUM_SIZE.
            if (type.equals("D"))
            {
              fieldDef.append(Element.SetAttribute(token, DATE_SIZE));
              dateTime = true;
            } else if (type.equals("T"))
            {
              fieldDef.append(Element.SetAttribute(token, MINIMUM_TIME_SIZE));
              timeDate = true;
            } else
              fieldDef.append(Element.SetAttribute(token, MINIMUM_SIZE));

          } else
            fieldDef.append(Element.JustTransferData(token));
        }

         /** MAX LENGTH ****/
        else if (token.contains("maxLength")) // maxLength='2'
        {
          maxLengthExists = true;
          if (row == null || nameMisMatch)
          {
            fieldDef.append(Element.JustTransferData(token));
            continue;
          }

          // Dates and times get a fixed maximum: a version string containing '7' anywhere, e.g.
          // '7.1', selects XML_DATE_SIZE, and anything else, e.g. '6.2', selects DATE_SIZE. Other
          // fields take the row's size.
          if (dateTime || timeDate)
          // dates and times get a fixed max length depending on the version
          {
            if (version.contains("7"))
              fieldDef.append(Element.SetAttribute(token, XML_DATE_SIZE)); // maxLength='10'
            else
              fieldDef.append(Element.SetAttribute(token, DATE_SIZE)); // maxLength='8'
          } else if (!Strings.isNullOrEmpty(row.getSize()))
          {
            fieldDef.append(Element.SetAttribute(token, row.getSize()));
          } else
          {
            LogUtil.err("*****NO MAXLENGTH FOR TYPE=" + landMarkIdentifier
                + " Name " + name + "*****");
            fieldDef.append(Element.JustTransferData(token));
          }

        }

        /** DATATYPE ****/
        else if (token.contains("dataType"))
        {
          // Non-required or unmatched fields are typed JString without consulting the row.
          if (row == null || nameMisMatch || !requiredField)
          // in the case where there is a dataType and no required stuff
          {
            fieldDef.append(Element.SetAttribute(token, "JString"));
            continue;
          }

          type = row.getType();
          // requiredField is set only when getRequired is non-null, so this call has a value to
          // compare.
          if (row.getRequired().equals("M"))
          {
            requiredM = true;
          }

          // Local list, shadowing the field of the same name; the qualifiers computed here are
          // reused by the later rounding and choices tokens.
          ArrayList ediElements = (ArrayList) row.getEdiSegmentElements();
          if (ediElements != null)
          {
            qualifiers = SipRow.GetQualifiers(ediElements, sipEdiContainer,
                landMarkIdentifier);
          }

          // A row flagged with all qualifiers stays JString; any qualifiers lead to JString or
          // JStringSet through setJStringOrJStringSet; otherwise setDataType maps the row's type
          // code.
          if (row != null && row.isAllQualifiers())
          {
            fieldDef.append(Element.SetAttribute(token, "JString"));
          } else if (!Strings.isNullOrEmpty(qualifiers))
            fieldDef.append(setJStringOrJStringSet(token, qualifiers,
                requiredM, target));
          else
          {
            fieldDef.append(setDataType(token, type, name));
          }
        }

        /***** DEFAULT VALUE is not part of the sip so do not change or append ****/
        else if (token.contains("defaultValue"))
        {
          fieldDef.append(Element.TransferNothing());
        }

        /**** ROUNDING ****/
        else if (token.contains("rounding"))// rounding='2'
        {
          // if no choices tag follows this, it should be put in here.
          fieldDef.append(Element.SetAttribute(token, DO_NOT_ROUND));
          // Supplies a choices attribute here only when the line has no choices token of its own,
          // so the attribute is not written twice.
          fieldDef.append(setWithNoChoiceNodePresent(choicesExist, qualifiers,
              requiredField, target));
        }

        /**** CHOICES ****/
        else if (token.contains("choices"))
        {
          fieldDef.append(setChoices(token, qualifiers, requiredField, target));
        }

        /*** MANDATORY ****/
        else if (token.contains("mandatory"))// mandatory='false'
        {
          if ((row == null) || nameMisMatch)
            // only put out mandatory in certain circumstances
          {
            fieldDef.append(Element.JustTransferData(token));
            continue;
          }
          // Target rule: while firstGroup holds, fields 1 and 2 get M; otherwise the first three
          // fields of a group get N; later fields take the row's required value or N. In a second
          // group, field 4 with required 'M' gets M, and with no value gets N.
          if (target)
          {
            if (firstGroup && (fieldDefCount <= 2))
              fieldDef.append(Element.SetRequired(token, "M"));
            else if (firstGroup && (fieldDefCount == 3))
              fieldDef.append(Element.SetRequired(token, "N"));
            else if (!firstGroup && fieldDefCount <= 3)
              fieldDef.append(Element.SetRequired(token, "N"));
            else if (!Strings.isNullOrEmpty(row.getRequired()))
              fieldDef.append(Element.SetRequired(token, row.getRequired()));
            else
              fieldDef.append(Element.SetRequired(token, "N"));
          } else
          {
            // Source rule without deleteUnusedNodes: while firstGroup holds, fields up to 3 get M
            // (in practice 1 and 2, since the third clears firstGroup), fields up to 3 elsewhere
            // get N, and every field of a repeatable group gets N. Otherwise the row's required
            // value or N is used.
            if (!deleteUnusedNodes && firstGroup && (fieldDefCount <= 3))
              fieldDef.append(Element.SetRequired(token, "M"));
            else if (!deleteUnusedNodes && !firstGroup && (fieldDefCount <= 3))
              fieldDef.append(Element.SetRequired(token, "N"));
            else if (!deleteUnusedNodes && repeatableGroup)
              fieldDef.append(Element.SetRequired(token, "N"));
            else if (!Strings.isNullOrEmpty(row.getRequired()))
              fieldDef.append(Element.SetRequired(token, row.getRequired()));
            else
              fieldDef.append(Element.SetRequired(token, "N"));
          }

        }


        /****** make sure exclude is always false ***********/
        else if (token.contains("exclude") || token.contains("display")
            || token.contains("editable") || token.contains("enable")
            || token.contains("print") || token.contains("nextRow")
            || token.contains("templatable") || token.contains("dtdRequired"))
        {
          // Forced to N. This branch is tested before the edi branch, so a token such as editable
          // is not handled as edi.
          fieldDef.append(Element.SetAttribute(token, "N"));

        }

        /***** SOURCE *****
         * get rid of source only if target, else we need it for name comparisons
         ****/
        else if (token.contains("source="))
        // source='topInstanceRelatingList.source'
        {
          // The source attribute survives only on the target, for required fields; everywhere else
          // it is dropped.
          if (target && requiredField)
            fieldDef.append(Element.JustTransferData(token));
          else
            fieldDef.append(Element.TransferNothing());

        }

        /**** EDI ****/
        else if (token.contains("edi"))
        // edi='N'
        {
          // Regular fields are marked as not EDI; processEDIFieldDef sets Y instead.
          fieldDef.append(Element.SetAttribute(token, "N"));

        }

        /*** These items are never set in regular fielddefs ***/
        else if (token.contains("segmentTag") || token.contains("referenceNum")
            || token.contains("position") || token.contains("percentWidth")
            || token.contains("percentHeight") || token.contains("displayer"))
        {
          // EDI-only and layout attributes are removed from regular fields.
          fieldDef.append(Element.TransferNothing());

        }

        /**** EVERYTHING ELSE JUST GETS APPENDED *****/
        else
        {
          fieldDef.append(Element.JustTransferData(token));
        }

      }

      /*******
       * these are required to be set
       **********/
      if (!minLengthExists)
        LogUtil.err("*****Field " + name + " has no minLength set*****");

      // A missing length attribute is only logged; the field is still written.
      if (!maxLengthExists)
        LogUtil.err("*****Field " + name + " has no maxLength set*****");

      result = Util.AddEndXMLCharacter(fieldDef);
      return result;

    }

    /**********************************************************
     * This is for edi fields
     **********************************************************/
    String processEDIFieldDef(String line, boolean target, Map<String, String> appKeys)
    {
      // Rebuilds one FEDS FIELDDEF. The field is looked up in sipEdiContainer under landmark + '-'
      // + upper-cased javaName. When no entry exists and either unused nodes are being deleted or
      // this is the target, the rest of the field is consumed and TransferNothing returned so the
      // line is dropped. The matched row is kept in the static sipRow, which the later token
      // branches read.
      String result;
      String token;
      EdiSegmentElement ediSegmentElement = null;
      String javaName = "";
      String name = "";
      String type = "";
      String precision = "";
      String qualifiers = "";
      StringBuffer fieldDef = new StringBuffer(line.length());
      StringTokenizer tokens = new StringTokenizer(line, " ");
      boolean dateTime = false;
      boolean timeDate = false;
      boolean requiredField = false;
      // Presence checks on the whole line decide whether the rounding branch must add choices or
      // precision itself.
      boolean choicesExist = line.contains("choices");
      boolean precisionExists = line.contains("precision");
      boolean minLengthExists = false, maxLengthExists = false;
      String sipName = "";
      boolean requiredM = false;

      /**
       * We need to search the line for each element and modify it's value.
       **/
      String nameToken = "";
      while (tokens.hasMoreTokens())
      {
        token = tokens.nextToken();

        /** NAME *****/
        if (token.contains("name")) // name='R-02 ContRlse10ReleasesActs'
        {
          // The name token is held back rather than copied. It is written only in the javaName
          // branch, and only when it fills an empty app key; otherwise the rewritten field has no
          // name attribute.
          nameToken = token;
          continue;
        }

        /** JAVANAME *****/
        else if (token.contains("javaName")) // javaName='ContRlse10ReleasesActs'
        {
          javaName = Element.CollectInformation(token);
          if (appKeys.containsKey(javaName))
          {
            if ((appKeys.get(javaName) == null) || (appKeys.get(javaName).equals("")))
            {
              if (!Strings.isNullOrEmpty(nameToken))
              {
                appKeys.put(javaName, nameToken);
                fieldDef.append(Element.JustTransferData(nameToken));
              }
            }
          }
          // Upper-cased for the lookup key, e.g. javaName 'ref01' under landmark 'L1' gives
          // 'L1-REF01'.
          name = javaName.toUpperCase();

          // Looked up only to decide whether matching is attempted at all.
          GroupDef groupDef = (GroupDef) sipGroupContainer
              .get(landMarkIdentifier);

          /* Make sure that there is, in fact, a group that corresponds to the edi
           * fields that are in the source/target. If not get rid of the field!
           */

          if ((deleteUnusedNodes) || (groupDef != null) || target)
          {
            // With several landmarks, the first whose key exists wins. landMarkIdentifier is left
            // at that landmark, or at the last one tried when none matches, and later lookups and
            // log lines use it.
            if (multipleLandMarkIdentifiers != null)
            {

              boolean found = false;

              for (Iterator<String> iterator = multipleLandMarkIdentifiers
                  .iterator(); iterator.hasNext() && !found;)
              {
                landMarkIdentifier = iterator.next();
                ediSegmentElement = (EdiSegmentElement) sipEdiContainer
                    .get(landMarkIdentifier + "-" + name);
                if (ediSegmentElement != null)
                {
                  sipRow = ediSegmentElement.getSipRow();
                  ediSegmentElement.setFound();
                  found = true;
                  if (sipRow != null)
                    if (sipRow.getRequired() != null)
                      requiredField = true;
                }
              }
              if (!found)
              {
                sipRow = null;
                // A skipped field returns early; ignoreFieldDef has already read past its closing
                // tag.
                if (ignoreFieldDef(target))
                {
                  return Element.TransferNothing();
                }
              }
            } else
            {
              ediSegmentElement = (EdiSegmentElement) sipEdiContainer
                  .get(landMarkIdentifier + "-" + name);
              if (ediSegmentElement == null)
              {

                sipRow = null;
                if (ignoreFieldDef(target))
                {
                  return Element.TransferNothing();
                }

              } else if (ediSegmentElement != null)
              {
                // A found element with no SipRow is logged but still written; requiredField stays
                // false, so its dataType becomes JString.
                sipRow = ediSegmentElement.getSipRow();
                ediSegmentElement.setFound();

                if (sipRow == null)
                {

                  LogUtil.err("*****NO SIP ROW FOUND IN GROUP TYPE "
                      + landMarkIdentifier + " with edi segment " + name + "*****");
                }

                else if (sipRow.getRequired() != null)
                  requiredField = true;

              }

            }

          }

          // The javaName token itself is always copied.
          fieldDef.append(Element.JustTransferData(token));

          continue;
        }
        /**** MIN LENGTH ****/
        else if (token.contains("minLength"))
        {
          minLengthExists = true;
          // sipName is set here, so the source branch depends on minLength coming before it.
          if (sipRow != null)
          {
            type = sipRow.getType();
            sipName = sipRow.getFieldName();
            if (type != null)
            {
              if (type.equals("D"))
              {
                fieldDef.append(Element.SetAttribute(token, DATE_SIZE));
                dateTime = true;
              } else if (type.equals("T"))
              {
                fieldDef.append(Element.SetAttribute(token, MINIMUM_TIME_SIZE));
                timeDate = true;
              } else
                fieldDef.append(Element.SetAttribute(token, MINIMUM_SIZE));
            } else
              fieldDef.append(Element.JustTransferData(token));
          } else
            // what happens if there is no row or mismatch?
            fieldDef.append(Element.JustTransferData(token));

        }

        /***** MAX LENGTH ****/
        else if (token.contains("maxLength")) // maxLength='2'
        {
          maxLengthExists = true;

          // Dates and times always get DATE_SIZE here; the version is not consulted as it is for
          // Multiple fields.
          if (dateTime || timeDate)
          // dates and times get a fixed max length
          {
            fieldDef.append(Element.SetAttribute(token, DATE_SIZE)); // 8
          } else if (sipRow != null)
          {
            if (!Strings.isNullOrEmpty(sipRow.getSize()))
              fieldDef.append(Element.SetAttribute(token, sipRow.getSize()));
            else
            {
              if (!maxLengthExists)
                if (sipRow.getFieldName().contains("Created"))
                {
                  LogUtil.err("*****NO MAXLENGTH FOR TYPE=" + landMarkIdentifier
                      + " EDI " + name + "*****");
                }
              fieldDef.append(Element.JustTransferData(token));

            }

          } else
            fieldDef.append(Element.JustTransferData(token));
        }

        /***** DATATYPE ****/
        else if (token.contains("dataType"))
        {
          // Unmatched or non-required fields become JString without further lookups.
          if ((ediSegmentElement == null) || !requiredField)
          {
            fieldDef.append(Element.SetAttribute(token, "JString"));
            continue;
          }

          if (sipRow != null)
          {
            type = sipRow.getType();
            // The precision derived from the row type is used later by the rounding and precision
            // tokens.
            precision = Element.GetPrecision(type);
            if (sipRow.getRequired().equals("M"))
            {
              requiredM = true;
            }
          }

          // Qualifiers from every landmark with a matching element are joined with commas, e.g.
          // 'A,B' and 'C' give 'A,B,C'; landMarkIdentifier is left at the last landmark in the
          // list.
          if (multipleLandMarkIdentifiers != null)
          {

            Iterator<String> iteratorIds = multipleLandMarkIdentifiers.iterator();
            while (iteratorIds.hasNext())
            {
              landMarkIdentifier = iteratorIds.next();
              ediSegmentElement = (EdiSegmentElement) sipEdiContainer
                  .get(landMarkIdentifier + "-" + name);
              if (ediSegmentElement != null)
              {
                if (!Strings.isNullOrEmpty(qualifiers))
                  qualifiers = qualifiers + "," + EdiSegmentElement.GetQualifiers(ediSegmentElement);
                else
                  qualifiers = EdiSegmentElement.GetQualifiers(ediSegmentElement);
              }
            }
          } else
            qualifiers = EdiSegmentElement.GetQualifiers(ediSegmentElement);

          if (sipRow != null && sipRow.isAllQualifiers())
          {
            fieldDef.append(Element.SetAttribute(token, "JString"));
          } else if (!Strings.isNullOrEmpty(qualifiers))
            fieldDef.append(setJStringOrJStringSet(token, qualifiers,
                requiredM, target));
          else
          {
            // Falls back to mapping the row's type code; javaName is used only in setDataType's
            // log messages.
            fieldDef.append(setDataType(token, sipRow.getType(), javaName));
          }
        }

        /***** DEFAULT VALUE is not part of the sip so do not change or append ****/
        else if (token.contains("defaultValue"))
        {
          fieldDef.append(Element.TransferNothing());
        }
        /***** ROUNDING after that choices comes *******/
        else if (token.contains("rounding"))// rounding='2'
        {
          // Besides resetting rounding, this supplies choices when the line has none. On the
          // source it also adds a precision attribute for a required field, when the line has none
          // and the earlier dataType token derived a precision.
          fieldDef.append(Element.SetAttribute(token, DO_NOT_ROUND));
          fieldDef.append(setWithNoChoiceNodePresent(choicesExist, qualifiers,
              requiredField, target));
          if (!target)
            if (!precisionExists)
              if (!Strings.isNullOrEmpty(precision))
                if (requiredField)
                  fieldDef.append("precision='" + precision + "' ");

        }

        /**** CHOICES after that precision comes *******/
        else if (token.contains("choices"))
        {
          fieldDef.append(setChoices(token, qualifiers, requiredField, target));

        }

        /** PRECISION ******/
        else if (token.contains("precision"))
        {
          // Overwritten with the derived precision, which is still empty if the dataType branch
          // returned early or found no row.
          fieldDef.append(Element.SetAttribute(token, precision));
        }

        /** MANDATORY ******/
        else if (token.contains("mandatory"))// mandatory='false'
        {
          if (sipRow != null)
          {
            // Source fields of a repeatable group get N unless unused nodes are being deleted;
            // otherwise the row's required value or N is used.
            if (!deleteUnusedNodes && repeatableGroup && !target)
              fieldDef.append(Element.SetRequired(token, "N"));
            else if (!Strings.isNullOrEmpty(sipRow.getRequired()))
              fieldDef.append(Element.SetRequired(token, sipRow.getRequired()));
            else
              fieldDef.append(Element.SetRequired(token, "N"));
          } else
            fieldDef.append(Element.JustTransferData(token));
        }

        /******* EXCLUDE *****/
        else if (token.contains("exclude") || token.contains("display")
            || token.contains("editable") || token.contains("enable")
            || token.contains("print") || token.contains("nextRow")
            || token.contains("templatable") || token.contains("dtdRequired"))
        {
          fieldDef.append(Element.SetAttribute(token, "N"));
        }

        /***** SOURCE *****/
        else if (token.contains("source="))// source='topInstanceRelatingList.source'
        {
          // Kept only on the target, for required fields whose SIP name lacks 'Created'; sipName
          // comes from the minLength branch.
          if (target && requiredField && !sipName.contains("Created"))
          // only for target
          {
            fieldDef.append(Element.JustTransferData(token));
          }

          else
          {
            fieldDef.append(Element.TransferNothing());
          }
        }

        /**** EDI ******/
        else if (token.contains("edi"))// edi='Y'
        {
          // EDI fields are marked Y.
          fieldDef.append(Element.SetAttribute(token, "Y"));
        }

        /**** SEGMENT TAG ******/
        else if (token.contains("segmentTag"))
        {
          // segmentTag and position are only checked for a value and then copied; type serves as a
          // scratch variable.
          type = Element.CollectInformation(token);
          if (Strings.isNullOrEmpty(type))
          {
            LogUtil.err(javaName + "NO " + "segmentTag");
          }
          fieldDef.append(Element.JustTransferData(token));
        }

        /***** POSITION ******/
        else if (token.contains("position"))
        {
          type = Element.CollectInformation(token);
          if (Strings.isNullOrEmpty(type))
          {
            LogUtil.err(javaName + "NO " + "position");
          }
          fieldDef.append(Element.JustTransferData(token));
        }

        /****** ADDITIONS *********/
        else if (token.contains("percentWidth") || token.contains("percentHeight")
            || token.contains("displayer"))
        // JUST DELETE BY DOING NOTHING
        {
          // Layout attributes are removed.
          fieldDef.append(Element.TransferNothing());
        }

        /******** EVERYTHING ELSE ************/
        else
        {
          fieldDef.append(Element.JustTransferData(token));
        }
      } // end while there are more tokens

      /*******
       * these are required to be set
       **********/
      if (!minLengthExists)
        LogUtil.err("*****Field " + javaName + " has no minLength set*****");

      if (!maxLengthExists)
        LogUtil.err("*****Field " + javaName + " has no maxLength set*****");

      result = Util.AddEndXMLCharacter(fieldDef);
      return result;

    }

    /**
     * Maps a SIP type code to a data type: 'A' and 'T' give JString; any code containing 'N' gives
     * JInteger when GetNType returns '0' and JDouble for another value; 'R' gives JDouble; 'D'
     * gives JString. Anything else, null included, gives JUnknown with an error logged.
     */
    String setDataType(String line, String sipType, String name)
    {
      String result;
      String precision;

      sipType = Strings.nullToEmpty(sipType);
      if (sipType.equals("A") || sipType.equals("T"))
        result = Element.SetAttribute(line, "JString");
      else if (sipType.contains("N"))
      {
        precision = Element.GetNType(sipType);
        if (Strings.isNullOrEmpty(precision))
        {
          LogUtil.err("*****" + landMarkIdentifier + "-FIELD NAME " + name
              + " has data type set to 'N'.  INVALID TYPE.  COMPILER ERROR!!*****");
          result = Element.SetAttribute(line, "JUnknown");
        }
        else if (precision.equals("0"))
          result = Element.SetAttribute(line, "JInteger");
        else
          result = Element.SetAttribute(line, "JDouble");
      }

      else if (sipType.equals("R"))
        result = Element.SetAttribute(line, "JDouble");
      else if (sipType.equals("D"))
        result = Element.SetAttribute(line, "JString");
      else
      {
        LogUtil.err("*****" + landMarkIdentifier + "-FIELD NAME " + name
            + " is required but has no data type. COMPILER ERROR!!*****");
        result = Element.SetAttribute(line, "JUnknown");
      }

      return result;

    }

    /**
     * Rewrites a GROUPDEF on the delete path. An empty return tells processAndDelete that the
     * whole group is dropped, with deleteIndicator set to this group's indentation. The type token
     * picks the landmark or landmarks, sets sipRows and resets lineCounter so the group's
     * FIELDDEFs pair with rows by position; min and max are then rewritten from the GroupDef and
     * GroupTest.
     */
    String processGroupDefWithDelete(String line, int whiteSpaceCount,
        String sourceType)
    {
      String result;
      // Splits on any single whitespace character, unlike the field handlers, which split on
      // spaces only.
      String[] splitTokens = line.split("\\s");
      GroupDef groupDef = null;
      String token;
      String javaName = "";
      boolean minIndicator = false, maxIndicator = false;
      int min = 0;
      int max = 0;
      // Cleared first so that a group without a usable type keeps no landmark from the previous
      // group.
      landMarkIdentifier = "";

      // A group with no type is kept, and its fields are later copied unchanged; when unused nodes
      // are kept, the verify code from JavaCode follows the tag on new lines.
      if (!line.contains("type"))
      {
        ignore = true;
        if (!deleteUnusedNodes)
        {
          GroupTest groupTest = new GroupTest(line,
              ProcessFiles.this.sipRecordsContainer, in, sourceType, true);
          JavaCode javaCode = createEnvironmentJavaCode(whiteSpaceCount,
              sourceType, groupTest);
          if (javaCode != null)
            if (javaCode.getVerifyCode().length() > 0)
            {
              line = (line.replaceAll("NoFilter", "No Filter"))
                  + Util.LINE_SEPARATOR + javaCode.getVerifyCode().toString();
              return line;
            }
        }
        line = Util.CreateWhiteSpace(whiteSpaceCount)
            + (line.replaceAll("NoFilter", "No Filter"));
        return line;
      }

      ignore = false;

      for (String token0 : splitTokens)
      {
        token = token0;
        if (token.contains("javaName"))
        {
          javaName = Element.CollectInformation(token);
          // Cuts the name at 'Loop', e.g. 'PartyLoop' becomes 'Party', for the Rep test below;
          // that test sees this name only if javaName comes before type in the line.
          int indexOfLoop = javaName.indexOf("Loop");
          if (indexOfLoop != -1)
          {
            javaName = javaName.substring(0, indexOfLoop);
          }

        }

        else if (token.contains("type"))
        {
          String groupType = Element.CollectInformation(token);
          // An empty type is logged and the line is returned with only NoFilter adjusted, so the
          // group is kept without matching.
          if (Strings.isNullOrEmpty(groupType))
          {
            LogUtil.err("*****LINE ERROR DURING PROCESSING--" + line + "*****");
            line = line.replaceAll("NoFilter", "No Filter");
            return line;
          } else
          {
            if (groupType.indexOf('/') != -1)
            {

              boolean found = false;
              // A slash-separated type means several landmarks share this group.
              ProcessFiles.this.multipleLandMarkIdentifiers = Element
                  .ProcessValues(groupType);

              /****
               * if this is FEDS and the group name does not end with Rep, then we only
               * want to keep the group if we know there are matching Edi elements.
               ****/

              if ((sourceType.equals("FEDS")) && !javaName.endsWith("Rep"))
              {
                // FEDS groups whose name does not end in Rep are kept only if some landmark has an
                // EDI element named after the group.
                if (thereBeEDIElements(javaName, multipleLandMarkIdentifiers))
                {
                }
                else
                {
                  deleteIndicator = whiteSpaceCount;
                  return Element.TransferNothing();
                }
              }

              // Marks each landmark's GroupDef found and keeps the largest min and max across
              // them: mins '0' and '1' with maxes '1' and '5' give 1 and 5. Integer.parseInt
              // throws NumberFormatException on a non-numeric value, and readFile does not catch
              // it.
              for (String string : multipleLandMarkIdentifiers)
              {
                landMarkIdentifier = string;
                groupDef = (GroupDef) sipGroupContainer
                    .get(landMarkIdentifier);

                if (groupDef != null)
                {
                  found = true;
                  // found so this is not an xtencil error, it is just that we
                  // are
                  // deleting it
                  groupDef.setFound();
                  if (!Strings.isNullOrEmpty(groupDef.getMin()))
                  {
                    minIndicator = true;
                    min = Math.max(min, Integer.parseInt(groupDef.getMin()));
                  }

                  if (!Strings.isNullOrEmpty(groupDef.getMax()))
                  {
                    maxIndicator = true;
                    max = Math.max(max, Integer.parseInt(groupDef.getMax()));
                  }
                }
              }

              if (!found)
              {
                deleteIndicator = whiteSpaceCount;
                return Element.TransferNothing();
              } else
              {
                // The first landmark with a GroupDef becomes the current one for the field lines
                // that follow.
                for (String string : multipleLandMarkIdentifiers)
                {
                  landMarkIdentifier = string;
                  groupDef = (GroupDef) sipGroupContainer
                      .get(landMarkIdentifier);
                  if (groupDef != null)
                    break;
                }
              }

            }
            else
            {
              multipleLandMarkIdentifiers = null;
              landMarkIdentifier = groupType;
              groupDef = (GroupDef) sipGroupContainer
                  .get(landMarkIdentifier);

              /****
               * if this is FEDS and the group name does not end with Rep, then we only
               * want to keep the group if we know there are matching Edi elements.
               ****/

              if ((sourceType.equals("FEDS")) && !javaName.endsWith("Rep"))
              {
                if (!thereBeEDIElements(javaName, landMarkIdentifier))
                {
                  deleteIndicator = whiteSpaceCount;
                  return Element.TransferNothing();
                }
              }

            }

          } // end else

          // Reached for both single and multiple types: a landmark with no GroupDef deletes the
          // group.
          if (groupDef == null)
          {
            deleteIndicator = whiteSpaceCount;
            return Element.TransferNothing();
          }

          // This group's fields are paired with this list, starting at index 0.
          sipRows = (ArrayList) sipRecordsContainer.get(landMarkIdentifier);
          lineCounter = 0;
          groupDef.setFound();
        }

      } // end go through split tokens

      GroupTest groupTest = new GroupTest(line,
          ProcessFiles.this.sipRecordsContainer, in, sourceType, true);

      // Once set, repeatableGroup stays true until a closing GROUPDEF, so nested groups inherit
      // it.
      if (!repeatableGroup)
        if (groupTest.getIsRepeatableGroup())
          repeatableGroup = true;
      boolean nextElementRep = groupTest.getIsNextElementRep();

      // For a single landmark, min and max come straight from its GroupDef.
      if (multipleLandMarkIdentifiers == null)
      {
        if (!Strings.isNullOrEmpty(groupDef.getMin()))
        {
          minIndicator = true;
          min = Integer.parseInt(groupDef.getMin());
        }

        if (!Strings.isNullOrEmpty(groupDef.getMax()))
        {
          maxIndicator = true;
          max = Integer.parseInt(groupDef.getMax());
        }
      }

      boolean minExists = false, maxExists = false;

      StringBuffer newGroup = new StringBuffer(line.length());
      String whiteSpaceString = Util.CreateWhiteSpace(whiteSpaceCount);
      newGroup.append(whiteSpaceString);

      /*******************************************************
       * Now that the javaName of the group has been extracted, go through each
       * file item and adjust as necessary.
       */

      for (String string : splitTokens)
      {
        token = string;
        if (token.contains("javaName"))
        {
          javaName = Element.CollectInformation(token);
          // Missing GroupDef min and max are checked only for Loop groups.
          if (javaName.contains("Loop"))
          {
            if (!minIndicator)
              LogUtil.err("Group " + groupDef.getName()
                  + " has no 'min' value.");
            if (!maxIndicator)
              LogUtil.err("Group " + groupDef.getName()
                  + " has no 'max' value.");
          }
          newGroup.append(Element.JustTransferData(token));
          continue;
        }

        else if (token.startsWith("min"))
        {
          minExists = true;

          // When GroupTest reports that the next element repeats, the GroupDef values are used,
          // with min at least 0 and max at least 2 (max '1' becomes 2); otherwise both are 1.
          if (nextElementRep)
          {
            min = Math.max(0, min);
            newGroup.append(Element.SetAttribute(token, Integer.toString(min)));

          } else
            newGroup.append(Element.SetAttribute(token, "1"));
        }

        else if (token.startsWith("max"))
        {
          maxExists = true;
          if (nextElementRep)
          {
            max = Math.max(2, max);
            newGroup.append(Element.SetAttribute(token, Integer.toString(max)));
          } else
            newGroup.append(Element.SetAttribute(token, "1"));
          continue;
        }

        else if (token.contains("sourceFilter"))
        {
          newGroup.append(Element.SetAttribute(token, "No Filter"));
        }

        else if (token.contains("isRecord"))
        {
          // For a source type other than FEDS or Multiple nothing is appended, so the isRecord
          // attribute is dropped.
          if (sourceType.equals("FEDS"))
            newGroup.append(Element.SetAttribute(token, "N"));
          else if (sourceType.equals("Multiple"))
            newGroup.append(Element.JustTransferData(token));
          continue;
        }

        else /* Forget the rest of this stuff. Just delete it */
          if (token.contains("percentHeight") || token.contains("percentWidth")
          || token.contains("displayer"))
          newGroup.append(Element.TransferNothing());
        else
          // everything else
          newGroup.append(Element.JustTransferData(token));

      }

      if (!minExists)
        LogUtil.err("*****Group " + javaName + " has no min set");

      if (!maxExists)
        LogUtil.err("*****Group " + javaName + " has no max set");

      // When unused nodes are kept, any verify code follows the rewritten tag on new lines, and
      // the tag is then returned without AddEndXMLCharacter.
      JavaCode javaCode = createEnvironmentJavaCode(whiteSpaceCount,
          sourceType, groupTest);
      if (javaCode != null)
        if (javaCode.getVerifyCode().length() > 0)
        {
          result = newGroup.toString() + Util.LINE_SEPARATOR
              + javaCode.getVerifyCode().toString();
          return result;
        }

      result = Util.AddEndXMLCharacter(newGroup);
      return result;
    }

    /**
     * Returns null when deleteUnusedNodes is set, so callers check for null before reading the
     * verify code.
     */
    private JavaCode createEnvironmentJavaCode(int whiteSpaceCount,
        String sourceType, GroupTest groupTest)
    {
      JavaCode javaCode = null;
      if (!ProcessFiles.this.deleteUnusedNodes)
      {
        javaCode = new JavaCode(whiteSpaceCount, sourceType,
            ProcessFiles.this.sipEdiContainer, groupTest);
        javaCode.createVerifyCode();
      }
      return javaCode;
    }

    /**********************************************************
     * Process a xtencil group and add necessary stuff to it.
     *************************************************/
    String processGroupDef(String line, int whiteSpaceCount, String sourceType)
    {
      // Non-delete counterpart of processGroupDefWithDelete: no group is ever dropped. The min and
      // max written are fixed values chosen by GroupTest; the GroupDef numbers are read only to
      // decide whether missing-value messages are logged.
      String result;
      String[] splitTokens = line.split("\\s");
      GroupDef groupDef = null;
      String token;
      String javaName = "";
      boolean minIndicator = false, maxIndicator = false;
      int min = 0;
      int max = 0;
      landMarkIdentifier = "";

      // A group with no type is kept unchanged apart from its indentation and the NoFilter text,
      // and it sets ignore.
      if (!line.contains("type"))
      {
        ignore = true;
        GroupTest groupTest = new GroupTest(line,
            ProcessFiles.this.sipRecordsContainer, in, sourceType, false);
        result = Util.CreateWhiteSpace(whiteSpaceCount)
            + (line.replaceAll("NoFilter", "No Filter"));
        return result;
      }
      for (String token0 : splitTokens)
      {
        token = token0;
        if (token.contains("javaName"))
        {
          javaName = Element.CollectInformation(token);
          if (insertDocumentFinalizeCode)
          {
            if (Element.MatchString("(R|r){1}(E|e){1}(P|p){1}", javaName))
            {

            }
          }
          int indexOfLoop = javaName.indexOf("Loop");

          if (indexOfLoop != -1)
          {
            javaName = javaName.substring(0, indexOfLoop);

          }
        }

        else if (token.contains("type"))
        {
          String groupType = Element.CollectInformation(token);
          if (Strings.isNullOrEmpty(groupType))
          {
            // An empty type is skipped, leaving the landmark empty and no GroupDef, which is
            // logged after the loop.
            continue;
          } else
          {
            if (groupType.indexOf('/') != -1)
            {
              // Same largest-value rule as the delete path, e.g. maxes '1' and '5' give 5; here a
              // landmark with no GroupDef is simply passed over.
              multipleLandMarkIdentifiers = Element.ProcessValues(groupType);

              for (String string : multipleLandMarkIdentifiers)
              {
                landMarkIdentifier = string;
                groupDef = (GroupDef) sipGroupContainer
                    .get(landMarkIdentifier);
                if (groupDef != null)
                {
                  groupDef.setFound();
                  if (!Strings.isNullOrEmpty(groupDef.getMin()))
                  {
                    minIndicator = true;
                    min = Math.max(min, Integer.parseInt(groupDef.getMin()));
                  }

                  if (!Strings.isNullOrEmpty(groupDef.getMax()))
                  {
                    maxIndicator = true;
                    max = Math.max(max, Integer.parseInt(groupDef.getMax()));
                  }
                }
              }
              for (String string : multipleLandMarkIdentifiers)
              {
                landMarkIdentifier = string;
                groupDef = (GroupDef) sipGroupContainer
                    .get(landMarkIdentifier);
                if (groupDef != null)
                  break;
              }
            } else
            {
              multipleLandMarkIdentifiers = null;
              landMarkIdentifier = groupType;
              groupDef = (GroupDef) sipGroupContainer
                  .get(landMarkIdentifier);
              if (groupDef != null)
              {
                if (!Strings.isNullOrEmpty(groupDef.getMin()))
                {
                  minIndicator = true;
                  min = Integer.parseInt(groupDef.getMin());
                }

                if (!Strings.isNullOrEmpty(groupDef.getMax()))
                {
                  maxIndicator = true;
                  max = Integer.parseInt(groupDef.getMax());
                }
                groupDef.setFound();
              }
            }
            // Without a GroupDef sipRows is null, so the group's Multiple fields are processed
            // with no row.
            if (groupDef != null)
            {
              sipRows = (ArrayList) sipRecordsContainer.get(landMarkIdentifier);
              lineCounter = 0;
            } else
              sipRows = null;
          }
        }
      }

      GroupTest groupTest = new GroupTest(line,
          ProcessFiles.this.sipRecordsContainer, in, sourceType, false);

      if (!repeatableGroup)
        if (groupTest.getIsRepeatableGroup())
          repeatableGroup = true;
      boolean nextElementRep = groupTest.getIsNextElementRep();

      boolean minExists = false, maxExists = false;

      StringBuffer newGroup = new StringBuffer(line.length());
      String whiteSpaceString = Util.CreateWhiteSpace(whiteSpaceCount);
      newGroup.append(whiteSpaceString);

      /*******************************************************
       * Now that the javaName of the group has been extracted, go through each
       * file item and adjust as necessary.
       */

      for (String string : splitTokens)
      {
        token = string; // of the group def

        if (token.contains("javaName"))
        {
          javaName = Element.CollectInformation(token);
          if (groupDef != null)
            if (javaName.contains("Loop"))
              if (groupDef.getMandatory())
              {
                if (!minIndicator)
                  LogUtil.err("Group " + groupDef.getName()
                      + " has no 'min' value.");
                if (!maxIndicator)
                  LogUtil.err("Group " + groupDef.getName()
                      + " has no 'max' value.");
              }

          newGroup.append(Element.JustTransferData(token));
          continue;
        }

        else if (token.startsWith("min"))
        {
          minExists = true;

          // min is 0 when the next element repeats and 1 otherwise; max is MAX_GROUP_REPS or 1 by
          // the same test.
          if (nextElementRep)
            newGroup.append(Element.SetAttribute(token, Integer.toString(0)));
          // min = "0"
          else
            newGroup.append(Element.SetAttribute(token, "1"));
          // min = "1"
        }

        else if (token.startsWith("max"))
        {
          maxExists = true;

          if (nextElementRep)
            newGroup.append(Element.SetAttribute(token, Integer.toString(MAX_GROUP_REPS)));
          // max = "9999"
          else
            newGroup.append(Element.SetAttribute(token, "1"));
          // max = "1"
        }

        else if (token.contains("sourceFilter"))
        {
          newGroup.append(Element.SetAttribute(token, "No Filter"));
        }

        else if (token.contains("isRecord"))
        {
          if (sourceType.equals("FEDS"))
          // isRecord='Y' --> isRecord='N'
          {
            newGroup.append(Element.SetAttribute(token, "N"));
          } else if (sourceType.equals("Multiple"))
            newGroup.append(Element.JustTransferData(token));
          continue;
        }

        else /* Forget the rest of this stuff. Just delete it */
          if (token.contains("percentHeight") || token.contains("percentWidth")
          || token.contains("displayer"))
          newGroup.append(Element.TransferNothing());
        else
          // everything else
          newGroup.append(Element.JustTransferData(token));

      }

      // A missing group is only logged; missing min and max are reported only for mandatory
      // groups.
      if (groupDef == null)
      {

        LogUtil.err("JavaName " + javaName + " *****Landmark:"
            + landMarkIdentifier + " has no corresponding group!");

      } else if (groupDef != null && groupDef.getMandatory())
      {
        if (!minExists)
          LogUtil.err("*****Group " + javaName + " has no min set");

        if (!maxExists)
          LogUtil.err("*****Group " + javaName + " has no max set");
      }

      result = Util.AddEndXMLCharacter(newGroup);
      return result;
    }

    /**********************************************************
     * Reads the following lines up to the end-method marker and returns them.
     * Nothing is read when unused nodes are deleted or this is the target.
     *****************************************************************************/
    private StringBuffer readUntilEndMethod(boolean target)
    {
      // Returns an empty buffer at once when deleting or on the target. Otherwise the line holding
      // '}//end-method' ends reading; it is consumed but not returned. A read error ends reading
      // and returns what was gathered so far.
      StringBuffer string = new StringBuffer();
      String inputLine = "";
      if (deleteUnusedNodes || target)
        return string;

      try
      {
        while (((inputLine = in.readLine()) != null))
        {
          if (inputLine.contains("}//end-method"))
            break;
          else
          {
            string.append(inputLine);
            string.append(Util.LINE_SEPARATOR);
          }

        }
      } catch (IOException e)
      {
        System.out.println("Error reading line " + inputLine);
      }
      return string;
    }

    // skips the rest of the field definition up to its end tag
    private boolean ignoreFieldDef(boolean target)
    {
      // On the source pass without deletion nothing is read and the field is kept. Otherwise lines
      // are read up to and including one containing '</FIELDDEF', or to end of file, and true
      // tells the caller to drop the field.
      if (!deleteUnusedNodes && !target)
        return false;

      String inputLine = "";
      try
      {
        // Starts from an empty string, so at least one line is always read.
        while (inputLine != null && !inputLine.contains("</FIELDDEF"))
        {
          inputLine = in.readLine();
        }
      } catch (IOException e)
      {
        LogUtil.err("Error reading line " + inputLine);
      }
      return true;
    }

    /**
     * Target fields get JStringSet, plus a default when setDefaultValue allows one; with deletion
     * the type is JStringSet; a source field in a repeatable group gets JString; any other source
     * field gets JStringSet.
     */
    private String setJStringOrJStringSet(String token, String qualifiers,
        boolean requiredM, boolean target)
    {
      if (target)
        return setDefaultValue(token, "JStringSet", qualifiers, requiredM);

      if (deleteUnusedNodes)
        return Element.SetAttribute(token, "JStringSet");

      if (repeatableGroup)
        return Element.SetAttribute(token, "JString");

      return Element.SetAttribute(token, "JStringSet");
    }

    private String setDefaultValue(String line, String type,
        String qualifiers, boolean requiredM)
    {
      // A single qualifier on a mandatory field becomes its default: 'X' gives defaultValue='X',
      // while 'X,Y' splits into two and adds none.
      if ((qualifiers.split(",").length == 1) && requiredM)
        return Element.SetAttribute(line, type)
            + "defaultValue" + "='" + qualifiers + "' ";
      else
        return Element.SetAttribute(line, type);
    }

    private String setWithNoChoiceNodePresent(boolean choicesExist,
        String qualifiers, boolean requiredField, boolean target)
    {
      // Adds choices='...' only when the line has no choices token, the field is required and
      // qualifiers exist; on a non-deleting source pass, repeatable groups get none.
      if (!choicesExist)
      {
        if (requiredField)
        {
          if (!Strings.isNullOrEmpty(qualifiers))
          {
            String choices = "choices='" + qualifiers + "' ";
            if (target)
              return choices;

            if (deleteUnusedNodes)
              return choices;

            if (repeatableGroup)
              return Element.TransferNothing();

            return choices;
          }
        }

      }

      return Element.TransferNothing();
    }

    private boolean thereBeEDIElements(String javaName,
        List multipleLandMarkIdentifiers)
    {
      // Probes up to 50 keys per landmark, each formed as landmark + '-' + upper-cased javaName +
      // the index formatted by Util.EnsureLeadingCharacters with '0' and width 2, and returns true
      // at the first hit; a null list returns false.
      final int MAX_ALLOWABLE = 50;
      javaName = javaName.toUpperCase();
      String result;
      String key;

      if (multipleLandMarkIdentifiers != null)
      {

        for (Object o : multipleLandMarkIdentifiers)
        // iterate over each landmark
        {
          key = (String) o;
          for (int index = 0; index < MAX_ALLOWABLE; ++index)
          // look for each edi segment
          {
            String indexAsString = Integer.toString(index);
            indexAsString = Util.EnsureLeadingCharacters(indexAsString, '0', 2);
            result = javaName + indexAsString;
            EdiSegmentElement ediSegmentElement = (EdiSegmentElement) sipEdiContainer
                .get(key + "-" + result);
            if (ediSegmentElement != null)
              // as soon as we find one really.
              return true;
          }
        }
      }
      return false;
    }

    private boolean thereBeEDIElements(String javaName,
        String multipleLandMarkIdentifier)
    {
      // Single-landmark form of the same 50-key probe.
      final int MAX_ALLOWABLE = 50;
      javaName = javaName.toUpperCase();
      String result;

      for (int index = 0; index < MAX_ALLOWABLE; ++index)
      // look for each edi segment
      {
        String indexAsString = Integer.toString(index);
        indexAsString = Util.EnsureLeadingCharacters(indexAsString, '0', 2);
        result = javaName + indexAsString;
        EdiSegmentElement ediSegmentElement = (EdiSegmentElement) sipEdiContainer
            .get(multipleLandMarkIdentifier + "-" + result);
        if (ediSegmentElement != null)
          // as soon as we find one really.
          return true;

      }
      return false;
    }

    private String setChoices(String line, String qualifiers,
        boolean requiredField, boolean target)
    {
      // The choices attribute is set to the qualifiers for required fields that have them, except
      // on a non-deleting source pass in a repeatable group; in every other case the token is
      // removed.
      if (requiredField)
      {
        if (!Strings.isNullOrEmpty(qualifiers))
        {
          if (target)
            return Element.SetAttribute(line, qualifiers);
          if (deleteUnusedNodes)
            return Element.SetAttribute(line, qualifiers);
          if (repeatableGroup)
            return Element.TransferNothing();
          return Element.SetAttribute(line, qualifiers);
        }

      }

      return Element.TransferNothing();
    }
  }

  /**
   * Lists, in map order, every GroupDef, SipRow and EdiSegmentElement never marked found during
   * either pass, with a summary line for each section whose entries were all used. Iterating the
   * rows reuses the static sipRow, so this must not run while a file is being processed.
   */
  public void printIfFoundAllContainerObjects()
  {
    LogUtil.err("*****The following is a list of elements found in "
        + "the matrix but not the xtencils.*****" + Util.LINE_SEPARATOR);

    LogUtil.err("START INFORMATION ABOUT CONTENTS");
    LogUtil.err("START GROUP INFORMATION");
    int counter = 0;

    for (Iterator iterator = sipGroupContainer.entrySet().iterator(); iterator
        .hasNext();)
    {
      Map.Entry<String, GroupDef> mapEntry = (Map.Entry) iterator.next();
      GroupDef groupDef = mapEntry.getValue();
      if (!groupDef.found())
      {
        LogUtil.err("*****" + groupDef.printFoundInfo());
        ++counter;
      }
    }
    if (counter == 0)
      LogUtil.err("***** ALL GROUP INFORMATION USED IN XTENCIL *****");
    LogUtil.err("END GROUP INFORMATION" + Util.LINE_SEPARATOR);

    counter = 0;
    LogUtil.err("START SIP INFORMATION");
    for (Iterator iterator = sipRecordsContainer.entrySet().iterator(); iterator
        .hasNext();)
    {
      Map.Entry<String, ArrayList> value = (Map.Entry) iterator.next();
      LogUtil.err("KEY:" + value.getKey());
      ArrayList sort = value.getValue();
      for (Iterator iterator2 = sort.iterator(); iterator2.hasNext();)
      {
        ProcessFiles.sipRow = (SipRow) iterator2.next();
        if (!ProcessFiles.sipRow.found())
        {
          LogUtil.err("*****" + ProcessFiles.sipRow.printFoundInfo());
          ++counter;
        }
      }
    }
    if (counter == 0)
      LogUtil.err("***** ALL SIP INFORMATION USED IN XTENCIL *****");
    LogUtil.err("END SIP INFORMATION" + Util.LINE_SEPARATOR);

    counter = 0;
    LogUtil.err("START EDI INFORMATION");
    for (Iterator iterator = sipEdiContainer.entrySet().iterator(); iterator
        .hasNext();)
    {
      Map.Entry<String, EdiSegmentElement> mapEntry = (Map.Entry) iterator.next();
      EdiSegmentElement sipEdi = mapEntry.getValue();
      if (!sipEdi.found())
      {
        LogUtil.err("*****" + sipEdi.printFoundInfo());
        ++counter;
      }
    }
    if (counter == 0)
      LogUtil.err("***** ALL EDI INFORMATION USED IN XTENCIL *****");
    LogUtil.err("END EDI INFORMATION" + Util.LINE_SEPARATOR);

    LogUtil.err("END INFORMATION ABOUT CONTENTS");
  }

  /**
   * Logs an empty key map as an error; otherwise logs each key whose value is still null. Keys
   * whose value is an empty string are not reported.
   */
  private void checkAppKeys(String name, Map appKeys)
  {

    String errorString;
    if (appKeys.size() <= 0)
      LogUtil.err("*****NO APPKEY IN FILE:" + name + "*****");
    else
    {
      for (Iterator iterator = appKeys.entrySet().iterator(); iterator
          .hasNext();)
      {
        Map.Entry an = (Map.Entry) iterator.next();
        errorString = (String) an.getKey();
        String result = (String) an.getValue();
        if (result == null)
        {
          errorString = "*****IN FILE:" + name + " NO APPKEY FOUND FOR "
              + errorString + "*****";
          LogUtil.err(errorString);
        }

      }
    }
  }

}
