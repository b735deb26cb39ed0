package sps.svn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.LogMessageCallback;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.RevisionRange;
import org.tigris.subversion.javahl.SVNClient;

/**
 * Small helpers over the Subversion client.
 */
public class SVNUtilities {

	private SVNUtilities() {
	}

	/**
	 * The client's form of a URI: a file: URI of an existing local file is a working copy path;
	 * anything else (svn, svn+ssh, http(s), a file: repository URL) is a repository URL.
	 */
	public static String toSvnUriOrPath(URI uri) {
		if ("file".equals(uri.getScheme())) {
			if (uri.getAuthority() == null && new File(uri).exists())
				return new File(uri).getPath();
			return "file://" + (uri.getAuthority() == null ? "" : uri.getRawAuthority()) + uri.getRawPath();
		}
		return uri.toString();
	}

	/** Runs a log over the path (see SVNClient.logMessages); a limit of 0 means no limit. */
	public static void getCommits(SVNClient client, String path, Revision pegRevision, RevisionRange[] ranges,
			boolean stopOnCopy, boolean discoverPath, boolean includeMergedRevisions, String[] revProps,
			long limit, LogMessageCallback callback) throws ClientException {
		client.logMessages(path, pegRevision, ranges, stopOnCopy, discoverPath, includeMergedRevisions, revProps,
				limit, callback);
	}

	/** Writes the file's content as of revision (the path taken at pegRevision) into dest. */
	public static void getFile(SVNClient client, String pathOrUrl, Revision revision, Revision pegRevision, File dest)
			throws IOException, ClientException {
		OutputStream out = new FileOutputStream(dest);
		try {
			client.streamFileContent(pathOrUrl, revision, pegRevision, 8192, out);
		} finally {
			out.close();
		}
	}
}
