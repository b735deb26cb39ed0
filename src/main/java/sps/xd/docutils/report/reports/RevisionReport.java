/*
 * Builds an HTML table of the commits that touched the given map files, with a diff of each
 * touched file against its previous revision. run gathers every commit first: it asks SVN for the
 * log of each map URI and feeds it to RevisionLogHandler, which merges entries by revision number
 * and records which URIs each revision touched. It then walks the commits newest first, and for
 * each one diffToPrevious writes a summary row and a details row. For .xtl files the details row
 * holds a DiffReport of the two revisions, fetched into temp files. fileContentsCache and
 * filesToDelete live for one run only and are emptied in its finally block.
 */
package sps.xd.docutils.report.reports;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.LogMessageCallback;
import org.tigris.subversion.javahl.Notify2;
import org.tigris.subversion.javahl.NotifyInformation;
import org.tigris.subversion.javahl.ProgressEvent;
import org.tigris.subversion.javahl.ProgressListener;
import org.tigris.subversion.javahl.PromptUserPassword;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.RevisionRange;
import org.tigris.subversion.javahl.SVNClient;
import org.xml.sax.SAXException;

import sps.svn.SVN;
import sps.svn.SVNUtilities;
import sps.xd.docutils.report.BaseReport;
import sps.xd.docutils.report.ReportException;
import sps.xd.docutils.report.ReportRunner;

public class RevisionReport extends BaseReport {
	private static Logger logger = Logger.getLogger(RevisionReport.class.getName());
	private SVN svn;
	private SVNClient client;
	private List<URI> mapFiles;
	/**
	 * Null means no limit: it is passed to the log query as 0 and turned into Integer.MAX_VALUE
	 * when capping the rows.
	 */
	private Integer revisionLimit;
	/**
	 * Maps each map URI to the oldest revision fetched so far, so that the "previous" file of one
	 * commit can serve as the "current" file of the next older commit of that URI.
	 */
	private Map<URI, CachedFile> fileContentsCache;
	//temp files to delete at the end.  temp files are used to store the version of the doc, prior to the revision
	private List<File> filesToDelete = new LinkedList<File>();

	/**
	 * Pairs a temp file with the revision its contents were fetched at.
	 */
	private class CachedFile {
		public long revision;
		public File file;

		private CachedFile(long revision, File file) {
			super();
			this.revision = revision;
			this.file = file;
		}
	}

	public RevisionReport(SVN svn, List<URI> mapFiles, Integer revisionLimit) {
		this.svn = svn;
		this.revisionLimit = revisionLimit;
		this.mapFiles = mapFiles;
	}

	@Override
	public void init(ReportRunner runner) {
		super.init(runner);
		runner.addJS(getClass(), "RevisionReport.js");
		runner.addCSS(getClass(), "RevisionReport.css");
	}

	@Override
	public String getName() {
		return "Revisions";
	}

	/**
	 * retrieves the client from the svn instance; exceptions are thrown outside the report's try catch block
	 */
	protected SVNClient getNewSVNClient() throws IOException, ClientException {
		return svn.getClient();
	}

	@Override
	public void run() throws XMLStreamException, IOException, ClientException {

		// The client is kept in a field because getFileContents needs it later during the same
		// run.
		client = getNewSVNClient();


		// Returns before the table is opened, so nothing but the warning is emitted.
		if (mapFiles == null || mapFiles.isEmpty()) {
			warn("Unable to find path from target xtencil");
			return;
		}

		// use WORKING when the file is local, HEAD when it is remote
		Revision fileRev;
		// Only the first URI is checked, and the result applies to every map file. A file: URI
		// of a repository (not a working copy) is a URL to the client, so it is remote too.
		if (!SVNUtilities.toSvnUriOrPath(Iterables.getFirst(mapFiles, null)).contains("://")) {
			fileRev = Revision.WORKING;
		} else {
			fileRev = Revision.HEAD;
		}

		out.writeStartElement("table");
		out.writeAttribute("class", "revisions");

		try {
			out.writeStartElement("tr");
			out.writeAttribute("class", "revisionsHeader");
			out.writeElement("th", "Date");
			out.writeElement("th", "Author");
			out.writeElement("th", "Message");
			out.writeEndElement();

			state.reportProgress(0, "fetching revision logs");

			fileContentsCache = new HashMap<URI, CachedFile>();

			//need to get all commits of interest before we can start writing anything
			RevisionLogHandler handler = new RevisionLogHandler();
			// Each map URI is logged separately, with the handler pegged to it first. A commit
			// that touched several maps therefore ends up as one entry listing each of those URIs.
			for (URI mapUri : mapFiles) {
				String path = SVNUtilities.toSvnUriOrPath(mapUri);
				handler.setPeggedURI(mapUri);
				SVNUtilities.getCommits(client,
					path,
					fileRev,
					new RevisionRange[]{
						new RevisionRange(fileRev, Revision.getInstance(0L))
					},
					false,
					true,
					false,
					new String[]{"svn:author", "svn:log", "svn:date"},
					(revisionLimit == null) ? 0L : revisionLimit,
					handler);
			}


			// The per-file limit of the log query can still yield more than revisionLimit commits
			// in total across several map files, so the loop below caps them again.
			List<RevisionLogEntry> commits = handler.getRevisionsDesc();
			// no limit given means all commits are reported
			int limit = (revisionLimit == null) ? Integer.MAX_VALUE : revisionLimit;
			int curCommitIndex = 0;
			// Example: limit 10 and 25 commits gives totalCommits 10, so the fifth commit (index
			// 4) reports 25 + 4*75/10 = 55 percent. With no commits it is 1 rather than 0.
			int totalCommits = Math.max(Math.min(commits.size(), limit), 1);//try not to divide by 0
			for (RevisionLogEntry logEntry : commits) {
				if (curCommitIndex >= limit) {
					break;
				}

				state.reportProgress(25 + (curCommitIndex * 75) / totalCommits, "r" + logEntry.revision);

				// An entry with no URI attached writes no rows but still counts against the limit.
				if (logEntry.peggedURIs == null || logEntry.peggedURIs.isEmpty()) {
					++curCommitIndex;
					continue;
				}

				try {
					diffToPrevious(logEntry.author, logEntry.date, logEntry.log, logEntry.revision, logEntry.peggedURIs, fileRev);
				} catch (XMLStreamException e) {//not fatal, just report and continue
					error(e);
				}

				++curCommitIndex;
			}

		} catch (ClientException e) {
			error(e);
		} finally {
			out.writeEndElement();
			for (File tmpFile : filesToDelete) {
				tmpFile.delete();
			}
			filesToDelete.clear();

			fileContentsCache.clear();
		}
	}

	protected class RevisionLogHandler implements LogMessageCallback {
		private Map<Long, RevisionLogEntry> revisions = new HashMap<Long, RevisionLogEntry>();
		private URI peggedURI = null;

		/**
		 * Returns the merged entries sorted by descending revision, e.g. 12, 30, 7 becomes 30, 12,
		 * 7.
		 */
		public List<RevisionLogEntry> getRevisionsDesc() {
			ArrayList<RevisionLogEntry> revs = Lists.newArrayList(revisions.values());
			Collections.sort(revs, new Comparator<RevisionLogEntry>() {
				@Override
				public int compare(RevisionLogEntry e1, RevisionLogEntry e2) {
					return -Longs.compare(e1.revision, e2.revision);
				}
			});
			return revs;
		}

		/**
		 * sets the URI that is attached to the commits reported by subsequent callbacks
		 *
		 * @param peggedURI
		 */
		public void setPeggedURI(URI peggedURI) {
			this.peggedURI = peggedURI;
		}

		/**
		 * The first callback for a revision builds its entry from the revision properties. Later
		 * callbacks for the same revision, coming from other map files, only add the current
		 * pegged URI.
		 */
		public void singleMessage(ChangePath[] changePaths, long revision, Map revprops, boolean hasChildren) {
			RevisionLogEntry revEntry = revisions.get(revision);
			if (revEntry == null) {
				String author = revprops.get("svn:author").toString();
				String log = revprops.get("svn:log").toString();
				String dateStr = revprops.get("svn:date").toString();
				// SimpleDateFormat.parse reads from the start of the string and ignores what
				// follows the pattern, so fractional seconds and a trailing zone letter after the
				// seconds are dropped; the time zone is set to UTC explicitly.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date date = null;
				try {
					date = format.parse(dateStr);
				} catch (ParseException e) {
					// On a parse failure the entry keeps a null date, which diffToPrevious renders
					// as "---".
					warn(new ReportException("Unable to parse svn date: " + dateStr, e));
				}

				logger.finer(revision + "[" + author + "]: " + log);
				revEntry = new RevisionLogEntry(revision, author, log, date, changePaths);
				revisions.put(revision, revEntry);
			}
			if (peggedURI != null) {
				revEntry.peggedURIs.add(peggedURI);
			}
		}
	}

	protected static class RevisionLogEntry {
		public final long revision;
		public final String author;
		public final String log;
		public final Date date;
		public final ChangePath[] changePaths;
		/**
		 * Filled in by RevisionLogHandler after construction, so the list itself stays mutable
		 * although the field is final.
		 */
		public final List<URI> peggedURIs = new LinkedList<URI>();

		public RevisionLogEntry(long revision, String author, String log, Date date, ChangePath[] changePaths) {
			this.revision = revision;
			this.author = author;
			this.log = log;
			this.date = date;
			this.changePaths = changePaths;
		}
	}

	public boolean isFileOfInterest(String name) {
		//TODO: name filter implementation
		return true;
	}

	/**
	 * Writes one summary row with the date in US medium style (e.g. "Jan 5, 2010"), the author and
	 * the message. It then writes a details row whose single cell spans the three header columns
	 * and holds the output for each touched URI.
	 */
	public void diffToPrevious(String logAuthor, Date logDate, String logMessage, long revision, List<URI> peggedURIs, Revision fileRev) throws XMLStreamException {
		out.writeStartElement("tr");
		out.writeAttribute("class", "revision");
		DateFormat dFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
		out.writeElement("td", dFormat != null && logDate != null ? dFormat.format(logDate) : "---", "class", "revisionDate");
		out.writeElement("td", logAuthor, "class", "revisionAuthor");
		out.writeElement("td", logMessage, "class", "revisionMessage");
		out.writeEndElement();


		out.writeStartElement("tr");
		out.writeAttribute("class", "revisionDetails");
		out.writeStartElement("td");
		out.writeAttribute("colspan", "3");
		for (URI file : peggedURIs) {
			try {
				diffToPrevious(file, revision, fileRev);
			} catch (Exception e) {
				warn(new ReportException("Unable to get diff for revision " + revision, e));
			}
		}
		out.writeEndElement();
		out.writeEndElement();
	}

	/**
	 * Commits arrive newest first, so a cached revision at or above this one can replace a fetch.
	 * Example: commit 30 fetches r30 and r29 and caches r29; for commit 12 of the same URI, the
	 * cached r29 contents stand in for r12, because the log reported no commit on that URI in
	 * between.
	 */
	public void diffToPrevious(URI fileUri, long revision, Revision fileRev) throws IOException, ClientException, XMLStreamException, SAXException {
		File curFile;
		CachedFile cachedFile;
		if ((cachedFile = fileContentsCache.get(fileUri)) != null && cachedFile.revision >= revision) {
			curFile = cachedFile.file;
		} else {
			curFile = getFileContents(SVNUtilities.toSvnUriOrPath(fileUri), Revision.getInstance(revision), fileRev);
		}
		// For revision 1 this asks for revision 0.
		File prevFile = getFileContents(SVNUtilities.toSvnUriOrPath(fileUri), Revision.getInstance(revision - 1L), fileRev);

		// The cache always moves down to revision - 1, ready for the next older commit of this
		// URI.
		fileContentsCache.put(fileUri, new CachedFile(revision - 1L, prevFile));
		// Files of other formats are still fetched but produce no output in the details cell.
		if (fileUri.getPath().endsWith(".xtl")) {// TODO: need to do something for non xtl file formats
			xtlDiff(curFile, prevFile);
		}
	}

	protected void xtlDiff(File curFile, File prevFile) throws XMLStreamException, IOException, SAXException {
		// The DTD path comes from the sps.xml.dtd system property, trimmed. The nested report is
		// initialised with this report's runner state and then run.
		DiffReport diffReport = new DiffReport(curFile, prevFile, new File(System.getProperty("sps.xml.dtd").trim()));
		diffReport.init(state);
		diffReport.run();
	}

	protected File getFileContents(String pegUriOrPath, Revision pegRevision, Revision fileRev) throws IOException, ClientException {
		// The suffix has no dot, so names end in "xtl". Each file is registered so that the
		// finally block of run deletes it.
		File tmpFile = File.createTempFile("xddiff", "xtl");
		filesToDelete.add(tmpFile);
		SVNUtilities.getFile(client, pegUriOrPath, pegRevision, fileRev, tmpFile);
		return tmpFile;
	}

	/**
	 * A standalone trial run that prints the author, message and changed paths of every commit of
	 * a local working copy to standard output.
	 */
	public static void main(String[] args) {
		SVNClient client = new SVNClient();

		LogMessageCallback callback = new LogMessageCallback() {

			public void singleMessage(ChangePath[] changePaths, long revision, Map revprops, boolean hasChildren) {
				System.out.println(revision + "[" + revprops.get("svn:author") + "]: " + revprops.get("svn:log"));
				if (changePaths != null) {
					for (ChangePath cp : changePaths) {
						System.out.println("\t" + cp.getPath());
					}
				}
			}
		};
		try {

			client.setProgressListener(new ProgressListener() {
				public void onProgress(ProgressEvent progressEvent) {
					System.out.println(progressEvent.getProgress() + "/" + progressEvent.getTotal());
				}
			});
			// Every prompt is only printed and then declined: false for yes/no and password
			// prompts, null for questions and credentials.
			client.setPrompt(new PromptUserPassword() {
				public boolean prompt(String realm, String username) {
					System.out.println("svnprompt: " + realm + "/" + username);
					return false;
				}

				public boolean askYesNo(String s, String s1, boolean b) {
					System.out.println("svnY/N: " + s + "/" + s1);
					return false;
				}

				public String askQuestion(String s, String s1, boolean b) {
					System.out.println("svnQ: " + s + "/" + s1);
					return null;
				}

				public String getUsername() {
					System.out.println("svn: Give me username");
					return null;
				}

				public String getPassword() {
					System.out.println("svn: Give me password");
					return null;
				}
			});
			client.notification2(new Notify2() {
				public void onNotify(NotifyInformation event) {
					System.out.println("svnnotify: " + event.toString());
				}
			});

			SVNUtilities.getCommits(client, "C:\\jv\\xd", Revision.WORKING, new RevisionRange[]{
				new RevisionRange(Revision.WORKING, Revision.getInstance(0L))
			}, false, true, false, new String[]{"svn:author", "svn:log"}, 0L, callback);
		} catch (ClientException e) {
			e.printStackTrace();
		}
	}
}
