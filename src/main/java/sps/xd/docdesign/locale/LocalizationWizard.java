/*
 * Creates or extends a properties file that maps each label and choice of a document to a
 * translation that is filled in by hand. An existing file is loaded first, update walks the entity
 * tree adding missing keys with empty values, store writes them sorted by key, and the file is
 * then opened in an external text editor. The three-argument entry point asks the user for a
 * locale in a dialog before doing the same work.
 */
package sps.xd.docdesign.locale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.textEditor.ExternalTextEditor;
import sps.xd.docdesign.textEditor.IXSEConfig;
import sps.xd.docdesign.textEditor.XSEConfig;

/**
 * A lightweight interface which creates a *_lang_&lt;locale&gt;.properties file whose keys are the
 * labels and choices of a document. The values are filled in manually.
 */

public class LocalizationWizard {
  
  /**
   * The locale string comes from the selectLocale dialog.
   */
  public static void createLocalizationResource(String folder, JDocument doc, String app) throws IOException {
    createLocalizationResource(folder, selectLocale(), doc, app);
  }

  public static void createLocalizationResource(String folder, String locale, JDocument doc, String app) throws IOException {
    File file = null;
    FileInputStream is = null;
    Properties props = null;

    String fileName = getLocalizationFileName(locale, doc);
    // The folder and file name are joined with "/".
    file = new File(folder + "/" + fileName);
    props = new Properties();

    // Loading the old file first keeps translations that are already filled in, because addProp
    // only adds keys that are missing.
    if (file.exists()) {
      is = new FileInputStream(file);
      try {
        props.load(is);
      } finally {
        is.close();
      }
      is = null;
    }
    update(props, doc);
    store(props, file);
    openInEditor(file, app);
  }

  protected static String getLocalizationFolder(JDocument doc) {
    return "";
  }

  protected static String getLocalizationFileName(String locale, JDocument doc) {
    String formNumPrefix = doc.getJavaName();
    // Example: a document whose Java name is Form1 with locale fr_FR gives
    // Form1_lang_fr_FR.properties.
    return formNumPrefix + "_lang_" + locale + ".properties";
  }

  private static void update(Properties props, JEntity e) {
    String choices = null;
    StringTokenizer st = null;
    String choice = null;
    int idx = -1;

    // add the label if not already present
    addProp(props, e.getLabel());

    // add the choices if not already present
    choices = (String) e.getProperty(DGEProperties.choices.key);
    if (choices != null) {
      st = new StringTokenizer(choices, ",");

      while (st.hasMoreTokens()) {
        choice = st.nextToken();
        // Choices are split on commas. An entry such as 1:Yes keeps only the text after the first
        // colon, giving the key Yes, while an entry without a colon, such as Maybe, is used as it
        // is.
        if ((idx = choice.indexOf(":")) == -1) {
          addProp(props, choice); // just add wholesale
        } else {
          addProp(props, choice.substring(idx + 1, choice.length())); // keep the num, just translate
                                                                      // the labels.
        }
      }
    }

    // Recursing into every child covers the whole entity tree depth first.
    for (int i = 0; i < e.getChildrenCount(); i++) {
      update(props, e.getJChild(i));
    }
  }

  @SuppressWarnings("unchecked")
  private static void store(Properties props, File file) throws IOException {
    OutputStream os = null;

    os = new FileOutputStream(file);
    try {
      // The entries are copied into a SortedProperties so the written file lists keys in order.
      SortedProperties sortedProperties = new SortedProperties();
      sortedProperties.setProperties(props);
      sortedProperties.store(os, "Xtencil Localization File");
    } finally {
      os.close();
    }
    os = null;
  }

  private static void addProp(Properties props, String s) {
    // Null or empty text is skipped, and existing keys are left alone so their translations are
    // never reset to "".
    if (s != null && s.length() > 0 && !props.containsKey(s)) {
      props.put(s, "");
    }
  }

  private static void openInEditor(File file, String app) {
    IXSEConfig config = new XSEConfig();
    config.set("app", app);
    new ExternalTextEditor(config).show(file);
  }

  /* Asks the user to pick a locale */
  private static String selectLocale() {
    /* Finds possible options */
    Locale[] availableLocales = { Locale.CANADA, Locale.CANADA_FRENCH, Locale.CHINA, Locale.ENGLISH,
        Locale.FRANCE, Locale.GERMAN, Locale.ITALIAN, Locale.ITALY, Locale.JAPAN, Locale.KOREA,
        Locale.TAIWAN, Locale.UK, Locale.US };
    // Each option reads like "French (Canada)". The country is added only when present, and the
    // variant only together with a country. Names are shown in the default locale's language.
    String[] options = new String[availableLocales.length];
    Map<String, Locale> locales = new HashMap<String, Locale>();
    for (int i = 0; i < availableLocales.length; i++) {
      String name = availableLocales[i].getDisplayLanguage();
      String country = availableLocales[i].getDisplayCountry();
      String variant = availableLocales[i].getVariant();
      String option = name;
      option += (country != null && country.length() > 0 ? " (" + country : "");
      option += (country != null && country.length() > 0 && variant != null && variant.length() > 0 ? " " + variant : "");
      option += (country != null && country.length() > 0 ? ")" : "");
      // The map turns the chosen display text back into its Locale.
      locales.put(option, availableLocales[i]);
      options[i] = option;
    }
    // After sorting, the first alphabetical entry is the preselected choice.
    Arrays.sort(options);

    /* Displays choices */
    return String
        .valueOf(locales.get(JOptionPane.showInputDialog(null, "Select Locale",
            "Select a locale:", JOptionPane.INFORMATION_MESSAGE, null, options, options[0])));
  }

  static class SortedProperties extends Properties {

    /**
     * Overrides, called by the store method.
     */
    @SuppressWarnings("unchecked")
    public synchronized Enumeration keys() {
      // The keys are collected and sorted so that store, which enumerates them here, writes them
      // in order.
      Enumeration keysEnum = super.keys();
      Vector keyList = new Vector();
      while (keysEnum.hasMoreElements()) {
        keyList.add(keysEnum.nextElement());
      }
      Collections.sort(keyList);
      return keyList.elements();
    }

    /**
     * Java 9 and later store through entrySet, not keys, so the entries are sorted here too.
     */
    public Set<Map.Entry<Object, Object>> entrySet() {
      // The TreeMap orders the entries by their String keys.
      Map<Object, Object> sorted = new TreeMap<Object, Object>();
      for (Map.Entry<Object, Object> entry : super.entrySet()) {
        sorted.put(entry.getKey(), entry.getValue());
      }
      return sorted.entrySet();
    }

    @SuppressWarnings("unchecked")
    public void setProperties(Properties props) {
      for (Iterator i = props.keySet().iterator(); i.hasNext();) {
        String key = (String) i.next();
        this.setProperty(key, (String) props.get(key));
      }
    }
  }
}
