/*
 * Generates, as text, an ENVIRONMENT block holding a Java verify(JEntity) method that returns true
 * when the entity's fields carry one of the qualifier values recorded for the group's segment
 * elements. createVerifyCode takes the landmark, source class, SIP rows and java names from a
 * GroupTest whose check passed, then appends the tags, a cast of the entity to the source class,
 * an if condition and the closing tags. The condition comes from the EDI segment map for the
 * "Multiple" file type and from the SIP rows for "FEDS". qualifierCount tallies the values used,
 * and a zero tally empties the result.
 */
package sps.xd.docdesign.importer.sip;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class JavaCode implements Attributes, Elements, Values {
    //<editor-fold desc="Instance Variables">
    private final String fileType;
    private String landMarkIdentifier;
    private List sipRows;
    /**
     * Keyed by landmark, a hyphen and an element name; values are EdiSegmentElement objects.
     */
    private final LinkedHashMap sipEdiContainer;
    /**
     * Number of spaces put before the tag lines of the block.
     */
    private final int whiteSpaceCount;
    private String whiteSpace;
    private String sourceClassPath;
    private StringBuffer environmentVerifyCode = new StringBuffer();
    private String sourceJavaName;
    
    private Tab tab;
    /**
     * Reset for each condition build and raised by getQualifiers by the number of values it
     * writes.
     */
    private int qualifierCount;
    public GroupTest groupTest;
    //</editor-fold>
    
    //<editor-fold desc="Constructor">
    JavaCode(int whiteSpaceCount,
             String type,
             LinkedHashMap sipEdiContainer,
             GroupTest groupTest) {
        this.whiteSpaceCount = whiteSpaceCount;
        this.fileType = type;
        this.sipEdiContainer = sipEdiContainer;
        this.groupTest = groupTest;
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    public void createVerifyCode() {
        // Nothing is generated when groupTest is null or its check failed, so getVerifyCode stays
        // empty.
        if (getOK()) {
            getSetUpInformation();
            environmentVerifyCode.append(getStartEnvironment());
            environmentVerifyCode.append(getStartJava());
            environmentVerifyCode.append(getStartVerify());
            // For source class a.b.C this writes "a.b.C rep = (a.b.C)en;", which gives the
            // condition a typed variable named rep.
            environmentVerifyCode.append(getVariableDeclaration(sourceClassPath));
            environmentVerifyCode.append(startConditionalStatement());
            environmentVerifyCode.append(getConditionalStatement());
            environmentVerifyCode.append(endConditionalStatement());            
            environmentVerifyCode.append(getEndVerify());
            environmentVerifyCode.append(getEndJava());
            environmentVerifyCode.append(getEndEnvironment());
            // With no qualifier values the condition would be "if" straight followed by ") {", so
            // the whole block is dropped instead.
            if(qualifierCount==0){
                environmentVerifyCode.delete(0,environmentVerifyCode.length());
            }
        }
    }
    
    private void getSetUpInformation() {
        // A fresh Tab, indented once, is made per build, and its text prefixes the indented lines.
        tab = new Tab();
        tab.indent();
        whiteSpace = createWhiteSpace();
    }
    
    /**
     * Copies the gathered state from groupTest; the condition builders read these fields.
     */
    private boolean getOK() {
        if (groupTest != null && groupTest.getOK()) {
            sipRows = groupTest.getSipRows();
            sourceClassPath = groupTest.getSourceClassPath();
            landMarkIdentifier = groupTest.getLandMarkIdentifier();
            sourceJavaName = groupTest.getSourceJavaName();
            return true;
        }
        return false;
    }
    
    private String createWhiteSpace() {
        StringBuilder sb = new StringBuilder(whiteSpaceCount);
        for (int i = 0; i < whiteSpaceCount; i++) {
            sb.append(" ");
        }
        return (sb.toString());
    }
    
    private String getStartEnvironment() {
        return (whiteSpace + "<ENVIRONMENT>" + Util.LINE_SEPARATOR);
    }
    
    private String getStartJava() {
        return (whiteSpace + "<?java" + Util.LINE_SEPARATOR);
    }
    
    private String getStartVerify() {
        return ("public boolean verify(JEntity en) {" + Util.LINE_SEPARATOR);
    }
    
    private String getVariableDeclaration(String sourceClassPath) {
        return (tab.toString() + variableDeclaration.replaceAll(sourceClassPathPlaceholder,
                                                                sourceClassPath));
    }
    
    private String getEndEnvironment() {
        return (whiteSpace + "</ENVIRONMENT>");
    }
    
    private String getEndJava() {
        return (whiteSpace + "?>" + Util.LINE_SEPARATOR);
    }
    
    private String getEndVerify() {
        return ("}//end-verify" + Util.LINE_SEPARATOR);
    }
    
    private String startConditionalStatement() {
        return tab.toString() + startConditionalStatement;
    }
    
    private String endConditionalStatement(){
        return endConditionalStatement;
    }
    
    private StringBuffer getConditionalStatement() {
            StringBuffer ifStatement = new StringBuffer();
        qualifierCount = 0;
        // Any other file type gives an empty condition, leaves qualifierCount at 0 and so clears
        // the block.
        if (fileType.equals("Multiple")) {
            ifStatement.append(getConditionalEDI());            
        } else if (fileType.equals("FEDS")) {
            ifStatement.append(getConditionalSIP());
        }
        return ifStatement;
    }
    
    private StringBuffer getConditionalEDI() {
        StringBuffer ediCode = new StringBuffer("");
        int count = 0;
        String segElementNumber = "";
        String elementNumber = "";
        String segElementJavaName = "";
        for (int i = 0; i < MAX_ELEMENTS; i++) {
            // j = -1 looks up the element itself, and j ≥ 0 looks up its sub-elements. The key is
            // the landmark, a hyphen, sourceJavaName, the element number and, for sub-elements,
            // the sub-element number, each formatted by Util.EnsureLeadingZeros with width 2.
            for (int j = -1; j < MAX_SUBELEMENTS; j++) {
                if (j == -1)
                    elementNumber = "";
                else
                    elementNumber =
                        Util.EnsureLeadingZeros(Integer.toString(j), 2);
                segElementNumber =
                        Util.EnsureLeadingZeros(Integer.toString(i), 2);
                EdiSegmentElement segmentElement =
                    (EdiSegmentElement) sipEdiContainer.get(landMarkIdentifier +
                                                            "-" +
                                                            sourceJavaName +
                                                            segElementNumber +
                                                            elementNumber);
                if (segmentElement != null) {
                    // Static type EdiSegmentElement picks the overload that needs a non-null
                    // element with at least one value.
                    if (isValidForVerify(segmentElement)) {
                        SipRow sipRow = segmentElement.getSipRow();
                        if (sipRow.getRequired() != null) {
                            // The first term opens the outer parenthesis after "if", later terms
                            // are joined with "&&", and endConditionalStatement closes the outer
                            // one.
                            if (count == 0)
                                ediCode.append(startGroup);
                            else
                                ediCode.append(tab.toString() + and);
                            count++;
                            segElementJavaName = sourceJavaName + segElementNumber;
                            // The qualifier lookup uses the element-level key without the
                            // sub-element number, and the lower-cased name as the field read from
                            // rep.
                            ediCode.append(getQualifiers(segElementJavaName,
                                                                 sipRow,
                                                                 segElementJavaName.toLowerCase()));
                            ediCode.append(tab.toString() + endGroup + Util.LINE_SEPARATOR);
                        }
                    }
                }
            }
        }

        return ediCode;
    }
    
    private StringBuffer getConditionalSIP() {
        StringBuffer sip = new StringBuffer("");
        int count = 0;
        // The rows must be SipRow objects; each required row with a valued element adds one
        // "&&"-joined term.
        for (SipRow sipRow : (List<SipRow> ) sipRows) {
            if (sipRow.getRequired() != null) {
                if (isValidForVerify(sipRow)) {
                    if (count == 0)
                        sip.append(startGroup);
                    else
                        sip.append(tab.toString() + and);
                    count++;
                    sip.append(getAllQualifiers(sipRow, sipRow.getJavaName()));
                    sip.append(tab.toString() + endGroup + Util.LINE_SEPARATOR);
                }
            }
        }
        return sip;
    }
    
    /**
     * Expects an entry under landmark-edi. With required "O", field n1 and values A, B it writes
     * "(!rep.n1.hasData()", then "|| rep.n1.getString().equals("A")" and "||
     * rep.n1.getString().equals("B")" on separate lines. The caller adds the closing parenthesis.
     */
    private StringBuffer getQualifiers(String edi,
                                                SipRow sipRow,
                                                String javaName) {
        StringBuffer qualifier = new StringBuffer("");
        EdiSegmentElement segmentElement =
            (EdiSegmentElement) sipEdiContainer.get(landMarkIdentifier + "-" + edi);
        Iterator segElementValuesIterator =
            segmentElement.getValues().iterator();
        qualifierCount = qualifierCount + segmentElement.getValues().size();
        int flag = 0;
        while (segElementValuesIterator.hasNext()) {
            String qualifierValue = (String) segElementValuesIterator.next();
            if (flag == 0) {
                qualifier.append(startGroup);
                // Fields not marked "M" also pass when they hold no data.
                if(!sipRow.getRequired().equals("M")){
                    qualifier.append(notHasDataStatement.replaceAll(sourceVariableNamePlaceholder,
                                                                    javaName));
                    qualifier.append(tab.toString()+tab.toString()+or+" ");
                }
                flag++;
            } else {
                qualifier.append(tab.toString()+tab.toString()+or+" ");
            }
            qualifier.append(stringStatement.replaceAll(sourceVariableNamePlaceholder,
                                                        javaName));
            qualifier.append(equalsStatement.replace(sourceQualifierPlaceholder,
                                                        qualifierValue));
        }
        return qualifier;
    }
    
    /**
     * True when any of the row's elements, looked up under the row's own landmark, has at least
     * one value; the plain | does not short-circuit.
     */
    private boolean isValidForVerify(SipRow sipRow) {
        boolean valid = false;
        for(Object segElement: sipRow.getEdiSegmentElements()){
            String segElementName = (String)segElement;
            EdiSegmentElement segElementObject = (EdiSegmentElement)sipEdiContainer.get(sipRow.getLandMarkIdentifier()+"-"+segElementName);
            valid = valid | isValidForVerify(segElementObject);
        }
        return valid;
    }
    
    private boolean isValidForVerify(EdiSegmentElement segmentElement){
        if (segmentElement != null) {
            if(segmentElement.getValues().size()>0){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    
    private StringBuffer getAllQualifiers(SipRow sipRow, String javaName) {
        StringBuffer allQualifiers = new StringBuffer("");

        List list = sipRow.getEdiSegmentElements();
        Iterator iterator = list.iterator();
        // With several elements, only those with values that start with one of the group java names
        // are used, joined with "||". An element matching several names is added once per match. A
        // single element is always used.
        // Callers reach this only after isValidForVerify, so the list is not empty.
        if(sipRow.getEdiSegmentElements().size() > 1) {
            int groups = 0;
            while(iterator.hasNext()) {
                String edi = (String)iterator.next();
                if (!isValidForVerify((EdiSegmentElement) sipEdiContainer.get(landMarkIdentifier + "-" + edi)))
                    continue;
                List<String> groupJavaNames = groupTest.getGroupJavaNames();
                for (String groupJavaName : groupJavaNames) {
                    if (ediNameAndElementNameMatch(edi, groupJavaName)) {
                        // From the second match on, the previous group is closed and "||" joins
                        // the next one; the caller closes the last.
                        if (groups++ > 0)
                            allQualifiers.append(tab.toString() + endGroup + or + " ");
                        allQualifiers.append(getQualifiers(edi, sipRow, javaName));
                    }
                 }
            }
        } else {
           String edi = (String)iterator.next();
            allQualifiers.append(getQualifiers(edi, sipRow, javaName));
        }
        
        return allQualifiers;
    }
    
    /**
     * Case-sensitive prefix test: javaName "ABC" matches edi "ABC01", and an empty javaName
     * matches anything. An edi shorter than javaName does not match.
     */
    private boolean ediNameAndElementNameMatch(String edi,
                                               String javaName) {
        char[] javaNameChars = javaName.toCharArray();
        char[] ediChars = edi.toCharArray();
        if (ediChars.length < javaNameChars.length) {
            return false;
        }
        Character jave = null;
        Character edie = null;
        int i = 0;
        while (i < javaNameChars.length) {
            jave = javaNameChars[i];
            edie = ediChars[i];
            if (jave == null || edie == null || !jave.equals(edie)) {
                return false;
            }
            i++;
        }      
        return true;
    }
    
    public StringBuffer getVerifyCode() {
        return environmentVerifyCode;
    }
    final String and = "&&";
    final String or = "||";
    final String startGroup = "(";
    final String endGroup = ")";
    
    /**
     * Each template is filled only with its own placeholder, so the shared x's of the different
     * lengths never clash.
     */
    final String sourceClassPathPlaceholder = "xxx";
    final String sourceVariableNamePlaceholder = "xxxx";
    final String sourceQualifierPlaceholder = "xx";
    
    final String variableDeclaration =
        "xxx rep = (xxx)en;" + Util.LINE_SEPARATOR;
    final String stringStatement =
        "rep.xxxx.getString()";
    final String equalsStatement = ".equals(\"xx\")" + Util.LINE_SEPARATOR;
    final String notHasDataStatement = "!rep.xxxx.hasData()" + Util.LINE_SEPARATOR;
    
    final String startConditionalStatement = "if";
    /**
     * Closes the outer parenthesis opened by the first term; the generated method returns true
     * when the condition holds and false otherwise.
     */
    final String endConditionalStatement = "    ) {" + Util.LINE_SEPARATOR +
            "        return true;" + Util.LINE_SEPARATOR + "    }" + Util.LINE_SEPARATOR +
            "        return false;" + Util.LINE_SEPARATOR;
    
    @Override
    public String toString() {
        String str = "VERIFY CODE:" + Util.LINE_SEPARATOR;
        str += environmentVerifyCode.toString();
        return str;
    }
    //</editor-fold>
}
