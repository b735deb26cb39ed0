// Small working replacement of an absent outside library, written from its callers.
package com.sps.dc.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.sps.dc.utils.edi2xdata.data.feds.FedsDocument;

/**
 * Converts EDI interchanges (X12 or EDIFACT) to FEDS documents.
 */
public final class DocumentConvertor {
    private DocumentConvertor() {
    }

    /**
     * One FEDS document per transaction set (ST..SE or UNH..UNT). The header line carries the
     * interchange sender; the envelope segments themselves are not written.
     */
    public static List<FedsDocument> convertEdi2Feds(File ediFile) throws IOException {
        String text = new String(Files.readAllBytes(ediFile.toPath()), StandardCharsets.ISO_8859_1).trim();
        char element;
        char component;
        char terminator;
        String start;
        String end;
        if (text.startsWith("ISA") && text.length() > 105) {
            element = text.charAt(3);
            component = text.charAt(104);
            terminator = text.charAt(105);
            start = "ST";
            end = "SE";
        } else if (text.startsWith("UNA") && text.length() > 9) {
            component = text.charAt(3);
            element = text.charAt(4);
            terminator = text.charAt(8);
            text = text.substring(9);
            start = "UNH";
            end = "UNT";
        } else if (text.startsWith("UNB")) {
            component = ':';
            element = '+';
            terminator = '\'';
            start = "UNH";
            end = "UNT";
        } else {
            throw new IOException(ediFile + " is not an EDI interchange");
        }
        String comp = Pattern.quote(String.valueOf(component));
        List<FedsDocument> docs = new ArrayList<FedsDocument>();
        String sender = "";
        FedsDocument doc = null;
        for (String segment : text.split(Pattern.quote(String.valueOf(terminator)))) {
            String[] fields = segment.trim().split(Pattern.quote(String.valueOf(element)), -1);
            String tag = fields[0];
            if (tag.equals("ISA") && fields.length > 6) {
                sender = fields[6].trim();
            } else if (tag.equals("UNB") && fields.length > 2) {
                sender = fields[2].split(comp)[0].trim();
            } else if (tag.equals(start)) {
                int typeField = tag.equals("ST") ? 1 : 2;
                String type = fields.length > typeField ? fields[typeField] : "";
                doc = new FedsDocument(sender, type.split(comp)[0]);
                docs.add(doc);
            } else if (tag.equals(end)) {
                doc = null;
            } else if (doc != null && !tag.isEmpty()) {
                doc.addSegment(tag);
                for (int pos = 1; pos < fields.length; pos++) {
                    String[] parts = fields[pos].split(comp, -1);
                    for (int sub = 0; sub < parts.length; sub++) {
                        if (!parts[sub].isEmpty()) {
                            doc.addElement(pos, parts.length > 1 ? sub + 1 : 0, parts[sub]);
                        }
                    }
                }
            }
        }
        if (docs.isEmpty()) {
            throw new IOException("No transaction set found in " + ediFile);
        }
        return docs;
    }
}
