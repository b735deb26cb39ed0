package sps.xd.docdesign.testDataGenerator;

import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;

/**  
 * All operations which pertain to creating a XML document with attribute rather than an element for the lowest node in a group.
 */
public class AttributedXMLDocument extends DocumentType{
    String xmlName="";

    /**
    * *Creates String of data for a JEntity that is written to the target file.
    *
    * @param element JEntity
    * @return String
    */    
    public String getElement(JEntity element) {   
        // Spaces in names become underscores, e.g. "Order Id" becomes "Order_Id".
        xmlName = element.getPropertyString("name").replaceAll(" ","_");
        // The name is copied from the parent before getElementData runs, so the data is generated
        // under the parent's name. The leading ">" closes the start tag that startGroup left open.
        if(element.getJavaName().equals("data")) {
            element.setProperty("name", element.getJParent().getProperty("name") );
            return(">"+TestDataGenerator.getElementData((JElement)element)); 
        } else if(TestDataGenerator.isLastElementInGroup((JElement)element)) {
            return (" " + createAttribute(element) +  ">\n");
        } else {
            return (" " + createAttribute(element));
        }
    }  
    
    /**
    * Creates a String with the beginning group tags for the xml file.
    *
    * @param element JEntity
    * @return String
    */    
    public String startGroup(JEntity element) { 
        xmlName = element.getPropertyString("name").replaceAll(" ","_");
        // Repetitions emit no tags of their own.
        if(TestDataGenerator.isRepetition(element)) {
            return("");
        } else if(isGroupWithoutChildren(element)) {
            // A childless group becomes a single self-closing tag, and endGroup then emits nothing
            // for it.
            return("<"+xmlName+"/>\n");
        } else if(isTerminalGroup(element)||hasElementChildren(element)||(TestDataGenerator.isRepeatableGroup(element)&&hasElementChildren(element.getJChild(0)))) {
            return("<"+xmlName);
        } else {
            return("<"+xmlName+">\n");
        }
    }  
    /**
    * Creates a String with the ending group tags for the xml file.
    *
    * @param element JEntity
    * @return String
    */    
    public String endGroup(JEntity element) {
        xmlName = element.getPropertyString("name").replaceAll(" ","_");
        if(TestDataGenerator.isRepetition(element)) {
            return("");
        } else if(isGroupWithoutChildren(element)){
            return("");
        } else {
            return("</"+xmlName+">\n");
        }
    }
    
    /**
    * Returns true if a given group contains no groups of its own.
    *
    * @param element JEntity
    * @return boolean
    */    
    private boolean isTerminalGroup(JEntity element) {
        // A group with no children counts as terminal.
        for(int i=0;i<element.getChildrenCount();i++) {
            if(element.getJChild(i).getChildrenCount()>0) { 
                return(false);
            }
        }
        return(true);
    }
    
    /**
    * Returns true if at least one child of a given group has no children of its own.
    *
    * @param element JEntity
    * @return boolean
    */    
    private boolean hasElementChildren(JEntity element) {
        // A group with no children returns false.
        for(int i=0;i<element.getChildrenCount();i++) {
            if(element.getJChild(i).getChildrenCount()==0) { 
                return(true);
            }
        }
        return(false);
    }  
    /**
    * Returns true if group has no children.
    *
    * @param element JEntity
    * @return boolean
    */    
    private boolean isGroupWithoutChildren(JEntity element) {
        if(element.getChildrenCount()==0) {
            return(true);
        }
        return(false);
    }
    
    /**
    * Creates a String of attribute data for a JEntity that is written to the target file.
    *
    * @param element JEntity
    * @return String
    */    
    private String createAttribute(JEntity element) {
        String data = TestDataGenerator.getElementData((JElement)element);
        return TestDataGenerator.getName(element)+"=\""+data+"\"";
    }                
}
