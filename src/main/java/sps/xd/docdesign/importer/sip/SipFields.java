package sps.xd.docdesign.importer.sip;

/**
 * Column headers and markers matched against the layout text.
 */
public interface SipFields {

    String NO_                  = "No.";
    String FIELD_NAME           = "Field Name";
    String TYPE_                = "Type";
    String SIZE_                = "Size";
    String POS_                 = "Pos";
    String POSITION             = "Position";
    String REQ_                 = "Req"; //is not Serial Field
    String SEG_ELEMENT          = "SEG/ELEMENT";
    String SEGMENT_ELEMENT      = "SEGMENT/ELEMENT";
    String DICT_                = "DICT";// source line
    String USED_                = "Used ?";
    String CODE_                = "Code"; // Element Reference
    String SPECIAL_INFORMATION  = "Special Information";// Special Information
    String RECORD_IDENTIFIER    = "--"; //field name starts with double dash
    String RECORD_              = "RECORD"; //Characters in field name for consistency check
    /**
     * Ten commas end a record in files with a Position column.
     */
    String END_RECORD_W_POS     = ",,,,,,,,,,";//end of a file signifies the end of a record
    /**
     * Nine commas is the serial-file form. It is a prefix of the ten-comma form, so a prefix or
     * contains test for it also matches the other.
     */
    String END_RECORD_WO_POS    = ",,,,,,,,,";//does not have POSITION on serial files
    String HEADER_NAME_LINE     = "LAYOUT";
    String START_GROUP_HIERARCHY ="DIAGRAM";
    String END_GROUP_HIERARCHY = "END HL";
}
