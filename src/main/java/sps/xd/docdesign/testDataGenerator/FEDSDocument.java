package sps.xd.docdesign.testDataGenerator;

import sps.editdoc.jdoc.JEntity;

/**  
 * All operations which pertain to creating a FEDS formatted document.
 */
public class FEDSDocument extends FlatFileDocument{
    /** Tracks the current FEDS group the document is processing.
    */
    private String currentGroup = "";
    
    /**
    * *Creates String of data for a JEntity that is written to the target file.
    *
    * @param element JEntity
    * @return String
    */    
    public String getElement(JEntity element) {
        //Ensures element names
        if(!TestDataGenerator.isNonNullString(element.getPropertyString("name"))) { element.setProperty("name", element.getJavaName());}
        // The first element gets the header, its group line and its element line. Later elements
        // get a group line only when a new group starts.
        if(TestDataGenerator.isFirstElementOfDoc(element)) {
            return(formatFEDSHeader(element)+formatFEDSGroup(element)+formatFEDSElement(element));
            
        } else if(isFirstElementOfGroup(element)) {
            return(formatFEDSGroup(element)+formatFEDSElement(element));
            
        } else {
            return(formatFEDSElement(element));
        } 
    }
    
    /** Returns nothing
    *
    * @param element JEntity
    * @return String
    */
    public String startGroup(JEntity element) {
        return("");
    }
    
    /** Returns nothing
    *
    * @param element JEntity
    * @return String
    */
    public String endGroup(JEntity element) {
        return("");
    }

    /** Returns true if the element is the first element of a group
    *
    * @param element JEntity
    * @return boolean
    */
    private boolean isFirstElementOfGroup(JEntity element) {
        // A new group is detected by index 0 or by a change of segmentTag, so consecutive elements
        // with the same tag share one S line. This relies on currentGroup being updated only in
        // formatFEDSGroup.
        if(element.getIndex()==0||!element.getPropertyString("segmentTag").equals(currentGroup)) {
            return(true);
        } else return(false);
    }
    
    /**
    * Creates and returns the heading at the top of the document.  The heading is empty if the root has no type.
    * @param element JEntity
    * @return String
    */
    private String formatFEDSHeader(JEntity element) {
        if(TestDataGenerator.isNonNullString(element.getJRoot().getPropertyString("type"))) {
            // The type line follows the fixed first line. Both lines are written only when the
            // root has a type.
            return("P123ALLTESTING\nD"+element.getJRoot().getPropertyString("type")+"\n");
        } else return("");
    }
    
    /**
    * Returns the formatted FEDS group.  This group is preceded by an S.  
    *
    * @param element JEntity
    * @return String
    */
    private String formatFEDSGroup(JEntity element) {
        // Records the tag so that following elements with the same tag get no further S line.
        currentGroup = element.getPropertyString("segmentTag");  
        return("S"+currentGroup+"\n");
    }
    
    /**
    * Returns the formatted FEDS element.  This String is preceded by an E.  The position and subPos properties are used in the FEDS file.
    *
    * @param element JEntity
    * @return String
    */
    private String formatFEDSElement(JEntity element) {
        // Line layout is "E", a three-digit position, a three-digit subPos, then the value. For
        // example, position "7" with subPos unset gives "E007000" followed by the value.
        return("E"+getPosition(element)+getSubElement(element)+getFEDSValue(element,'1')+"\n");
    }
    
    /**
    * The FEDS document uses a position property as part of the FEDS tag.  This position is a designated number for the element.
    * The position is specified by the user in the element's properties dialog.
    *
    * @param element JEntity
    * @return String
    */
    private String getPosition(JEntity element) {
        return getPaddedValue(element, "position");
    }
    /**
    * The FEDS document uses a subPos property as part of the FEDS tag.  This subPosition is a designated number for the element.  
    *
    * @param element JEntity
    * @return String
    */
    private String getSubElement(JEntity element) {
        return getPaddedValue(element, "subPos");
    }
    /** Returns the property value left-padded with zeros to at least three characters, or "000" if it is not set. */
    private String getPaddedValue(JEntity element, String prop) {
        String value = TestDataGenerator.isNonNullString(element.getPropertyString(prop)) ? element.getPropertyString(prop) : "000";
        // Values of three or more characters are kept as they are, e.g. "1234". "5" becomes "005".
        if(value.length()<3) {
            while (value.length()<3) {
                value = "0"+value;
            }
        }
        return value;
    }

    /**
    * Generates and returns a formatted value
    *
    * @param element JEntity
    * @param dataType char
    * @return String
    */
    private String getFEDSValue(JEntity element, char dataType) {
        // Surrounding whitespace is removed before the value is formatted.
        String value  = getFlatFileValue(element).trim();
        return (TestDataGenerator.getFormattedValue(value,element,dataType));
    }
}
