package sps.xd.docdesign.xtencilAuditor;

import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.testDataGenerator.TestDataGenerator;

/**
 * Walks the frame's document, correcting entity properties and redrawing each entity. Progress
 * goes to standard output.
 */
public class JDocumentInspector {
    XtencilFrame frame;
    JDocument jdoc;
             
    public JDocumentInspector(sps.xd.docdesign.XtencilFrame frame) {
        this.frame = frame;
     	jdoc = frame.getJDocument();
    }
    
    public void inspect() {
        System.out.println("Inspecting " + jdoc.getFullyQualifiedJavaName() + "...");
        stepThroughTree(jdoc); 
        System.out.println("done");
    }
    
    // step through the whole document, validating and refreshing each entity
    private void stepThroughTree(JEntity entity) {
        // Properties are corrected before the refresh, so the frame shows the corrected values.
        validateProperties(entity);
        frame.refreshEntity(entity);

        for (int i=0; i<entity.getChildrenCount(); i++) stepThroughTree(entity.getJChild(i));
    }

    // check all properties of all entities and correct them, if necessary
    private void validateProperties(JEntity entity) {

        //// source and target properties can be comma delimited lists
        //// remove any trailing or leading commas
        trimStringFromProperty(entity, "source", ",");
        trimStringFromProperty(entity, "target", ",");
    }

    /**
     * Each loop step drops one character, so removeString must be a single character. For example
     * ",,a,b," becomes "a,b" and inner commas are kept. The property is written back only when it
     * starts or ends with removeString, and only then is the frame marked modified.
     */
    private void trimStringFromProperty(JEntity entity, String key, String removeString) { 
        if (TestDataGenerator.isNonNullString(entity.getPropertyString(key)) &&
                (entity.getPropertyString(key).endsWith(removeString) ||
                entity.getPropertyString(key).startsWith(removeString))) {
            String s = entity.getPropertyString(key);
            while (s.endsWith(removeString)) {
            	s = s.substring(0, s.length()-1);
            }
            while (s.startsWith(removeString)) {
            	int commaIndex = s.indexOf(removeString);
            	s = s.substring(commaIndex+1,s.length());
            }
            entity.setProperty(key,s);
            frame.setSaveFlag(true);
        }
    }
}
