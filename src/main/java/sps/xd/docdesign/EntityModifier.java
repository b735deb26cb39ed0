/*
 * Strips design details from an entity tree in place: lookup-related properties from every entity
 * a document traversal reaches, non-EDI elements from a subtree, and Java code properties from one
 * entity. The Java code check and its removal both rely on isPropertySet, which treats blank text
 * as unset. A group whose environment holds only its verify method does not count as having code.
 */
package sps.xd.docdesign;

import sps.doc.entity.Entity;
import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.jdoc.JVisitor;
import sps.jformsgen.java.JavaCodeProperties;

/**
 * Class that is capable of modifying an Entity in various ways, for example stripping its Java Code, removing
 * its non-EDI children or removing its lookup properties.
 */

public class EntityModifier
{

  /**
   * The visitor strips lookup properties from each entity that traverse hands it and answers true
   * every time.
   */
  public static void deleteAllLookups(JDocument jDoc)
  {
    jDoc.traverse(new JVisitor()
    {
      public boolean visit(JEntity e)
      {
        EntityModifier.removeLookups(e);
        return true;
      }
    });
  }

  /**
   * Besides the lookup keys, the list also clears related settings such as insert, expiry,
   * permanent and the external content keys.
   */
  private static void removeLookups(Entity e)
  {
    e.removeProperty(DGEProperties.partnerLookup.key);
    e.removeProperty(DGEProperties.dataLookup.key);

    e.removeProperty(DGEProperties.itemLookup.key);
    e.removeProperty(DGEProperties.itemLookupErrMissing.key);
    e.removeProperty(DGEProperties.itemLookupType.key);

    e.removeProperty(DGEProperties.locationLookup.key);
    e.removeProperty(DGEProperties.locationLookupErrMissing.key);

    e.removeProperty(DGEProperties.nrfLookup.key);
    e.removeProperty(DGEProperties.nrfLookupErrMissing.key);

    e.removeProperty(DGEProperties.sequenceLookup.key);
    e.removeProperty(DGEProperties.turnaroundLookup.key);

    e.removeProperty(DGEProperties.dbName.key);
    e.removeProperty(DGEProperties.lookupTable.key);
    e.removeProperty(DGEProperties.lookupID.key);
    e.removeProperty(DGEProperties.lookupID2.key);
    e.removeProperty(DGEProperties.lookupID3.key);

    e.removeProperty(DGEProperties.lookupBySender.key);
    e.removeProperty(DGEProperties.lookupByReceiver.key);
    e.removeProperty(DGEProperties.lookupByFormat.key);

    e.removeProperty(DGEProperties.lookupBlankIfNotFound.key);
    e.removeProperty(DGEProperties.insert.key);

    e.removeProperty(DGEProperties.lookupKey.key);

    e.removeProperty(DGEProperties.lookupVal.key);
    e.removeProperty(DGEProperties.lookupPropToSet.key);

    e.removeProperty(DGEProperties.corecsLookup.key);
    e.removeProperty(DGEProperties.lookupPropToGet.key);
    e.removeProperty(DGEProperties.spsSourceApp.key);
    e.removeProperty(DGEProperties.spsTargetApp.key);
    e.removeProperty(DGEProperties.resetLookupKeys.key);

    e.removeProperty(DGEProperties.useExternalContent.key);
    e.removeProperty(DGEProperties.useExternalContent.key);
    e.removeProperty(DGEProperties.externalAction.key);
    e.removeProperty(DGEProperties.externalLookupKey.key);
    e.removeProperty(DGEProperties.lookupEvent.key);

    e.removeProperty(DGEProperties.expiry.key);
    e.removeProperty(DGEProperties.permanent.key);
  }                 // removeLookups


  /**
   * Walks the children by index because a deletion shifts later siblings down. Only JElement
   * children are tested and deleted. Any other child is kept and searched recursively, so it
   * survives even if it ends up empty.
   */
  public static void removeNonEdi(JEntity entity)
  {
    for (int i = 0; i < entity.getChildrenCount(); i++)
    {
      JEntity child = entity.getJChild(i);
      if (child instanceof JElement)
      {
        if (!DGEProperties.edi.isTrue(child, true))
        {
          child.delete();
          // Example: with children A (not EDI) and B, A is deleted at i = 0, i drops to -1 and
          // returns to 0, and B, now at index 0, is checked next.
          i--; // Don't skip the next child
        }
      }
      else
        removeNonEdi(child); // Recursion
    }
  } // removeNonEdi

  /**
   * Sets the code properties to empty strings rather than removing them.
   */
  public static void removeJavaCode(JEntity e)
  {
    if (hasJavaCode(e))
    {
      e.setProperty(JavaCodeProperties.prevalidation.key, "");
      e.setProperty(JavaCodeProperties.validation.key, "");
      e.setProperty(JavaCodeProperties.environment.key, "");
      DGEProperties.importText.set(e, "");
    }
  } // removeJavaCode

  /**
   * Null, empty and whitespace-only values all count as unset. The value is cast to String, so a
   * non-string value under the key would fail here.
   */
  private static boolean isPropertySet(JEntity e, Property property)
  {
    String str = (String) e.getProperty(property.key);
    return str != null && str.trim().length() > 0;
  } // isPropertySet

  public static boolean hasJavaCode(JEntity e)
  {
    String environment = (String) e.getProperty(JavaCodeProperties.environment.key);
    // && binds tighter than ||, so the environment counts only when it is non-blank and not
    // verify-only. hasOnlyVerifyCode is therefore never given a null environment.
    return isPropertySet(e, JavaCodeProperties.validation) ||
        isPropertySet(e, JavaCodeProperties.prevalidation) ||
        isPropertySet(e, JavaCodeProperties.environment) && !hasOnlyVerifyCode(e, environment) ||
        isPropertySet(e, DGEProperties.importText);
  }

  private static boolean hasOnlyVerifyCode(JEntity jEntity, String environment)
  {
    // A group's environment counts as verify-only when it is no longer than the verify method itself
    if (jEntity instanceof JGroup)
    {
      int first = environment.indexOf("//end-method //end-verify", 0);
      int last = environment.indexOf("public boolean verify", 0);
      // Example: if public boolean verify starts at 0 and the 25-character end marker at 100, the
      // limit is 100 + 25 - 0 + 1 = 126 trimmed characters. Without the marker the answer is
      // false. Without the verify header, last is -1 and the limit grows by one.
      if (first >= 0)
        return (environment.trim().length() <= first + "//end-method //end-verify".length() - last + 1);
    }
    return false;
  } // hasOnlyVerifyCode
} // class EntityModifier
