package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 This class is found in the map called String, EdiSegmentElement
 where String is the identifier for the Edi Segment Element i.e. DTM25
 where landmark information is LIN and group information is DTM and the element information is 25

 This is reponsible for holding the values found (String Values) for the Edi Segment Element
 and to hold the values and definitions found (Sip Qualifier) objects for this Edi Segment Element.

 */
public class EdiSegmentElement {

  private String name; // this is the EditTagName i.e. DTM 
  private List<String> values = new ArrayList<String>();
  private boolean found;
  private String landMarkIdentifier;
  private SipRow sipRow;
  private Map<String,SipQualifier> qualAndDefinitions = new TreeMap<String,SipQualifier>(); // kept sorted by qualifier
  private String required;

  /**
   * found starts false until setFound is called.
   */
  EdiSegmentElement(String name) {
    this.name = name;
    found = false;
  }

  /**
   * Null, empty and repeated values are ignored, so values keeps the first-seen order without
   * duplicates.
   */
  public void setValue(String value) {
    if(Strings.isNullOrEmpty(value)) return;
    if(values.contains(value)) return;
    values.add(value);
  }

  /**
   * Each list element is cast to String. A non-String element throws ClassCastException.
   */
  public void setValues(List values) {
    if(values == null || values.size() < 1 ) return;
    for(Object o : values){
        String s = (String)o;
        setValue(s);
    }
  }
  public void setValuesAndDefinitions(Map<String,String> map, String users){
      if(map == null) return;
      for(Map.Entry<String,String> entry: map.entrySet()){
          setValueAndDefinition(entry.getKey(), entry.getValue(), users);
      }
  }
  public void setValueAndDefinition(String value, String definition){
     setValueAndDefinition(value, definition, null); 
  }
  
  /**
   * The first definition stored for a value is kept. Repeat calls only update users on the
   * existing qualifier.
   */
  public void setValueAndDefinition(String value, String definition, String users){ // the definitions values are unique by Object
      if (Strings.isNullOrEmpty(value)) return;
      SipQualifier qualifier = qualAndDefinitions.get(value);
      if(qualifier == null){
        qualAndDefinitions.put(value, new SipQualifier(value, definition, users));
      } else {
          qualifier.setUsers(users);
      }
  }

  /**
   * A qualifier whose name is already present is ignored, never replaced.
   */
  public void setQualAndDefinition(SipQualifier qualAndDefinition) { // The qualifier and definition must be unique
    if (qualAndDefinition == null || qualAndDefinitions.containsKey(qualAndDefinition.getName())) {
      return;
    }
    qualAndDefinitions.put(qualAndDefinition.getName(),qualAndDefinition);
   }


  public void setFound() {
    found = true;
  }

   public void setLandMarkIdentifier(String landMarkIdentifier){
      this.landMarkIdentifier = landMarkIdentifier;
  }

    public void setSipRow(SipRow sipRow) {
        this.sipRow= sipRow;
    }
    public void setRequired(String required) {
        this.required = required;
    }
  public String getName() {
    return name;
  }
   /**
    * Returns the internal list, so changes made by callers show up here.
    */
   public List<String> getValues() {
    return values;
  }

  public boolean found() {
    return found;
  }

  public String getLandMarkIdentifier(){
      return this.landMarkIdentifier;
  }
    public SipRow getSipRow() {
      return this.sipRow;
    }
    public String getRequired(){
        return this.required;
    }

  public Map<String, SipQualifier> getQualAndDefinitions() {
    return this.qualAndDefinitions;
  }

  /**
   * Appends a comma after every value, for example "BT,ST,", and hands the result to
   * StripLastComma. A null element throws.
   */
  public static String GetQualifiers(EdiSegmentElement ele) {
    // returns all the qualifiers in a csv.
    StringBuilder sb = new StringBuilder();
    for(String key: ele.getValues()){
        sb.append(key + ",");
    }
    return Util.StripLastComma(sb.toString());
  }
 
  @Override
  public String toString() {
    //This is mainly used for debugging
    String eleString = "NAME:" + name + Util.LINE_SEPARATOR;
    
    if (!Strings.isNullOrEmpty(required)) {
      eleString += " STATUS:" + required;
    }
    
    eleString += " VALUES:  " + Util.LINE_SEPARATOR;
    eleString += "Number of values " + values.size() + "--" + Util.LINE_SEPARATOR;
    for (String v : values) {
      eleString += v + Util.LINE_SEPARATOR;
    }
    
    eleString += "Number of values and definitions " + qualAndDefinitions.size() + "--" + Util.LINE_SEPARATOR;
    for (Map.Entry<String,SipQualifier> entry : qualAndDefinitions.entrySet()) {
      SipQualifier qualAndDefinition = entry.getValue();
      eleString += qualAndDefinition;
    }

    if (sipRow != null) {
      eleString += "--SIP NAME---";
      eleString += sipRow.getFieldName() + " TYPE: " + sipRow.getType() + " SIZE: " + sipRow.getSize() + " REQUIRED: " + sipRow.getRequired();
    } else {
      eleString += "ERROR SIP ROW IS NULL";
    }
   return eleString;
  }
  
  /**
   * Builds the not-found message. Missing sipRow prints "UNKNOWN.".
   */
  public String printFoundInfo() {  // this is running when the resource wasn't found
    
    String notFoundStr = "GROUP TYPE " + landMarkIdentifier;
    notFoundStr += " SIP NAME ";
    if (sipRow != null) {
      notFoundStr += sipRow.getFieldName() + " ";
    } else {
      notFoundStr += "UNKNOWN. ";
    }
    notFoundStr += "NOT FOUND EDINAME:" + name;
    return notFoundStr;
  }
}
