package sps.xd.docdesign.mapindex;

import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.AutoCompletion;

/**
 * <p>Scans a local directory and produces a list of potential maps.</p>
 * 
 * <p>Looks for map files ({@code <map>.xtl}) and names each map after the folders leading down to
 * it, joined with dots and followed by the file name without {@code .xtl}. Which folders count
 * towards the name is decided by the {@link IndexerPolicy} of each folder level.</p>
 */
public class MapIndexer {

  /**
   * Set to abort the current operation
   */
  private boolean abort;
  
  /**
   * Set to force rate limiting
   */
  private boolean rateLimit;
  
  /**
   * Millis to sleep when we rate limit
   */
  private Long rateLimitSleep;
  
  /**
   * Reset for each scan and counted before the policy check, so skipped folders count too.
   */
  private int directoriesScanned;
  
  /**
   * Create a map indexer with no rate limiting
   */
  public MapIndexer() {
    this(null);
    
    reset();
  }
  
  /**
   * Gives us a hint on how long to sleep after each scan attempt.
   * 
   * <p>If set to {@code null} or {@code 0} then there is no rate limit. The rate limit provides basic
   * support for throttling the map indexing operation.</p>
   * 
   * <p>Before each directory is scanned the indexer sleeps for a tenth of the rate limit.</p>
   * 
   * @param rateLimitMillis rate limit in milliseconds
   */
  public MapIndexer(Integer rateLimitMillis) {
    setRateLimit(rateLimitMillis);
  }
  
  /**
   * Returns the integer version of this indexer's revision. Every time the indexer is modified
   * in such a way that its output would change (e.g., new recognized filename patterns) then++
   */
  public int getRevision() {
    // MapCache compares this with the revision in its file header; changing it makes every
    // existing cache rebuild.
    return 1;
  }
  
  /**
   * Gives us a hint on how long to sleep after each scan attempt.
   * 
   * <p>If set to {@code null} or {@code 0} then there is no rate limit. The rate limit provides basic
   * support for throttling the map indexing operation.</p>
   * 
   * <p>Before each directory is scanned the indexer sleeps for a tenth of the rate limit.</p>
   * 
   * @param rateLimitMillis rate limit in milliseconds
   */
  public void setRateLimit(Integer rateLimitMillis) {
    if (rateLimitMillis == null || rateLimitMillis == 0) {
      rateLimit = false;
    } else {
      rateLimit = true;
      // Example: 500 gives a 50 ms sleep per folder; values 1 to 9 turn rate limiting on with a 0
      // ms sleep.
      rateLimitSleep = (long)(rateLimitMillis / 10);
    }
  }

  public void scan(File xtd, MapIndexerListener listener) throws IOException {
    directoriesScanned = 0;
    
    // The empty string is a PREFIX
    scan("", xtd, listener, new RootIndexerPolicy());
  }
  
  /**
   * Build a list of all of the maps found at the top level xtd directory.
   * @param prefix current prefix
   * @param folder folder to search in
   * @param listener listener that will be notified of maps
   * @param policy policy to use for the current directory
   * @throws IOException if a directory listing cannot be read
   */
  protected void scan(String prefix, File folder, MapIndexerListener listener, IndexerPolicy policy) throws IOException {

    // Checked once per folder, so a scan stops between folders; maps already reported stay
    // reported.
    if (abort)
      return;
    
    directoriesScanned++;
    
    // if rate limiting then sleep before scanning the next folder
    if (rateLimit) {
      try {
        // The sleep happens even for folders the policy then skips.
        Thread.sleep(rateLimitSleep);
      } catch (InterruptedException e) {
        // ignore
      }
    }
    
    // determine if we we should search in this directory at all - if not then skip it
    if (!policy.searchIn(folder)) {
      return;
    }
    
    // only include the name of a folder in the prefix if we want it to be in the name
    if (policy.includeInName(folder.getName())) {
      // we aren't the start of the name so add ourselves to the name
      // this keeps us from adding a leading .
      prefix += (prefix.isEmpty() ? "" : ".") + folder.getName();
    }
    
    File[] files = folder.listFiles();
    
    // throw an exception if we cannot get a directory listing, this will include
    // if the folder isn't a directory
    if (files == null) {
      throw new IOException("unable to get directory listing in " + folder);
    }
    
    for (File file : files) {
      // A folder whose name ends in .xtl is both searched and reported as a map.
      if (file.isDirectory()) {
        scan(prefix, file, listener, policy.getChildIndexerPolicy(file));
      }
      
      // we've found a map, so add to our list
      if (file.getName().endsWith(".xtl")) {
        String mapName = file.getName();
        
        // strip .xtl and anything after it (e.g., Form.xtl -> Form)
        int i;
        // indexOf finds the first .xtl, so "a.xtl.b.xtl" becomes "a".
        if ((i = mapName.indexOf(".xtl")) != -1) {
          mapName = mapName.substring(0, i);
        }
        
        // Files directly under the root get no prefix, e.g. root/Form.xtl gives "Form".
        listener.mapFound(prefix + (prefix.isEmpty() ? "" : ".") + mapName);
      }

    }
  }
  
  /**
   * Interrupt the current operation.
   * 
   * <p>Note that this method will merely make a suggestion to cease operations for the indexer.
   * If the indexer is currently operating it will stop at some indeterminate amount of time in the
   * future. If the indexer is allowed to finish before it sees the abort hint, it will run to
   * completion.</p> 
   */
  public void abort() {
    abort = true;
  }

  public boolean isAborted() {
    return abort;
  }
  
  /**
   * Reset the abort hint and allow the indexer to start running again. 
   */
  public void reset() {
    abort = false;
  }
  
  /**
   * A global indexing rule on what to ignore
   * 
   * @return {@code true} if the name should be followed
   */
  private static boolean globalPolicyIgnore(String name) {
    // Returns false only for ".svn", which every policy uses to skip or leave out such folders.
    return !".svn".equals(name);
  }
    
    
  /**
   * Policy for the xtd root itself; its name never enters the map name. Policy instances hold no
   * state and are shared.
   */
  public static class RootIndexerPolicy extends GeneralIndexerPolicy {
    
    private static FirstChildIndexerPolicy firstChildIndexerMagic = new FirstChildIndexerPolicy();
    
    @Override
    public boolean includeInName(String name) {
      return false;
    }
    
    @Override
    public IndexerPolicy getChildIndexerPolicy(File currentDirectory) {
      return firstChildIndexerMagic; 
    }
  }
  
  /**
   * Indexer policy for the folders directly below the root.
   */
  public static class FirstChildIndexerPolicy extends GeneralIndexerPolicy {

    private static MapNameIndexerPolicy mapNameIndexerPolicy = new MapNameIndexerPolicy();
    
    @Override
    public boolean includeInName(String name) {
      
      // single-character folder names are left out of the name
      return name.length() > 1 && globalPolicyIgnore(name);
    }
    
    @Override
    public IndexerPolicy getChildIndexerPolicy(File currentDirectory) {
      return mapNameIndexerPolicy; 
    }
  }
  
  /**
   * Indexer policy for handling the MAP NAME folder.
   */
  public static class MapNameIndexerPolicy extends GeneralIndexerPolicy {

    /**
     * Policy for the folders below the map name folder.
     */
    private static AppFolderIndexerPolicy appFolderIndexerPolicy = new AppFolderIndexerPolicy();
    
    @Override
    public boolean includeInName(String name) {
     return globalPolicyIgnore(name);
    }
    
    @Override
    public IndexerPolicy getChildIndexerPolicy(File currentDirectory) {
      return appFolderIndexerPolicy; 
    }
  }
  
  /**
   * Policy for the third level down; folders named "file" or "web" are searched but left out of
   * the name.
   */
  public static class AppFolderIndexerPolicy extends GeneralIndexerPolicy {

    private static GeneralIndexerPolicy childrenIndexerPolicy = new GeneralIndexerPolicy();
    
    @Override
    public boolean includeInName(String name) {
      return !name.equals("file") && !name.equals("web") && globalPolicyIgnore(name);
    }
    
    @Override
    public IndexerPolicy getChildIndexerPolicy(File currentDirectory) {
      return childrenIndexerPolicy; 
    }
  }
 
  /**
   * Policy for every deeper level: all folders but .svn are searched and named, and this same
   * instance is passed down.
   */
  public static class GeneralIndexerPolicy implements IndexerPolicy {
    @Override
    public boolean includeInName(String name) {
      return globalPolicyIgnore(name);
    }
    
    @Override
    public boolean searchIn(File file) {
      return globalPolicyIgnore(file.getName());
    }
    
    @Override
    public IndexerPolicy getChildIndexerPolicy(File currentDirectory) {
      return this;
    }

  }
  
  /**
   * searchIn decides whether a folder is entered at all, includeInName only whether its name joins
   * the prefix, and getChildIndexerPolicy sets the rule for the next level.
   */
  public static interface IndexerPolicy {
    boolean includeInName(String name);
    boolean searchIn(File file);
    
    IndexerPolicy getChildIndexerPolicy(File currentDirectory);
  }
  
  /**
   * Opens completion while typing letters, digits, '_' or '.'. Errors from doCompletion are
   * printed and swallowed so typing goes on.
   */
  public static void showOnKeypress(final AutoCompletion ac, final JTextComponent textComp) {
    textComp.addKeyListener(new KeyAdapter() {

      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if ((Character.isLetterOrDigit(c)) || (c == '_') || c == '.') {
          try {
            ac.doCompletion();
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      }

    });
  }
  
 /**
  * Prints every match of the console input, or "Nothing found".
  */
 private static void handleInput(String input, MapCache cache) {
   boolean found = false;
   Set<String> printed = new HashSet<String>();
   
   System.out.println("\nResults:");
   for (String match : MapSearch.search(cache, input)) {
     if (!printed.add(match)) {
       continue;
     }
     System.out.println("\t" + match);
     found = true;
   }
   
   if (!found) {
     System.out.println("\tNothing found");
   }
 }
  
  /**
   * Manual test: loads or builds "mapcache" in the working directory, shows a dialog with
   * completion, and answers searches typed on standard input.
   */
  public static void main(String[] args) throws IOException {
    
    MapCache cache = new MapCache(new File("mapcache"), new MapIndexer());
    
    System.out.println("ready");
    
    JDialog md = new JDialog((Window)null, "test");
    JTextArea jta = new JTextArea();
    md.add(jta);
    
    AutoCompletion ac = new AutoCompletion(new MapCompletionProvider(cache));
    ac.install(jta);
    
    md.pack();
    
    md.setVisible(true);
    
    showOnKeypress(ac, jta);
    
    Scanner scanner = new Scanner(System.in);
    
    while (scanner.hasNextLine()) {
      handleInput(scanner.nextLine(), cache);
    }
  }
  
}
