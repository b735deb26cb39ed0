package sps.xd.docdesign.converter.xdata;

import java.io.IOException;
import java.io.InputStream;

import sps.editdoc.jdoc.JDocument;
import sps.xd.docdesign.converter.ConversionProgressListener;

/**
 * Parses XData schema input into a JDocument.
 */
public interface XDataToJDoc {
    /**
     * @param javaPackageName Provided manually, not read from xsd.
     */
    public JDocument parse(InputStream data, String javaPackageName) throws IOException;

	/**
	 * @param template a jdoc template.
	 */
    public JDocument parse(InputStream data, JDocument template) throws IOException;

	/**
	 * XDXDataConversionAdapter stores this result under "Package" before parsing.
	 */
	public String getJavaPackageName(String xdataFilename);
    public void addListener(ConversionProgressListener listener);
}
