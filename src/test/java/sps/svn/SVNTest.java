package sps.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.LogMessageCallback;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.RevisionRange;
import org.tigris.subversion.javahl.SVNClient;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import sps.svn.swing.SVNRevisionTableModel;

/**
 * Reads the history and the revisions of .xtl files in a local repository (made here with
 * SVNKit, reached by a file:// URL).
 */
public class SVNTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SVN svn;
	private String mapsUrl;

	private static void writeTarget(File file, String source) throws IOException {
		write(file, "<DOCUMENTDEF name='Invoice' javaName='invoice' sourceFiles='read.xtl'>",
				" <FIELDDEF name='Number' javaName='number'" + source + "/>",
				"</DOCUMENTDEF>");
	}

	@Before
	public void makeRepository() throws Exception {
		String root = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false).toString();
		mapsUrl = root + "/maps";
		svn = new SVN(new File(tmp.getRoot(), "svnconfig"), new SVNConfig() {
			@Override
			public List<String> getSSHCommand() {
				return Arrays.asList("ssh", "-l", "tester");
			}
		});
		SVNClient client = svn.getClient();
		File maps = tmp.newFolder("import");
		write(new File(maps, "read.xtl"), "<DOCUMENTDEF name='Order' javaName='order'>",
				" <FIELDDEF name='PO' javaName='po'/>", "</DOCUMENTDEF>");
		writeTarget(new File(maps, "write.xtl"), "");
		client.doImport(maps.getPath(), mapsUrl, "first maps", true);

		File workingCopy = tmp.newFolder("wc");
		client.checkout(mapsUrl, workingCopy.getPath(), Revision.HEAD, true);
		writeTarget(new File(workingCopy, "write.xtl"), " source='order.po'");
		client.commit(new String[] { workingCopy.getPath() }, "source the number", true);
		client.dispose();
	}

	private List<SVNLogRevision> log(String pathOrUrl, Revision peg) throws Exception {
		final List<SVNLogRevision> revisions = new ArrayList<SVNLogRevision>();
		SVNUtilities.getCommits(svn.getClient(), pathOrUrl, peg,
				new RevisionRange[] { new RevisionRange(peg, Revision.getInstance(0L)) }, false, true, false,
				new String[] { "svn:author", "svn:log", "svn:date" }, 0L, new LogMessageCallback() {
					@Override
					public void singleMessage(ChangePath[] changedPaths, long revision, Map revprops,
							boolean hasChildren) {
						revisions.add(new SVNLogRevision(revision, changedPaths, revprops, hasChildren));
					}
				});
		return revisions;
	}

	@Test
	public void revisionHistoryOfAnXtl() throws Exception {
		List<SVNLogRevision> revisions = log(mapsUrl + "/write.xtl", Revision.HEAD);
		SVNRevisionTableModel table = new SVNRevisionTableModel();
		table.setRevisions(revisions);
		assertEquals(2, table.getRowCount());
		assertEquals(2L, table.getValueAt(0, 0));
		assertEquals("source the number", table.getValueAt(0, 3));
		assertEquals("first maps", table.getValueAt(1, 3));
		assertTrue(String.valueOf(table.getValueAt(0, 2)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		String config = new String(Files.readAllBytes(new File(tmp.getRoot(), "svnconfig/config").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(config, config.contains("[tunnels]\nssh = ssh -l tester"));
	}
}
