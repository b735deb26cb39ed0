/*
 * Renders each element as a one-line XML tag named from its name property with spaces turned to
 * underscores, and groups as open and close tags. Repetition templates get no tags, so each repeat
 * is wrapped directly in the repeated group's own tags.
 */
package sps.xd.docdesign.testDataGenerator;

import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;

public class XMLDocument extends DocumentType {

	String xmlName = "";

	@Override
	public String getElement(JEntity currentElement) {
		xmlName = currentElement.getPropertyString("name").replaceAll(" ", "_");
		return "<" + xmlName + ">"
				+ TestDataGenerator.getElementData((JElement) currentElement)
				+ "</" + xmlName + ">\n";
	}

	@Override
	public String startGroup(JEntity group) {
		if (TestDataGenerator.isRepetition(group)) {
			return "";
		}
		xmlName = group.getPropertyString("name").replaceAll(" ", "_");
		return "<" + xmlName + ">\n"; 
	}

	@Override
	public String endGroup(JEntity group) {
		if (TestDataGenerator.isRepetition(group)) {
			return "";
		}
		xmlName = group.getPropertyString("name").replaceAll(" ", "_");
		return "</" + xmlName + ">\n"; 
	}
}
