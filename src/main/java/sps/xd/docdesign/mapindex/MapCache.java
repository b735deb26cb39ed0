package sps.xd.docdesign.mapindex;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sps.deployer.xtencil.find.GeneralXTLFinder;

/**
 * <p>
 * Cache of all available maps returned by a {@link MapIndexer} and saved to a file.
 * </p>
 */
public class MapCache {

  private static Logger LOG = Logger.getLogger(MapCache.class.getName());

  private MapIndexer mapIndexer;

  private File mapCache;

  private Thread indexThread;
  private final Object indexThreadLock = new Object();

  /**
   * Taken from the header line of the cache file; a null value forces a rebuild.
   */
  private Integer loadedMapsIndexerRevision = null;
  private Long loadedMapsIndexedOn = null;

  /**
   * Replaced as a whole rather than changed in place once a scan finishes.
   */
  private Set<String> maps = createEmptyMapSet();

  /**
   * Non-null only while a scan runs; holds the maps found so far so getMaps can include them.
   */
  private Set<String> newMaps = null;
  private final Object newMapsLock = new Object();

  private IOException fileException;

  private final List<MapCacheListener> listeners = new ArrayList<MapCacheListener>();
  
  public MapCache(File cacheFile, MapIndexer mapIndexer) {
    this.mapCache = cacheFile;
    this.mapIndexer = mapIndexer;

    // If reading fails before the header is parsed, the header values stay null and the rebuild
    // below runs.
    if (mapCache != null && mapCache.exists()) {
      LOG.log(Level.INFO, "Using mapcache");
      try {
        read();
      } catch (IOException e) {
        e.printStackTrace();
        fileException = e;
      }

      // refresh the cache if it was built by another indexer revision or is older than a day
      long oneDayAgo = new Date().getTime() - TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

      if (!Objects.equal(loadedMapsIndexerRevision, mapIndexer.getRevision()) 
          || loadedMapsIndexedOn == null 
          || loadedMapsIndexedOn < oneDayAgo) {
        LOG.log(Level.INFO, "Mapcache too old... updating");
        update(true);
      }
      
    } else {
      update(true);
    }

  }

  /**
   * Get list of all the known maps.
   * 
   * <p>This is not synchronized so you should not store this returned list. Instead, each time you
   * wish to use the current list of maps use this method again.</p>
   */
  public Set<String> getMaps() {
    // Without a running scan the live set is returned; during a scan a merged copy is built under
    // the lock. The scan's set is read once, as the index thread clears the field when it ends.
    Set<String> scanned = newMaps;
    if (scanned == null)
      return maps;

    synchronized (newMapsLock) {
      return Sets.newHashSet(Iterables.concat(maps, scanned));
    }
  }

  protected Set<String> createEmptyMapSet() {
    return new HashSet<String>(15_000);
  }
  
  /**
   * Update the cache in the background with new values from the map indexer
   */
  public void update() {
    update(false);
  }
  
  public void update(boolean forceSynchronization) {
    // A call while the index thread is still alive is ignored, so this never starts a second scan.
    if (indexThread == null || !indexThread.isAlive()) {
      synchronized (indexThreadLock) {
        indexThread = createIndexThread();
        indexThread.start();
      }
    }
  }

  private Thread createIndexThread() {
    return new Thread("Map Indexer Thread") {
      public void run() {
        // The file is written after the scan, whatever maps then holds.
        updateSync();
        
        try {
          write();
        } catch (IOException e) {
          e.printStackTrace();
          fileException = e;
        }

      };
    };
  }

  /**
   * Give the index thread a hint that it should abort
   */
  public void cancelUpdate() {
    mapIndexer.abort();
  }

  /**
   * Update the maps cache now.
   */
  public void updateSync() {

    LOG.log(Level.INFO, "Updating map cache...");

    GeneralXTLFinder xft = new GeneralXTLFinder();
    File xtd = new File(xft.getXTLSrcDir());

    // Build a new list as this may take a rather long time and we don't want
    // existing operations stopped while this one is running.
    newMaps = createEmptyMapSet();

    try {

      // An aborted scan returns normally; the maps found before the abort are then dropped below.
      mapIndexer.scan(xtd, new MapIndexerListener() {
        @Override
        public void mapFound(String mapName) {
          synchronized (newMapsLock) {
            newMaps.add(mapName);
          }
        }
      });
    } catch (IOException e) {
      LOG.log(Level.WARNING, "Unable to update map cache", e);
      return;
    }

    // Clears the abort hint so the next scan can run. A cancelled scan keeps the current set.
    boolean aborted = mapIndexer.isAborted();
    mapIndexer.reset();
    if (aborted) {
      newMaps = null;
      return;
    }
    
    // swap out the maps set for a readonly version of the new map set
    maps = Collections.unmodifiableSet(newMaps);
    newMaps = null;

    LOG.log(Level.INFO, "Map cache updated.");
    
    try {
      // The catch is outside the loop, so one listener throwing stops the rest from being
      // notified.
      synchronized (listeners) {
        for (MapCacheListener listener : listeners) {
          listener.mapCacheUpdated();
        }
      }
    } catch (Exception e) {
      LOG.log(Level.WARNING, "Error while notifying listener of updated map cache", e);
    }
    
  }

  public void addMapCacheListener(MapCacheListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  public void write() throws IOException {
    this.writeSync(mapCache);
  }

  public void read() throws IOException {
    maps = createEmptyMapSet();
    this.readSync(mapCache);
  }

  protected void writeSync(File file) throws IOException {

    BufferedWriter writer = new BufferedWriter(new FileWriter(file));

    try {
      // This format must match the pattern in readSync, e.g. "# mapcache indexer-revision:1
      // indexed-on:<millis>".
      writer.write("# mapcache indexer-revision:" + mapIndexer.getRevision() + " indexed-on:" + new Date().getTime() + "\n");
      
      for (String map : maps) {
        writer.write(map);
        writer.write("\n");
      }
    } finally {
      writer.close();
    }

  }

  protected void readSync(File file) throws IOException {
    loadedMapsIndexerRevision = null;
    loadedMapsIndexedOn = null;
    
    BufferedReader reader = new BufferedReader(new FileReader(file));

    String line;

    try {
      Pattern comment = Pattern.compile("# mapcache indexer-revision:(\\d+) indexed-on:(\\d+).*");
      
      while ((line = reader.readLine()) != null) {
        // Any line starting with # is skipped, so a map name starting with # cannot be read back.
        if (line.startsWith("#")) {
          Matcher m = comment.matcher(line);
          
          if (m.matches()) {
            try {
              loadedMapsIndexerRevision = Integer.parseInt(m.group(1));
              loadedMapsIndexedOn = Long.parseLong(m.group(2));
            } catch (NumberFormatException e) {
              // ignore - props are just optional
            }
          }
          
          continue; // skip comment lines
        }
        
        maps.add(line.trim());
      }
    } finally {
      reader.close();
    }
  }

}
