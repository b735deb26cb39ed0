package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds the if-statement placed inside a generated documentFinalize method. The first mandatory
 * row that has values is the trigger. Every later mandatory row becomes a condition on it, and
 * reportError fires with a sentence of the form "If 'A' contains X then 'B' is mandatory and 'C'
 * is mandatory."
 */
public class DocumentFinalizeCode implements Attributes, Elements, Values {
  // Used to create all DocumentFinalize they are the wrappers around
  // many ValidateFinalize strings.

  final private LinkedHashMap<String, EdiSegmentElement> sipEdiContainer;
  private List sipRows;
  private String landMarkIdentifier;
  private List<String> groupJavaNames;
  private StringBuffer validateFinalizeCode = new StringBuffer();
  private Tab tab;
  private int qualifierCount;
  private int groupConditionCount;
  private final String fileType;

  public GroupTest groupTest;
  // this is used to create the error message string.

  private StringBuffer errorString = new StringBuffer();

  private List<String> recordSent = new ArrayList<String>();// this is a list of already sent SipRows
  private boolean debug = false;

  DocumentFinalizeCode(int index, String fileType,
      LinkedHashMap<String, EdiSegmentElement> sipEdiContainer,
      GroupTest groupTest) {

    this.fileType = fileType;
    this.sipEdiContainer = sipEdiContainer;
    this.groupTest = groupTest;
  }

  /**
   * Order matters: getOK loads the rows and names, and endConditionalStatement must run after
   * getConditionalStatement because that call fills errorString.
   */
  public void createDocumentFinalizeCode() {
    //Main method called to start creating the DocumentFinalize String.

    if (debug) {
      System.out.println("DocumentFinalizeCode OK=" + getOK());
      System.out.println(this);
    }

    if (getOK() == false)
      return;

    this.getSetUpInformation();

    // Create validateFinalizeMethod based on whether it is FEDS or SIP
    validateFinalizeCode.append(startConditionalStatement());
    validateFinalizeCode.append(this.getConditionalStatement());
    validateFinalizeCode.append(endConditionalStatement());

    // if qualifier count = 0 then delete the whole string (empty message)
    // if there is only one group present then delete the string (not needed)
    if (qualifierCount == 0 || groupConditionCount < 2) {
      validateFinalizeCode.delete(0, validateFinalizeCode.length());
    }
  }
    /**
     * Each insert goes at index 0, so the last one inserted ends up first. The result opens with
     * <VALIDATION>, <?java, //begin documentFinalize and then the method header, and closes in the
     * mirrored order.
     */
    public StringBuffer insertStartValidation(StringBuffer docFinalize, int width){
        String tabs = Util.CreateWhiteSpace(width);
        docFinalize.insert(0, getStartMethod());
        docFinalize.insert(0, getBeginDocumentFinalize());
        docFinalize.insert(0,getStartJava(tabs));
        docFinalize.insert(0,getStartValidation(tabs));
        docFinalize.append(getEndMethod() + Util.LINE_SEPARATOR);
        docFinalize.append(getEndDocumentFinalize());
        docFinalize.append(getEndJava(tabs));
        docFinalize.append(getEndValidation(tabs));

        return docFinalize;
    }
  /**
   * Same wrapping as insertStartValidation, but without the VALIDATION and java tags.
   */
  public StringBuffer insertDocumentFinalize(StringBuffer docFinalize) {
    docFinalize.insert(0, getStartMethod());
    docFinalize.insert(0, getBeginDocumentFinalize());
    docFinalize.append(getEndMethod() + Util.LINE_SEPARATOR);
    docFinalize.append(getEndDocumentFinalize());
    
    return docFinalize;
  }
  private void getSetUpInformation() {
    tab = new Tab();
    tab.indent();
  }
  /**
   * Besides testing, this copies sipRows, landMarkIdentifier and groupJavaNames from groupTest.
   * The builders below read those fields, so this must succeed first.
   */
  private boolean getOK(){
   if(groupTest != null  && groupTest.getOK() == true){
        sipRows = groupTest.getSipRows();
       landMarkIdentifier = groupTest.getLandMarkIdentifier();
       groupJavaNames = groupTest.getGroupJavaNames();
       return true;
   } else {
       return false;
   }
  }
  private String getStartValidation(String tabs){
      return tabs + "<VALIDATION>" + Util.LINE_SEPARATOR;
  }
  private String getStartJava(String tabs){
      return tabs + "<?java" + Util.LINE_SEPARATOR;
  }
  private String getBeginDocumentFinalize(){
      return "//begin documentFinalize" + Util.LINE_SEPARATOR;
  }
  private String getStartMethod(){
      return "public void documentFinalize(ValidationEvent e) {" + Util.LINE_SEPARATOR;
  }
  private String startConditionalStatement() {
    return Util.LINE_SEPARATOR + tab.toString() + this.startConditionalStatement;
  }

  private String endConditionalStatement() {
    // add the errorString into the end conditional statment
    return this.endConditionalStatement.replace("xxx", errorString.toString());
  }
 public  String getEndMethod(){ 
     return "}//end-method";
 }
 public  String getEndDocumentFinalize(){
     return "//end documentFinalize" + Util.LINE_SEPARATOR;
 }
 private String getEndJava(String tabs){
     return tabs + "?>" +  Util.LINE_SEPARATOR;
 }
 private String getEndValidation(String tabs){
     return tabs + "</VALIDATION>";
 }
  private StringBuffer getConditionalStatement() {
    StringBuffer conditionalStatement = new StringBuffer();
    // Reset here because getQualifiers adds to it. createDocumentFinalizeCode drops the result
    // when it is still 0.
    qualifierCount = 0;

    // Only "Multiple" and "FEDS" produce conditions. Any other type leaves the statement empty and
    // qualifierCount at 0, so the code is dropped.
    if (fileType.equals("Multiple")) {
      conditionalStatement.append(this.getConditionalSIP());
    }
    else if (fileType.equals("FEDS")) {
      conditionalStatement.append(this.getConditionalEDI());
    }

    return conditionalStatement;
  }

  private StringBuffer getConditionalEDI() {
    // get all the segments from the landmark identifier and the GroupJavaName and count the number of segments that have values (conditions)
    StringBuffer statement = new StringBuffer("");
    boolean createOrStatement = false;
    boolean anyValues = false;
    String fillOutNumber;
    String search;
    EdiSegmentElement element;
    SipRow sipRow;
    int numToDisplay = 0;
    List<String> fieldNames = new ArrayList<String>();
    groupConditionCount = 0;

    // search from the sipEdiContainer
    // if the search returns a EdiSegmentElement and there is more than one value then you have a condition create a statement

    for (String key : groupJavaNames) {
      boolean requiredTest = false;

      // i is the element position and j an optional extension, both padded by EnsureLeadingZeros
      // to width 2. With j = -1 nothing is appended. That gives 100 × 21 = 2100 lookups per group
      // Java name.
      for (int i = 0; i < MAX_ELEMENTS; i++) {
        // look for extensions of the segment begin look at -1
        // which is nothing ie DTM or no -1 ie DTMBT and then up to DTM20
        for (int j = -1; j < MAX_SUBELEMENTS; j++) {

          if (j == -1) {
            fillOutNumber = "";
          } else {
            fillOutNumber = Util.EnsureLeadingZeros(Integer.toString(j), 2);
          }

          search = Util.EnsureLeadingZeros(Integer.toString(i), 2);

          element = sipEdiContainer.get(landMarkIdentifier + "-" + key + search + fillOutNumber);

          if (element != null) {
            // get the sipRow and get a list of fieldNames that this element might be in.
            // this is because it might have been filed in more than one sipRow because of qual and logic
            // ie. NTE01 >MTH$Note<($01<2<&>TRS&>REL&>CER&>ENG$01&$10) and MTH$Price<($01<2<&>TRS&>REL&>CER$04!15$04&$10
            sipRow = element.getSipRow();

            if (sipRow == null) { // move on
              continue;
            } else {
              if (sipRow.getRequired() == null) {
                continue;
              }
              // Only rows marked "M" take part. Rows with a null flag are skipped as well.
              requiredTest = sipRow.getRequired().equals("M") ? true : false;

              if (!requiredTest)
                continue; // this element isn't mandatory
            }

            // anyValues turns true once and stays true. Mandatory elements met before it are held
            // in fieldNames and appended after the loops.
            if (element.getValues().size() > 0 && anyValues == false) {
              anyValues = true;
            }

            if (anyValues == false) {
              fieldNames.add(key + search + fillOutNumber); // this adds the segment name to the list
            }

            // Now create the statment if needed
            if (anyValues == true && !recordSent.contains(sipRow.getFieldName())) {
              groupConditionCount++; //Incrememnt the number of groups
              // The first group opens "(" and the second joins with "&& (". Later ones join with
              // "||", so the result reads (trigger) && ((second) || (third) ...).
              if (createOrStatement == false) {
                statement.append(startGroup);
                errorString.append(this.ifString);
                createOrStatement = true;
              } else if (numToDisplay == 1) {
                statement.append(tab.toString() + and + space + startGroup);
                errorString.append(this.then);
                createOrStatement = true;
              } else if (numToDisplay > 1) {
                statement.append(tab.toString() + or + space);
                errorString.append(this.andString);
                createOrStatement = true;
              }
              numToDisplay++;
              statement.append(getQualifiers(key + search + fillOutNumber, sipRow, numToDisplay));
              statement.append(tab.toString() + tab.toString() + endGroup + Util.LINE_SEPARATOR);
            }
          }
        } // end j loop looking for the extensions
      }//end i loop
    }// end key loop
    if (anyValues == true) {
      for (String fieldName : fieldNames) {
        sipRow = sipEdiContainer.get(landMarkIdentifier + "-" + fieldName).getSipRow();
        if (recordSent.contains(sipRow.getFieldName()))
          continue;

        if (numToDisplay == 1) {
          statement.append(tab.toString() + and + space + startGroup);
          errorString.append(this.then);
          createOrStatement = true;
        } else if (numToDisplay > 1) {
          statement.append(tab.toString() + or + space);
          errorString.append(this.andString);
          createOrStatement = true;
        }
        numToDisplay++;
        statement.append(getQualifiers(fieldName, sipRow, numToDisplay));
        statement.append(tab.toString() + tab.toString() + endGroup + Util.LINE_SEPARATOR);
      }
    }

    // Closes the "&& (" group opened before the second condition.
    statement.append(tab.toString() + tab.toString() + endGroup + Util.LINE_SEPARATOR);
    // The fragments end with a space. It is dropped before the period, so "...is mandatory "
    // becomes "...is mandatory.".
    if (errorString.length() > 0) {
      errorString.deleteCharAt(errorString.length() - 1);
    }
    errorString.append(".");
    return statement;
  }

  /**
   * SIP variant of getConditionalEDI. A mandatory row counts as having values when any of its EDI
   * tags maps to an element with values.
   */
  private StringBuffer getConditionalSIP() {
    // get all the EDITags from SipRow
    // search from the Group
    // The group is needed because there may be values in the other group
    StringBuffer statement = new StringBuffer("");
    boolean createOrStatement = false;
    boolean anyValues = false;
    EdiSegmentElement element;
    boolean hasValues = false;
    boolean hasEdiTags = false;
    int numToDisplay = 0;
    // This local list shadows the sipRows field. It holds tagged rows without values seen before
    // the trigger row.
    List<SipRow> sipRows = new ArrayList<SipRow>();

    groupConditionCount = 0;

    // search from the sipEdiContainer
    // if the search returns a EdiSegmentElement and there is more than one value then you have a condition create a statement

    for (SipRow sipRow : (List<SipRow>) this.sipRows) {

      hasValues = false;
      hasEdiTags = false;

      // get the element and loop through all the values (if any values group) then you have a condition
      if (sipRow.getRequired() == null) {
        continue;
      } else if (sipRow.getRequired().equals("M") == false) {
        continue;
      }
      for (String ediTag : sipRow.getEdiSegmentElements()) {
        //Given the EdiTag get the associated element from the sipEdiContainer
        element = sipEdiContainer.get(landMarkIdentifier + "-" + ediTag);
        if (element == null)
          continue;
        hasEdiTags = true; //set to true because there are EdiTags

        if (element.getValues().size() > 0) {
          hasValues = true;
          break;
        }
      }
      if (hasValues == true && anyValues == false) {
        anyValues = true;
      }
      // Only rows seen before the trigger are deferred. Rows after it are emitted directly below.
      if (hasEdiTags == true && hasValues == false && anyValues == false) {
        sipRows.add(sipRow);
      }
      // Now create the statment if needed
      if (anyValues == true && hasEdiTags == true) {
        groupConditionCount++; //Increment the number of Groups

        if (createOrStatement == false) {
          statement.append(startGroup);
          errorString.append(this.ifString);
          createOrStatement = true;

        } else if (numToDisplay == 1) {
          statement.append(tab.toString() + and + space + startGroup);
          errorString.append(this.then);
          createOrStatement = true;
        } else if (numToDisplay > 1) {
          statement.append(tab.toString() + or + space);
          errorString.append(this.andString);
          createOrStatement = true;
        }
        numToDisplay++;

        statement.append(getAllQualifiers(sipRow, numToDisplay));
        statement.append(tab.toString() + tab.toString() + endGroup + Util.LINE_SEPARATOR);
      }
    }

    if (anyValues == true) {
      for (SipRow sipRow : sipRows) {
        if (numToDisplay == 1) {
          statement.append(tab.toString() + and + space + startGroup);
          errorString.append(this.then);
          createOrStatement = true;
        } else if (numToDisplay > 1) {
          statement.append(tab.toString() + or + space);
          errorString.append(this.andString);
          createOrStatement = true;
        }
        numToDisplay++;
        statement.append(getAllQualifiers(sipRow, numToDisplay));
        statement.append(tab.toString() + tab.toString() + endGroup + Util.LINE_SEPARATOR);
      }
    }

    statement.append(tab.toString() + tab.toString() + endGroup + Util.LINE_SEPARATOR);
    if (errorString.length() > 0) {
      errorString.deleteCharAt(errorString.length() - 1);
    }
    errorString.append(".");
    return statement;
  }

  /**
   * Opens one group and writes its tests. The caller appends the closing ")".
   */
  private StringBuffer getQualifiers(String key, SipRow row, int numToDisplay) {
    StringBuffer statement = new StringBuffer("");
    EdiSegmentElement element;
    boolean hasQual;
    LinkedHashMap<String, String> groupNameMap = (LinkedHashMap<String, String>) groupTest.getGroupNameMap();

    // Lookup key is landmark, "-" and the lowercased key. For example, LIN and DTM02 give
    // "LIN-dtm02". A hit is used as a prefix on the variable name.
    String variableNameIdentifier = groupNameMap.get(landMarkIdentifier + "-" + key.toLowerCase());
    // variableNameIdentifier may be null but if it is not null then it will be
    // needed to append onto the key String which is the ediTagName

    String composteVariableNameIdentifier = groupNameMap.get(landMarkIdentifier + "-" + this.lowerCaseFirstCharacter(row.getFieldName()));
    // this is for a composite field...

    element = sipEdiContainer.get(landMarkIdentifier + "-" + key);

    // hasQual is a check to see that the EdiSegmentElement has qualifiers
    // it will be the statement in the if statement it is not needed if there are no qualifiers
    // but it is needed if there are qualifiers

    if (recordSent.contains((element.getSipRow()).getFieldName())) { // it has already been sent so skip it
      return statement;
    }
    // recordSent lives as long as this object, so a field name filed under several segments yields
    // output only once.
    recordSent.add((element.getSipRow()).getFieldName());

    Iterator it = element.getValues().iterator();
    // qualifierCount sums value counts across all calls. A total of 0 discards the generated code.
    qualifierCount += element.getValues().size();

    int qualcount = 0; // used to determine first qualifier

    hasQual = this.hasQualifiers(element);

    if (!hasQual) { //has no qualifiers so can treat as hasData()
      statement.append(startGroup);

      if (fileType.equals("FEDS")) {
        if (!Strings.isNullOrEmpty(variableNameIdentifier)) {
          // Produces "(!DTM02.hasData()", or the same with the identifier prefix when one was
          // found.
          statement.append(notHasDataStatement.replaceAll("xxxx", variableNameIdentifier + key));
        } else {
          statement.append(notHasDataStatement.replaceAll("xxxx", key));
        }
        errorString.append(this.singleQuote + key + this.singleQuote
            + this.space + this.mandatoryString);
      } else {
        if (!Strings.isNullOrEmpty(composteVariableNameIdentifier)) {
          statement.append(notHasDataStatement.replace("xxxx", composteVariableNameIdentifier + this.lowerCaseFirstCharacter(row.getFieldName())));
        } else {
          statement.append(notHasDataStatement.replace("xxxx", this.lowerCaseFirstCharacter(row.getFieldName())));
        }
        errorString.append(this.singleQuote + row.getFieldName() + this.singleQuote
            + this.space + this.mandatoryString);
      }
    } else {
      while (it.hasNext()) {
        String qualifierValue = (String) it.next();

        if (qualcount == 0) {
          if (fileType.equals("FEDS")) {
            errorString.append(this.singleQuote + key + this.singleQuote + this.space);
          } else {
            errorString.append(this.singleQuote + row.getFieldName() + this.singleQuote + this.space);
          }
          qualcount++;

          // The trigger group (numToDisplay 1) tests for a match. Later groups are wrapped in "!("
          // so they hold when the field does not match, which the error text reports as "must
          // contain".
          if (numToDisplay == 1) {
            statement.append(startGroup);
            errorString.append(this.contains);
          } else {
            statement.append(this.notEqual);
            statement.append(startGroup);
            errorString.append(this.mustContain);
          }
        } else {
          // Further qualifiers are ORed inside the same group. For example, values BT and ST give
          // (x.getString().equals("BT") || x.getString().equals("ST").
          statement.append(tab.toString() + tab.toString() + or + space);
          errorString.append(this.orString);
        }

        if (fileType.equals("FEDS")) {
          if (!Strings.isNullOrEmpty(variableNameIdentifier)) {
            statement.append(this.stringStatement.replaceAll("xxxx", variableNameIdentifier + key));
          } else {
            statement.append(this.stringStatement.replaceAll("xxxx", key));
          }
          statement.append(equalsStatement.replace("xx", qualifierValue));
        } else {
          if (!Strings.isNullOrEmpty(composteVariableNameIdentifier)) {
            statement.append(this.stringStatement.replace("xxxx", composteVariableNameIdentifier + this.lowerCaseFirstCharacter(row.getFieldName())));
          } else {
            statement.append(this.stringStatement.replace("xxxx", this.lowerCaseFirstCharacter(row.getFieldName())));
          }
          statement.append(equalsStatement.replace("xx", qualifierValue));
        }
        errorString.append(qualifierValue + " "); // add them to the error string
      }//end of while loop cycling through qualifiers
    }// hasQual

    return statement;
  }

  /**
   * True if any of the row's EDI tags maps to an element with values. Tags with no element count
   * as false.
   */
  private boolean hasQualifiers(SipRow sipRow) {
    // true if any element of the row has qualifiers
    boolean hasQualifiers = false;
    EdiSegmentElement ele;
    for (String key : sipRow.getEdiSegmentElements()) {
      ele = sipEdiContainer.get(sipRow.getLandMarkIdentifier() + "-" + key);
      hasQualifiers |= this.hasQualifiers(ele);
    }
    return hasQualifiers;
  }

  /**
   * An element has qualifiers exactly when its value list is non-empty. Null counts as none.
   */
  private boolean hasQualifiers(EdiSegmentElement element) {
    // Used by hasQualifiers as the base method

    if (element != null) {
      if (element.getValues().size() > 0) {
        return true;
      } else {
        return false; // false if there are no values
      }
    }
    return false; // no information stored for this so it is false
  }

  private StringBuffer getAllQualifiers(SipRow sipRow, int numToDisplay) {
    // SIP qualifiers only

    StringBuffer statement = new StringBuffer("");
    // Rows with no EDI tags produce no text here.
    if (sipRow.getEdiSegmentElements().size() == 0) {
      return statement;
    }
    for (String key : sipRow.getEdiSegmentElements()) {
      if (sipEdiContainer.get(landMarkIdentifier + "-" + key) == null)
        continue;
      statement.append(this.getQualifiers(key, sipRow, numToDisplay));
    }

    return statement;
  }


  /**
   * Only the first character changes: "ShipDate" becomes "shipDate". Null and "" are returned as
   * given.
   */
  private String lowerCaseFirstCharacter(String origName) {
    if ((origName == null) || (origName.length() == 0)) {
      return origName;
    }
    StringBuilder sb = new StringBuilder(origName.length());
    char[] chars = origName.toCharArray();
    int n = chars.length;
    int n2 = 0;
    while (n2 < n) {
      char c = chars[n2];
      sb.append(n2 == 0 ? Character.toLowerCase(c) : c);
      ++n2;
    }
    return sb.toString();
  }

  /**
   * Returns the live buffer. It is empty when getOK failed or the checks in
   * createDocumentFinalizeCode cleared it.
   */
  public StringBuffer getValidateFinalizeCode() {
    return validateFinalizeCode;
  }
  // Final strings used to make up the Validate Finalize Code

  final String space = " ";
  final String and = "&&";
  final String or = "||";
  final String startGroup = "(";
  final String endGroup = ")";
  /**
   * Placeholders have lengths 4, 3 and 2, and each template holds only its own.
   */
  final String variableNamePlaceholder = "xxxx";
  final String errorPlaceHolder = "xxx";
  final String qualifierPlaceholder = "xx";
  final String stringStatement = "xxxx.getString()";
  final String notEqual = "!";
  /**
   * The templates end with a line separator, so each test lands on its own generated line.
   */
  final String equalsStatement = ".equals(\"xx\")" + Util.LINE_SEPARATOR;
  final String notHasDataStatement = "!xxxx.hasData()" + Util.LINE_SEPARATOR;
  final String startConditionalStatement = "if";
  /**
   * Closes the outermost "(" that follows "if", then emits the reportError call and the closing
   * brace.
   */
  final String endConditionalStatement = "    ) {" + Util.LINE_SEPARATOR
      + "        reportError(\"xxx\");" + Util.LINE_SEPARATOR + "      }"
      + Util.LINE_SEPARATOR + Util.LINE_SEPARATOR;
  final String mandatoryString = "is mandatory ";
  final String andString = "and ";
  final String orString = "or ";
  final String contains = "contains ";
  final String mustContain = "must contain ";
  final String then = "then ";
  final String ifString = "If ";
  final String singleQuote = "'";
  /**
   * Debug dump printed by createDocumentFinalizeCode when debug is set.
   */
  @Override
  public String toString(){
   String documentFinalizeCodeString = "START DOCUMENT FINALIZE CODE STRING" + Util.LINE_SEPARATOR;
       if(this.sipRows == null) {
       documentFinalizeCodeString += "SipRows=" + this.sipRows + Util.LINE_SEPARATOR;
       } else {
       documentFinalizeCodeString += "SipRows.size="+this.sipRows.size() + Util.LINE_SEPARATOR;
       }
       documentFinalizeCodeString  += "LandMarkIdentifier="+this.landMarkIdentifier + Util.LINE_SEPARATOR;
       if(this.groupJavaNames.size() > 0){
          for(String key: this.groupJavaNames){
              documentFinalizeCodeString += "GroupJavaName="+key + Util.LINE_SEPARATOR;
          }
       } else {
           documentFinalizeCodeString += "GroupJavaName=NONE" + Util.LINE_SEPARATOR;
       }

       String outputString = "VALIDATE FINALIZE CODE:" + Util.LINE_SEPARATOR;
       outputString += this.validateFinalizeCode.toString();

       documentFinalizeCodeString += outputString;

       documentFinalizeCodeString += "END DOCUMENT FINALIZE CODE STRING" + Util.LINE_SEPARATOR;

      return documentFinalizeCodeString;
  }
}
