// Small working replacement of an absent outside library (sps.xsl), written from its callers.
package sps.xsl;

import java.io.InputStream;
import java.io.OutputStream;

import sps.xsl.error.TransformationException;

/** Applies an XSLT stylesheet. */
public interface IXSLTransform {

    /**
     * Transforms xml into out with the stylesheet; styleIsUrl tells whether style is a URL (system
     * id) or a file path. The caller opens and closes both streams.
     */
    void transform(InputStream xml, OutputStream out, String style, boolean styleIsUrl) throws TransformationException;
}
