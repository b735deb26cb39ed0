package sps.svn;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.LogDate;

/**
 * One entry of a file's log as the revision list shows it: revision, author, date and message
 * (the changed paths are not shown).
 */
public class SVNLogRevision {
	private final long revision;
	private final Map<?, ?> revisionProperties;

	public SVNLogRevision(long revision, ChangePath[] changedPaths, Map<?, ?> revisionProperties, boolean hasChildren) {
		this.revision = revision;
		this.revisionProperties = revisionProperties;
	}

	public long getRevision() {
		return revision;
	}

	public String getAuthor() {
		return revisionProperty("svn:author");
	}

	public String getLog() {
		return revisionProperty("svn:log");
	}

	/** The commit time as local "yyyy-MM-dd HH:mm:ss", or the raw svn:date if it cannot be read. */
	public String getDateString() {
		String date = revisionProperty("svn:date");
		if (date == null)
			return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new LogDate(date).getDate());
		} catch (ParseException ex) {
			return date;
		}
	}

	private String revisionProperty(String name) {
		Object value = revisionProperties == null ? null : revisionProperties.get(name);
		return value == null ? null : value.toString();
	}
}
