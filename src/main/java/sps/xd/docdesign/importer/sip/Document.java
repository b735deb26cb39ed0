/*
 * Holds one imported SIP document and writes it out in several formats. The document keeps its
 * name, encoding, version, delimiter and an ordered list of Group and Field objects. Each output
 * method walks that list and hands the shared PrintStream to each element. setOutputFile must be
 * called before any output method.
 */
package sps.xd.docdesign.importer.sip;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Document implements Values, Attributes 
{
    private String encoding;
    private String version;
    private String name;
    private PrintStream out;
    /**
     * Elements stay in insertion order; only Group and Field entries produce output.
     */
    private List<Object> contents = new ArrayList<Object>();
    private String delimiter;
    private Tab tab;
    private String type;
    /**
     * Defaults to an empty string, so getSegment never returns null unless null is set.
     */
    private String segment = "";
    private String fileName;
    private boolean printAttributes;
    
    Document(String name, String file)
    {
        this.name = name;
        this.fileName = file;
        tab = new Tab();
        // One indent level places the document element inside the root element in XML output.
        tab.indent();
    }
    
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public void setOutputFile(PrintStream out)
    {
        this.out = out;
    }

    /**
     * Despite its name, this method appends one element rather than replacing the list.
     */
    public void setContents(Object contents) 
    {
        this.contents.add(contents);
    }

    public void setDelimiter(String delimiter) 
    {
        this.delimiter = delimiter;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setSegment(String segment) 
    {
        this.segment = segment;
    }

    public void setLongVersion(String version) 
    {
        this.version = version;
    }
    
    public void setPrintAttributes(boolean printAttributes) 
    {
        this.printAttributes = printAttributes;
    }

    public String getEncoding()
    {
        return this.encoding;
    }
    
    public String getName()
    {
        return name;
    }

    /**
     * Returns the live list, so callers' changes affect later output.
     */
    public List getContents() 
    {
        return contents;
    }
    
    public String getDelimiter()
    {
        return delimiter;
    }

    public Tab getTab()
    {
        return tab;
    }

    public String getType()
    {
        return type;
    }

    public String getSegment() 
    {
        return segment;
    }

    public void outputXML(boolean minimizedAtt)
    {
        // For name "invoice" the root element is "invoices", and the DOCTYPE points to
        // "invoices.dtd".
        String rootName = this.name + "s";

        out.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        out.println("<!DOCTYPE " + rootName + " SYSTEM \"" + rootName + ".dtd\">");
        out.println("<" + rootName + ">");
         
        if (printAttributes) 
        {
            StringBuilder sb = new StringBuilder();
            sb.append(tab.toString());
            sb.append("<").append(name).append(" ");
            sb.append("name='").append(name).append("SIPV");
            // The dots are removed from the version, so "4.1" with name "invoice" gives
            // name='invoiceSIPV41'. setLongVersion must have been called first when
            // printAttributes is true.
            sb.append(version.replace(".","")).append("'>");
            out.println(sb.toString());
        }
        else out.println(tab.toString() + "<" + name + ">");
                
        for (Object ele : contents)
        {
            if (ele instanceof Group)
            {
                ((Group) ele).outputXMLGroup(out, minimizedAtt);
            } 
            else if (ele instanceof Field)
            {
                ((Field) ele).outputXMLField(out, minimizedAtt);
            }
        }
        
        out.println(tab.toString() + "</" + name + ">");
        out.println("</" + rootName + ">");

    }
    
    public void outputDelimited()
    {
        // The delimiter must be set before this call; the value "Fixed" switches to fixed-length
        // output.
        if (delimiter.equals("Fixed")) 
        {
            outputFixedLength();
        }
        else 
        {
            boolean first = true;

            for (Object ele : contents) 
            {
                if (ele instanceof Group) 
                {
                    Group group = (Group) ele;

                    // A line break goes before each group except the first, so groups end up on
                    // separate lines. Fields never clear the flag and add no break.
                    if (!first) out.println();
                    else first = false;

                    group.outputDelimited(out, delimiter);
                } 
                else if (ele instanceof Field) 
                {
                    ((Field) ele).outputDelimited(out, delimiter);
                }
            }
        }
    }
    
    public void outputFixedLength()
    {
        boolean first = true;
        for (Object ele : contents) 
        {
            if (ele instanceof Group) 
            {
                Group group = (Group) ele;
            
                if (!first) out.println();
                else first = false;

                group.outputFixedLength(out);
            } 
            else if (ele instanceof Field) 
            {
                ((Field) ele).outputFixedLength(out);
            }
         }
    }
    
    public void outputFeds(boolean minimizedAtt)
    {
        // Every Feds output starts with this fixed header line.
        out.println("P123TEST");
      
        for (Object ele : contents) 
        {
            if (ele instanceof Group) 
            {
                ((Group)ele).outputFeds(out, minimizedAtt);
            }
            else if (ele instanceof Field)
            {
                ((Field)ele).outputFeds(out, minimizedAtt);
            }
        }
    }
    
    public void printDocument(Document doc)
    {
        LogUtil.out("STARTING TO PRINT DOCUMENT:"+fileName+" Attributes="+printAttributes);
        for (Object obj: contents)
        {
            if (obj instanceof Group)
            {
                Group g = (Group)obj;
                LogUtil.out(g);
                g.printContents();
            }
            else
            {
                LogUtil.out(Util.LINE_SEPARATOR+Util.LINE_SEPARATOR+"Error. Not a group"+Util.LINE_SEPARATOR);
            }
        }
    }
    
    public String toString()
    {
        String result = "NAME:"+this.name+Util.LINE_SEPARATOR;
        result += "Number of elements "+contents.size();
        return result;
    }
}
