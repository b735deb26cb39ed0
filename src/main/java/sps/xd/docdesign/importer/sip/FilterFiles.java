/*
 * Builds the list of XTL templates to process and fills an XTLFile for each one from the
 * attributes of its first DOCUMENTDEF line, then from the source file that the sourceFiles
 * attribute points to. The two public entry points supply file names, either from the working
 * directory or from a caller's array, to sourceFilesFromArray. That method opens each file and
 * passes it to processFile, which parses the template line. For a template with a source,
 * processFile calls getSourceInformation to read the source's own attributes and delimiter. Every
 * attribute value is cut out by getAttributeValue, so values must sit in single quotes inside one
 * space-separated token.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Collects the XTL files to process and reads the attributes of their DOCUMENTDEF element
 * (and of the source file it refers to) into XTLFile objects.
 */
public class FilterFiles implements Elements,
                                    Attributes,
                                    Values {
    /**
     * Not read in this class; GenerateTestFiles sets it to true before scanning the working
     * directory.
     */
    public static boolean processAllFiles = false;
    private static final String sourceExtension = "xtl";

    //Returns a array of XTLFile objects
    public static Object[] getFilesToProcess() {
        // "." is the process working directory, so the names returned are bare file names with no
        // directory part, and the source path derived later has no prefix.
        File dir = new File(".");
        FilenameFilter filter = new OnlyExt(sourceExtension);
        return sourceFilesFromArray(dir.list(filter));
    }

    //Returns a array of XTLFile objects
    public static Object[] getFilesToProcess(String[] errorLessFiles) {
        // The names are used as given, as paths relative to the working directory or absolute.
        return sourceFilesFromArray(errorLessFiles);
    }

    //Returns a array of XTLFile objects
    private static Object[] sourceFilesFromArray(String[] sourceFiles) {

        //skip duplicates
        List results = new ArrayList();
        List includedTemplate = new ArrayList();
        for (String fileName : sourceFiles) {

            // Any name holding "2.xtl" is deleted from disk and skipped, for example "Order2.xtl"
            // and also "Order12.xtl".
            if (fileName.contains("2.xtl")) {
                Util.DeleteFile(fileName);
                continue;
            }

            // Only a file that processFile accepted is recorded, so a repeated name is skipped
            // only if its first copy had a source file.
            if (includedTemplate.contains(fileName))
                continue;

            //Read files and get filtered attributes
            BufferedReader in = Util.OpenReadFile(fileName);

            //Build a XTLFile object from all of the properties
            XTLFile thisFile = new XTLFile();

            //Process each file and set the filter attributes
            if (!includedTemplate.contains(fileName)) {
                // A template is kept only when processFile found a non-empty sourceFiles value;
                // templates without a source are dropped from the result.
                if (processFile(in, fileName, thisFile)) {
                    includedTemplate.add(fileName);
                    results.add(thisFile);
                }
            }
        }
        return results.toArray();
    }

    private static boolean processFile(BufferedReader in, String fileName, XTLFile thisFile) {
        String stringFromFile;
        boolean exitFlag = false;
        boolean hasSourceFiles = false;
        StringTokenizer keywords;
        thisFile.setFileName(fileName);

        try {
            // Reading ends after the first line holding "<DOCUMENTDEF", so only attributes on that
            // same line are seen and later lines are never parsed.
            while (((stringFromFile = in.readLine()) != null) && exitFlag == false) {
                //remove the whitespace
                stringFromFile = Util.RemoveContentWhiteSpaces(stringFromFile);
                if (stringFromFile.contains("<DOCUMENTDEF")) {
                    exitFlag = true;
                    //check the tokens and process what I am interested in
                    keywords = new StringTokenizer(stringFromFile, " ");
                    while (keywords.hasMoreTokens()) {
                        String keyword = keywords.nextToken();
                        // Checks run in this order and the first match wins for a token, since
                        // each branch continues to the next token.
                        if (keyword.contains("encoding")) {
                            thisFile.setEncoding(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.startsWith("name")) {
                            thisFile.setName(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.contains("javaName")) {
                            thisFile.setJavaName(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.contains("javaPackageName")) {
                            String tempValue = FilterFiles.getAttributeValue(keyword);
                            // Package dots become underscores, for example "a.b.c" gives "a_b_c".
                            tempValue = tempValue.replace('.', '_');
                            thisFile.setJavaPackageName(tempValue);
                            continue;
                        }
                        if (keyword.contains("xtencilType")) {
                            thisFile.setType(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.contains("revision")) {
                            thisFile.setVersion(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.contains("sourceFiles")) {
                            String sourceName = FilterFiles.getAttributeValue(keyword);
                            //set the path of the source file relative to this file
                            String tempPath = "";
                            if (!Strings.isNullOrEmpty(sourceName)) {
                                String fileFileSeparator = System.getProperty("file.separator");
                                if (!Strings.isNullOrEmpty(fileFileSeparator)) {
                                    // The directory part of the template name is kept with its
                                    // trailing separator, for example "dir/sub/a.xtl" with "/" and
                                    // source "s.xtl" gives "dir/sub/s.xtl"; with no separator the
                                    // source path is the bare name.
                                    int lastIndexOfSlash = fileName.lastIndexOf(fileFileSeparator);
                                    if (lastIndexOfSlash != -1)
                                        tempPath = fileName.substring(0,lastIndexOfSlash + 1);
                                }
                                // The type compared is whatever an xtencilType token earlier on
                                // this line set. A FEDS template gets source type "Multiple" and
                                // any other type gets "FEDS", which selects the default delimiter
                                // in getSourceInformation.
                                if (thisFile.getType().equals("FEDS"))
                                    thisFile.setSourceType("Multiple");
                                else thisFile.setSourceType("FEDS");
                                  thisFile.setSourceFileName(tempPath + sourceName);
                                  // The source file is opened and scanned here, while the template
                                  // file is still open.
                                  thisFile.setSourceDelimiter(getSourceInformation(thisFile.getSourceType(),thisFile,tempPath + sourceName));
                                hasSourceFiles = true;
                              }
                              else LogUtil.out("No source for " + fileName);
                                continue;
                        }
                        if (keyword.contains("keys")) {
                            String keysValue = FilterFiles.getAttributeValue(keyword);
                            // Empty entries, as from "a,,b", are skipped. Each remaining key is
                            // passed on without its package prefix, for example "x.y.Key1,Key2"
                            // calls setAppKey with "Key1" and then "Key2".
                            String[]keys = keysValue.split(",");
                            for (String tempkey : keys) {
                                if (!Strings.isNullOrEmpty(tempkey)) {
                                    int indexOfPeriod = tempkey.lastIndexOf('.');
                                    if (indexOfPeriod != -1)
                                        thisFile.setAppKey(tempkey.substring(indexOfPeriod + 1));
                                    else thisFile.setAppKey(tempkey);
                                }
                            }
                            continue;
                        }
                        if (keyword.contains(">"))
                            exitFlag = true;
                    }
                }
            }
        } catch (IOException except) {
            // A read error leaves the attributes gathered so far in thisFile, and the return value
            // still depends on whether sourceFiles was reached.
            LogUtil.out("Error reading file " + fileName);
            except.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException except) {
                LogUtil.out("Error closing file " + fileName);
                except.printStackTrace();
            }
        }
        // True only when the sourceFiles token had a value; this decides whether
        // sourceFilesFromArray keeps the file.
        return hasSourceFiles;
    }

    //This method gets the delimiter information from the source file
    static String getSourceInformation(String sourceFormat, XTLFile thisFile, String sourceFilePath) {
        String stringFromFile;
        BufferedReader in = null;
        String sourceDelimiter = null;
        boolean exitFlag = false;
        StringTokenizer keywords;

        try {

            // These defaults are returned unless a DELIMITER element is found: "Fixed" for source
            // type "Multiple", "None" for "FEDS", and null for any other value.
            if (sourceFormat.equals("Multiple"))
                sourceDelimiter = "Fixed";
            else if (sourceFormat.equals("FEDS"))
                sourceDelimiter = "None";
            in = Util.OpenReadFile(sourceFilePath);
            // Unlike processFile, scanning goes on over further lines until one holds
            // "</DELIMITER" or "<GROUPDEF". Only lines holding one of these or "<DOCUMENTDEF" are examined.
            while (((stringFromFile = in.readLine()) != null) && exitFlag == false) {
                //remove the whitespace
                stringFromFile = Util.RemoveContentWhiteSpaces(stringFromFile);
                // A DOCUMENTDEF line in the source fills the Source* attributes the same way
                // processFile fills the template ones.
                if (stringFromFile.contains("<DOCUMENTDEF") || stringFromFile.contains("</DELIMITER")
                        || stringFromFile.contains("<GROUPDEF")) {
                    //check the tokens and process what I am interested in
                    keywords = new StringTokenizer(stringFromFile, " ");
                    while (keywords.hasMoreTokens()) {
                        String keyword = keywords.nextToken();
                        if (keyword.contains("encoding")) {
                            thisFile.setSourceEncoding(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.startsWith("name")) {
                            thisFile.setSourceName(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.contains("javaName")) {
                            thisFile.setSourceJavaName(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.contains("revision")) {
                            thisFile.setSourceVersion(FilterFiles.getAttributeValue(keyword));
                            continue;
                        }
                        if (keyword.contains("javaPackageName")) {
                            String tempValue = FilterFiles.getAttributeValue(keyword);
                            tempValue = tempValue.replace('.', '_');
                            thisFile.setSourceJavaPackageName(tempValue);
                            continue;
                        }
                        // Same key handling as in processFile: empty entries skipped, text after
                        // the last period passed to setSourceAppKey.
                        if (keyword.contains("keys")) {
                            String keysValue = FilterFiles.getAttributeValue(keyword);
                            String[]keys = keysValue.split(",");
                            for (String tempkey : keys) {
                                if (!Strings.isNullOrEmpty(tempkey)) {
                                    int indexOfPeriod = tempkey.lastIndexOf('.');
                                    if (indexOfPeriod != -1)
                                        thisFile.setSourceAppKey(tempkey.substring(indexOfPeriod + 1));
                                    else thisFile.setSourceAppKey(tempkey);
                                }
                            }
                            continue;
                        }
                        if (keyword.contains("</DELIMITER")) {// keyword is /DELIMITER
                            // Positions are taken in the whole line, not the token. The value is
                            // the text between the first '>' after "<DELIMITER" and "</DELIMITER", e.g.
                            // "...>|</DELIMITER>" gives "|".
                            int indexOfStopDelimiter = stringFromFile.indexOf("</DELIMITER");
                            String buffer = stringFromFile.substring(0,indexOfStopDelimiter);
                            // lastIndexOf finds the opening tag nearest the close, so attributes
                            // inside it are stepped over by searching for '>' from there.
                            sourceDelimiter = buffer.substring(buffer.indexOf('>', buffer.lastIndexOf("<DELIMITER")) + 1, indexOfStopDelimiter);
                            exitFlag = true;
                            break;
                        }
                        // A group definition before any delimiter ends the scan, leaving the
                        // default delimiter chosen above.
                        if (keyword.contains("<GROUPDEF")) {
                            exitFlag = true;
                            break;
                        }
                    }
                }
            }

        } catch (IOException except) {
            LogUtil.out("Error reading file " + sourceFilePath);
            except.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException except) {
                LogUtil.out("Error closing file " + sourceFilePath);
                except.printStackTrace();
            }
        }
        // Either the default chosen from sourceFormat or the text found inside the DELIMITER
        // element.
        return sourceDelimiter;
    }

    /**
     * Returns the text between the first and last single quote of the token, for example
     * "name='Order'/>" gives "Order".
     */
    static String getAttributeValue(String keyword) {
        String buffer = null;
        int indexOfStartQuote;
        int indexOfEndQuote;
        try {
            indexOfStartQuote = keyword.indexOf('\'');
            indexOfEndQuote = keyword.lastIndexOf('\'');
            // With no quote the call is substring(0,-1), and with one quote the end comes before
            // the start; both throw, so the value becomes "". A value in double quotes also yields
            // "".
            buffer = keyword.substring(indexOfStartQuote+1,indexOfEndQuote);
        } catch (IndexOutOfBoundsException except) {
            LogUtil.out("Error parsing " + keyword + " in " + "FilterFiles.java.");
            except.printStackTrace();
            buffer = "";
        }
        return buffer;
    }
}
