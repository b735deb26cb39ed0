/*
 * Writes a test data file by walking a document tree depth-first and asking the DocumentType
 * chosen for the document to render each element and each group's start and end. All settings live
 * in static fields that createTestFile resets and setDocumentProperties fills from the root's
 * format before the walk, so the static helpers used by the renderers read the current run's
 * state. Element values come from getElementData, which tries testValue, a fixed table of
 * realistic values by name, defaultValue, choices or a value built from dataType, then fits the
 * result to minLength and maxLength.
 */
package sps.xd.docdesign.testDataGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import sps.doc.entity.EntityList;
import sps.editdoc.factory.Format;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;

public class TestDataGenerator {

	/**
	 * Date and time patterns come from the root's field formats; null makes getDate and getTime
	 * use their defaults.
	 */
	private static String dateFormat;
	private static String timeFormat;
	/**
	 * Set from the first CSV or data-bearing delimiter of the root's format and read by callers
	 * through getDelimiter.
	 */
	private static String delimiter;
	/**
	 * Governs whether testValue, testReps and includeInTestFile on entities override generated
	 * data.
	 */
	private static boolean respectTestProperties; // respect property if true
	/**
	 * Selects getRealisticData over getTypeSpecificData in getElementData.
	 */
	private static boolean useRealisticData;
	/**
	 * When true each formatted value is wrapped in double quotes; switched on by quoteWrap = Y on
	 * the root.
	 */
	private static boolean quoteWrap;

	// parameters
	private static int maxReps;

	/**
	 * Counter shared by LineSequenceNumber, which increments it, and TotalLineItemNumber, which
	 * reads it.
	 */
	private static int lineNumber;
	private static DocumentType type;

	public TestDataGenerator() {}

	/**
	 * All run state is reset first because the fields are static and would otherwise carry values
	 * from the previous run.
	 */
	public void createTestFile(JDocument root, String fileName, boolean respectTestProperties, boolean useRealisticData, int maxReps) {
		TestDataGenerator.respectTestProperties = respectTestProperties;
		TestDataGenerator.useRealisticData = useRealisticData;
		TestDataGenerator.quoteWrap = false;
		TestDataGenerator.maxReps = maxReps;
		TestDataGenerator.lineNumber = 0;
		dateFormat = null;
		timeFormat = null;
		delimiter = null;

		try {
			System.out.println("creating test file from: \""
					+ root.getFullyQualifiedJavaName() + "\"...");

			File file = new File(fileName);
			FileWriter filewriter = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bufferedwriter = new BufferedWriter(filewriter);
			try {

			// Formats, delimiter and quoting must be in place before the walk generates any value.
			setDocumentProperties(root);
			type = DocumentType.newInstance(root);

			getCurrentEntity(root, type, bufferedwriter);

			} finally {
			// Closing the buffered writer flushes its output to the file, and this runs even when
			// the walk throws.
			bufferedwriter.close();
			filewriter.close();
			}

			System.out.println("created test file located at: "
					+ file.getAbsolutePath());

		} catch (UncheckedIOException e) {
			e.getCause().printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// recursively traverses JEntities
	private void getCurrentEntity(JEntity entity, DocumentType type, BufferedWriter bufferedwriter) {
		// Elements are rendered directly; a repeatable group whose first child is a repetition
		// writes only that child, once per rep, each wrapped by the group's start and end; any
		// other group wraps all its children once.
		try {
			// An excluded entity is skipped together with its whole subtree.
			if (!isIgnorable(entity, type)) {

				if (entity instanceof JElement) {
					bufferedwriter.write(type.getElement(entity));
				} else if (isRepeatableGroup(entity)
						&& isRepetition(entity.getJChild(0))) {

					// Example: with maxReps 3 and no respected testReps the template child is
					// written three times; 0 writes nothing for the group.
					for (int i = 0; i < getRepsToPrint(entity); i++) {
						bufferedwriter.write(type.startGroup(entity));
						getCurrentEntity(entity.getJChild((0)), type,
								bufferedwriter);
						bufferedwriter.write(type.endGroup(entity));
					}
				} else {

					bufferedwriter.write(type.startGroup(entity));

					for (int i = 0; i < entity.getChildrenCount(); i++) {
						getCurrentEntity(entity.getJChild(i), type,
								bufferedwriter);
					}

					bufferedwriter.write(type.endGroup(entity));
				}
			}

		} catch (IOException e) {
			// because of this exception, the test file might be empty
			// or it might be written partially
			throw new UncheckedIOException(e);
		}
	}

	// figure out what the element should write - its name, testValue, real
	// data, etc
	public static String getElementData(JElement element) {
		// Both sources pass through getFormattedValue, so length limits and quote wrapping apply
		// to either.
		if (useRealisticData) {
			return getFormattedValue(getRealisticData(element), element, ' ');
		}
		return getFormattedValue(getTypeSpecificData(element), element, ' ');
	}

	// realistic data
	private static String getRealisticData(JElement element) {
		// if file has "testValue" it always defaults to that
		if (respectTestProperties
				&& isNonNullString(element.getPropertyString("testValue"))) {
			return element.getPropertyString("testValue");
		}

		// if element name exists 
		if (element.getProperty("name") != null) {
			String name = element.getPropertyString("name");
			
			// All of these properties must be matched exactly (case-sensitive)
			if (name.equals("LineSequenceNumber")) {
				// Example: three LineSequenceNumber elements get 1, 2 and 3, and a later
				// TotalLineItemNumber gets 3.
				return Integer.toString(++lineNumber);
			} if (name.equals("TradingPartnerID")) {
				return "123ALLTESTING"; 
			} if (name.equals("AddressTypeCode")) {
				return "ST";
			} if (name.equals("AddressLocationNumber")) {
				return "123";
			} if (name.equals("LocationCodeQualifier")) {
				return "92";
			} if (name.equals("AddressName")) {
				return "Example Company";
			} if (name.equals("Address1")) {
				return "100 Example Avenue";
			} if (name.equals("Address2")) {
				return "Unit 200";
			} if (name.equals("City")) {
				return "Anytown";
			} if (name.equals("State")) {
				return "ZZ";
			} if (name.equals("PostalCode")) {
				return "12345";
			} if (name.equals("Country")) {
				return "USA";
			} if (name.equals("TotalLineItemNumber")) {
				return Integer.toString(lineNumber);
			} if (name.equals("DateTimeQualifier1")) {
				return "001"; 
			} if (name.equals("BuyerPartNumber")) {
				// Part numbers are random digit strings of fixed width, so they differ between
				// runs.
				return getRandomInt(9);
			} if (name.equals("VendorPartNumber")) {
				return getRandomInt(10); 
			} if (name.equals("ConsumerPackageCode")) {
				return getRandomInt(12);

			} else { // if element name exists but is not in the list 
				return getTypeSpecificData(element);
			}
		// if element name is null
		} else {
			return getTypeSpecificData(element);
		}
	}
	
	// when real data not needed
	private static String getTypeSpecificData(JElement element) {
		// Sources are tried in a fixed order: respected testValue, defaultValue, choices,
		// mandatoryChoices, specChoices, then a value from dataType, with the element name as the
		// last fallback.
		if (respectTestProperties
				&& isNonNullString(element.getPropertyString("testValue"))) {
			return element.getPropertyString("testValue");
		}

		if (isNonNullString(element.getPropertyString("defaultValue"))) {
			return element.getPropertyString("defaultValue");

		} else if (isNonNullString(element.getPropertyString("choices"))) {
			return getChoice(element, "choices");

		} else if (isNonNullString(element.getPropertyString("mandatoryChoices"))) {
			return getChoice(element, "mandatoryChoices");

		} else if (isNonNullString(element.getPropertyString("specChoices"))) {
			return getChoice(element, "specChoices");

		} else if (isNonNullString(element.getPropertyString("dataType"))) {
			String dataType = element.getPropertyString("dataType");

			if (dataType.equals("JDate")) {
				return getDate();
			} else if (dataType.equals("JTime")) {
				return getTime();
			} else if (dataType.equals("JInteger")) {
				// JInteger gives two digits such as 47; a JDouble with precision gives four digits
				// with no decimal point, otherwise a value such as 37.52.
				return getRandomInt(2);
			} else if (dataType.equals("JDouble")
					&& isNonNullString(element.getPropertyString("precision"))) {
				return getRandomInt(4);
			} else if (dataType.equals("JDouble")) {
				return getRandomDouble(2, 2);
			} else {
				// if dataType exists but has no conditionals 
				return getName(element);
			}
		} else { // if nothing exists for element property
			return getName(element);
		}
	}

	// ***** SETTER METHODS ******

	public void setDocumentProperties(JDocument root) {
		// quoteWrap is only switched on here; createTestFile has already reset it to false.
		setFormatsAndDelimiters(root);

		if (isNonNullString(root.getPropertyString("quoteWrap"))
				&& root.getPropertyString("quoteWrap").equals("Y")) {
			quoteWrap = true;
		}
	}

	// sets delimiters and formats for date and time
	private void setFormatsAndDelimiters(JDocument root) {
		// The root must carry a Format under format; a later DATE or TIME entry overrides an
		// earlier one.
		Format rootFormats = (Format) root.getProperty("format");
		Vector<Format.FieldFormat> fieldFormats = rootFormats.getFieldFormats();

		for (Format.FieldFormat fi : fieldFormats) {

			if (fi.dataType.equals("DATE")) {
				// For documents with resolverFetch = Y the format's data pattern takes precedence
				// over writeFormat.
				if (isReadXtencil(root) && isNonNullString(fi.data)) {
					dateFormat = fi.data;
				} else if (isNonNullString(fi.writeFormat)) {
					dateFormat = fi.writeFormat;
				}
			} else if (fi.dataType.equals("TIME")) {
				if (isReadXtencil(root) && isNonNullString(fi.data)) {
					timeFormat = fi.data;
				} else if (isNonNullString(fi.writeFormat)) {
					timeFormat = fi.writeFormat;
				}
			}
		}

		Vector<Format.Delimiter> delimiters = rootFormats.getDelimiters();
		// The first delimiter that is CSV or has data decides; a literal backslash-t in data
		// becomes a tab character, and if none qualifies the delimiter stays null.
		for (Format.Delimiter d : delimiters) {
			if (d.type.equals("CSV")) {
				delimiter = ",";
				break;
			} else if (isNonNullString(d.data)) {
				if (d.data.equals("\\t")) {
					delimiter = "\t"; 
				} else {
					delimiter = d.data; // an actual defined delimiter exists
				}	
				break;
			}
		}
	}

	// ***** GETTER METHODS ******

	public static boolean isRepeatableGroup(JEntity entity) {
		// A group is repeatable when its max exceeds 1; a non-numeric max throws
		// NumberFormatException.
		if (entity.getProperty("max") != null
				&& Integer.parseInt(entity.getPropertyString("max")) > 1) {
			return true;
		}
		return false;
	}

	// determines how many times the repetition should print out
	private int getRepsToPrint(JEntity entity) {
		// testReps overrides maxReps only when test properties are respected.
		if (respectTestProperties
				&& isNonNullString(entity.getPropertyString("testReps"))) {
			return Integer.parseInt(entity.getPropertyString("testReps"));
		}
		return maxReps;
	}

	private boolean isReadXtencil(JDocument root) {
		if (root.getProperty("resolverFetch") != null
				&& root.getProperty("resolverFetch").equals("Y")) {
			return true;
		}
		return false;
	}

	public static boolean isNonNullString(String s) {
		// Null and empty both count as absent.
		return !(s == null || s.length() <= 0);
	}

	/**
	 * Walks up while each entity sits at index 0; reaching the JDocument means the entity is the
	 * document's first leaf. Example: root, group at 0, element at 0 is first; root, group at 1,
	 * element at 0 is not.
	 */
	public static boolean isFirstElementOfDoc(JEntity e) {
		if (e == null) {
			return false;
		} else if (e instanceof JDocument) {
			return true;
		} else if (e.getIndex() == 0) {
			return isFirstElementOfDoc(e.getJParent());
		} else {
			return false;
		}
	}

	public static boolean isLastElementInGroup(JElement e) {
		// Requires e to have a parent. Later siblings with children are skipped, so e is last when
		// no later sibling is childless; siblings [e, group, group] give true, [e, group, element]
		// false.
		JEntity parent = e.getJParent();

		// If e is literally the last element in the group
		if (e.getIndex() == parent.getChildrenCount() - 1) {
			return true;
		}

		JEntity entity = null;
		int i = e.getIndex();
		while (i < parent.getChildrenCount() - 1) {
			entity = parent.getJChild(++i);
			if (entity != null && entity.getChildrenCount() == 0) {
				return false;
			}
		}

		return true;
	}

	private static boolean isIgnorable(JEntity entity, DocumentType type) {

		// An excluded entity is ignored unless it is not an EntityList and the format is flat-file
		// but not FEDS; there it still reaches the renderer so its blank, padded field keeps later
		// columns aligned.
		if (isException(entity) && ((entity instanceof EntityList)
				|| !(type instanceof FlatFileDocument) || (type instanceof FEDSDocument))) {
			return true;
		}
		return false;
	}

	public static boolean isException(JEntity entity) { 
		// Exclusion applies only when test properties are respected and includeInTestFile is N.
		if (respectTestProperties
				&& entity.getProperty("includeInTestFile") != null
				&& entity.getProperty("includeInTestFile").equals("N")) {
			return true;
		}
		return false;
	}

	public static boolean isRepetition(JEntity entity) {
		// An entity with min 1 and max 1 under a parent whose max exceeds 1 is the template child
		// the walker repeats; any missing or blank value makes this false.
		if (entity.getJParent() != null
				&& isNonNullString(entity.getPropertyString("min"))
				&& isNonNullString(entity.getPropertyString("max"))
				&& Integer.parseInt(entity.getPropertyString("min")) == 1
				&& Integer.parseInt(entity.getPropertyString("max")) == 1
				&& isNonNullString(entity.getJParent().getPropertyString("max"))
				&& Integer.parseInt(entity.getJParent().getPropertyString(
						"max")) > 1) {
			return true;
		}

		return false;
	}

	public static String getFormattedValue(String s, JEntity element,
			char padChar) {

		// A value equal to testValue keeps its exact length; anything else is padded and cut.
		// Quotes are added afterwards, so they are not counted in the length.
		if (!s.equals(element.getPropertyString("testValue"))) {
			s = formatLength(s, element, padChar);
		}

		if (quoteWrap) {
			s = "\"" + s + "\"";
		}

		return s;
	}

	private static String formatLength(String s, JEntity element, char padChar) {

		// Example: minLength 5 and maxLength 8 turn AB into AB plus three pad characters, and
		// ABCDEFGHIJ into ABCDEFGH.
		if (isNonNullString(element.getPropertyString("minLength"))) {
			int minLength = Integer.parseInt(element
					.getPropertyString("minLength"));

			// add padChar to end of string until string is of minLength
			if (s.length() < minLength) {
				while (s.length() < minLength) {
					s += padChar;
				}
			}
		}

		if (isNonNullString(element.getPropertyString("maxLength"))) {
			int maxLength = Integer.parseInt(element
					.getPropertyString("maxLength"));

			// shorten string to maxLength
			if (s.length() > maxLength) {
				s = s.substring(0, maxLength);
			}
		}

		return s;
	}

	public static String getName(JEntity entity) {
		if (isNonNullString(entity.getPropertyString("name"))) {
			return entity.getPropertyString("name");
		}
		return entity.getJavaName();
	}

	public static String getChoice(JElement element, String type) {
		if (!isNonNullString(element.getPropertyString(type))) {
			return element.getJavaName();
		}
		// Choices are comma-separated, each optionally code:description, and only the code is
		// returned, so A:Alpha,B:Beta yields A or B. A value of only commas splits into no entries
		// and falls back to the name.
		String[] choices = element.getPropertyString(type).split(",");

		if (choices.length >= 1) {
			// Generate one random choice
			Random ran = new Random();
			int i = ran.nextInt(choices.length);

			// a choice may be followed by ":" and a description
			if (choices[i].contains(":")) {
				// indexOf does not take regex
				return choices[i].substring(0, choices[i].indexOf(':'));
			}

			return choices[i];
		}
		return getName(element);
	}

	public static String getRandomInt(int digits) {
		Random ran = new Random();
		// Every digit is drawn from 1 to 9, so the result has no zeros; 0 digits gives an empty
		// string.
		String out = "";
		for (int j = 0; j < digits; j++) {
			int i = (1 + ran.nextInt(9)); // random int between 1 and 9
			out += Integer.toString(i);
		}
		return out;
	}

	/**
	 * Example: (2, 2) yields something like 47.83.
	 */
	public static String getRandomDouble(int wholeDigits, int fractionalDigits) {
		String w = getRandomInt(wholeDigits);
		String f = getRandomInt(fractionalDigits);
		return w + "." + f;
	}

	public static void setDateFormat(String format) {
		dateFormat = format;
	}

	public static String getDateFormat() {
		return dateFormat;
	}

	public static String getDate() {
		String toDate = "yyyy-MM-dd"; // ISO 8601 date (default)

		if (isNonNullString(dateFormat)) {
			toDate = dateFormat;
		}
		Date currDate = new Date();
		// The current date is formatted, so output changes between days; an invalid pattern from
		// the format makes SimpleDateFormat throw IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(toDate);
		return sdf.format(currDate);
	}

	public static void setTimeFormat(String format) {
		timeFormat = format;
	}

	public static String getTimeFormat() {
		return timeFormat;
	}

	public static String getTime() {
		String toTime = "HHmmss"; // ISO 8601 time (default)

		if (isNonNullString(timeFormat)) {
			toTime = timeFormat;
		}

		Date currTime = new Date();
		// The current time is formatted, so output changes on every run; an invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat stf = new SimpleDateFormat(toTime);
		return stf.format(currTime);
	}

	public static void setDelimiter(String s) {
		delimiter = s;
	}

	public static String getDelimiter() {
		return delimiter;
	}
}
