package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 * This class is used to process XTL files to extract the files elements and
 * attributes. It creates the structures needed so the files can be
 * regenerated in different formats.
 * 
 * 
 * main steps:
 * 
 * The file is opened
 * 
 * The Document Object is filled with relevant document attributes.
 * 
 * The rest of the file is read and processed line by line. Group and Field
 * Objects are created and the pointers to the current parent are maintained.
 * 
 * A Group has a parent. It maintains a list of contents ie. subGroups and or
 * Fields.
 * 
 * 
 *         After the XTL file has been processed your driver can get the
 *         Document objects by calling: List<Document> docs =
 *         xtlReader.getDocuments()
 * 
 * 
 */

// <GROUPDEF name='MRVHeader' min='1'  max='1'> doc level
// <GROUPDEF name='MopRec' min='0'  max='2147483647'> nested group
// <FIELDDEF  name='MopDetPrTy'  minLength='1'  maxLength='1' dataType='N'
// choices='A,B,C,D,W'> field
// </GROUPDEF> closing group

public class GenerateTestFilesFromXTL implements Elements, Attributes, Values {

        private BufferedReader in;// reads one line at the time
        private XTLFile xtlFile;
        private LinkedHashMap sipRecordsContainer;
        private LinkedHashMap sipEdiContainer;
        private ArrayList sipRows;
        private Document document;
        private Object parent;
        private Group group;
        private List<String> multipleLandMarkIdentifiers;

        private List<Document> documents;

        private boolean processAllFiles;

        /**
         * These three are static, so their values are shared by every instance and carry over from
         * one processed file to the next. lineCounter is reset to 0 only when a GROUPDEF with a
         * single type is read and sipRecordsContainer is non-null.
         */
        private static String landMarkIdentifier;
        private static SipRow sipRow;
        private static int lineCounter;
        private boolean printAttributes;

        /**
         * xtlFile must be an XTLFile; any other type throws ClassCastException here.
         */
        GenerateTestFilesFromXTL(Object xtlFile, LinkedHashMap sipRecordsContainer, LinkedHashMap sipEdiContainer, boolean processAllFiles) {
                this.documents = new ArrayList<Document>();
                this.xtlFile = (XTLFile) xtlFile;
                this.sipRecordsContainer = sipRecordsContainer;
                this.sipEdiContainer = sipEdiContainer;
                this.processAllFiles = processAllFiles;

        }

        public void setPrintAttributes(boolean printAttributes) {
                this.printAttributes = printAttributes;
        }

        void processFile() {

                String fileName = null;
                // The file name comes from the main entry when processAllFiles is set, otherwise
                // from the source entry. Only the source path sets a delimiter.
                if (processAllFiles) {
                        fileName = xtlFile.getFileName();
                }
                else {
                        fileName = xtlFile.getSourceFileName();
                }
                if (!Strings.isNullOrEmpty(fileName)) {
                        in = Util.OpenReadFile(fileName);

                        String inputType = null;
                        if (processAllFiles) {
                                inputType = xtlFile.getType();
                                document = new Document(xtlFile.getName(), fileName);
                                document.setEncoding(xtlFile.getEncoding());
                        }
                        else {
                                inputType = xtlFile.getSourceType();
                                document = new Document(xtlFile.getSourceName(), fileName);
                                document.setDelimiter(xtlFile.getSourceDelimiter());
                                document.setEncoding(xtlFile.getSourceEncoding());
                        }
                        document.setType(inputType);
                        document.setLongVersion(xtlFile.getLongVersion());
                        document.setPrintAttributes(printAttributes);
                        //initialize to document
                        parent = document;

                        // The document is added only when the reader opened and an input type is
                        // known. With a null type, nothing is read and nothing is logged.
                        if (in != null && inputType != null) {

                                // reads the file line by line and places relevant elements into a set of tables and structures
                                readFile(inputType);
                                documents.add(document);
                        }
                        else if (in == null) {
                                LogUtil.err(fileName + " input file is null");
                        }
                        else {
                                try {
                                        in.close();
                                }
                                catch (IOException ioe) {
                                        LogUtil.err("Error closing input files ");
                                }
                        }
                }
                else {
                        LogUtil.err(fileName + " is null in GenerateTestFilesFromXTL.processFiles");

                }

        }

        void readFile(String inputType) {

                String line;
                try {
                        while (( line = in.readLine() ) != null) {
                                // A new Line is made per line, so Line fields never carry between
                                // lines. State shared across lines lives in the outer class.
                                new Line(line).processLine(inputType);
                        }
                }
                catch (IOException ioe) {
                        LogUtil.err("Error reading line ");
                        ioe.printStackTrace();
                }
                finally {
                        try {
                                // The reader is closed after one pass, so it can be read only once
                                // per processFile call.
                                in.close();// close open streams
                        }
                        catch (IOException ioe2) {
                                LogUtil.err("Error closing input files ");
                                ioe2.printStackTrace();
                        }

                }

        }

        /// @return the list of Document objects
        // that contain all the parsed documents.
        public List<Document> getDocuments() {
                return documents;
        }

        public class Line {

                String temp;
                String line;
                StringBuffer newLine;
                boolean maxSetOne;

                //pass in a line of text
                Line(String line) {
                        this.line = line;
                }

                void processLine(String inputType) {

                        // allocates a new string buffer
                        newLine = new StringBuffer(line.length());

                        // "</GROUPDEF" does not contain "<GROUPDEF", so this test never catches
                        // closing tags.
                        if (line.contains("<GROUPDEF")) {
                                //handles white spaces in the content
                                temp = Util.RemoveContentWhiteSpaces(line);
                                //instantiates and initializes new  group
                                processGroupDef(temp);
                        }
                        else if (line.contains("</GROUPDEF")) {
                                // will set pointers back to parent
                                parent = group.getParent();

                                // if parent is a Document
                                if (parent instanceof Document) {
                                        // Closing returns to the enclosing element. When that is
                                        // the document, group still points at the closed group, so
                                        // parent, not group, decides where the next element goes.
                                        // Every </GROUPDEF> must follow its matching <GROUPDEF>,
                                        // because group is null before the first one.
                                        document = (Document) parent;
                                }
                                else if (parent instanceof Group) {// parent is group
                                        group = (Group) parent;

                                }

                        }
                        else if (line.contains("<FIELDDEF")) {
                                //handles white spaces in the content
                                temp = Util.RemoveContentWhiteSpaces(line);

                                // Only the "Multiple" and "FEDS" input types turn FIELDDEFs into
                                // fields. Under any other type they are skipped, though groups are
                                // still built.
                                if (inputType.equals("Multiple")) {

                                        // For Multiple input, the n-th FIELDDEF after a
                                        // single-type GROUPDEF is paired with the n-th SipRow of
                                        // that landmark. When sipRows is null or already used up,
                                        // no SipRow is paired.
                                        if (sipRows != null && lineCounter < sipRows.size()) {
                                                sipRow = (SipRow) sipRows.get(lineCounter);
                                        }
                                        else {
                                                sipRow = null;
                                        }

                                        processMultipleFieldDef(temp, sipRow);
                                        lineCounter++;

                                }
                                else if (inputType.equals("FEDS")) {

                                        processEDIFieldDef(temp);
                                }
                        }
                }

                //<FIELDDEF name='LPOffName' minLength='0' maxLength='30' precision='N' dataType='U'/>

                void processMultipleFieldDef(String lineFromFile, SipRow sipRow) {

                        Field field = null;
                        boolean required = false;
                        boolean nameFound = false;

                        StringTokenizer st = new StringTokenizer(lineFromFile, " ");
                        while (st.hasMoreTokens()) {
                                String token = st.nextToken();

                                // Only the first token containing "name" creates the Field, and
                                // nameFound stops a later one from creating a second. Attribute
                                // tokens before it are skipped because field is still null.
                                if (!nameFound && token.contains("name")) {// start of an element
                                        nameFound = true;
                                        String name = collectInformation(token);

                                        // The field is required whenever the paired SipRow has any
                                        // non-null getRequired value.
                                        if (sipRow != null && sipRow.getRequired() != null) {
                                                required = true;

                                        }
                                        if (parent instanceof Document) {
                                                field = new Field(name, document.getTab());
                                                // default is not required
                                                field.setRequired(required);
                                                field.setParent(document);
                                                document.setContents(field);
                                        }
                                        else if (parent instanceof Group) {

                                                field = new Field(name, group.getTab());
                                                field.setRequired(required);
                                                field.setParent(group);
                                                // Only fields inside a group get this default. The
                                                // value may be the literal "multiple" or a landmark
                                                // left over from an earlier group, since
                                                // landMarkIdentifier is static.
                                                if (name.equals("RecordType")) {
                                                        field.setDefaultValue(landMarkIdentifier);
                                                }
                                                group.setContents(field);

                                        }
                                        if ((field != null) && (printAttributes)) {
                                                field.setAttributes(lineFromFile);

                                        }

                                        if (field == null) {
                                                LogUtil.err("Field is null");
                                                return;// no processing to be done
                                        }

                                }
                                else if (field != null) {
                                        //  <FIELDDEF name='LPOffNo'minLength='5'maxLength='5'precision='N'dataType='U'/>
                                        if (token.contains("minLength")) {
                                                // A non-numeric or unquoted value throws
                                                // NumberFormatException. It propagates through
                                                // readFile, whose finally still closes the reader,
                                                // and processFile then never adds the document.
                                                field.setMinLength(Integer.parseInt(collectInformation(token)));

                                        }
                                        else if (token.contains("maxLength")) {
                                                field.setMaxLength(Integer.parseInt(collectInformation(token)));

                                        }
                                        else if (token.contains("dataType")) {
                                                field.setDataType(collectInformation(token));

                                        }
                                        else if (token.contains("precision")) {
                                                field.setPrecision(getPrecision(collectInformation(token)));

                                        }
                                        else if (token.contains("choices")) {
                                                ArrayList list = new ArrayList();
                                                // For example, choices='A,B,C' gives [A, B, C], and
                                                // choices='' gives a list holding a single empty
                                                // string.
                                                String[] strings = collectInformation(token).split(",");
                                                Collections.addAll(list, strings);
                                                field.setValues(list);

                                        }
                                }// end if
                        }// end while
                }

                void processEDIFieldDef(String lineFromFile) {
                        Field field = null;
                        boolean required = false;
                        StringTokenizer st = new StringTokenizer(lineFromFile, " ");
                        String subElement = "";
                        String position = "";
                        String segmentElement = "";

                        // map the fields between the document and group objects
                        String fieldName = null;

                        // First pass. "editable" also contains "edi", so it is excluded
                        // explicitly. An edi value other than 'Y' returns before any Field is
                        // created, so the line adds nothing to the document.
                        while (st.hasMoreTokens()) {
                                String token = st.nextToken();
                                //  editable attribute is bypassed
                                if (!token.contains("editable") && token.contains("edi")) {

                                        // only process edi Elements
                                        if (!collectInformation(token).equals("Y")) {

                                                // return if false
                                                return;// not to be included in the output file
                                        }

                                }
                                else {
                                        if (token.contains("segmentTag")) {
                                                segmentElement = collectInformation(token);

                                        }
                                        else if (token.contains("position")) {
                                                position = collectInformation(token);

                                        }
                                        else if (token.contains("subEl")) {
                                                subElement = collectInformation(token);

                                        } // end else
                                }// end else
                        }

                        // second pass for all important attributes
                        st = new StringTokenizer(lineFromFile, " ");
                        while (st.hasMoreTokens()) {
                                String token = st.nextToken();

                                // javaName must come before minLength, maxLength, dataType,
                                // precision and choices on the line, because field is still null
                                // until this token is seen.
                                if (token.contains("javaName")) {

                                        // This is built from the first pass. For example,
                                        // segmentTag='n1' and position='02' give "N102". A missing
                                        // tag contributes an empty string.
                                        fieldName = (segmentElement + position).toUpperCase();
                                        if (sipEdiContainer != null) {
                                                if (multipleLandMarkIdentifiers != null) {
                                                        // Each identifier is tried in order and written into
                                                        // the static landMarkIdentifier. The loop stops at
                                                        // the first entry that has a SipRow, and the field
                                                        // is required if its getRequired is non-null. If
                                                        // none matches, landMarkIdentifier is left as the
                                                        // last identifier in the list, and later RecordType
                                                        // defaults and new groups pick that value up.
                                                        for (Iterator iterator = multipleLandMarkIdentifiers.iterator(); iterator.hasNext();) {
                                                                // look up the sipLayout
                                                                landMarkIdentifier = (String) iterator.next();
                                                                // The key is the landmark, a hyphen, then fieldName.
                                                                // For example, landmark "Hdr" and fieldName "N102"
                                                                // give "Hdr-N102".
                                                                EdiSegmentElement ediSegmentRow = (EdiSegmentElement) sipEdiContainer.get(landMarkIdentifier + "-" + fieldName);

                                                                if (ediSegmentRow != null) {
                                                                        // SipRow for this segment
                                                                        sipRow = ediSegmentRow.getSipRow();//can have a null sipRow for this segment
                                                                        if (sipRow != null) {

                                                                                required = sipRow.getRequired() != null;
                                                                                break;
                                                                        }

                                                                }
                                                        }

                                                }
                                                else {
                                                        // look up the sipLayout

                                                        EdiSegmentElement ediSegmentRow = (EdiSegmentElement) sipEdiContainer.get(landMarkIdentifier + "-" + fieldName);

                                                        if (ediSegmentRow != null) {
                                                                // SipRow for this segment
                                                                sipRow = ediSegmentRow.getSipRow();//can have a null sipRow for this segment

                                                                if (sipRow != null && sipRow.getRequired() != null) {// if it is Required
                                                                        required = true;

                                                                }

                                                        }
                                                }
                                        }
                                        if (parent instanceof Document) {
                                                field = new Field(fieldName, document.getTab());
                                                field.setParent(document);
                                                document.setContents(field);
                                        }
                                        else if (parent instanceof Group) {

                                                field = new Field(fieldName, group.getTab());
                                                field.setParent(group);
                                                group.setContents(field);

                                        }

                                        if (field == null) {
                                                LogUtil.err("Field is null");
                                                return;// no processing to be done
                                        }
                                        field.setRequired(required);

                                        field.setSegment(segmentElement);
                                        field.setPosition(position);
                                        field.setSubElement(subElement);
                                }

                                else if (token.contains("minLength")) {
                                        field.setMinLength(Integer.parseInt(collectInformation(token)));

                                }
                                else if (token.contains("maxLength")) {
                                        field.setMaxLength(Integer.parseInt(collectInformation(token)));

                                }
                                else if (token.contains("dataType")) {
                                        field.setDataType(collectInformation(token));

                                }
                                else if (token.contains("precision")) {
                                        field.setPrecision(getPrecision(collectInformation(token)));

                                }
                                else if (token.contains("choices")) {
                                        ArrayList list = new ArrayList();
                                        String[] strings = collectInformation(token).split(",");
                                        Collections.addAll(list, strings);
                                        field.setValues(list);

                                }
                        }

                }

                /**
                 * This returns the text between the first and last single quote, so "min='0'"
                 * gives "0". With no quote or only one, the end index falls before the start, so
                 * the error is logged and an empty string is returned.
                 */
                private String collectInformation(String token) {
                        try {
                                return token.substring(token.indexOf('\'') + 1, token.lastIndexOf('\''));
                        }
                        catch (IndexOutOfBoundsException e) {
                                LogUtil.err("Error parsing " + token + " in Generate TestfilesFormXTL.");
                                return "";
                        }
                }

                /**
                 * Only a two-character token containing N yields its last character, so "N2" gives
                 * "2". Every other token gives "0".
                 */
                private String getPrecision(String token) {

                        if (token.length() == 2 && token.contains("N")) {
                                return token.substring(token.length() - 1, token.length());
                        }
                        else {
                                return "0";
                        }
                }

                // creates the new Group and makes it the current parent
                private void processGroupDef(String lineFromFile) {
                        // The first pass sets the landmark from the type token before the group is
                        // built, so the new group records its own landmark. A GROUPDEF with no
                        // type keeps the previous landmark.
                        String[] tokens = lineFromFile.split("\\s");
                        String name = "";// type or group name
                        boolean nameFound = false;
                        for (String token : tokens) {
                                if (token.contains("type")) {
                                        name = collectInformation(token);
                                        if (!Strings.isNullOrEmpty(name)) {
                                                // A '/' in the type marks several landmarks, and
                                                // landMarkIdentifier becomes the literal "multiple".
                                                // multipleLandMarkIdentifiers is kept until a later
                                                // single-type group clears it.
                                                if (name.indexOf('/') != -1) {
                                                        multipleLandMarkIdentifiers = Element.ProcessValues(name);
                                                        landMarkIdentifier = "multiple";
                                                }
                                                else {
                                                        landMarkIdentifier = name;
                                                        multipleLandMarkIdentifiers = null;

                                                        if (sipRecordsContainer != null) {
                                                                // look up the sipLayout
                                                                sipRows = (ArrayList) sipRecordsContainer.get(landMarkIdentifier);
                                                                // Restarting at 0 makes field numbering line up with
                                                                // this landmark's SipRows.
                                                                lineCounter = 0;
                                                        }
                                                }

                                        }
                                }//end if contains type
                        }//for

                        Group localGroup = null;

                        for (String token : tokens) {
                                // "javaName" is tested separately because contains("name") is
                                // case-sensitive. The first match names the group, and later
                                // matches are ignored.
                                if (!nameFound && (token.contains("name") || token.contains("javaName"))) {// start of an element
                                        nameFound = true;
                                        name = collectInformation(token);
                                        // creates a group and links it with its parent
                                        if (parent instanceof Document) {
                                                // The Group constructor copies and indents the
                                                // parent's tab, so the new group sits one level
                                                // deeper without changing the parent.
                                                localGroup = new Group(name, document.getTab());
                                        }
                                        else if (parent instanceof Group) {
                                                localGroup = new Group(name, group.getTab());
                                        }
                                        else {
                                                LogUtil.err("LocalGroup is " + localGroup);
                                                return;
                                        }

                                        localGroup.setLandMarkIndentifier(landMarkIdentifier);
                                        localGroup.setParent(parent);// it's parent
                                        if (printAttributes) {
                                                localGroup.setAttributes(lineFromFile);
                                        }
                                        // Groups whose names end in "Rep" move back to the
                                        // parent's indentation. outputXMLGroup prints no tags for
                                        // them, so their contents appear at the parent's level.
                                        if (name.endsWith("Rep")) {
                                                localGroup.getTab().deIndent();

                                        }

                                }
                                else if (localGroup != null && token.contains("min")) {
                                        // min and max are recorded only after the name token has
                                        // created localGroup. Any that come earlier are dropped.
                                        localGroup.setMin(collectInformation(token));

                                }
                                else if (localGroup != null && token.contains("max")) {
                                        if (name.equals("0")) {
                                                maxSetOne = true;
                                        }
                                        localGroup.setMax(collectInformation(token));
                                }
                        }// end for

                        // All Elements must have a min and/or a max set
                        if (localGroup != null && (Strings.isNullOrEmpty(localGroup.getMin()) && Strings.isNullOrEmpty(localGroup.getMax()))) {
                                LogUtil.err("Group:" + localGroup.getName() + " does not have a min and/or max set ");
                        }
                        if (parent instanceof Document) {
                                document.setContents(localGroup);
                        }
                        else if (parent instanceof Group) {
                                group.setContents(localGroup);
                        }
                        // The new group becomes the parent, so the following FIELDDEF and GROUPDEF
                        // lines nest under it until its </GROUPDEF>.
                        parent = localGroup;
                        group = localGroup;

                }// end processGroupDef

        }//end class Line

}//end class GenerateTestFilesFromXTL
