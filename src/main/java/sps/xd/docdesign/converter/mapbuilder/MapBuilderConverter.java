/*
 * Copies source-to-target mappings between two JDocument entity trees. setSourceStatements records
 * the source document's qualified Java name on the target, runs an XSLT style sheet over a map
 * file into a temporary file, and reads that file's pair elements into a map from target path to
 * source path. Each path is resolved with a JEntityLocator chosen per document, and each resolved
 * target entity gets its source entity's dotted Java name as its source property. mapParentDirs
 * then pairs repeatable source ancestors with repeatable target ancestors, using the static
 * mappedParents set to do this once per target parent. The style sheet, protocol and temporary
 * file settings are static and shared by all callers.
 */
package sps.xd.docdesign.converter.mapbuilder;

import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.jformsgen.XTLReader;
import sps.xd.docdesign.converter.mapbuilder.locate.JEntityLocator;
import sps.xsl.IXSLTransform;
import sps.xsl.error.TransformationException;
import sps.xsl.xalan.XSLTransform;

public class MapBuilderConverter {

    public static void main(String[] args) throws Exception {
        setSourceStatements(
                XTLReader.read("./xtencil/temp-xdata.xtl", true),
                XTLReader.read("./xtencil/temp-tmplt.xtl", true),
                "C:\\Documents and Settings\\someuser\\My Documents\\ExampleCo\\SpecBuilder\\Guidelines\\myco\\my850ToSip.xml");
    }

    /**
     * Sets the target's source property to the source's package plus Java name, then maps each
     * located pair of the map file, if one is named. Unresolved pairs only print a warning. Pairs are keyed by target path, so a
     * repeated target path keeps just one source.
     */
    public static void setSourceStatements(JDocument source, JDocument target, String mapFile)
            throws IOException, TransformationException, ParserConfigurationException, SAXException {

        // The package and Java name are joined by a dot; string concatenation turns a missing
        // property into the text null.
        target.setProperty(DGEProperties.source.key, source.getProperty(DGEProperties.javaPackageName.key)
                + "." + source.getProperty(DGEProperties.javaName.key));
        // With an empty map file name only the document-level source is set and no transform runs.
        if (mapFile.length() == 0) {
            return;
        }

        Map<String, String> pairs = getMapPairs(doXslt(mapFile));
        // Cleared on each call, so the once-per-parent rule of mapParentDirs covers only the pairs
        // of this map file.
        mappedParents = new HashSet<JEntity>();
        
        for (Map.Entry<String,String> e : pairs.entrySet()) {

        	String targetPath = e.getKey();
            String sourcePath = e.getValue();
            // Each document picks its own path syntax, so source and target paths may be written
            // in different forms.
            JEntity s = JEntityLocator.getEntityPathResolver(source).locate(sourcePath, source);
            JEntity t = JEntityLocator.getEntityPathResolver(target).locate(targetPath, target);
            
            if(s != null && t != null){
                map(s,t);
                mapParentDirs(s, t);
            } else {
                System.out.println("Warning: the source pair " + sourcePath
                        + ":" + targetPath
                        + " could not be mapped.");
            }
        }
    }

    public static void map(JEntity s, JEntity t) {
        // The source is named by its full dotted path of Java names from the root, e.g. root Order
        // with child Item gives Order.Item, and that text becomes the target's source property.
        String srcJavaName = javaNameOf(s);
        t.setProperty(DGEProperties.source.key, srcJavaName);
        System.out.println("Mapped:" + srcJavaName + "->" + t.getFullyQualifiedJavaName());
    }

    public static void mapParentDirs(JEntity s, JEntity t) throws IOException{
        
        JEntity parent = t.getJParent();
        
        // Repeatable ancestors are mapped only once per target parent.
        try{
	        // A target parent already in mappedParents had its repeatable ancestors paired by an
	        // earlier pair, so the climb is skipped.
	        if(!mappedParent(parent)){
	            JEntity grandparent = s.getJParent();
	            // For each source ancestor with more than one repetition, the target is climbed,
	            // from where the last climb stopped, to its nearest repeatable ancestor, and that
	            // pair and their first children are mapped.
	            while(grandparent != null){
	                 if(isRepeatable(grandparent)){
	                    while(parent != null){
	                        if(isRepeatable(parent)){
	                            map(grandparent,parent);
	                            // First children are mapped too because a repeating entity's first
	                            // child stands for one instance, as XPathJEntityLocator also
	                            // assumes when it descends.
	                            map(grandparent.getJChild(0),parent.getJChild(0));
	                        break;
	                        }
	                        parent = parent.getJParent();
	                    }
	                }
	                grandparent = grandparent.getJParent();
	            }
	        }
        } catch(Throwable e){
        	// Any failure, including a non-numeric maxRepetitions, is only printed, and the target
        	// parent is still recorded below.
        	e.printStackTrace();
        }
        mappedParents.add(t.getJParent());
    }

    private static boolean isRepeatable(JEntity parent) {
        // Null or empty counts as not repeatable; e.g. "3" gives true and "1" gives false, while
        // text that is not a number throws NumberFormatException.
        Object reps = parent.getProperty(DGEProperties.maxRepetitions.key);
        return reps != null && String.valueOf(reps).length() > 0
                && Integer.parseInt(String.valueOf(reps)) > 1;
    }
    private static boolean mappedParent(JEntity parent){
        return mappedParents.contains(parent);
    }

    public static String getStyleFile() {
        return styleFile;
    }

    public static void setStyleFile(String styleFile) {
        MapBuilderConverter.styleFile = styleFile;
    }

    public static String getProtocol() {
        return protocol;
    }

    public static void setProtocol(String protocol) {
        MapBuilderConverter.protocol = protocol;
    }

    /**
     * @return the tempDir
     */
    public String getTempDir() {
        return TMP_DIR;
    }

    /**
     * @param tempDir the tempDir to set
     */
    public void setTempDir(String tempDir) {
        TMP_DIR = tempDir;
    }

    /**
     * @param tempFile the tempFile to set
     */
    public void setTempFileName(String tempFile) {
        TMP_FILE = tempFile;
    }

    /**
     * @return the tempFile
     */
    public String getTempFileName() {
        return TMP_FILE;
    }
    
    private static File doXslt(String spsMapFile) throws IOException, TransformationException{
        IXSLTransform xslt = new XSLTransform();
        File tmp = new File(TMP_DIR);
        // Only the last directory level is created, and the output file is overwritten on every
        // call.
        if(!tmp.exists()){
         tmp.mkdir();
        }
        
        File outputFile = new File(tmp, TMP_FILE);
        InputStream docIs = null;
        FileOutputStream fos = null;
        try {
        	docIs = new BufferedInputStream(new FileInputStream(new File(spsMapFile)));
        	fos = new FileOutputStream(outputFile);
            xslt.transform(docIs, fos, getStyleFileURL(),true);
        } finally {
        	// Both streams are closed even when the transform throws, and that exception still
        	// reaches the caller.
        	Closeables.closeQuietly(docIs);
        	Closeables.closeQuietly(fos);
        }
        
        return outputFile;
    }
    private static Map<String, String> getMapPairs(File mapFile){
        Map<String, String> mapPairs = new HashMap<String, String>();
        DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        Document doc = null;
        try {
            docBuilder = factory.newDocumentBuilder();
            // External entities are never resolved.
            docBuilder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            try {
                // Parse and XPath failures are printed and not rethrown, so the returned map may
                // be empty or partial.
                doc = docBuilder.parse(mapFile);
                XPath xpath = XPathFactory.newInstance().newXPath();

                try {
                    // Each pair element below the document's first child gives its target and
                    // source child texts as key and value; a later pair with the same target
                    // replaces an earlier one.
                    NodeList nl = (NodeList)(xpath.evaluate("//pair", doc.getFirstChild(), XPathConstants.NODESET));
                    for(int i=0; i < nl.getLength(); i++){
                        for(int j=0; j < nl.getLength(); j++){
                            String targetPath = (String)xpath.evaluate("target", nl.item(j), XPathConstants.STRING);
                            String sourcePath = (String)xpath.evaluate("source", nl.item(j), XPathConstants.STRING);
                            mapPairs.put(targetPath, sourcePath);
                        }
                    }
                } catch (XPathExpressionException xPEex) {
                    xPEex.printStackTrace();
                }
            } catch (SAXException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        }
        return mapPairs;
    }
    private static String getStyleFileURL(){
        String spsmapUrl = getStyleFile();
        try {
            // A style file that parses as a URL is used unchanged; a plain relative path like the
            // default throws MalformedURLException and is made absolute below.
            new URL(getStyleFile());
        } catch (MalformedURLException ex) {
            String dir = new File("temp").getAbsolutePath();
            if(dir.lastIndexOf("/") > 0){
                dir = dir.substring(0, dir.lastIndexOf("/"));
            } else if(dir.indexOf("\\\\") > 0){
                dir = dir.substring(0, dir.lastIndexOf("\\\\"));
            } else if(dir.indexOf("\\") > 0){
                dir = dir.substring(0, dir.lastIndexOf("\\"));
            }
            spsmapUrl = protocol + "/" + dir + "/" + getStyleFile();
        }
        return spsmapUrl;
    }
    private static String javaNameOf(JEntity entity) {
        String value = "" + entity.getProperty(DGEProperties.javaName.key);
        // Recursion reaches the root first, so names come out root first.
        if (entity.getParent() != null) {
            value = javaNameOf((JEntity) entity.getParent()) + "." + value;
        }
        return value;
    }
    /**
     * Static fields shared by all callers; the instance setters for the temporary directory and
     * file change them for everyone.
     */
    private static Set mappedParents = new HashSet();
    private static String protocol = "file://";
    private static String styleFile = "xsl/mapbuilder/SPS-Map-Helper.xslt";
    private static String TMP_DIR = "temp";
    private static String TMP_FILE = "mp-import";
}
