package sps.xd.docdesign;

import java.io.File;

class RecentFileObject {
	private String fullFilePath;
	private String shortFileName;

	// Constructs a Recent File Object from the full file path
	public RecentFileObject(String fullFilePath) {
		this.fullFilePath = fullFilePath;
	}

	public String getFullFilePath() {
		return fullFilePath;
	}

	public String getCommand() {
		return "Recent" + "." + fullFilePath;
	}

	public String getToolTipText() {
		return fullFilePath;
	}

	public String getShortFileName() {
		// The short name is computed once; fullFilePath is set only in the constructor.
		if (shortFileName == null) {
			shortFileName = helpGetShortFileName();
		}
		return shortFileName;
	}

	// Shortens long paths by keeping the drive prefix or root separator and the file
	// name and replacing leading folders with "...", e.g.
	// "C:\...\step5\step6\step7 and a little more.xnet"
	private String helpGetShortFileName() {
		String shortFileName = "";
		int indexSeparator = fullFilePath.lastIndexOf(File.separator);
		String rightString = fullFilePath.substring(indexSeparator + 1);

		// The limit is 40. A path of 40 characters or fewer is kept whole. A file name of 40 or
		// more is shown alone.
		if (fullFilePath.length() <= RecentFilesManager.ALLOWED_FILE_NAME_LENGTH) {
			shortFileName = fullFilePath;
		} else if (rightString.length() >= RecentFilesManager.ALLOWED_FILE_NAME_LENGTH) {
			shortFileName = rightString;
		} else {
			String separatorEllipses = "..." + File.separator;
			// The drive prefix, e.g. "C:\", or the root separator is kept.
			int prefixLength = fullFilePath.startsWith(File.separator) ? 1 : 3;
			String leftString = fullFilePath.substring(0, prefixLength); // "C:" + File.separator
			shortFileName = leftString + separatorEllipses + rightString;

			String tempRightString = "";
			String tempFullFilePath = fullFilePath.substring(prefixLength, indexSeparator + 1); // "step1\step2\"
			int i = 0;
			// Folders are put back one at a time from the right while the result is under the
			// limit, so the final name can pass 40 by the last folder added.
			while (((shortFileName.length()) < RecentFilesManager.ALLOWED_FILE_NAME_LENGTH) && tempFullFilePath.length() > 0) { // add one more folder
																									// every time around
				indexSeparator = tempFullFilePath.lastIndexOf(File.separator);
				if (indexSeparator > 0) {
					tempFullFilePath = tempFullFilePath.substring(0, indexSeparator); // "step1\step2"
					indexSeparator = tempFullFilePath.lastIndexOf(File.separator);
					if (indexSeparator > 0) {
						i = indexSeparator + 1;
					}
				}

				tempRightString = tempFullFilePath.substring(i) + File.separator + tempRightString;
				shortFileName = leftString + separatorEllipses + tempRightString + rightString;
				i = 0;
			}
		}
		return shortFileName;
	}

	public static RecentFileObject valueOf(String fullFilePath) {
		return new RecentFileObject(fullFilePath);
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (this == obj) {
			isEqual = true;
		} else if (obj instanceof RecentFileObject) {
			RecentFileObject xrfo = (RecentFileObject) obj;
			// comparing the full file paths
			if (this.getFullFilePath().equals(xrfo.getFullFilePath())) {
				isEqual = true;
			}
		}
		return isEqual;
	}

	@Override
	public String toString() {
		return fullFilePath;
	}
}
