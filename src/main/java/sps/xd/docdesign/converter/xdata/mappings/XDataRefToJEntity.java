/*
 * Empty mapping, so element references gain no XPath-derived attributes.
 */
package sps.xd.docdesign.converter.xdata.mappings;

public class XDataRefToJEntity
   extends XDataToJEntityAttrMap
{
   public XDataRefToJEntity()
   {
   }
}
