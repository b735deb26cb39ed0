// Small working replacement of an absent outside library, written from its callers.
package sps.busdoc.edi.jdoc.qual;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import sps.types.ChoiceSet;

/**
 * EDI element code lists, loaded once into memory. They are read from the properties file
 * named by the system property sps.busdoc.edi.codes, else from the class-path resource
 * sps/busdoc/edi/jdoc/qual/edicodes.properties; each line is
 * elementId=code:description,code:description,... No code list ships with the program.
 */
public class EdiCodeTableInMemory {
    private static final String CODES_FILE_KEY = "sps.busdoc.edi.codes";
    private static final String CODES_RESOURCE = "sps/busdoc/edi/jdoc/qual/edicodes.properties";

    private static Properties codes;

    /** The code list of an element as "code:description,...", or null when unknown. */
    static synchronized String getCodes(String elementId) {
        if (codes == null) {
            codes = new Properties();
            String file = System.getProperty(CODES_FILE_KEY);
            try (InputStream in = file != null ? new FileInputStream(file)
                    : EdiCodeTableInMemory.class.getClassLoader().getResourceAsStream(CODES_RESOURCE)) {
                if (in != null) {
                    codes.load(in);
                }
            } catch (IOException e) {
                System.err.println("EDI code lists not loaded: " + e);
            }
        }
        return elementId == null ? null : codes.getProperty(elementId.trim());
    }

    /** The parsed code list of an element, or null when unknown. */
    public ChoiceSet getParsed(String elementId) {
        String list = getCodes(elementId);
        return list == null ? null : new ChoiceSet(list);
    }
}
