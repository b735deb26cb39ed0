package sps.xd.docutils.report.model;

/**
 * How one trading partner uses a standard field: the partner's name, the mandatory flags of the
 * field and its ancestors (e.g. "M|O|M") and its maximum length.
 */
public class StandardReportFieldByPartnerDescriptor {
	private final String name;
	private final String mandatory;
	private final String maxLength;

	public StandardReportFieldByPartnerDescriptor(String name, String mandatory, String maxLength) {
		this.name = name;
		this.mandatory = mandatory;
		this.maxLength = maxLength;
	}

	public String getName() {
		return name;
	}

	public String getMandatory() {
		return mandatory;
	}

	public String getMaxLength() {
		return maxLength;
	}
}
