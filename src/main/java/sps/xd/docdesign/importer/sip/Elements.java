/*
 * Marker strings searched for in the definition text. Tag prefixes leave off the closing '>' so
 * tags that carry attributes still match, and END_METHOD equals the text
 * DocumentFinalizeCode.getEndMethod returns.
 */
package sps.xd.docdesign.importer.sip;

public interface Elements {

  String DOCUMENT_DEF = "<DOCUMENTDEF";
  String END_DELIMITER = "</DELIMITER";
  String START_HELP = "<HELP";
  String END_HELP = "</HELP";
  String START_GROUP_DEF = "<GROUPDEF";
  String END_GROUP_DEF = "</GROUPDEF";
  String START_FIELD_DEF = "<FIELDDEF";
  String END_FIELD_DEF = "</FIELDDEF";
  String REP_ = "Rep";
  String LOOP_ = "Loop";
  String SIP_CREATE_ROW = "Created";

  String END_XML_LINE = ">";
  String END_JAVA_CODE = "?>";
  String DOCUMENT_RESTART = "documentRestart";
  String DOCUMENT_CHECK = "documentCheck";
  String ENTITY_EDITED = "entityEdited";
  String ENDITY_ADDED = "entityAdded";
  String ENTITY_BEING_DELETED = "entityBeingDeleted";
  /**
   * The trailing "(" matches the method's declaration rather than other uses of the name.
   */
  String DOCUMENT_FINALIZE = "documentFinalize(";
  String END_METHOD = "}//end-method";

}
