package sps.xd.docdesign.java.parser;

 /**
 * Describes a field.
 * @see JavaParser#getLocalFieldsAndFunctions
 */
//----------------------------------------------------------------------------------------
public class FieldDesc extends FieldOrFunctionDesc
{
}
