/*
 * Static helpers that find structure in Java source text by scanning strings and counting braces,
 * with no real parse. getClassSource chains getClassDeclStart, getClassEnd and getClosingBracket
 * to cut one class out of a file. getLocalFieldsAndFunctions and getExtendedClass work on that
 * cut, with getScopeChg tracking brace depth and getFieldOrFunctionDesc classifying each line.
 * parseExpr splits dotted expressions, using removeParenWrap and isParentheticExpr to keep call
 * arguments whole. findTextInFunc locates a snippet inside a method, retrying with other line
 * endings and with tabs replaced. Apart from the logger, the class holds no state.
 */
package sps.xd.docdesign.java.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import sps.util.Coll;
import sps.xd.docdesign.importer.sip.Tab;

//----------------------------------------------------------------------------------------
public class JavaParser
{

    //----------------------------------------------------------------------------
    public static int getClosingBracket(String chars,int begin) 
    {
        // Find the closing bracket

        int bdepth = 0;
        int end;

        // Depth is updated before the test, so begin should point at a '{'. For "{a{b}c}" with
        // begin 0, the result is 6. If begin is not a brace, begin itself is returned; with no
        // match, the string length is returned.
        for (end=begin;end<chars.length();end++) {
            char ch = chars.charAt(end);
            
            if (ch == '{') bdepth++;
            else if (ch == '}') bdepth--;
            
            if (bdepth == 0) break;
        }

        return end;
    }

    //----------------------------------------------------------------------------
    public static String getDeclClass(String declSrc) {
        // Takes the first line containing "class " and returns the word after it. The name ends
        // at a space, a '{' or the end of the line.
        String declClassName = null;

        BufferedReader bReader = new BufferedReader(new StringReader(declSrc));

        String word = null;

            try {
                while ((word = bReader.readLine())!= null) {

                    String classStr = "class ";
                    int classNameIdx = word.indexOf(classStr);

                    if (classNameIdx >= 0) {
                        classNameIdx = classNameIdx + classStr.length();
                        int nameEnd = word.indexOf(" ",classNameIdx);
                        if (nameEnd < 0) nameEnd = word.length();
                        int braceIdx = word.indexOf("{",classNameIdx);
                        if (braceIdx >= 0 && braceIdx < nameEnd) nameEnd = braceIdx;
                        // "public class Foo{" gives "Foo", and "class Foo extends Bar" gives
                        // "Foo".
                        declClassName = word.substring(classNameIdx,nameEnd);
                        break;
                    }
                }
            } catch (IOException e) {
                logger.warning(e.getMessage());
            }

        return declClassName;
    }

    //----------------------------------------------------------------------------
    public static String getContainingType(String docStr,int caret) 
    {
        String type = null;

        int overBrackets = 0;
        // Only text before the caret is considered, and "class " occurrences are tried from the
        // nearest backwards.
        String code = docStr.substring(0,caret);
        int codeLen = code.length();

        int classIdx = -1, searchIdx = codeLen;
        String classStr = "class ";

        while(searchIdx > 0 && type == null) 
        {
            classIdx = code.lastIndexOf(classStr,searchIdx);

            if(classIdx >= 0) 
            {
                char[] codeChars = code.toCharArray();

                // Walking back from the caret, '}' raises the count and '{' lowers it. A class
                // whose body is still open at the caret therefore leaves it at zero or below.
                for(int i=caret-1;i>classIdx;i--) 
                {
                    if(codeChars[i] == '}') overBrackets++;
                    else if(codeChars[i] == '{') overBrackets--;
                }
            }

            if(classIdx >= 0 && overBrackets <= 0) 
            {
                // The name runs to the next space, so "class Inner {" gives "Inner".
                type = code.substring(classIdx+classStr.length(),code.indexOf(" ",classIdx+classStr.length()));
            }

            searchIdx = classIdx-1;
        }
        
        return type;
    }

    //----------------------------------------------------------------------------
    public static List parseExpr(String expr) 
    {
        LinkedList res = new LinkedList();

        parseExpr(expr,res);

        return res;
    }

    //----------------------------------------------------------------------------
    public static void parseExpr(String expr,LinkedList res) 
    {
        // Format expression.

        expr = removeParenWrap(expr);

        // Do not split parenthetic statement. Only check for parentheses, skip
        // if the parentheses are empty (e.g. function call with no args.)

        if(isParentheticExpr(expr)) 
        {
            int parenCnt = 0;
            int lastIdx = 0;

            // Splits at the first dot outside parentheses. For "a(b.c).d", the dot inside the call
            // is skipped. "a(b.c)" becomes a nested list added to res, and "d" is parsed into res
            // by recursion.
            for(int i=0;i<expr.length();i++) 
            {
                char ch = expr.charAt(i);

                if(ch == '(') parenCnt++;
                else if(ch == ')') parenCnt--;

                if(ch == '.' && parenCnt == 0) 
                {
                    LinkedList token = new LinkedList();

                    parseExpr(expr.substring(lastIdx,i),token);
                    res.add(token);

                    parseExpr(expr.substring(i+1,expr.length()),res);
                    return;
                }
            }
            res.add(expr);
        }
        else 
        {
            // With no non-empty parentheses, the whole expression goes to Coll.ToList with "." as
            // the separator.
            List tokens = Coll.ToList(expr,".");
            res.addAll(tokens);
        }
    }

    //----------------------------------------------------------------------------
    public static boolean isParentheticExpr(String expr) 
    {
        boolean hasPars = false;

        int curIdx = -1;
        // "foo()" gives false, while "foo(x)" and "f().g(y)" give true.
        while((curIdx = expr.indexOf("(",curIdx+1)) != -1) 
        {
            // Don't treat empty parens as possible parenthetic expression.

            if(expr.length() > curIdx+1 && expr.charAt(curIdx+1) != ')') 
            {
                hasPars = true;
                break;
            }
        }

        return hasPars;
    }

    private static String removeParenWrap(String expr) 
    {
        // "(a.b)" becomes "a.b". The check on the second-to-last character keeps a string ending
        // in "()" unchanged.
        if(expr.startsWith("(") && expr.endsWith(")")) 
        {
            // Wouldn't be here is func() was the string, so don't mistake for surrounding parentheses.

            if(expr.charAt(expr.length()-2) != '(') 
            {
                expr = expr.substring(1,expr.length()-1);
            }
        }

        return expr;
    }

    //----------------------------------------------------------------------------
    public static int findTextInFunc(String funcText,String typeName,String funcStart,String funcEnd,String typeSrc) 
    {
        int  foundIdx  = -1;

        // The class is found as " class Name " or " class Name{"; with no leading space, neither
        // form matches.
        int clsIdx = typeSrc.indexOf(" class "+typeName+" ");
        if(clsIdx == -1) clsIdx = typeSrc.indexOf(" class "+typeName+"{");

        // The search window starts at funcStart, or at the class when it is null. It ends at
        // funcEnd, or at the end of the source.
        int methStart = funcStart != null ? typeSrc.indexOf(funcStart,clsIdx) : clsIdx;
        int methEnd = funcEnd != null ? typeSrc.indexOf(funcEnd,methStart) : typeSrc.length();

        // The text may have a different line seperator, search for a line seperator
        // that can be replaced by the system line seperator.

        foundIdx = typeSrc.indexOf(funcText,methStart);

        if(foundIdx == -1) 
        {
            StringBuffer newFuncText = new StringBuffer();
            char[] funcChs = funcText.toCharArray();

            char lastChar = '\0'; // no previous character yet

            // Puts '\r' before each '\n' that lacks one, except at the very start: "a\nb" becomes
            // "a\r\nb".
            for(int i=0;i<funcChs.length;i++) 
            {
                char ch = funcChs[i];

                if(ch == '\n' && lastChar != '\0' && lastChar != '\r') 
                {
                    newFuncText.append('\r');
                }

                newFuncText.append(ch);

                lastChar = ch;
            }

            funcText = new String(newFuncText);

            foundIdx = typeSrc.indexOf(funcText,methStart);

            // Replace all tabs with spaces and try again.

            if(foundIdx == -1) 
            {
                // Tabs become the string of a once-indented Tab. This last search starts at index
                // zero, not at the method.
                Tab tab = new Tab();
                tab.indent();

                funcText = funcText.replaceAll("\t",tab.toString());
                foundIdx = typeSrc.indexOf(funcText);
            }
        }

        // A match before methEnd returns the index just past the text. A match at 100 of length 10
        // gives 110; otherwise the raw index, possibly -1, is returned.
        if(foundIdx >= 0 && foundIdx < methEnd) 
        {
            foundIdx += funcText.length();
        }

        return foundIdx;
    }

    //----------------------------------------------------------------------------------------
    public static List<FieldOrFunctionDesc> getLocalFieldsAndFunctions(String typeName,String typeSrc) 
    {
        List<FieldOrFunctionDesc> res = new LinkedList<FieldOrFunctionDesc>();

        if(typeName == null || typeSrc == null) return res;
        
        String clsSrc = getClassSource(typeName,typeSrc);
        
        if(clsSrc != null) 
        {
            // Get the initial brace and start the scope count there.

            int scopeSt = clsSrc.indexOf("{");

            if(scopeSt <0) {
                return res;
            }

            // Starting at the first '{' puts the opening brace on the first line, so members sit
            // at depth one.
            clsSrc = clsSrc.substring(scopeSt);

            BufferedReader reader = new BufferedReader(new StringReader(clsSrc));

            String buff = null;
            FieldOrFunctionDesc desc = null;

            try 
            {
                int scope = 0;
                while((buff=reader.readLine()) != null) 
                {
                    // The count is updated after the test, so a line that opens a block is judged
                    // at the depth it starts at.
                    if(scope <= 1) 
                    {
                        // Tokens at level one, if a field or func, add to res.
                        desc = getFieldOrFunctionDesc(buff.trim());

                        if(desc != null) res.add(desc);
                    }

                    scope += getScopeChg(buff);
                }
            } 
            catch (Throwable e) 
            {
                e.printStackTrace();
                logger.warning(e.getMessage());
            }
        }

        return res;
    }

    //----------------------------------------------------------------------------------------
    public static int getScopeChg(String line) 
    {
        // Net change of brace depth on the line; a line holding only '}' lowers it.
        int scopeChg = 0;

        if(line.indexOf("{") >= 0 || line.indexOf("}") >= 0) 
        {
            char[] chArr = line.toCharArray();

            for(char ch : chArr) 
            {
                // "} else {" gives 0, and "{{" gives 2.
                if(ch == '{') scopeChg++;
                else if(ch == '}') scopeChg--;
            }
        }

        return scopeChg;
    }

    //----------------------------------------------------------------------------
    public static String getExtendedClass(String typeName,String typeSrc) 
    {
        String extndCls = null;

        if(typeName == null || typeSrc == null) return extndCls;
        
        String clsSrc = getClassSource(typeName,typeSrc);
        
        if(clsSrc != null) 
        {
            // The declaration runs to the first '{'. For "class A extends B ", the text after
            // "extends" and one more character is "B ", trimmed to "B".
            String decl = clsSrc.substring(0,clsSrc.indexOf("{"));

            int extndIdx = decl.indexOf("extends");
            
            if(extndIdx > 0) 
            {
                extndCls = decl.substring(extndIdx+"extends".length()+1).trim();
            }
        }

        return extndCls;
    }

    //----------------------------------------------------------------------------------------
    public static FieldOrFunctionDesc getFieldOrFunctionDesc(String srcLine) 
    {
        FieldOrFunctionDesc desc = null;

        if(srcLine == null) return desc;

        // Finding multiline functions requires a very thorough parse of lines between curly brackets,
        // Detecting fields can be done simply by a variable assignment, detecting functions only if visibility
        // keyword is at the beginning of the line.

        if(!(srcLine.startsWith("public") || srcLine.startsWith("protected") || srcLine.startsWith("private"))
           || srcLine.indexOf("(") <= 0) return desc;

        // A semicolon before any opening brace without an assignment is a declaration only, skip it.

        boolean hasSemiCln = srcLine.indexOf(";") != -1 && !(srcLine.indexOf("{") > 0 && srcLine.indexOf("{") < srcLine.indexOf(";"));
        boolean isVarAsgn  = srcLine.indexOf("=") > 0;

        if(hasSemiCln && !isVarAsgn) return desc;
        
        if(isVarAsgn) 
        {
            desc = new FieldDesc();

            // For "private List<String> l = new LinkedList<String>();", the text before '=' gives
            // the name "l". The last word before it gives the type "List<String>".
            int endIdx = srcLine.indexOf("=");
            
            srcLine = srcLine.substring(0,endIdx).trim();

            int stIdx = srcLine.lastIndexOf(" ")+1;

            desc.setName(srcLine.substring(stIdx));

            String type = srcLine.substring(0,stIdx).trim();
            desc.setType(type.substring(type.lastIndexOf(" ")+1));
        }
        else 
        {
            desc = new FunctionDesc();

            // "public static int foo(int a, int b) {" is cut to "static int foo(int a, int b)".
            // The name is "foo(int a, int b)", and the word before it, "int", is the type.
            int endIdx = srcLine.indexOf(")")+1;
            int stIdx  = srcLine.indexOf(" ");
            
            srcLine = srcLine.substring(stIdx,endIdx).trim();

            int funcStIdx = srcLine.lastIndexOf(" ",srcLine.indexOf("("));

            desc.setName(srcLine.substring(funcStIdx,srcLine.length()).trim());
            desc.setType(srcLine.substring(Math.max(srcLine.substring(0,funcStIdx).trim().lastIndexOf(" "),0),funcStIdx).trim());
        }
        
        return desc;
    }

    //----------------------------------------------------------------------------
    public static int getClassDeclStart(String typeName,String typeSrc) 
    {
        int declStart = -1;

        if(typeName == null || typeSrc == null) return declStart;
        
        // Check for package, as the package statement may not present or differ from
        // global search string.
        
        int pkgIdx = typeSrc.indexOf("package ");
        int pkgNameSt = pkgIdx >= 0 ? pkgIdx+"package ".length() : 0;
        
        if(pkgNameSt >= 0) {
            // With no package statement, the package name is "".
            int pkgNameEnd = pkgIdx >= 0 ? typeSrc.indexOf(";",pkgNameSt) : 0;
            String pkgName = typeSrc.substring(pkgNameSt,pkgNameEnd).trim();
            
            // Obtain start of class declaration. Could be either an inner or containing class.
            
            String parent = null;
            String cls    = typeName;
            
            // For "Outer$Inner", only "Inner" is searched, with no package check. For "a.b.Foo",
            // "Foo" is searched only if the package is "a.b", so a dotted nested name whose prefix
            // is not the package gives -1.
            if(typeName.indexOf("$") > 0) cls = typeName.substring(typeName.lastIndexOf("$")+1);
            else if(typeName.indexOf(".") > 0) {
                parent = typeName.substring(0,typeName.lastIndexOf("."));
                cls = typeName.substring(typeName.lastIndexOf(".")+1,typeName.length());
            }
            
            if(parent == null || parent.equals(pkgName)) {
                declStart = typeSrc.indexOf("class "+cls+" ");
                
                if(declStart == -1) declStart = typeSrc.indexOf("class "+cls+"{");
            }
        }

        return declStart;
    }

    //----------------------------------------------------------------------------
    public static int getClassEnd(int declSt,String typeSrc) 
    {
        int clsEnd = -1;

        if(declSt >= 0) {
            int scopeSt = typeSrc.indexOf("{",declSt);
            // The result is the index of the class's closing brace, found from the first '{' after
            // the declaration.
            clsEnd = JavaParser.getClosingBracket(typeSrc,scopeSt);
        }

        return clsEnd;
    }

    //----------------------------------------------------------------------------
    public static String getClassSource(String typeName,String typeSrc) 
    {
        String clsSrc = null;

        int declSt = JavaParser.getClassDeclStart(typeName,typeSrc);
        
        if(declSt >= 0) 
        {
            int clsEnd = JavaParser.getClassEnd(declSt,typeSrc);
            
            // The cut runs from the "class" keyword up to, but not including, the final '}'.
            clsSrc = typeSrc.substring(declSt,clsEnd);
        }

        return clsSrc;
    }

    // Variables declaration
    private static Logger logger = Logger.getLogger(TokenTypeHelper.class.getName());

    //----------------------------------------------------------------------------------------
}
