/*
 * Static helpers for the importer. String helpers pad, trim, recase and strip spaces from text.
 * The file helpers open readers and print streams; on failure they log through LogUtil and return
 * null rather than throw, so callers must check for null. LINE_SEPARATOR is read once from the
 * platform and is used by TypeUser when it lays out its report lines.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ss.usermodel.Cell;

public class Util
{
    public static final String NUMBERS = "0123456789";
    public static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Removes last comma if it is there
     * @param str
     * @return
     */
    public static String StripLastComma (String str)
    {
        String comma = ",";
        // Both null and empty input yield "" rather than null, and at most one trailing comma is
        // removed, so "a,b,," becomes "a,b,".
        if( !Strings.isNullOrEmpty(str) )
        {
            if (str.substring(str.length() - 1, str.length()).equals(comma))
            {
                return str.substring(0, str.length() - 1);
            }
            else
            {
                return str;
            }
        }
        else
        {
            return "";
        }
    }
    
    public static String CreateWhiteSpace (int numberOfSpaces)
    {
        // The count must not be negative, because the StringBuilder capacity would then be invalid
        // and throw.
        StringBuilder builder = new StringBuilder(numberOfSpaces);
        for (int i = 0; i < numberOfSpaces; i++)
        {
            builder.append(" ");
        }
        return builder.toString();
    }
    
    /**
     * Ensures String has correct size by adding zeros
     * 
     * @param value
     * @param targetSize
     * @return
     */
    public static String EnsureLeadingZeros(String value, int targetSize)
    {
        // The difference passed on is how many zeros to add: "42" with target 5 adds three and
        // gives "00042", while a value already longer than the target comes back unchanged, not
        // cut.
        return PadLeft( value, '0', targetSize - value.length()); 
    }
    public static String EnsureLeadingCharacters(String value, char padWith, int targetSize)
    {
        return PadLeft( value, padWith, targetSize- value.length() );
    }
       
    public static String ToUpperFirstCharacter(String value)
    {
        
        if( Strings.isNullOrEmpty(value) )
                return value;

        String upperValue;
        if( value.length() == 1)
        {
            upperValue = value.toUpperCase();
        }
        else
        {  
            StringBuilder builder = new StringBuilder(value.length());
            // Everything after the first character is lowercased too, so "hELLO" becomes "Hello",
            // not just "HELLO".
            builder.append(value.substring(0, 1).toUpperCase()).append(value.substring(1).toLowerCase());
            upperValue = builder.toString();
         }
        return upperValue;
    }

    /**
     * Ensures String has correct size by adding trailing padding characters
     * 
     * @param value
     * @param targetSize
     * @return
     */
    public static String EnsureTrailingCharacters(String value, char padWith, int targetSize)
    {
        return PadRight(value, padWith, targetSize- value.length());
    }
    
    /**
     * Despite its name, targetSize here is the count of characters to prepend, already worked out
     * by the caller as target minus current length.
     */
    private static String PadLeft(String value, char padWith, int targetSize)
    {
        return repeat(padWith, targetSize) + value;
    }

    private static String PadRight(String value, char padWith, int targetSize)
    {
        return value + repeat(padWith, targetSize);
    }
    
    private static String repeat(char padWith, int targetSize)
    {
        // A zero or negative count means the value already fills the width; the guard keeps such
        // counts away from Strings.repeat, which rejects negatives.
        if( targetSize <= 0)
            return "";
        else
            return Strings.repeat(String.valueOf(padWith), targetSize);       
    }
    
    /**
     * Checks to see if a String is a numeric
     * 
     * @param str
     * @return
     */
    public static boolean IsNumeric(String str)
    {
        // An empty string passes as numeric, and Character.isDigit also accepts non-ASCII Unicode
        // digits, so this is not limited to 0-9.
        for (char c : str.toCharArray())
        {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }
    
    public static void DeleteFile(String file)
    {
        File deleteFile = new File( file);
        // The boolean result is ignored, so a missing or locked file passes silently.
        deleteFile.delete();
    }

    //	//////////////////
    //	//Open Files//
    //	//////////////////

    public static BufferedReader OpenReadFile(String FileName)
    {
        BufferedReader br = null;
        try
        {
            // FileNotFoundException is an IOException, so a missing file ends in the log message
            // and a null return; bytes are decoded with the platform default charset.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(FileName)));
        }
        catch (IOException e)
        {
            LogUtil.out("Error opening file named " + FileName);
        }
        return br;
    }

    public static PrintStream OpenPrintFile(File file)
    {
        PrintStream fileOut = null;
        try
        {
            File dir = file.getParentFile();
            // Missing parent folders are created first so the stream can be opened in a new output
            // tree.
            if( dir != null && !dir.exists()){
                dir.mkdirs();
            }
            // An existing file is never overwritten: "out.xtl" is redirected to "out.xtl2" and
            // "out" to "out.xtl2". Only this one step is taken, so if the new name exists it is
            // overwritten.
            if( file.exists()){
                if( file.getName().indexOf('.') != -1 )
                    file = new File(file.getParentFile(), file.getName() + "2");
                else 
                    file = new File(file.getParentFile(), file.getName() + ".xtl2");
            }
            fileOut = new PrintStream(new FileOutputStream(file));
        }
        catch (IOException e)
        {
            // The logged name is the redirected one when a rename took place.
            LogUtil.out("Error opening file named " + file);
        }
        return fileOut;
    }

    public static PrintStream OpenTestFile(String str)
    {
        PrintStream fileOut = null;
        try
        {
            // Unlike OpenPrintFile, this truncates an existing file and creates no folders.
            fileOut = new PrintStream(new FileOutputStream(str));
        }
        catch (IOException e)
        {
            LogUtil.out("Error opening file named " + str);
        }
        return fileOut;
    }

    //Removes white spaces in XML Strings
    public static String RemoveWhiteSpaces(String str)
    {
        StringBuilder builder = new StringBuilder(str.length());
        char whiteSpace = ' ';
        char character;
        for (int ix = 0; ix < str.length(); ix++)
        {
            character = str.charAt(ix);
            // Only the space character is dropped; tabs and line breaks stay.
            if (character != whiteSpace)
            {
                builder.append(character);
            }
        }
        return builder.toString();
    }

    //Closes the reader, logging any failure
    public static void CloseReaderFile(BufferedReader reader, String fileName)
    {
        try
        {
            reader.close();
        }
        catch (IOException e)
        {
            LogUtil.out("Error closing" + fileName + ".");
            e.printStackTrace();
        }
    }

    //Removes white spaces inside single-quoted content of XML Strings
    public static String RemoveContentWhiteSpaces(String str)
    {
        StringBuilder builder = new StringBuilder(str.length());
        char whiteSpace = ' ';
        boolean within = false;
        char quote = '\'';
        char character;
        for (int ix = 0; ix < str.length(); ix++)
        {
            character = str.charAt(ix);
            // The flag flips on each single quote, so "a 'b c' d" becomes "a 'bc' d"; spaces
            // outside quotes and the quotes themselves are kept. After an unmatched quote, every
            // later space is removed.
            if (!within)
            {
                if (character == quote)
                {
                    within = true;
                }
                builder.append(character);
            }
            else
            {
                if (character == quote)
                {
                    within = false;
                }
                if (character != whiteSpace)
                {
                    builder.append(character);
                }
            }
        }
        return builder.toString();
    }
    
    public static String AddEndXMLCharacter(StringBuffer  allLines)
    {
        String endPart =">";
        // Trailing whitespace is ignored in the test, so "<a> " is left alone, but "<a " gets the
        // bracket after the space, giving "<a >". The caller's buffer is changed in place as well
        // as returned.
        if( !allLines.toString().trim().endsWith(endPart))
            allLines.append(endPart);
        
        return allLines.toString();
    }
    
    public static String getReference(Cell cell)
    {
        // Gives a relative A1-style reference without a sheet name, so row 0, column 0 becomes
        // "A1".
        return new CellReference(cell.getRowIndex(), cell.getColumnIndex()).formatAsString();
    }
}
