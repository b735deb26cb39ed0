/*
 * Identifies an integration map and its web map, with an optional company, and compares
 * descriptors by value.
 */
package sps.xd.docutils.report.model;

import java.util.Objects;

public class MapDescriptor {

	private final String fileMapName;
	private String webMapName;
	private String companyName;
	
	public MapDescriptor(String fileMapName, String webMapName) {
		super();
		this.fileMapName = fileMapName;
		this.webMapName = webMapName;
	}
	
	/**
	 * Leaves webMapName null, so this descriptor does not equal one built with an empty web name.
	 */
	public MapDescriptor(String mapName) {
		super();
		this.fileMapName = mapName;
	}
	
	public String getFileMapName() {
		return fileMapName;
	}
	public String getWebMapName() {
		return webMapName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * fileMapName must be non-null, because equals and hashCode call it directly; the other two
	 * fields may be null. hashCode uses the same three fields, which keeps it consistent with
	 * equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MapDescriptor))
			return false;
		MapDescriptor oth = (MapDescriptor)obj;
		
		if (!Objects.equals(companyName, oth.companyName))
			return false;
		if (!fileMapName.equals(oth.fileMapName))
			return false;
		if (!Objects.equals(webMapName, oth.webMapName))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 31 * fileMapName.hashCode() + Objects.hashCode(webMapName);
		return 31 * result + Objects.hashCode(companyName);
	}
}
