// Small working replacement of an absent outside library (sps.xsl.xalan), written from its callers.
package sps.xsl.xalan;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import sps.xsl.IXSLTransform;
import sps.xsl.error.TransformationException;

/** XSLT with the JDK's built-in Xalan (XSLTC). */
public class XSLTransform implements IXSLTransform {

    // the JDK processor, not whichever factory registers itself on the class path
    private static final String JDK_FACTORY = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";

    public void transform(InputStream xml, OutputStream out, String style, boolean styleIsUrl) throws TransformationException {
        Source xsl = styleIsUrl ? new StreamSource(style) : new StreamSource(new File(style));
        try {
            TransformerFactory.newInstance(JDK_FACTORY, null).newTransformer(xsl)
                    .transform(new StreamSource(xml), new StreamResult(out));
        } catch (TransformerException e) {
            throw new TransformationException("XSLT with " + style + " failed: " + e.getMessageAndLocation(), e);
        }
    }
}
