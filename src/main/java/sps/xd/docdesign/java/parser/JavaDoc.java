/*
 * Reads the HTML javadoc page for a named type out of zip archives found under a list of folders,
 * and collects the type's method and field names, their types and their doc text into sets and
 * maps. The static factory builds an instance whose constructor runs init. init finds the page
 * through the two private getJavaDoc overloads, and initDocs scans it line by line, calling
 * findDeclarationLine and parseType for each member anchor. init then builds the parent class the
 * same way and merges its methods, doc text and return types in.
 */
package sps.xd.docdesign.java.parser;

import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JavaDoc
{
    // The file name of the javadoc document.
    private String fileName = null;
    
    // The set of function names in this javadoc.
    private Set<String> funcNames = new HashSet<String>();
    // The set of field names in this javadoc.
    private Set<String> fieldNames = new HashSet<String>();
    // A map of function names and their return types.
    private Map<String,String> rtnTypes = new HashMap<String,String>();
    // A map of field names and their types.
    private Map<String,String> fieldTypes = new HashMap<String,String>();

    // A map of function names and their javadoc.
    private Map<String,String> funcDocs = new HashMap<String,String>();
    // A map of field names and their javadoc.
    private Map<String,String> fieldDocs = new HashMap<String,String>();

    // The parent class. Javadoc specifies the class hierarchy for
    // all but the java.lang.Object class. So, a single level
    // is sufficient.
    private String parentClass = null;
    /**
     * Every class name read from an "extended by" line is added here; the shown code only writes
     * this set.
     */
    private Set<String> ancestors = new HashSet<String>();

    private static Logger logger = Logger.getLogger(JavaDoc.class.getName());

    /**
     * Folders searched in list order; the same list is handed on when the parent class is looked
     * up.
     */
    private List<String> javadocPaths;

    /**
     * Tells initDocs which detail block it is inside; in UNKNOWN, member anchors are not read.
     */
    enum Section {UNKNOWN,METHOD_DETAIL,FIELD_DETAIL};

    private String type; // the variable type

    /**
     * Read by findDeclarationLine: while zero, a declaration line holding "protected" or "private"
     * is passed over.
     */
    private int level = 0;

    /**
     * Becomes true only when a page for the type was found, even if parsing it later fails.
     */
    private boolean exists = false;

    // Set when the last declaration searched was passed over for its access.
    private boolean declSkipped = false;

    public static final int PUBLIC = 0;
    public static final int PRIVATE = 2;

    private static final String ZIP_EXT = ".zip";
    private static final String QUOTE = "\"";
    /**
     * Member anchors look like A NAME="…"; the text up to the next quote is taken as the member
     * name.
     */
    private static final String NAME = "A NAME="+QUOTE;
    private static final String DL = "<DL";
    private static final String PRE = "<PRE>";
    private static final String META = "<META";
    private static final String BEGIN_METH_DTL = "<A NAME=\"method_detail\">";
    private static final String BEGIN_FIELD_DTL = "<A NAME=\"field_detail\">";
    /**
     * The quotes are part of the marker, so a line must hold the phrase quoted exactly like this.
     */
    private static final String EXTENDED_BY = ""+QUOTE+"extended by "+QUOTE;

    //-----------------------------------------------------------------------------------
    public static JavaDoc getJavaDoc(String varType,List<String> javadocPaths)
    {
        // All reading happens in the constructor, so a null return means the type was null or no
        // archive held its page.
        JavaDoc javaDoc = new JavaDoc(varType,javadocPaths);

        if(javaDoc.exists()) return javaDoc;
    
        return null;
    }

    //-----------------------------------------------------------------------------------
    private JavaDoc(String varType,List<String> paths)
    {
        this.type = varType;
        this.javadocPaths = paths;

        // init runs during construction, so a later setLevel call cannot change what was parsed.
        init();
    };

    //-----------------------------------------------------------------------------------
    public boolean exists()
    {
        return exists;
    }

    //-----------------------------------------------------------------------------------
    public String getFileName()
    {
        return fileName;
    }

    //-----------------------------------------------------------------------------------
    public void setLevel(int lev) { level = lev; }

    //-----------------------------------------------------------------------------------
    public Set<String> getFunctions()
    {
        return funcNames;
    }

    //-----------------------------------------------------------------------------------
    public String getReturnType(String funcName)
    {
        return rtnTypes.get(funcName);
    }

    //-----------------------------------------------------------------------------------
    public Map<String,String> getReturnTypes()
    {
        return rtnTypes;
    }

    //-----------------------------------------------------------------------------------
    public Map<String,String> getFunctionDocs()
    {
        return funcDocs;
    }

    //-----------------------------------------------------------------------------------
    public String getFunctionDocs(String funcName)
    {
        return funcDocs.get(funcName);
    }

    //-----------------------------------------------------------------------------------
    public Set<String> getFields()
    {
        return fieldNames;
    }

    //-----------------------------------------------------------------------------------
    public String getFieldType(String fieldName)
    {
        return fieldTypes.get(fieldName);
    }

    //-----------------------------------------------------------------------------------
    public String getFieldDocs(String fieldName)
    {
        return fieldDocs.get(fieldName);
    }

    //-----------------------------------------------------------------------------------
    private void init()
    {
        // With no type, exists stays false and the factory returns null.
        if(type == null) return;

        logger.fine("init("+type+")");

        BufferedReader in = getJavaDoc(type);

        if(in != null) 
        {
            // The page counts as found before parsing, so a failing parse still yields an object
            // holding whatever was collected.
            exists = true;

            try 
            {
                initDocs(in);
            } 
            catch(IOException e) 
            {
                // Read errors are only printed; the finally block closes the reader either way.
                e.printStackTrace();
            } 
            finally 
            {
            	Closeables.closeQuietly(in);
            }

            // Now add fields, functions and docs from parent class.

            JavaDoc parentJavaDoc = getJavaDoc(parentClass,javadocPaths);

            // The parent lookup recurses through its own init, so the chain is followed until a
            // class names no parent or its page is missing. Field types and field docs are not
            // merged from the parent.
            if(parentJavaDoc != null) 
            {
                funcNames.addAll(parentJavaDoc.getFunctions());
                // Entries this class already defines are kept over the parent's.
                for (Map.Entry<String,String> e : parentJavaDoc.getFunctionDocs().entrySet())
                    if (!funcDocs.containsKey(e.getKey())) funcDocs.put(e.getKey(),e.getValue());

                for (Map.Entry<String,String> e : parentJavaDoc.getReturnTypes().entrySet())
                    if (!rtnTypes.containsKey(e.getKey())) rtnTypes.put(e.getKey(),e.getValue());

                fieldNames.addAll(parentJavaDoc.getFields());
            }
        }
    }

    //-----------------------------------------------------------------------------------
    private void initDocs(BufferedReader  in) throws IOException
    {
        String buffer            = null;
        Section section          = Section.UNKNOWN;
        StringBuffer javaDocStr  = null;
        String        curFuncName = null;
        Set<String>      curEntry    = null;
        Map<String,String>   curTypesMap = null;
        Map<String,String>   curDocMap   = null;

        // Detail markers switch curEntry, curTypesMap and curDocMap, so the code that follows
        // serves methods and fields alike.
        while((buffer = in.readLine()) != null) 
        {
            if(buffer.contains(BEGIN_METH_DTL)) 
            {
                section = Section.METHOD_DETAIL;
                curFuncName = null;
                javaDocStr = new StringBuffer();
                curEntry = funcNames;
                curTypesMap = rtnTypes;
                curDocMap = funcDocs;
                continue;
            } 
            else if(buffer.contains(BEGIN_FIELD_DTL)) 
            {
                section = Section.FIELD_DETAIL;
                curFuncName = null;
                javaDocStr = new StringBuffer();
                curEntry = fieldNames;
                curTypesMap = fieldTypes;
                curDocMap = fieldDocs;
                continue;
            };
    
            if(section == Section.METHOD_DETAIL || section == Section.FIELD_DETAIL) 
            {
                // For a line holding A NAME="foo(int)", methName is "foo(int)", parameters
                // included.
                String methName = substringBetween(buffer,NAME,QUOTE);


                if(methName != null) 
                {
                    // A method name exists in the line, save the previous method and doc.

                    if(curFuncName != null && !curDocMap.containsKey(curFuncName)) 
                    {
                        // A member's text is stored only when the next anchor in a detail section
                        // is reached. If a name occurs twice, the first text is kept.
                        curDocMap.put(curFuncName,javaDocStr.toString());
                    }

                    curFuncName = null;
                    javaDocStr = new StringBuffer();

                    javaDocStr.append(buffer);

                    // A new entry has been encountered, search for its type.

                    String type = "";

                    // findDeclarationLine consumes lines up to the next "<DL" line and appends
                    // them to javaDocStr, so those lines are part of this member's text.
                    buffer = findDeclarationLine(in,methName,javaDocStr);

                    // A null buffer means the stream ended, and the type stays empty.
                    if(buffer != null) type = parseType(buffer);

                    // An empty type ends the section, unless the declaration was passed over for its
                    // access, and later anchors are ignored until another detail marker appears.
                    if(type != null && type.length() > 0) 
                    {
                        curEntry.add(methName);
                        curTypesMap.put(methName,type);
                        curFuncName = methName;
                    }
                    else if(!declSkipped) 
                    {
                        section = Section.UNKNOWN;
                    }
                } 
                else 
                {
                    // Lines are appended without separators, so the stored doc is a single run of
                    // HTML.
                    javaDocStr.append(buffer);
                }
            } 
            else if(buffer.contains(EXTENDED_BY)) 
            {
                try {
                    // Needs a closing anchor tag after position zero; otherwise the line is
                    // ignored.
                    if(buffer.indexOf("</A>") <= 0) continue;

                    buffer = buffer.substring(0,buffer.lastIndexOf("</A>"));
                    // For …"extended by "<A HREF="x.html">pkg.Foo</A>, the cut at the last "</A>"
                    // leaves …>pkg.Foo, and the text after the last '>' is "pkg.Foo". Each such
                    // line overwrites parentClass, so the last one read is kept.
                    String aClassName = buffer.substring(buffer.lastIndexOf(">")+1,buffer.length());

                    ancestors.add(aClassName);
                    parentClass = aClassName;
                } catch(Throwable e) { System.err.println("Error parsing:"+buffer); e.printStackTrace(); }
            }
        }
    }

    //-----------------------------------------------------------------------------------
    private String findDeclarationLine(BufferedReader in,String methName,StringBuffer javaDocStr) throws IOException
    {
        String buffer         = null;
        boolean beginDec     = false;
        int declIdx          = -1;
        declSkipped = false;

        // Lines after the first line holding "<PRE>" are declaration candidates. The search stops
        // at the first "<DL" line, or at the end of the stream.
        while((buffer=in.readLine()) != null && !buffer.contains(DL)) 
        {
            if(javaDocStr != null) javaDocStr.append(buffer);

            if(beginDec) 
            {
                // Only the part of the name before '(' is searched. For "foo(int)" that is "foo";
                // a match at column zero does not count.
                declIdx = buffer.indexOf(methName.indexOf("(") > 0 ? methName.substring(0,methName.indexOf("(")) : methName);

                if(declIdx > 0 && (level > 0 || (!buffer.contains("protected") && !buffer.contains("private")))) 
                {
                    // Returns the text before the name. For "public static int foo(int x)" this is
                    // "public static int ".
                    return buffer.substring(0,declIdx);
                }
                // declSkipped lets initDocs keep the section open when only hidden declarations
                // were met.
                if(declIdx > 0) declSkipped = true;
            }

            if(buffer.contains(PRE)) beginDec = true;
        }

        // a line not containing the decleration was obtained

        return buffer;
    }

    //-----------------------------------------------------------------------------------
    private static String parseType(String buffer) 
    {
        // These are plain substring removals, so the words are removed wherever they occur,
        // including inside longer words.
        buffer = buffer.replaceAll("public","");
        buffer = buffer.replaceAll("protected","");
        buffer = buffer.replaceAll("private","");
        buffer = buffer.replaceAll("static","");
        buffer = buffer.replaceAll("final","");
        buffer = buffer.replaceAll("synchronized","");

        // Drops the text after the last space, then keeps the last remaining word. "public static
        // int " becomes "  int " and then "int".
        int endIdx = buffer.lastIndexOf(" ");

        if(endIdx == -1) endIdx = buffer.length();

        buffer = buffer.substring(0,endIdx);
        endIdx = buffer.lastIndexOf(" ");
        buffer = buffer.substring(endIdx+1,buffer.length());
        
        // Unwraps a link. The last word of <A HREF="x.html">String</A> is
        // HREF="x.html">String</A>. Cutting after the first '>' and before the next '<' leaves
        // "String".
        if(buffer.indexOf(">") > 0) 
        {
            buffer = buffer.substring(buffer.indexOf(">")+1,buffer.length());

            if(buffer.indexOf("<") > 0) 
            {
                buffer = buffer.substring(0,buffer.indexOf("<"));
            }
        }

        return buffer;
    }

    //-----------------------------------------------------------------------------------
    private static String substringBetween(String str,String start,String end) 
    {
        int idx = str.indexOf(start);
        String rtn = null;

        if(idx >= 0) {
            // Returns the text between start and the first end after it; null when start does not
            // occur.
            rtn = str.substring(idx+start.length(),str.indexOf(end,idx+start.length()));
        }

        return rtn;
    }

    //-----------------------------------------------------------------------------------
    // Searches the javadoc paths for the documentation of the given type.
    private synchronized BufferedReader getJavaDoc(String varType) 
    {
        BufferedReader jdReader = null;

        if(varType == null) return jdReader;

        // Paths are tried in order and the first match wins. Unreadable paths, and paths that are
        // not folders, are logged and skipped.
        for (String path : javadocPaths) {
            File dir = new File(path);
            // A path that is not a readable directory is skipped, and the next path is tried.
            if (dir == null || !dir.canRead() || !dir.isDirectory()) {
                logger.warning("Invalid javadoc path "+dir.getName());
                continue;
            }
            jdReader = getJavaDoc(varType,new File(path));
            if (jdReader != null) break;
        }

        return jdReader;
    }

    //-----------------------------------------------------------------------------------
    private BufferedReader getJavaDoc(String var,File javadocDir) 
    {
        logger.fine("getJavaDoc("+var+", "+javadocDir);

        BufferedReader jdReader = null;

        // Depth first: a hit in a subfolder returns at once, before later files in this folder are
        // checked.
        for (File file : javadocDir.listFiles()) 
        {
            if (file.isDirectory()) 
            {
                // Descend the directory structure.

                jdReader = getJavaDoc(var,file);

                if(jdReader != null) return jdReader;
            }
            else 
            {
                // If its a zip file, check if the javadoc for the varType is in the file.

                if(file.getName().endsWith(ZIP_EXT)) 
                {
                    try 
                    {
                        ZipFile zf = new ZipFile(file);
                        try
                        {

                        // Dots become slashes to form the entry path. For "java.util.List", the
                        // entry looked up is "java/util/List.html".
                        var = var.replaceAll("\\.","/");
                        ZipEntry entry = zf.getEntry(var+".html");

                        if(entry != null) 
                        {
                            InputStreamReader ir = new InputStreamReader(zf.getInputStream(entry));

                            // The entry is read fully into a string, so the reader still works
                            // after the finally block closes the zip.
                            jdReader = new BufferedReader(new StringReader(CharStreams.toString(ir)));

                            if(jdReader != null) 
                            {
                                // The entry path becomes fileName only when the page is found.
                                fileName = entry.getName();
                                return jdReader;
                            }
                        }
                        }
                        finally { zf.close(); }
                    }
                    catch(IOException e) { e.printStackTrace(); }
                }
            }
        }

        return jdReader;
    }
};
