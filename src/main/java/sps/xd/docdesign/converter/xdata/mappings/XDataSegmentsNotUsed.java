/*
 * Segment names whose references the parser drops, leaving them out of the child lists.
 */
package sps.xd.docdesign.converter.xdata.mappings;

import java.util.HashSet;

public class XDataSegmentsNotUsed extends HashSet
{
   public XDataSegmentsNotUsed()
   {
      add("ISA");
      add("GS");
      add("ST");
      add("SE");
      add("GE");
      add("IEA");
   }
}
