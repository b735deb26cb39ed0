/*
 * Reads the transaction definition: Java name and label come from the Name default, type is the
 * @name text after Transaction-, and revision is the Version default after V. The quoted 'FEDS' is
 * returned as a literal.
 */
package sps.xd.docdesign.converter.xdata.mappings;

import sps.editdoc.factory.DGEProperties;

public class XDataDocDefToJEntity
   extends XDataToJEntityAttrMap
{
   public XDataDocDefToJEntity()
   {
      put(DGEProperties.javaName.key,
          "xsd:attribute[@name='Name']/@default");
      put(DGEProperties.label.key,
          "xsd:attribute[@name='Name']/@default");
      put(DGEProperties.xtencilType.key, "'FEDS'");
      put(DGEProperties.type.key,
          "substring-after(@name, 'Transaction-')");
      put("revision",
          "substring-after(xsd:attribute[@name='Version']/@default,'V')");
   }

}
