/*
 * Collects department, company name, SIP version, document type and map side, and turns them into
 * Java package and class names through a Formatter template. SIP versions are the subdirectories
 * of a configured schema path. They load only when the panel first shows, through a hierarchy
 * listener that removes itself afterwards. Choosing a version lists its .xsd files, each wrapped
 * in a SIPSchemaFile that scans the file's opening lines for an EDI document number and version.
 * Every input change notifies the registered ChangeListeners. Document abbreviations come from a
 * property map that is reread on each lookup.
 */
package sps.xd.docdesign;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sps.deployer.xtencil.find.GeneralXTLFinder;
import sps.utils.Formatter;
import sps.xd.docutils.MapSide;

public class SIPWizard extends JPanel
{
   private static final          Logger logger = LoggerFactory.getLogger( SIPWizard.class );

   /**
    * Stays null until initSipVersions loads it, and setSipVersion reads it directly, so
    * setSipVersion must not run before that load.
    */
   protected Map<String, File>   sipVersionToSchemaPathMap = null;
   /**
    * Schema directory whose .xsd files currently fill docTypes; setSipVersion compares against it
    * to skip reloading when a version maps to the same directory.
    */
   protected File                docTypesSchemaPath = null;

   /**
    * Copy-on-write iteration lets a listener add or remove listeners while notifyChangeListener is
    * looping, without a ConcurrentModificationException.
    */
   private List<ChangeListener>  changeListeners = new CopyOnWriteArrayList<ChangeListener>();
   
   public enum AppType {
      FI,
      RFI,
      TPD
   }
   
   protected JComboBox           appTypeCombo;  
   protected JTextField          companyNameField;
   protected JComboBox           sipVersionCombo;
   protected JComboBox           docTypeCombo;
   protected List<SIPSchemaFile> docTypes = ImmutableList.of();
   protected JComboBox           readOrWriteCombo;
   
   public SIPWizard()
   {
      initComponents();
      initLayout();
      
      // this component can be shown very early in the lifetime of the app
      // don't want to load the SIP versions and schemas until the JPanel is actually showing
      addHierarchyListener( HIERARCHY_LISTENER );
   }
   
   protected void initComponents()
   {
      // The combo holds the enum constants themselves, which is what lets getAppType cast the
      // selected item straight to AppType.
      appTypeCombo = new JComboBox( new Object[] { AppType.FI, AppType.RFI, AppType.TPD });
      companyNameField = new JTextField();
      sipVersionCombo = new JComboBox();
      docTypeCombo = new JComboBox( docTypes.toArray() );
      readOrWriteCombo = new JComboBox( new Object[] { "read", "write" } );
      
      ActionListener al = new ActionListener()
      {
         public void actionPerformed( ActionEvent arg0 )
         {
            notifyChangeListener();
         }         
      };
      appTypeCombo.addActionListener( al );
      sipVersionCombo.addActionListener( al );
      docTypeCombo.addActionListener( al );      
      readOrWriteCombo.addActionListener( al );
      
      companyNameField.getDocument().addDocumentListener( new DocumentListener()
      {
         public void insertUpdate( DocumentEvent arg0 )
         {
            notifyChangeListener();            
         }
         
         public void removeUpdate( DocumentEvent arg0 )
         {
            notifyChangeListener();            
         }
         
         public void changedUpdate( DocumentEvent arg0 )
         {
            notifyChangeListener();            
         }
      });
      

      // Besides the shared listener, a version selection also reloads the document types, so
      // listeners may get several notifications for one selection.
      sipVersionCombo.addActionListener( new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            Object selectedVersion = sipVersionCombo.getSelectedItem();
            // Skips the reload when the event arrives while the combo has no selected item.
            if( selectedVersion != null )
            {
               setSipVersion( selectedVersion.toString() );
            }
            notifyChangeListener();
         }
      });
   }   
   
   protected void initLayout()
   {
      // Each label is followed by its field and wrap ends the row, giving two columns; the
      // "smallinput" size group makes the three combos that use it share one width.
      setLayout( new MigLayout() );
      add( new JLabel("Department") );
      add( appTypeCombo, new CC().sizeGroupX( "smallinput" ).wrap() );
      
      add( new JLabel("Company Name") );
      add( companyNameField,new CC().minWidth( "100lp" ).split().wrap() );
      
      add( new JLabel("RSX Version") );
      add( sipVersionCombo, new CC().sizeGroupX( "smallinput" ).wrap() );
      
      add( new JLabel("Doc Type"));
      add( docTypeCombo, new CC().wrap() );
      
      add( new JLabel("Map Side") );
      add( readOrWriteCombo, new CC().sizeGroupX( "smallinput" ).wrap() );
   }
   
   /**
    * When the schema directory cannot be found, shows a dialog and returns early, leaving the
    * version map null and the version combo empty.
    */
   private void initSipVersions()
   {
      try 
      {
         sipVersionToSchemaPathMap = loadSipVersionToSchemaPathMap();
      } 
      catch( FileNotFoundException e ) 
      {
         JOptionPane.showMessageDialog( this, e.getMessage(), 
               "Unable to find SIP schemas", JOptionPane.ERROR_MESSAGE );
         return;
      }
      
      // Reverse natural order puts the lexically greatest version name first; with "v600" and
      // "v700" present, "v700" becomes index 0 and is selected by default.
      List sipVersions = Ordering.natural().reverse().immutableSortedCopy( sipVersionToSchemaPathMap.keySet() );
      sipVersionCombo.setModel( new DefaultComboBoxModel( sipVersions.toArray() ) );
      
      // Note: This must be done before the initial call to setSipVersion();
      if( sipVersionCombo.getItemCount() > 0 )
      {
         if( sipVersionCombo.getSelectedIndex() == -1 ) 
            sipVersionCombo.setSelectedIndex( 0 );
         
         // Loads doc types for the initial selection explicitly; if a selection event already
         // loaded them, the same-path check in setSipVersion returns at once.
         setSipVersion( sipVersionCombo.getSelectedItem().toString() );
      }   
   }
   
   /**
    * Hierarchy events fire for many reasons, so only the first one that changes showing state
    * while the panel is actually showing triggers the load; hasBeenShown blocks repeats.
    */
   private HierarchyListener HIERARCHY_LISTENER = new HierarchyListener() 
   {
      private boolean hasBeenShown = false;
      public void hierarchyChanged( HierarchyEvent e ) 
      {
         if( ( !hasBeenShown ) && ( ( e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED ) != 0 ) 
               && SIPWizard.this.isShowing() )
         {
            hasBeenShown = true;
            
            // we now have a parent that needs to display something.
            initSipVersions();
            removeHierarchyListener( HIERARCHY_LISTENER ); // one-time: ok to remove ourselves now            
         }
      }
   };

   
   /**
    * The message names the property key that sets the Xtencil source directory, so the user can
    * correct the base of the path.
    */
   private static String getSipNotFoundErrorMessage(File schemasPath) {
      return "Unable to get SIP schema files from " + schemasPath.getAbsolutePath() + ".\n" +
            "Does the directory exist? Try updating your implementation checkout and update Xtencil Dir " +
            "in the preferences (" + "sps.deployer.xtencil.xtlSrcDir" + ") if necessary.";
   }
   
   /**
    * A version with no map entry gives a null path and an empty doc list; a version mapping to the
    * current path returns without notifying anyone.
    */
   protected void setSipVersion( String version )
   {
      File newPath = sipVersionToSchemaPathMap.get( version );
      if (Objects.equal(docTypesSchemaPath, newPath)) {
         return;
      }

      if( newPath != null )
      {
         // listFiles returns null when the path is not a readable directory, which leads to the
         // error branch below.
         File[] files = newPath.listFiles( new FilenameFilter() 
         {
            public boolean accept( File dir, String name )
            {
               return name.endsWith( ".xsd" );
            }
         });
         
         if( files != null )
         {
            // Lists.transform is a lazy view that would create a new SIPSchemaFile on every
            // access; copying makes each file be read only once.
            docTypes = new ArrayList<SIPSchemaFile>( 
                  Lists.transform( Arrays.asList( files ), new Function<File, SIPSchemaFile>()
                  {
                     public SIPSchemaFile apply( File from )
                     {
                        return new SIPSchemaFile( from );
                     }
                     
                  } ) );
         }
         else
         {
            String errorMsg = getSipNotFoundErrorMessage( newPath );
            logger.warn( errorMsg );
            JOptionPane.showMessageDialog( this, errorMsg, "Unable to find SIP schemas", JOptionPane.ERROR_MESSAGE );
            docTypes = ImmutableList.of();
         }
      }
      else
         docTypes = ImmutableList.of(); 
         
      if( docTypeCombo != null )
         docTypeCombo.setModel( new DefaultComboBoxModel( docTypes.toArray() ) );
      
      // Recorded only after the combo is refilled, so a later call with the same version
      // short-circuits on the check at the top.
      docTypesSchemaPath = newPath;
      notifyChangeListener();
      
   }
   
   public String getCompanyName()
   {
      return companyNameField.getText();
   }

   public SIPSchemaFile getSelectedSipDoc()
   {
      return (SIPSchemaFile) docTypeCombo.getSelectedItem();
   }

   /**
    * Null when nothing is selected or when the document number has no configured abbreviation.
    */
   public String getShortDocumentType()
   {
      SIPSchemaFile docFile = getSelectedSipDoc();
      return (docFile != null) ? getShortDocumentName( docFile.getEdiDocNumber() ) : null;
   }   

   public static class SIPSchemaFileInfo 
   {
      /**
       * The numeric EDI document number, such as 850. -1 if could not be determined.
       */
      public int ediDocNumber = -1;
      
      /**
       * The first version number. -1 if could not be determined.
       */
      public int versionMajor = -1; 
      
      /**
       * The second version number. -1 if could not be determined.
       */
      public int versionMinor = -1;
      
      /**
       * The third version number. -1 if could not be determined. Some versions may not have a third number, in which
       * case zero is used.
       */
      public int versionPatch = -1;
      
      /**
       * True while any field is still -1, which keeps the scan in getSIPSchemaFileInfo going.
       */
      public boolean isMissingInfo() {
         return (ediDocNumber == -1) || (versionMajor == -1) || (versionMinor == -1) || versionPatch == -1;
      }
   }
   
   /**
    * Reads the schema as text rather than parsing it as XML, matching three line patterns until
    * every field is found or the scan limit is reached.
    */
   public static SIPSchemaFileInfo getSIPSchemaFileInfo( SIPSchemaFile ediSchemaFile ) throws IOException
   {
      SIPSchemaFileInfo info = new SIPSchemaFileInfo();
      
      BufferedReader reader = new BufferedReader( new FileReader( ediSchemaFile.getSchemaFile() ) );
      try
      {
      
      String line;
      int numLine = 1;
      final int SCAN_MAX_LINES = 50;
      
      // Requires "SIP XML" followed later by "(EDIDOC " and exactly three digits; "SIP XML
      // Purchase Order (EDIDOC 850" gives 850.
      Pattern docNumberPattern = Pattern.compile( "SIP XML\\s+.*\\(EDIDOC\\s+(\\d\\d\\d)" );         
      // "<xs:appinfo>7.0.1</xs:appinfo>" gives 7, 0, 1; "<xs:appinfo>7.2</xs:appinfo>" leaves
      // group 3 null, and the patch becomes 0 below.
      Pattern versionPattern1 = Pattern.compile( "<xs:appinfo>(\\d+)\\.(\\d+)(?:\\.(\\d+))?</xs:appinfo>" );
      Pattern versionPattern2 = Pattern.compile( "\\s+Version (\\d+)\\.(\\d+)(?:\\.(\\d+))?" );
      
      // Set whenever a checked line lacks the appinfo form; it keeps the loop and the version
      // check running after all fields are found, so a later appinfo line or later "Version x.y"
      // line overwrites an earlier "Version" match.
      boolean versionAlt = false;
      while( ( (line = reader.readLine()) != null ) && 
           ( numLine++ < SCAN_MAX_LINES ) && 
           ( info.isMissingInfo() || versionAlt ) )
      {
         Matcher m;
         
         // Only the first doc-number match counts; later lines never overwrite it.
         if( info.ediDocNumber == -1 )
         {
            m = docNumberPattern.matcher( line );
            if( m.find() )
            {
               String v = m.group( 1 );
               info.ediDocNumber = Integer.parseInt( v );
            }            
         }            

         if( ( info.versionMajor == -1 ) || versionAlt )
         {
            m = versionPattern1.matcher( line );
            if( !m.find() )
            {
               m = versionPattern2.matcher( line );
               versionAlt = true;
            }
            else
            {
               versionAlt = false;
               m.reset(); // so the find below matches this line again
            }
            
            if( m.find() )
            {
               info.versionMajor = Integer.parseInt( m.group(1) );
               info.versionMinor = Integer.parseInt( m.group(2) );
               
               String versionPatch = m.group( 3 );
               
               // A missing third number counts as 0 so that isMissingInfo can become false.
               if( versionPatch != null )
                  info.versionPatch = Integer.parseInt( versionPatch );
               else
                  info.versionPatch = 0;
            }  
         }            
      }
      
      }
      finally
      {
         // The reader is closed even when readLine throws, or when a very long digit run makes
         // parseInt throw NumberFormatException.
         reader.close();
      }
      
      return info;            
   }

   /**
    * Inner rather than static, so it can only be created through a SIPWizard instance; its
    * toString is the text the doc-type combo shows.
    */
   public class SIPSchemaFile
   {
      private File               schemaFile;
      private SIPSchemaFileInfo  info;
      private String             displayName;
      
      public SIPSchemaFile( File schemaFile )
      {
         this.schemaFile = schemaFile;
         
         displayName = schemaFile.getName();
         
         // An unreadable file still produces an entry, with every field left at -1.
         try
         {
            info = getSIPSchemaFileInfo( this );
         }
         catch( IOException e )
         {
            info = new SIPSchemaFileInfo();            
         }
         
         // Strips only the last extension, so "a.b.xsd" becomes "a.b".
         int lastDot = displayName.lastIndexOf( '.' );
         if( lastDot >= 0 )
         {
            displayName = displayName.substring( 0, lastDot );               
         }
            
         // Gives a label such as "po850 (850, po, v700)"; getShortDocumentName rereads the
         // abbreviation property on every construction and yields "null" in the text when the
         // number is unmapped.
         displayName += " (" + getEdiDocNumber() + ", " + getShortDocumentName( getEdiDocNumber() ) + ", " + getVersion() + ")";         
      }
      
      public File getSchemaFile() { return schemaFile; }
      public int getEdiDocNumber() { return info.ediDocNumber; }
      public String getVersion() {
         // Digits are joined without separators: 7, 0, 0 gives "v700"; a major of -1 gives
         // "unknown".
         return (info.versionMajor != -1) ? ("v" + info.versionMajor + info.versionMinor + info.versionPatch) : "unknown";
      }
      public int getMajorVersion() { return info.versionMajor; }
      public int getMinorVersion() { return info.versionMinor; }
      public int getPatchVersion() { return info.versionPatch; }
      
      public String toString() { return displayName; }
   }

   /**
    * Built fresh on each call from the current selections, so templates always reflect the latest
    * form state; shortDocumentType may be null when no abbreviation is found.
    */
   public Formatter getFormatter()
   {
      final String appTypeName = appTypeCombo.getSelectedItem().toString();
      final String companyName = companyNameField.getText();
      final SIPSchemaFile selectedSipDoc = getSelectedSipDoc();
      Formatter formatter = 
         Formatter.builder()
            .replacement( "appTypeName", appTypeName, 
                  "FI or RPI" )
            .replacement( "companyName", companyName, 
                  "the name of the partner company, for example acmeWidgets" )
            .replacement( "sipVersion", selectedSipDoc != null ? selectedSipDoc.getVersion() : "unknown", 
                  "the sip version, for example v700, or unknown" )
            .replacement( "shortDocumentType", getShortDocumentType(), 
                  "the document type acronym, for example asn or po" )
            .replacement( "readOrWrite", readOrWriteCombo.getSelectedItem().toString(), 
                  "read or write" )
                  
            .function( "firstlc", new Function<String, String>() {
              public String apply( String from ) {
                // Returns just one character: "Acme" becomes "a".
                return from.isEmpty() ? "" : from.substring( 0, 1 ).toLowerCase();
              }
            }, "only the first character in lowercase" )
                  
            .function( "ucfirst", new Function<String, String>()
               {
                  public String apply( String from )
                  {
                     if( from.isEmpty() ) return "";
                     // "read" becomes "Read", which getSIPJavaNameDefaultTemplate relies on for
                     // its class-name suffix.
                     return from.substring(0,1).toUpperCase() + ( from.length() > 1 ? from.substring(1) : "" );
                  }
               }, "the entire value with the first character in uppercase" )
                  
            .function( "jvar", new Function<String, String>()
               {
                  // "Acme Widgets-Co" becomes "acme Widgets-Co" and then "acmeWidgetsCo" once
                  // spaces and hyphens are removed.
                  public String apply( final String from )
                  {
                     // Lowercase the first character
                     String lc = lowerCaseFirst( from );
                     
                     // Remove non-word characters
                     return lc.replaceAll( "\\W", "" );
                  }
               }, "return a java-safe name in the standard java variable format" )
                  
            .build();
      
      return formatter;
   }
   
   private static String lowerCaseFirst( final String from )
   {
      if( from.isEmpty() ) return "";
      return from.substring(0,1).toLowerCase() + ( from.length() > 1 ? from.substring(1) : "" );
   }

   /**
    * Gets the type of transendence application to be used
    */
   public AppType getAppType()
   {
      return (AppType) appTypeCombo.getSelectedItem(); 
   }
   
   /**
    * This method generates the default template for the java package name.  
    * @return the default template for the java package name
    */
   public String getJavaPackageNameDefaultTemplate()
   {
      // Only FI adds the "formats." prefix: FI with company "Acme Widgets", version v700 and doc
      // "po" gives "formats.acmeWidgets.v700.po"; RFI and TPD would give "acmeWidgets.v700.po".
      String packagePrefix = "";
      
      if( getAppType() == AppType.FI )
         packagePrefix = "formats.";
      
      return packagePrefix + "${jvar:companyName}.${sipVersion}.${shortDocumentType}";
   }
   
   /**
    * This method generates the java package name based on the
    * selections
    * @return the java package generated for the name
    */
   public String getJavaPackageName()
   {
      return getFormatter().apply( getJavaPackageNameDefaultTemplate() );
   }
   
   /**
    * This method will create the default template for SIP java class name
    * @return the created default mapping template
    */
   public String getSIPJavaNameDefaultTemplate()
   {
      // With doc "po" and "write" selected this resolves to "poSipWrite".
      return "${shortDocumentType}Sip${ucfirst:readOrWrite}";
   }
   
   /**
    * This method generates the SIP java name based on the current SIP wizard selections
    * @return the SIP java name based on the current SIP wizard selections
    */
   public String getSIPJavaName()
   {
      return getFormatter().apply( getSIPJavaNameDefaultTemplate() );
   }
   
   public void addChangeListener( ChangeListener l )
   {
      changeListeners.add( l );
   }
   
   public void removeChangeListener( ChangeListener l )
   {
      changeListeners.remove( l );
   }
   
   /**
    * Runs on the caller's thread, usually the Swing event thread, and creates a new ChangeEvent
    * for each listener.
    */
   protected void notifyChangeListener()
   {
      for( ChangeListener cl : changeListeners )
      {
         cl.stateChanged( new ChangeEvent( this ) );
      }
   }

   
   public static void main( String[] args )
   {
      SIPWizard sw = new SIPWizard();
     
       for( SIPSchemaFile sf : sw.docTypes )
       {
          System.out.println( sf );
       }
   }   
   
   /**
    * The path is the Xtencil source directory joined with the property value, and each visible
    * subdirectory becomes one version keyed by its folder name.
    */
   protected static Map<String, File> loadSipVersionToSchemaPathMap() throws FileNotFoundException
   {
      GeneralXTLFinder finder = new GeneralXTLFinder();
      
      String versionedSchemaPath = XDProperties.getProperty( "sps.sip.versionedSchemasPath" );
      if( !Strings.isNullOrEmpty( versionedSchemaPath ) )
      {
         File schemaPath = new File( finder.getXTLSrcDir(), versionedSchemaPath );
         logger.debug( "looking for SIP schemas in {}", schemaPath.getAbsolutePath());
         // Null here means the joined path is not a readable directory, which is reported as
         // FileNotFoundException.
         File[] files = schemaPath.listFiles( FILE_FILTER_VALID_SIP_SCHEMA );
         if (files == null) {
            throw new FileNotFoundException(getSipNotFoundErrorMessage(schemaPath));
         }
         return Maps.uniqueIndex(Arrays.asList(files), FILE_GET_NAME);
      }
      else
      {
         throw new FileNotFoundException(
               "Property sps.sip.versionedSchemasPath is not set to location of SIP schemas: wizard functionality will be missing.");
      }
   }
   
   private final static FileFilter FILE_FILTER_VALID_SIP_SCHEMA = new FileFilter()
   {
      public boolean accept( File f )
      {
         // Excludes files and dot-prefixed directories such as ".svn", so only real version
         // folders become entries.
         return f.isDirectory() && !f.getName().startsWith( "." ); 
      }
   };
   private final static Function<File, String> FILE_GET_NAME = new Function<File, String>()
   {
      public String apply(File file)
      {
         return file.getName();
      }
   };
   
   /**
    * Entries are split on "," and each key from its value on "=>", with keys parsed as integers:
    * "850=>PO,856=>ASN" gives 850→"PO" and 856→"ASN"; a missing or invalid property yields an
    * empty map.
    */
   protected static Map<Integer, String> loadDocNumberToDocAbbreviationMap()
   {
      try
      {
         Map<Integer, String> docNumToAbbrevMap = 
            XDProperties.getPropertyAsMap( "sps.sip.docAbbreviationToDocNumber", 
               ",", "=>", 
               new Function<String, Integer>()
               {
                  public Integer apply( String from )
                  {
                     return Integer.parseInt( from );
                  }                  
               }, Functions.identity(), true );
         if( docNumToAbbrevMap != null )
         {
            return docNumToAbbrevMap;
         }
         else 
         {
            logger.warn( "Property sps.sip.docAbbrevationToDocNumber isn't set. " +
                  "Some wizard functionality will be missing." );
         }
      }
      catch( XDProperties.PropertyException e )
      {
         logger.warn( "Property sps.sip.docAbbrevationToDocNumber is invalid: some wizard functionality will be missing.", 
               e );
      }
   
      return ImmutableMap.of();
   }
   
   protected static String getShortDocumentName( int docNumber )
   {
      // Rereads and reparses the property on every call, with no caching; a mapped "PO" is
      // returned as "po".
      String abbrev = loadDocNumberToDocAbbreviationMap().get( docNumber );
      if( abbrev != null )
      {
         return abbrev.toLowerCase(); 
      }
      
      return null;
   }
   
   public MapSide getSIPMapSide()
   {
      // Only the exact string "write" selects TARGET; "read" and anything else select SOURCE.
      return "write".equals( readOrWriteCombo.getSelectedItem() ) ? 
         MapSide.TARGET : 
         MapSide.SOURCE;
   }

   
}
