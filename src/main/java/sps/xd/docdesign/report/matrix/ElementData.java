/*
 * Holds the values gathered for one element: sorted public values, an internal qualifier, and maps
 * of public, long public, private and conversion values. Each map is keyed by string, created on
 * first access, and filled by callers. Equality, hashing and ordering all rest on the key alone,
 * so two instances with the same key are equal and sort together, whatever values they have
 * collected.
 */
package sps.xd.docdesign.report.matrix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ElementData implements Comparable {

  private String key;
  private Set<String> publicValues;
  private Map<String, Set<String>> publicDefinitions;
  private Map<String, Set<String>> longPublicDefinitions;
  private Map<String, Set<String>> privateValues;
  private Map<String, Set<String>> conversionValues;
  private String internalQualifier;

  /**
   * Label strings kept for other code to use, since this class never reads them itself.
   */
  public static final String CODE_LIST = "Code List";
  public static final String DEFINITIONS = "Definitions";
  public static final String FIELD_NAME = "Field Name";
  static final String SPECIAL_INFORMATION = "Special Information";
  static final String RSX_FIELD_DEFINITION = "RSX Field Definition";

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  /**
   * The TreeSet keeps public values in natural string order.
   */
  public Set<String> getPublicValues() {
    if (publicValues == null) {
      publicValues = new TreeSet<String>();
    }
    return publicValues;
  }

  /**
   * Stores the given map itself rather than a copy, so later changes made by the caller show
   * through getPublicDefinitions.
   */
  public void setPublicDefinitions(Map<String, Set<String>> publicDefinitions) {
    this.publicDefinitions = publicDefinitions;
  }

  public Map<String, Set<String>> getPublicDefinitions() {
    if (publicDefinitions == null) {
      publicDefinitions = new HashMap<String, Set<String>>();
    }
    return publicDefinitions;
  }

  public Map<String, Set<String>> getLongPublicDefinitions() {
    if (longPublicDefinitions == null) {
      longPublicDefinitions = new HashMap<String, Set<String>>();
    }
    return longPublicDefinitions;
  }

  public Map<String, Set<String>> getPrivateValues() {
    if (privateValues == null) {
      privateValues = new HashMap<String, Set<String>>();
    }
    return privateValues;
  }

  public Map<String, Set<String>> getConversionValues() {
    if (conversionValues == null) {
      conversionValues = new HashMap<String, Set<String>>();
    }
  	return conversionValues;
  }

  public String getInternalQualifier() {
  	return internalQualifier;
  }

  public void setInternalQualifier(String internalQualifier) {
  	this.internalQualifier = internalQualifier;
  }

  /**
   * The key must be set before equals, hashCode or compareTo is called, because each of them
   * dereferences it and a null key throws NullPointerException.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ElementData)) {
      return false;
    }
    ElementData otherElement = (ElementData) other;
    if (!this.key.equals(otherElement.key)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  /**
   * Compares ElementData objects according to their keys.
   */
  @Override
  public int compareTo(Object other) {
    // Any argument that is not an ElementData compares as equal (0) instead of throwing, since the
    // raw Comparable accepts any Object.
    if (other instanceof ElementData) {
      return this.getKey().compareTo(((ElementData) other).getKey());
    }
    return 0;
  }

}
