/*
 * XPath expressions that read label and ID from the Name and ID attribute defaults of a segment or
 * loop complexType.
 */
package sps.xd.docdesign.converter.xdata.mappings;

import sps.editdoc.factory.DGEProperties;

public class XDataGroupDefToJEntity
   extends XDataToJEntityAttrMap
{
   public XDataGroupDefToJEntity()
   {
      put(DGEProperties.label.key,
          "xsd:attribute[@name='Name']/@default");
      put(DGEProperties.id.key,
          "xsd:attribute[@name='ID']/@default");
   }

}
