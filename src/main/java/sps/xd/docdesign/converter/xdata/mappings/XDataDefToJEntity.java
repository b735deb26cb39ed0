/*
 * XPath expressions, relative to an element's xsd:complexType definition, that read its label,
 * length limits and element ID from fixed or value attributes under simpleContent/restriction. The
 * parser uses this map for definitions whose type is neither a group nor the document.
 */
package sps.xd.docdesign.converter.xdata.mappings;

import javax.xml.xpath.XPathConstants;

import sps.editdoc.factory.DGEProperties;

public class XDataDefToJEntity
   extends XDataToJEntityAttrMap
{
   public XDataDefToJEntity()
   {
      put(DGEProperties.label.key,
          "xsd:simpleContent/xsd:restriction/xsd:attribute[@name='Name']/@fixed");
      put(DGEProperties.minLength.key,
          "xsd:simpleContent/xsd:restriction/xsd:minLength/@value");
      put(DGEProperties.maxLength.key,
          "xsd:simpleContent/xsd:restriction/xsd:maxLength/@value");
      put(DGEProperties.elementId.key,
          "xsd:simpleContent/xsd:restriction/xsd:attribute[@name='ID']/@fixed");
      //HACK: hard-coded metadata type mapping
      resultTypes.put(DGEProperties.choices.key, XPathConstants.NODESET);
   }

}
