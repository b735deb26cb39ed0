package sps.xd.docutils.svn;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClient;

import sps.doc.entity.Document;
import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.XTLReader;
import sps.jformsgen.java.JavaFormCreationException;
import sps.svn.SVN;
import sps.svn.SVNUtilities;
import sps.xd.docutils.Documents;
import sps.xd.docutils.XtencilMap;
import sps.xml.helpers.FileFormatException;

/**
 * A map read from a Subversion repository at one revision: the target .xtl at the given URL and
 * the source .xtl files it names, relative to it.
 */
public class XtencilMapSVN extends XtencilMap {
	private final ImmutableList<URI> uris;

	private XtencilMapSVN(List<? extends Document> sources, Document target, List<URI> uris) {
		super(sources, target);
		this.uris = ImmutableList.copyOf(uris);
	}

	/** Reads the map whose target .xtl is at mapUri, all files at the given revision (null: HEAD). */
	public static XtencilMapSVN fromSVN(SVN svn, URI mapUri, Revision revision) throws IOException,
			URISyntaxException, ClientException, JavaFormCreationException, FileFormatException {
		Revision rev = revision != null ? revision : Revision.HEAD;
		SVNClient client = svn.getClient();
		try {
			List<URI> uris = new ArrayList<URI>();
			uris.add(mapUri);
			JDocument target = fetch(client, mapUri, rev);
			List<JDocument> sources = new ArrayList<JDocument>();
			for (String name : Documents.getAllSourceFiles(target)) {
				URI uri = mapUri.resolve(new URI(null, null, name.replace('\\', '/'), null));
				sources.add(fetch(client, uri, rev));
				uris.add(uri);
			}
			return new XtencilMapSVN(sources, target, uris);
		} finally {
			client.dispose();
		}
	}

	private static JDocument fetch(SVNClient client, URI uri, Revision rev) throws IOException, ClientException,
			JavaFormCreationException, FileFormatException {
		File tmp = File.createTempFile("xdmap", ".xtl");
		try {
			SVNUtilities.getFile(client, SVNUtilities.toSvnUriOrPath(uri), rev, rev, tmp);
			return XTLReader.read(tmp.getAbsolutePath(), true);
		} finally {
			tmp.delete();
		}
	}

	/** The repository URIs of the target and then the source .xtl files. */
	public List<URI> getMapVersionControlURIs() {
		return uris;
	}
}
