/*
 * Renders elements as space-padded fixed-width fields and emits nothing for group boundaries, so
 * records are separated only by newlines.
 */
package sps.xd.docdesign.testDataGenerator;

import sps.editdoc.jdoc.JEntity;

public class FixedLengthDocument extends FlatFileDocument {

	@Override
	public String getElement(JEntity currentElement) {
		if (currentElement.getIndex() == 0) {
			if (TestDataGenerator.isFirstElementOfDoc(currentElement)) {
				return getFixedLengthValue(currentElement, ' ');
			}
			// An index-0 element starts a new record, so it gets a leading newline unless it is
			// the document's first element.
			return "\n"
					+ getFixedLengthValue(currentElement, ' ');
	
		} else {
			return getFixedLengthValue(currentElement, ' ');
		}
	}

	@Override
	public String startGroup(JEntity group) {
		return "";
	}

	@Override
	public String endGroup(JEntity group) {
		return "";
	}
}
