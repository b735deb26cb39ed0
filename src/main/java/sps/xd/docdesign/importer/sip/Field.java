/*
 * Generates sample data for one field of a record layout in four output formats: XML elements,
 * fixed-width text, delimited text, and a format with S/E-prefixed segment lines. Setters
 * configure the field. Each output method then picks the value in a fixed branch order: XML
 * attributes first, then a default value, then a random value chosen by dataType. All generators
 * share one Random instance. outputFeds also reads and updates the current segment of a Document
 * or Group parent, so sibling fields must be output in order.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.io.PrintStream;
import java.util.List;
import java.util.Random;

public class Field implements Elements
{
	private String name;
	/**
	 * parent stays null until setParent is called; outputFeds uses it only when it is a Document
	 * or a Group.
	 */
	private Object parent;  //cannot determine until found option or optionset begin tag
	private int minLength;
	private int maxLength;
	private List<String> values;
	private Tab tab;
	private Random random = new Random ();
	//Double specific values.
	private int precision;
	
	//Others
	private boolean required;
	private String dataType;
	private String defaultValue;
	private String segment;
	private String position;
	private String subElement;
	private String attributes;
	
	/**
	 * Every output line is prefixed with tab.toString(); the field keeps the Tab returned by
	 * copy() and indents that one, not the argument.
	 */
	Field (String name, Tab tab)
	{
		this.name = name;
		this.tab = tab.copy ();
		this.tab.indent ();
	}	
	
	public void setParent (Object parent)
	{
		this.parent = parent;
	}
	
	public void setMinLength (int i)
	{
		// Non-positive lengths become 1, which keeps the powers[minLength - 1] lookup in
		// generateInteger at index 0 or above.
		if (i <= 0)
		{
			minLength = 1;
		}
		else
		{
			this.minLength = i;
		}
	}
	
	public void setMaxLength (int i)
	{
		this.maxLength = i;
	}
	
	public void setValues (List<String> values)
	{
		this.values = values;
	}
	
	public void setPrecision (String s)
	{
		try
		{
			// An unparsable precision becomes 0, and generateDouble then writes no decimal point.
			precision = Integer.parseInt (s);
		}
		catch (NumberFormatException nfe)
		{
			//Some number in SPS is not defined.  Treat as a 0.
			precision = 0;
		}
	}
	
	public void setRequired (boolean isRequired)
	{
		required = isRequired;
	}
	
	public void setDataType (String type)
	{
		dataType = type;
	}
	
	public void setDefaultValue (String value)
	{
		defaultValue = value;
	}
	
	public void setSegment (String segment)
	{
		this.segment = segment;
	}
	
	public void setPosition (String position)
	{
		this.position = position;
	}
	
	public void setSubElement (String subElement)
	{
		this.subElement = subElement;
	}
	
	public String getAttributes ()
	{
		return attributes;
	}

	public void setAttributes (String attributes)
	{
		// Null or empty input leaves the previous attributes in place, and so does text that does
		// not start with <FIELDDEF after trimming.
		if (attributes != null && attributes.length () > 0)
		{
			String tmpAttrs = attributes.trim ();
			if (tmpAttrs.startsWith ("<FIELDDEF"))
			{
				//All attributes go on one line.
				int firstSpace = tmpAttrs.indexOf (" ");
				// Keeps the text between the tag name and the last '>' and drops a trailing '/' of
				// a self-closing tag, so <FIELDDEF NAME="A" LEN="3"/> yields NAME="A" LEN="3". A
				// tag with no space gives an empty string.
				int closeCaret = tmpAttrs.lastIndexOf (">");
				this.attributes = firstSpace < 0 ? "" : tmpAttrs.substring (firstSpace, closeCaret).trim ();
				if (this.attributes.endsWith ("/"))
				{
					this.attributes = this.attributes.substring (0, this.attributes.length () - 1).trim ();
				}
			}
		}
	}
	
	//Getters
	public String getName ()
	{
		return name;
	}
	
	public Object getParent ()
	{
		return parent;
	}
	
	public int getMinLength ()
	{
		return minLength;
	}
	
	public int getMaxLength ()
	{
		return maxLength;
	}
	
	public Object getValue ()
	{
		// Picks one entry uniformly at random, and an empty list gives "". Callers test values for
		// null before calling.
		if (values.size () == 0)
		{
			return "";
		}
		
		return values.get (random.nextInt (values.size ()));
	}

	/**
	 * Writes this field as an XML node with a random value based on SPS specs.
	 */
	public void outputXMLField (PrintStream ps, boolean showOptional)
	{
		// Branch order matters. Attributes win over everything and give a self-closing element
		// with no end tag. A default value or a null dataType prints regardless of showOptional
		// and required. Every other type prints only when showOptional or required is true;
		// otherwise nothing is written. A JStringSet with null values falls through to the UNKNOWN
		// DATA TYPE line.
		if (attributes != null && attributes.length () > 0)
		{
			ps.println (tab.toString () + startNode ());
		}
		else if (! Strings.isNullOrEmpty (defaultValue))
		{
			ps.println (tab.toString () + startNode () + defaultValue + endNode ());
		}
		else if (dataType == null)
		{
			//Node Only
			ps.println (tab.toString () + startNode () + generateLettersString (maxLength) + endNode ());
		}
		else if (dataType.equals ("JStringSet") && values != null && (showOptional == true || required == true))
		{
			ps.println (tab.toString () + startNode () + getValue () + endNode ());
		}
		else if (dataType.equals ("JString") && (showOptional == true || required == true))
		{
			ps.println (tab.toString () + startNode () + generateLettersString (maxLength) + endNode ());
		}
		else if (dataType.equals ("JDouble") && (showOptional == true || required == true))
		{
			ps.println (tab.toString () + startNode () + generateDouble (maxLength) + endNode ());
		}
		else if (dataType.equals ("JInteger") && (showOptional == true || required == true))
		{
			ps.println (tab.toString () + startNode () + generateInteger () + endNode ());
		}
		else if (dataType.equals ("JDate") && (showOptional == true || required == true))
		{
			ps.println (tab.toString () + startNode () + generateDate () + endNode ());
		}
		else if (dataType.equals ("JTime") && (showOptional == true || required == true))
		{
			ps.println (tab.toString () + startNode () + generateTime () + endNode ());
		}
		else if (showOptional == true || required == true)
		{
			ps.println (tab.toString () + startNode () + "UNKNOWN DATA TYPE" + endNode ());
		}
	}
	
	
	public void outputFixedLength (PrintStream ps)
	{
		// Apart from the null-dataType branch and the final branch, every branch pads to maxLength
		// so columns stay aligned, and an optional field becomes maxLength spaces. Doubles are
		// padded on the left, integers with leading zeros, and text on the right.
		if (! Strings.isNullOrEmpty (defaultValue))
		{
			ps.print (Util.EnsureTrailingCharacters (defaultValue, ' ', maxLength));
		}
		else if (dataType == null)
		{
			//Node Only
			ps.print ("UNKNOWN DATA TYPE");
		}
		else if (dataType.equals ("JStringSet") && values != null && required == true)
		{
			ps.print (Util.EnsureTrailingCharacters ((String) getValue (), ' ', maxLength));
		}
		else if (dataType.equals ("JString") && required == true)
		{
			ps.print (Util.EnsureTrailingCharacters (Util.ToUpperFirstCharacter (generateLettersString (maxLength)), ' ', maxLength));
		}
		else if (dataType.equals ("JDouble") && required == true)
		{
			ps.print (Util.EnsureLeadingCharacters (generateDouble (maxLength), ' ', maxLength));
		}
		else if (dataType.equals ("JInteger") && required == true)
		{
			ps.print (Util.EnsureLeadingZeros (generateInteger (), maxLength));
		}
		else if (dataType.equals ("JDate") && required == true)
		{
			ps.print (Util.EnsureTrailingCharacters (generateDate (), ' ', maxLength));
		}
		else if (dataType.equals ("JTime") && required == true)
		{
			ps.print (Util.EnsureTrailingCharacters (generateTime (), ' ', maxLength));
		}
		else if (required == false)
		{
			ps.print (Util.EnsureTrailingCharacters ("", ' ', maxLength));
		}
		else
		{
			// Reached by a required field with an unrecognized type, or by a required JStringSet
			// whose values are null.
			ps.print ("UNKNOWN DATA TYPE");
		}
	}
	
	public void outputDelimited (PrintStream ps, String delimiter)
	{
		// An optional field without a default value writes nothing here; only required fields
		// produce generated values.
		if (! Strings.isNullOrEmpty (defaultValue))
		{
			ps.print (defaultValue);
		}
		else if (dataType == null)
		{
			//Node Only
			ps.print ("UNKNOWN DATA TYPE");
		}
		else if (dataType.equals ("JStringSet") && values != null && required == true)
		{
			ps.print ((String) getValue ());
		}
		else if (dataType.equals ("JString") && required == true)
		{
			ps.print (generateLettersString (maxLength));
		}
		else if (dataType.equals ("JDouble") && required == true)
		{
			ps.print (generateDouble (maxLength));
		}
		else if (dataType.equals ("JInteger") && required == true)
		{
			ps.print (generateInteger ());
		}
		else if (dataType.equals ("JDate") && required == true)
		{
			ps.print (generateDate ());
		}
		else if (dataType.equals ("JTime") && required == true)
		{
			ps.print (generateTime ());
		}
		else if (required == true)
		{
			ps.print ("UNKNOWN DATA TYPE");
		}
	}
	
	
	public void outputFeds (PrintStream ps, boolean showOptional)
	{
		
		// An "S" + segment line is printed only when this field's segment differs from the
		// parent's current one. Storing the new segment on the parent stops later fields of the
		// same segment from repeating the line.
		if (parent instanceof Document)
		{
			Document doc = (Document) parent;
			if (! doc.getSegment ().equals (segment) && (showOptional == true || required == true))
			{
				doc.setSegment (segment);
				ps.println ("S" + segment);
			}
		}
		else if (parent instanceof Group)
		{
			Group group = (Group) parent;
			if (! group.getSegment ().equals (segment) && (showOptional == true || required == true))
			{
				group.setSegment (segment);
				ps.println ("S" + segment);
			}
		}
		
		
		// The position and the subElement each pass through EnsureLeadingZeros with width 3 after
		// an "E". The value then follows on the same line via println.
		if (showOptional == true || required == true)
		{
			ps.print ("E" + Util.EnsureLeadingZeros (position, 3));
			ps.print (Util.EnsureLeadingZeros (subElement, 3));
		}
		
		// The default-value and null-dataType branches print even when the E prefix above was
		// skipped.
		if (! Strings.isNullOrEmpty (defaultValue))
		{
			ps.println (defaultValue);
		}
		else if (dataType == null)
		{
			//Node Only
			ps.println ("UNKNOWN DATA TYPE");
		}
		else if (dataType.equals ("JStringSet") && (showOptional == true || required == true))
		{
			// This branch runs only when showOptional or required is set. "U" plus
			// maxLength - 1 letters keeps the total at maxLength.
			if (values != null && required == true)
			{
				ps.println ((String) getValue ());
			}
			else
			{
				ps.println ("U" + generateLettersString (maxLength -1));
			}
		}
		else if (dataType.equals ("JString") && (showOptional == true || required == true))
		{
			ps.println (generateLettersString (maxLength));
		}
		else if (dataType.equals ("JDouble") && (showOptional == true || required == true))
		{
			ps.println (generateDouble (maxLength));
		}
		else if (dataType.equals ("JInteger") && (showOptional == true || required == true))
		{
			ps.println (generateInteger ());
		}
		else if (dataType.equals ("JDate") && (showOptional == true || required == true))
		{
			ps.println (generateDate ());
		}
		else if (dataType.equals ("JTime") && (showOptional == true || required == true))
		{
			ps.println (generateTime ());
		}
		else if (showOptional == true || required == true)
		{
			ps.println ("DATATYPE UNKNOWN");
		}
	}
	
	/**
	 * Each character is drawn uniformly from the 52 ASCII letters, and a length of 0 or less gives
	 * "".
	 */
	public String generateLettersString (int length)
	{
		StringBuilder output = new StringBuilder (length);
		
		for (int i = 0; i < length; i++)
		{
			String list = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
			output.append (list.charAt (random.nextInt (list.length ())));
		}
		
		return output.toString ();
	}
	
	public String generateDouble (int maxLength)
	{
		String value;
		
		// The digits left for the whole part after reserving precision and minLength. For example,
		// maxLength 8, precision 2 and minLength 1 give theMaxLength 5, so the whole part gets
		// nextInt(5) + 1, that is 1 to 5 digits.
		int theMaxLength = maxLength - precision - minLength;
		//This will stop the minLength from increasing.
		int theMinLength = theMaxLength > 0 ? random.nextInt (theMaxLength) +minLength : 1 ;
		
		StringBuilder whole = new StringBuilder (maxLength);
		for (int i = 0; i < theMinLength; i++)
		{
			whole.append (random.nextInt (10));
		}
		
		StringBuilder decimals = new StringBuilder ();
		
		// Decimals are capped so the whole part, the point and the decimals fit maxLength. With 5
		// whole digits and maxLength 8 the cap is min(2, 8 - 5 - 1) = 2, giving for example
		// 12345.67. When the cap is 0 or less, no point is written.
		int theLength = Math.min (precision, maxLength - theMinLength - 1);

		if (theLength > 0)
		{
			whole.append (".");
			for (int i = 0; i < theLength; i++)
			{
				decimals.append (random.nextInt (10));
			}	
			whole.append (decimals);
		}
		
	
		value = whole.toString ();
		
		return value;
	}
	
	public String generateInteger ()
	{
		// Group.getPowers supplies the bounds table, and maxLength is capped at powers.length - 2
		// so powers[maxLength] stays in range.
		int [] powers = Group.getPowers ();
		int maxLength = this.maxLength;
		//Make sure the integer isn't bigger than SPS allows.
		if (maxLength >= powers.length -1)
		{
			maxLength = powers.length -2; 
		}
		
		int min = powers [minLength -1]; //subtract 1 cause the value at applies to the maxLength
		int max = powers [maxLength] -1; //subtract 1 cause the low end is really 0 not 1
		
		// The result lies in [min, max - 1], because nextInt excludes its bound.
		int value = min + random.nextInt (max - min);
		
		return String.valueOf (value);
	}
	
	public String generateTime ()
	{
		// Hour is 1-12 and minute and second are 0-59, joined with no separators or zero padding,
		// so the length varies: 9, 5, 30 gives "9530AM".
		StringBuilder sb = new StringBuilder ();
		
		sb.append (1 + random.nextInt (12));
		sb.append (random.nextInt (60));
		sb.append (random.nextInt (60));
		sb.append (random.nextBoolean () ? "AM" : "PM");
		
		return sb.toString ();
	}
	
	public String generateDate ()
	{
		// The year is 1000 to 2999, the month 1 to 12 and the day 1 to 28, each passed through
		// EnsureLeadingZeros and joined with no separator. Capping the day at 28 keeps the date
		// valid in every month.
		StringBuilder sb = new StringBuilder ();
		
		//Year, month, day
		sb.append (Util.EnsureLeadingZeros (Integer.toString (1000 + random.nextInt (2000)), 4));
		sb.append (Util.EnsureLeadingZeros (Integer.toString (1 + random.nextInt (12)), 2));
		sb.append (Util.EnsureLeadingZeros (Integer.toString (1 + random.nextInt (28)), 2));

		return sb.toString ();
	}
	
	
	public List getValues ()
	{
		return values;
	}

	public String startNode ()
	{
		//<PNR_ID TYPE="JStringSet">
		StringBuilder sb = new StringBuilder ();
		sb.append ("<");
		sb.append (name);
		
		// With attributes the tag is self-closing, which is why outputXMLField prints no end tag
		// in that case.
		if (attributes != null && attributes.length () > 0)
		{
			sb.append (" ");
			sb.append (attributes);
			sb.append ("/>");
		}
		else
		{
			sb.append (">");
		}
		
		return sb.toString ();
	}
	
	public String endNode ()
	{
		return "</" + name + ">";
	}
	
	@Override
	public String toString ()
	{
		// A multi-line listing of the name, the lengths, the attributes and each allowed value.
		String output = "        NAME:" + name + " MINLENGTH:" + minLength + " MAXLENGTH:" + maxLength + Util.LINE_SEPARATOR;
		output += "                ATTRIBUTES:" + attributes + Util.LINE_SEPARATOR;
		if (values != null)
		{
			output += "        NUMBER OF VALUES " + values.size () + "--" + Util.LINE_SEPARATOR;
			for (String value : values)
			{
				output += "        " + value +  "," + Util.LINE_SEPARATOR;
			}
		}
		return output;
	}
	
}
