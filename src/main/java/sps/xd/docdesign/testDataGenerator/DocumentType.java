package sps.xd.docdesign.testDataGenerator;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;

/**  
 * This abstract class is extended by several DocumentTypes.  Enabling the correct child extension is performed based on the xtencilType property of the document.
 */
public abstract class DocumentType {
    /** Determines which child class loads.
    *
    * @param doc JDocument
    * @return DocumentType
    */
    public static DocumentType newInstance(JDocument doc) {
        // Returns null when the document has no xtencilType. Callers must handle that.
        if(TestDataGenerator.isNonNullString(doc.getPropertyString("xtencilType"))) {
            // Order matters: attribute-style XML is tested before plain XML, and delimited Flat
            // File before fixed length, because the later branches match the same type. Unknown
            // types fall back to XMLDocument.
            if(doc.getProperty("xtencilType").equals("XML")&&(doc.getProperty("xmlAttributeRole")!=null&&doc.getProperty("xmlAttributeRole").equals("FIELD"))) {
                return(new AttributedXMLDocument());
            } else if (doc.getProperty("xtencilType").equals("XML")) {
                return(new XMLDocument());
            } else if (doc.getProperty("xtencilType").equals("FEDS")) {
                return(new FEDSDocument());
            } else if (doc.getProperty("xtencilType").equals("Flat File")&&TestDataGenerator.isNonNullString(TestDataGenerator.getDelimiter())) {
                return(new DelimitedDocument());
            } else if (doc.getProperty("xtencilType").equals("Flat File")){
                return(new FixedLengthDocument());
            } else {
                return(new XMLDocument());
            }
        } else return(null);      
    }
    
    abstract String getElement(JEntity element);  
    abstract String startGroup(JEntity element);  
    abstract String endGroup(JEntity element);
}
