/*
 * Collects, for one vendor form, the qualifiers found in it as a three-level map from landmark
 * name to record name to qualifier name to SipQualifier, plus the trading partners the form was
 * seen for. setRecordValue and valueExists fill the map and attach users. toString and
 * writeContents print it in a text layout, and the static readContents parses that layout back
 * into a list of definitions, one per form line ending in "~". The outer LinkedHashMap keeps
 * landmarks in insertion order, while the inner TreeMaps sort record and qualifier names.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SipQualifiersDefinition { //deliminator -

    private Map<String, TreeMap<String, TreeMap<String, SipQualifier>>> formContent;
    private String vendor;
    private String formName;
    /**
     * Null until the first setTradingPartnerName call; toString and writeContents iterate it, so
     * they expect at least one such call first.
     */
    private List<String> tradingPartners;

    SipQualifiersDefinition(String vendor, String formName) {
        this.vendor = vendor;
        this.formName = formName;
        formContent = new LinkedHashMap<String, TreeMap<String, TreeMap<String, SipQualifier>>>();
    }

    public String getVendor() {
        return vendor;
    }

    public String getFormName() {
        return formName;
    }

    /**
     * Real names are kept once each, in arrival order; a null or empty name appends the
     * placeholder text on every such call without a duplicate check.
     */
    public void setTradingPartnerName(String tradingPartnerName) {
        if (tradingPartners == null) {
            tradingPartners = new ArrayList<String>();
        }
        if (Strings.isNullOrEmpty(tradingPartnerName)) {
            tradingPartners.add("NAME NOT EXTRACTED FROM FILE NAME");
        } else if (!tradingPartners.contains(tradingPartnerName)) {
            tradingPartners.add(tradingPartnerName);
        }
    }

    public Map<String, TreeMap<String, TreeMap<String, SipQualifier>>> getLandMarkContent() {
        return formContent;
    }

    /**
     * put replaces any existing entry and discards that landmark's records, so setRecordContent
     * and setRecordValue call this only when the landmark is absent.
     */
    public void setLandMarkContent(String landMarkName) {
        formContent.put(landMarkName, new TreeMap<String, TreeMap<String, SipQualifier>>());
    }

    public void setRecordContent(String landMarkName, String recordName) {
        TreeMap<String, TreeMap<String, SipQualifier>> landMarkValues = formContent.get(landMarkName);
        if (landMarkValues == null) {
            setLandMarkContent(landMarkName);
            landMarkValues = formContent.get(landMarkName);
        }
        TreeMap<String, SipQualifier> recordValues = landMarkValues.get(recordName);
        if (recordValues == null) {
            landMarkValues.put(recordName, new TreeMap<String, SipQualifier>());
        }
    }

    /**
     * The landmark must already exist; the result is null when only the record is missing.
     */
    public Map getRecordContent(String landMarkName, String recordName) {
        TreeMap<String, TreeMap<String, SipQualifier>> landMarkValues = formContent.get(landMarkName);
        return landMarkValues.get(recordName);
    }

    /**
     * Missing landmark and record maps are created on demand. The first qualifier stored under a
     * name wins: a later one with the same name is not stored and its user is not recorded, so
     * users for an already stored qualifier are added through valueExists.
     */
    public void setRecordValue(String landMarkName, String recordName, SipQualifier qualifierValue, String user) {
        TreeMap<String, TreeMap<String, SipQualifier>> landMarkValues = formContent.get(landMarkName);
        if (landMarkValues == null) {
            setLandMarkContent(landMarkName);
            landMarkValues = formContent.get(landMarkName);
        }
        TreeMap<String, SipQualifier> recordValues = landMarkValues.get(recordName);
        if (recordValues == null) {
            setRecordContent(landMarkName, recordName);
            recordValues = landMarkValues.get(recordName);
        }
        if (!recordValues.containsKey(qualifierValue.getName())) {
            recordValues.put(qualifierValue.getName(), qualifierValue);
            setUser(qualifierValue, user);
        }
    }

    private void setUser(SipQualifier qualifierValue, String user) {
        // Null or empty users are skipped, so a qualifier stored with a null user, as readContents
        // does, keeps users null and its toString prints "users null".
        if (!Strings.isNullOrEmpty(user)) { //can save user
            qualifierValue.setUsers(user);
        }
    }

    /**
     * Besides answering, a hit records the user on the stored qualifier; a missing landmark or
     * record returns false without creating anything.
     */
    public boolean valueExists(String landMarkName, String recordName, SipQualifier qualifierValue, String user) {
        TreeMap<String, TreeMap<String, SipQualifier>> landMarkValues = formContent.get(landMarkName);
        if (landMarkValues == null) {
            return false;
        }
        TreeMap<String, SipQualifier> recordValues = landMarkValues.get(recordName);
        if (recordValues != null) {
            if (recordValues.containsKey(qualifierValue.getName())) {
                setUser(recordValues.get(qualifierValue.getName()), user);
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Builds the same layout as writeContents, but always includes the vendor header and
        // returns one string.
        String text = "";
        text += ("QUALIFIERS AND DEFINITIONS for " + vendor + Util.LINE_SEPARATOR);
        text += (Util.LINE_SEPARATOR + formName + "~" + Util.LINE_SEPARATOR);
        for (String partner : tradingPartners) {
            text += ("TRADING PARTNER:" + partner + Util.LINE_SEPARATOR);
        }
        text += (Util.LINE_SEPARATOR);
        Set entrySet = formContent.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext();) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            String landMarkName = (String) mapEntry.getKey();
            text += ("RECORD--" + landMarkName + Util.LINE_SEPARATOR);
            TreeMap<String, TreeMap<String, SipQualifier>> landMarkValues = (TreeMap<String, TreeMap<String, SipQualifier>>) mapEntry.getValue();
            Set landMarkEntrySet = landMarkValues.entrySet();
            for (Iterator iterator1 = landMarkEntrySet.iterator(); iterator1.hasNext();) {
                Map.Entry landMarkEntry = (Map.Entry) iterator1.next();
                String recordName = (String) landMarkEntry.getKey();
                text += ("    SIP NAME:" + recordName + Util.LINE_SEPARATOR);
                TreeMap<String, SipQualifier> recordValues = (TreeMap<String, SipQualifier>) landMarkEntry.getValue();
                Set recordEntrySet = recordValues.entrySet();
                for (Iterator iterator2 = recordEntrySet.iterator(); iterator2.hasNext();) {
                    Map.Entry recordValueEntry = (Map.Entry) iterator2.next();
                    SipQualifier qualifierName = (SipQualifier) recordValueEntry.getValue();
                    text += qualifierName;
                }
            }
        }
        return text;
    }

    public void writeContents(PrintStream writer, int startingRecords) {
        // A startingRecords of 0 prints the vendor header, so several definitions written in
        // sequence to one stream share a single header.
        if (startingRecords == 0) {
            writer.println("QUALIFIERS AND DEFINITIONS for " + vendor);
        }
        writer.println(Util.LINE_SEPARATOR + formName + "~" + Util.LINE_SEPARATOR);
        for (String partner : tradingPartners) {
            writer.println("TRADING PARTNER:" + partner);
        }
        writer.println("");
        Set entrySet = formContent.entrySet();
        for (Iterator it = entrySet.iterator(); it.hasNext();) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            String landMarkName = (String) mapEntry.getKey();
            writer.println("RECORD--" + landMarkName);
            TreeMap<String, TreeMap<String, SipQualifier>> landMarkValues = (TreeMap<String, TreeMap<String, SipQualifier>>) mapEntry.getValue();
            Set landMarkEntrySet = landMarkValues.entrySet();
            for (Iterator iterator1 = landMarkEntrySet.iterator(); iterator1.hasNext();) {
                Map.Entry landMarkEntry = (Map.Entry) iterator1.next();
                String recordName = (String) landMarkEntry.getKey();
                writer.println("    SIP NAME:" + recordName);
                TreeMap<String, SipQualifier> recordValues = (TreeMap<String, SipQualifier>) landMarkEntry.getValue();
                Set recordEntrySet = recordValues.entrySet();
                for (Iterator iterator2 = recordEntrySet.iterator(); iterator2.hasNext();) {
                    Map.Entry recordValueEntry = (Map.Entry) iterator2.next();
                    SipQualifier qualifierName = (SipQualifier) recordValueEntry.getValue();
                    writer.print(qualifierName);
                }
            }
        }
    }

//Reads information from an input file and adds to the list all the files that have been accessed
    public static List readContents(List<SipQualifiersDefinition> processedFiles, BufferedReader in, String vendor, String inputFileName) {
        // Parses the layout written by writeContents line by line, keeping the current definition,
        // landmark and record between lines. A "~" line closes the previous definition and starts
        // a new one named by the text before the "~". "RECORD--" and "SIP NAME:" lines set the
        // landmark and record keys. A line with a dash that does not start with "*", once both
        // keys are set, becomes a qualifier, and a "*" line adds a user to the last qualifier
        // parsed. The last definition is added after end of input. Returns the list it was given.
        String line;
        String sipName = "";
        String recordName = "";
        SipQualifiersDefinition sip = null;
        SipQualifier sipElement = null;
        try {
            while ((line = in.readLine()) != null) {
                if (line.indexOf('~') != -1) {//file name ends with ~
                    int tildePosition = line.indexOf('~');
                    if (sip != null) {
                        processedFiles.add(sip);
                    }
                    sip = new SipQualifiersDefinition(vendor, line.substring(0, tildePosition).trim());
                } else if (line.contains("TRADING PARTNER:")) {
                    // A "TRADING PARTNER:" line must follow a "~" line, since sip is null before
                    // the first one.
                    sip.setTradingPartnerName(line.substring(line.lastIndexOf(':') + 1).trim());
                } else if (line.contains("RECORD--")) {
                    // Takes the text after the last dash, so "RECORD--N1" gives "N1".
                    recordName = line.substring(line.lastIndexOf('-') + 1).trim();
                } else if (line.contains("SIP NAME:")) {
                    sipName = line.substring(line.lastIndexOf(':') + 1).trim();
                } else if (!line.contains("RECORD--") && line.indexOf('-') != -1 && !line.trim().startsWith("*")
                        && !Strings.isNullOrEmpty(recordName) && !Strings.isNullOrEmpty(sipName)) {
                    sipElement = new SipQualifier(line.trim());
                    sip.setRecordValue(recordName, sipName, sipElement, null);
                } else if (line.contains("*")) {
                    // The user text is everything after the first "*", untrimmed; the indentation
                    // written by SipQualifier.toString comes before the "*", so it is not
                    // included.
                    sipElement.setUsers(line.substring(line.indexOf('*') + 1));
                }
            }
            if (sip != null) {
                processedFiles.add(sip);
            }
            return processedFiles;
        } catch (IOException e) {
            // On a read error, definitions parsed so far stay in processedFiles, but null is
            // returned.
            System.out.println("Error reading " + vendor + inputFileName);
        }
        return null;
    }

    public static void main(String[] args) {
    }
}
