/*
 * Fails an entity whose data type is JDate unless both its minLength and maxLength properties hold
 * non-empty strings. Any other data type, including a missing one, passes.
 */
package sps.xd.docdesign.criteria.rules.configurable;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.criteria.DesignRule;
import sps.xd.docdesign.criteria.RuleResult;
import sps.xd.docdesign.criteria.defaultImpl.RuleResultImpl;

/**
 * Date fields must set min and max properties to configure input/output formats
 */
public class DatesHaveFormat implements DesignRule {

	public String getLabel() {
		return "Date Formats";
	}
	
	public String getConfigKey() {
		return "dates_have_format";
	}

	
	public String getDescription() {
		return "Dates do not use min and max properties to configure their input and output formats";
	}

	public String getRemedy() {
		return "Enter values in the min and max property fields.";
	}

	public boolean isIterative() {
		return true;
	}

	@Override
	public RuleResult applyTo(JEntity entity) {
		boolean valid = true;
		String dataType = (String) entity.getProperty(DGEProperties.dataType.key);
		boolean isDate = dataType != null && dataType.equals("JDate");

		String minLength = (String) entity.getProperty(DGEProperties.minLength.key);
		String maxLength = (String) entity.getProperty(DGEProperties.maxLength.key);
		boolean hasMin = minLength != null && minLength.length() > 0;
		boolean hasMax = maxLength != null && maxLength.length() > 0;
		
		// For example, a JDate with min set and an empty max fails. A field of another type with
		// neither value passes.
		if (isDate && (!hasMin || !hasMax)) {
				valid = false;
		}

		return new RuleResultImpl(valid, entity, this);
	}

}
