package sps.xd.docdesign.java.parser;

/**
 * Name and type of a field, or signature and return type of a function.
 * @see JavaParser#getLocalFieldsAndFunctions
 */
//----------------------------------------------------------------------------------------
public abstract class FieldOrFunctionDesc
{
    private String name;
    private String type;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String toString()
    {
        return type + " " + name;
    }
}
