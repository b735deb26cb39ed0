/*
 * Holds one field row of a SIP layout: name, type, size, required state, the EDI segment elements
 * and reference numbers mapped to it, its code, an optional copy of a parent row, and a TypeUser
 * that collects types per file. Equality is by field name. The static GetQualifiers turns a list
 * of segment elements into the comma-joined qualifier values defined for them.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SipRow implements SipFields {

    private String landMarkIdentifier;
    private String fieldName;
    private String type;
    private String size;
    private String required;//mandatory or optional
    private List<String> ediSegmentElements;
    private List<String> referenceNumbers;
    private String code;
    /**
     * False at construction; setFound sets it and nothing here resets it.
     */
    private boolean found;
    private SipRow parentSipRow;
    private String javaName; //Used to store the chosenJava name for a fieldName - used in debug printouts.
    private boolean allQualifiers;
    /**
     * Created by the first setUsers call; getFirstType and printError use it, so setUsers must run
     * before them.
     */
    private TypeUser typeUser;
    private String fileName;//the name of the file that some field occured in;

    SipRow() {
        ediSegmentElements = new ArrayList<String>();
        referenceNumbers = new ArrayList<String>();
    }

    SipRow(String fieldName, String fileName) {
        this();
        this.fieldName = fieldName;
        this.fileName = fileName;
        found = false;
    }

     public void setFieldName(String fieldName){
     this.fieldName = fieldName;
     }


    /**
     * A null type is ignored, keeping the earlier value.
     */
    public void setType(String type) {
        if (type != null) {
            this.type = type;
        }

    }

    /**
     * The TypeUser is built with the fieldName and landmark current at the first call, and later
     * changes to them do not reach it, so both should be set before calling this.
     */
    public void setUsers(String type, String filename) {
        if (typeUser == null) {
            typeUser = new TypeUser(this.fieldName, this.landMarkIdentifier);
        }
        typeUser.setType(type, filename);
    }

    public void setSize(String size) {
        this.size = size;
    }



    public void setRequired(String requiredState) {
        required = requiredState;
    }


    /**
     * Trims the element and adds it once, keeping the order of first arrival; blank values are
     * dropped.
     */
    public void setEdiSegmentElement(String ediSegmentElement) {
        ediSegmentElement = ediSegmentElement.trim();
        if(!Strings.isNullOrEmpty(ediSegmentElement)) {
            if(!ediSegmentElements.contains(ediSegmentElement)) {
                this.ediSegmentElements.add(ediSegmentElement);
            }
        }
    }

    public void setEdiSegmentElement(List<String> ediSegmentElements) {
        for(String element : ediSegmentElements) {
            setEdiSegmentElement(element);
        }
    }

    public void setReferenceNumber(String extract) {
        // nullToEmpty turns null into "", so null, blank and already listed numbers are all
        // skipped.
        extract = Strings.nullToEmpty(extract).trim();
        if(!extract.isEmpty()) {
            if(!referenceNumbers.contains(extract))
                referenceNumbers.add(extract);
        }
    }

    public void setCode(String code) {
        this.code = code;
        // "ALL" or "A", in any case, turns on allQualifiers; a later different code does not turn
        // it off.
        if(code!=null&&(code.equalsIgnoreCase("ALL")||code.equalsIgnoreCase("A"))) allQualifiers=true;
    }
    public boolean isAllQualifiers(){return allQualifiers;}

    public void setFound() {
        found = true;
    }

    public void setParentSipRow(SipRow parentSipRow, String fileName) {
        // Stores a new row copying only name, type, size, required state and landmark, tagged with
        // the given file name. Segment elements, reference numbers, code and TypeUser are not
        // copied, and later changes to the passed row do not show here.
        this.parentSipRow = new SipRow(parentSipRow.getFieldName(), fileName);
        this.parentSipRow.setType(parentSipRow.getType());
        this.parentSipRow.setSize(parentSipRow.getSize());
        this.parentSipRow.setRequired(parentSipRow.getRequired());
        this.parentSipRow.setLandMarkIdentifier(parentSipRow.getLandMarkIdentifier());
    }

    public void setLandMarkIdentifier(String landMarkIdentifier) {
        this.landMarkIdentifier = landMarkIdentifier;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getType() {
        return type;
    }

    public String getFirstType(){
        // Prefers the first type recorded in TypeUser when it holds any, otherwise the type set by
        // setType.
        return (typeUser.getTypeSize() > 0) ? typeUser.getType() : this.type;
    }

    public TypeUser getTypes(){
        return typeUser;
    }

    public String getSize() {
        return size;
    }

    public String getRequired() {
        return required;
    }


    public List<String> getEdiSegmentElements() {
        return ediSegmentElements;
    }

    public List<String> getReferenceNumbers() {
        return referenceNumbers;
    }

    public String getCode() {
        return code;
    }

    public boolean found() {
        return found;
    }

    public SipRow getSipRow() {
        return this;
    }

    public SipRow getParentSipRow() {
        return parentSipRow;
    }

    public String getLandMarkIdentifier() {
        return landMarkIdentifier;
    }

    public String getJavaName() {
        return javaName;
    }

    /**
     * overloading equals method from Object class. If 2 objects have the same
     * fieldName two objects are defines as equals.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof SipRow)) {
            return false;
        }
        return this.fieldName.equals(((SipRow) object).fieldName);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        char[] chars = this.fieldName.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            hash = hash * i * (1 << 3) * chars[i];
        }
        return hash;
    }

    //Method to get qualifiers information for the ellement segments
    public static String GetQualifiers(ArrayList elements, LinkedHashMap qualifiersDefinitions, String codeValue){
        // For each element, the definition is looked up under codeValue + "-" + element; for
        // example, code "X" and element "01" give key "X-01", and elements without a definition
        // are skipped. Values from all found definitions are merged in a HashSet, so duplicates
        // collapse and output order is not fixed. They are then joined with commas and passed
        // through Util.StripLastComma.
        StringBuilder sb = new StringBuilder();
	Iterator it = elements.iterator();
        Set s = new HashSet();//used to collect all qualifiers for the designated edi segment element
	while(it.hasNext())
	{
            String edi = (String)it.next();
            EdiSegmentElement ed = (EdiSegmentElement)qualifiersDefinitions.get(codeValue + "-" + edi);
            if(ed==null) continue; //no definitional data for this qualifier
            for (String qualifier : ed.getValues()) {
                s.add(qualifier);
            }
	}
	it = s.iterator(); //re-using the iterator
	while(it.hasNext())
	{
            sb.append((String)it.next() + ",");
	}
	return Util.StripLastComma(sb.toString());
    }
    
    public String printError(){
        return typeUser.printError();
    }

    @Override
    public String toString() {
        // Empty reference number or segment element lists print "NONE"; the parent part lists only
        // fields that setParentSipRow copies.
        String recordString = "FIELDNAME:" + fieldName + " JAVANAME:" + javaName + " TYPE:" + type + " SIZE:" + size + Util.LINE_SEPARATOR;
        recordString += "REQUIRED:" + required + Util.LINE_SEPARATOR;
        recordString += "REFERENCE NUMBER:" + Util.LINE_SEPARATOR;
        if (referenceNumbers.size() == 0) {
            recordString += ("NONE" + Util.LINE_SEPARATOR);
        } else {
            for (String referenceNumber : referenceNumbers) {
                recordString += (referenceNumber + Util.LINE_SEPARATOR);
            }
        }
        recordString += "CODE:" + code + " ALL QUALIFIERS:"+allQualifiers + " LANDMARK "+landMarkIdentifier+Util.LINE_SEPARATOR;
        recordString += " EdiSegmentElement:" + Util.LINE_SEPARATOR;
        if (ediSegmentElements.size() == 0) {
            recordString += ("NONE" + Util.LINE_SEPARATOR);
        } else {
            for (String ediSegmentElement : ediSegmentElements) {
                recordString += (ediSegmentElement + Util.LINE_SEPARATOR);
            }
        }
        if (parentSipRow != null) {
            recordString += ("--");
            recordString += ("PARENT SIP NAME " + Util.LINE_SEPARATOR);
            recordString += (parentSipRow.getFieldName() + " TYPE: " + parentSipRow.getType() + " SIZE: " + parentSipRow.getSize() + " REQUIRED: " + parentSipRow.getRequired());
        }
        return recordString;
    }

    public String printFoundInfo(){
        return "NOT FOUND FIELDNAME:"+this.fieldName;
    }
}
