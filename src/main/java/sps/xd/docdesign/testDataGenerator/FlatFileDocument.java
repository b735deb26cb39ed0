/*
 * Shared value logic for flat-file formats: getFlatFileValue picks an element's raw text, and
 * getFixedLengthValue forces that text to exactly the element's maxLength by padding or cutting
 * it.
 */
package sps.xd.docdesign.testDataGenerator;

import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;

abstract class FlatFileDocument extends DocumentType {

	public String getFlatFileValue(JEntity element) {
		// An excluded element still occupies its column: the empty string goes through
		// getFormattedValue and is padded to minLength.
		if (TestDataGenerator.isException(element)) {
			return TestDataGenerator.getFormattedValue("", element, ' ');
		} else if (element.getProperty("keyType") != null
				&& element.getProperty("keyType").equals("LANDMARK")) {
			// A LANDMARK element writes the type property of its parent, or failing that its
			// grandparent, fitted to its own length limits.
			if (element.getJParent() != null
					&& element.getJParent().getProperty("type") != null) {
				return TestDataGenerator.getFormattedValue(
						element.getJParent().getPropertyString("type"),
						element, ' ');
			} else if (element.getJParent() != null && element.getJParent().getJParent() != null
					&& element.getJParent().getJParent().getProperty("type") != null) {
				return TestDataGenerator.getFormattedValue(
						element.getJParent().getJParent()
								.getPropertyString("type"), element, ' ');
			} else {
				return TestDataGenerator.getElementData((JElement) element);
			}
		} else {
			return TestDataGenerator.getElementData((JElement) element);
		}
	}

	// iterate over a string and ensures it conforms to the element's maxLength
	// property
	public String getFixedLengthValue(JEntity currentElement, char padChar) {

		String flatFileValue = getFlatFileValue(currentElement);

		// An element with no maxLength yields an empty field, whatever value was computed above.
		if (currentElement.getProperty("maxLength") == null) {
			return "";
		} else {
			int maxLength = Integer.parseInt(currentElement
					.getPropertyString("maxLength"));

			// add padChar to end of string if not long enough
			if (flatFileValue.length() < maxLength) {
				while (flatFileValue.length() < maxLength) {
					flatFileValue += padChar;
				}
			} else {
				// Example: maxLength 3 turns "ABCDE" into "ABC" and "A" into "A" followed by two
				// spaces.
				flatFileValue = flatFileValue.substring(0, maxLength);
			}
		}
		return flatFileValue;
	}

}
