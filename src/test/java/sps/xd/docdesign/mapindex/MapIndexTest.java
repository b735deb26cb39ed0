/*
 * Exercises map indexing. Before each test, makeTree builds a small XTL source tree under the
 * XtlDir rule. A MapCache is then built over a cache file and a MapIndexer, and the tests check
 * its map names, the cache file it writes, MapSearch counts and MapCompletionProvider suggestions.
 * The tests expect indexing to run on a thread named "Map Indexer Thread", which waitForIndexer
 * joins before results are read.
 */
package sps.xd.docdesign.mapindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sps.xd.TestFiles.write;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JTextArea;

import org.fife.ui.autocomplete.BasicCompletion;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.common.collect.Multiset;

import sps.xd.TestFiles.XtlDir;

/** Map names indexed from the XTL source tree, cached in a file and searched. */
public class MapIndexTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public XtlDir xtl = new XtlDir();

    private File src;

    @Before
    public void makeTree() throws IOException {
        src = xtl.getRoot();
        // The expected names are Top, Solo.Form from a/Solo/Form.xtl, hub.Order.In from
        // hub/Order/file/In.xtl and hub.Order.sub.Out; the file under .svn and the .txt file are
        // not indexed.
        for (String f : new String[] {"Top.xtl", "a/Solo/Form.xtl", "hub/Order/file/In.xtl",
                "hub/Order/sub/Out.xtl", "hub/.svn/Old.xtl", "hub/Order/notes.txt"})
            touch(f);
    }

    @Test
    public void indexesTheSourceTreeIntoTheCacheFile() throws Exception {
        File cacheFile = new File(tmp.getRoot(), "mapcache");
        MapCache cache = new MapCache(cacheFile, new MapIndexer());
        waitForIndexer();
        assertEquals(new HashSet<String>(Arrays.asList("Top", "Solo.Form", "hub.Order.In", "hub.Order.sub.Out")),
                cache.getMaps());
        List<String> lines = Files.readAllLines(cacheFile.toPath(), StandardCharsets.UTF_8);
        // The header line carries the indexer revision and a millisecond timestamp; 5 lines are
        // the header plus the four maps.
        assertTrue(lines.get(0), lines.get(0).matches("# mapcache indexer-revision:1 indexed-on:\\d+"));
        assertEquals(5, lines.size());

        // Counts show how many search words each map matched: hub.Order.sub.Out matches both "hub"
        // and "Out", hub.Order.In only "hub", and Top neither.
        Multiset<String> found = MapSearch.search(cache, "hub Out");
        assertEquals(2, found.count("hub.Order.sub.Out"));
        assertEquals(1, found.count("hub.Order.In"));
        assertEquals(0, found.count("Top"));

        // With the caret at the end, the prefix completed is "hub.Order.I", which only
        // hub.Order.In fits.
        JTextArea text = new JTextArea("open hub.Order.I");
        text.setCaretPosition(text.getText().length());
        List<?> completions = new MapCompletionProvider(cache).getCompletions(text);
        assertEquals(1, completions.size());
        assertEquals("hub.Order.In", ((BasicCompletion)completions.get(0)).getReplacementText());
    }

    @Test
    public void searchTypedWithLeadingSpaceFindsOnlyTheNamedMaps() throws Exception {
        MapCache cache = new MapCache(new File(tmp.getRoot(), "mapcache"), new MapIndexer());
        waitForIndexer();
        // With the leading space, only the map matching "Out" is counted, once.
        Multiset<String> found = MapSearch.search(cache, " Out");
        assertEquals(1, found.count("hub.Order.sub.Out"));
        assertEquals(0, found.count("Top"));
    }

    @Test
    public void freshCacheFileIsUsedAndStaleOneRebuilt() throws Exception {
        File cacheFile = new File(tmp.getRoot(), "mapcache");
        // A current timestamp makes the file fresh: its single entry is used at once, with no
        // rescan.
        write(cacheFile, "# mapcache indexer-revision:1 indexed-on:" + System.currentTimeMillis() + "\nOld.Map\n");
        assertEquals(new HashSet<String>(Arrays.asList("Old.Map")), new MapCache(cacheFile, new MapIndexer()).getMaps());

        // Timestamp 0 makes the file stale, so the rescan replaces Old.Map with the tree's maps.
        write(cacheFile, "# mapcache indexer-revision:1 indexed-on:0\nOld.Map\n");
        MapCache stale = new MapCache(cacheFile, new MapIndexer());
        waitForIndexer();
        assertFalse(stale.getMaps().contains("Old.Map"));
        assertTrue(stale.getMaps().contains("hub.Order.In"));
    }

    /** Exit cancels a running scan (slowed here by the rate limit); the maps known before stay, in memory and in the file. */
    @Test
    public void cancelledUpdateKeepsTheKnownMaps() throws Exception {
        File cacheFile = new File(tmp.getRoot(), "mapcache");
        write(cacheFile, "# mapcache indexer-revision:1 indexed-on:" + System.currentTimeMillis() + "\nOld.Map\n");
        // The constructor argument sets the rate limit that keeps the scan running long enough to
        // be cancelled.
        MapCache cache = new MapCache(cacheFile, new MapIndexer(2000));
        cache.update();
        // The pause lets the scan start before it is cancelled.
        Thread.sleep(300);
        cache.cancelUpdate();
        waitForIndexer();
        assertEquals(new HashSet<String>(Arrays.asList("Old.Map")), cache.getMaps());
        List<String> lines = Files.readAllLines(cacheFile.toPath(), StandardCharsets.UTF_8);
        // Every line after the header is compared, so the file must still list only Old.Map.
        assertEquals(Arrays.asList("Old.Map"), lines.subList(1, lines.size()));
    }

    @Test(expected = IOException.class)
    public void missingSourceFolderFailsTheScan() throws IOException {
        // The listener ignores found maps; only the IOException for the absent folder matters.
        new MapIndexer().scan(new File(src, "none"), new MapIndexerListener() {
            public void mapFound(String mapName) {
            }
        });
    }

    private void touch(String path) throws IOException {
        write(new File(src, path), "<XTENCIL/>");
    }

    /**
     * Joins each thread with that name for up to 10 s; returns at once if none is running.
     */
    private static void waitForIndexer() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Map Indexer Thread"))
                t.join(10000);
    }
}
