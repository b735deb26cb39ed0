package sps.xd.docdesign.testDataGenerator;

import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;

/**  
 * All operations which pertain to creating a Delimited line of entities.
 */
public class DelimitedDocument extends FlatFileDocument {
    /** Creates data to be written to a delimited file for the entity element
    *
    * @param element JEntity
    * @return String
    */
    public String getElement(JEntity element) {  
        // Index 0 starts a new line for each group, except for the first element of the document,
        // so the file has no leading newline. Groups (a,b) and (c) with "," give "a,b\nc".
        if(element.getIndex()==0) {
            if(TestDataGenerator.isFirstElementOfDoc(element)) {
                return(delimitedValue(element));
            } else {
                return("\n"+delimitedValue(element));
            }
        } else {
            return(delimitedValue(element));
        } 
    }
    
    /** Returns nothing
    *
    * @param element JEntity
    * @return String
    */
    public String startGroup(JEntity element) {
        // Groups add no text. The line layout comes only from getElement.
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
    
    /** Returns the delimited value plus the delimiter (if the element is not the last in its group)
    *
    * @param element JEntity
    * @return String
    */
    private String delimitedValue(JEntity element) {
        String value  = getFlatFileValue(element);
        // The delimiter goes only between elements, never after the last one in a group.
        if(TestDataGenerator.isLastElementInGroup((JElement)element)) {
            return(value);
        } else {
            return(value+TestDataGenerator.getDelimiter());  
        }
    }
}
