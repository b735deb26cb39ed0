/*
 * Static helpers for attribute text in single-quoted form. SetAttribute and SetRequired rewrite
 * the quoted value, CollectInformation reads it back, ProcessValues splits slash-separated lists,
 * GetNType and GetPrecision take the digit from two-character numeric types, and MatchString runs
 * a regex search.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Element implements Attributes, Elements, Values {

    public static String JustTransferData(String s){
       return s + " ";
    }
    public static String TransferNothing(){
       return "";
    }
    public static String SetRequired(String s, String required){
       // Only "M" gives 'Y'; any other code gives 'N', and a null required throws.
       if(required.equals("M")) return SetAttribute(s,"Y");
       else return SetAttribute(s, "N");
    }
    public static String GetNType(String type) {
        // only used for Numeric Types N=same size as its value
        String newType = "";

        // For example "N2" gives "2"; any type not exactly two characters long, or without an N,
        // gives "".
        if (type.length() == 2 && type.contains("N")) {
            newType = type.substring(type.length() - 1, type.length());
        }
        return newType;
    }
    public static String GetPrecision(String type){//for float values for precision
        if (Strings.isNullOrEmpty(type)) {
            return "";
        }
        String newType = "";

        if (type.length() == 2 && type.contains("N")) {
            newType = type.substring(type.length() - 1, type.length());
        }
        // A zero digit means no precision, so "N0" gives "".
        if(newType.equals("0")) newType = "";

        return newType;
    }
    public static String SetAttribute(String attributePrefixReturn, String attributeValue) {
        StringBuilder newString = new StringBuilder(attributePrefixReturn.length());
        // Keeps the text before the first quote, so "REQ='x'" with "Y" gives "REQ='Y' "; with no
        // quote, substring(0, -1) throws.
        newString.append(attributePrefixReturn.substring(0, attributePrefixReturn.indexOf('\'')));
        newString.append("'" + attributeValue + "'");
        newString.append(" ");
        return newString.toString();
    }

    public static String CollectInformation(String val) {
        //grab the information between the two '
        String retVal;
        try {
            // With no quote or only one, the range is invalid and the catch returns "".
            retVal = val.substring(val.indexOf('\'') + 1, val.lastIndexOf('\''));
        } catch (IndexOutOfBoundsException e) {
            retVal = "";
        }
        return retVal;
    }

    public static List<String> ProcessValues(String values) {
        List<String> retList = new ArrayList<String>();
        if (values.contains("/")) {
            // Split pieces are not trimmed, unlike the single value below; "A/B" gives [A, B].
            Collections.addAll(retList, values.split("/"));
        } else {
            retList.add(values.trim());
        }
        return retList;
    }
   public static boolean MatchString(String pattern, String content) {
        // find() succeeds on a match anywhere in content, not only a whole-string match.
        Pattern patter = Pattern.compile(pattern);
        Matcher matcher = patter.matcher(content);
        return matcher.find();
    }
}
