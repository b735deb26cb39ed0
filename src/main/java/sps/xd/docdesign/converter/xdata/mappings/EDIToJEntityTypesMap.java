/*
 * Maps the type codes used by the EDI converter to fully qualified class names in the
 * sps.editdoc.jdoc packages. DOC, GROUP and REP_GROUP map to document and group classes, with
 * REP_GROUP sharing GROUP's class. EDI data type codes map to value classes: AN, TM, ID and DT to
 * a string type, N0 to an integer type, and N2 and R to a double type.
 */
package sps.xd.docdesign.converter.xdata.mappings;

import java.util.HashMap;

public class EDIToJEntityTypesMap extends HashMap
{
   private static final String JENTITY_PKG = "sps.editdoc.jdoc.";
   private static final String JTYPES_PKG = JENTITY_PKG+"jtypes.";
   public static final String DOC = "DOC";
   public static final String GROUP = "GROUP";
   public static final String REP_GROUP = "REP_GROUP";
   /**
    * ELEMENT is defined as a constant but gets no class entry in the constructor.
    */
   public static final String ELEMENT = "ELEMENT";
   public static final String AN = "AN";
   public static final String N0 = "N0";
   public static final String N2 = "N2";
   public static final String R = "R";
   public static final String DT = "DT";
   public static final String TM = "TM";
   public static final String ID = "ID";
   public EDIToJEntityTypesMap()
   {
      put(DOC, JENTITY_PKG + "JDocument");
      put(GROUP, JENTITY_PKG +"JGroup");
      put(REP_GROUP, JENTITY_PKG +"JGroup");
      put(AN, JTYPES_PKG + "JString");
      put(N0, JTYPES_PKG + "JInteger");
      put(N2, JTYPES_PKG + "JDouble");
      put(R, JTYPES_PKG + "JDouble");
      put(TM, JTYPES_PKG + "JString");
      put(ID, JTYPES_PKG + "JString");
      put(DT, JTYPES_PKG + "JString");
   }
}
