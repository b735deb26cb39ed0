package sps.xd.docdesign.java.parser;

 /**
 * Describes a function.
 * @see JavaParser#getLocalFieldsAndFunctions
 */
//----------------------------------------------------------------------------------------
public class FunctionDesc extends FieldOrFunctionDesc
{
}
