/*
 * Runs an XSLT transformation whose stylesheet and input come from the subclass and whose output
 * goes to the ReportRunner's writer or stream. Files included or read from the stylesheet are
 * fetched through a resolver that parses them with a namespace-aware SAX parser, loading the
 * Xtencil DTD from a configured path. Transformer warnings and errors, and any exception raised
 * during the run, are logged through the report rather than thrown. getIndexSource gives
 * subclasses an in-memory XML list of files to use as input.
 */
package sps.xd.docutils.report;

import com.sun.org.apache.xml.internal.utils.SystemIDResolver;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class BaseXSLTReport extends BaseReport {
	public abstract Source getStylesheetSource() throws Exception;
	public abstract Source getInputSource() throws Exception;
    /**
     * A runner writer takes precedence; the stream is used only when no writer is set.
     */
    public Result getResult() { return this.state.getReportWriter() != null ? new StreamResult(this.state.getReportWriter()) :
            new StreamResult(this.state.getReportStream()); }

    public Source getIndexSource(final List<File> docs) throws XMLStreamException, SAXException, ParserConfigurationException, MalformedURLException {
		File parentDir = null;
		final StringWriter indexSafeWriter = new StringWriter();
		final XMLStreamWriter xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(indexSafeWriter);
		xmlWriter.writeProcessingInstruction("xml version='1.0' encoding='UTF-8'");
		xmlWriter.writeStartElement("xtencils");
		for (final File doc : docs) {
			xmlWriter.writeStartElement("xtencil");
			xmlWriter.writeCharacters("file:///" + doc.getAbsolutePath());
			xmlWriter.writeEndElement();
			// Ends as the directory of the last file; with an empty list it stays null and no
			// system id is set.
			parentDir = doc.getParentFile();
		}
		xmlWriter.writeEndElement();
		// Closing flushes the writer so the whole index is in the string buffer before it is read.
		xmlWriter.close();
		final InputSource memoryIndexSource = new InputSource(new StringReader(indexSafeWriter.toString()));
		// the system id lets relative references resolve against the directory of the last document
		if (parentDir != null) memoryIndexSource.setSystemId(new File(parentDir, "in-memory-index.xml").toURI().toURL().toString());
		return new SAXSource(memoryIndexSource);
	}

    public void init() {}

	public void run() throws XMLStreamException {
        try {
            //Creating the instance of TransformerFactory
            final TransformerFactory transformerFactory = TransformerFactory.newInstance();

            final Source xslSytlesheet = this.getStylesheetSource();
            // Gives the stylesheet a base URI under lib in the working directory, so relative
            // includes and imports resolve there.
            xslSytlesheet.setSystemId(new File("lib", "memory-stylesheet.xml").toURI().toString());

            // A stylesheet that fails to compile throws here, before the listeners below exist,
            // and the outer catch logs it.
            final Transformer transformer = transformerFactory.newTransformer(xslSytlesheet);
            transformer.setURIResolver(new URIResolver() {
                public Source resolve(final String href, final String base) throws TransformerException {
                    try {
                        // Resolved against the including document; on its own a file URL whose
                        // path holds "c:" would be taken for a relative Windows path.
                        final URI path = new java.net.URI(SystemIDResolver.getAbsoluteURI(href, base));
                        final SAXParserFactory spf = SAXParserFactory.newInstance();
                        spf.setNamespaceAware(true);
                        SAXParser saxParser = null;
                        saxParser = spf.newSAXParser();
                        final XMLReader xmlReader = saxParser.getXMLReader();
                        // the Xtencil DTD is read from the location given by the sps.xml.dtd system property
                        xmlReader.setEntityResolver(new EntityResolver() {
                            public InputSource resolveEntity(final String publicId, final String systemId) throws SAXException, IOException {
                                // Case-insensitive suffix match. If sps.xml.dtd is unset, trim
                                // throws, and the catch below logs it and the resolver returns
                                // null.
                                if (systemId.toLowerCase().endsWith("xtencil.dtd")) {
                                    return new InputSource(new File(System.getProperty("sps.xml.dtd").trim()).toURI().toString());
                                }
                                // Null leaves other entities to the parser's default resolution.
                                return null;}
                        });
                        return new SAXSource(xmlReader, new InputSource(path.toURL().openStream()));
                    } catch (final Exception ex) {
                        // Returning null asks the transformer to resolve the href by its own
                        // default means.
                        BaseXSLTReport.this.error(ex);
                        return null;
                    }
                }

            });

            transformer.setErrorListener(new ErrorListener() {
                public void warning(final TransformerException exception) throws TransformerException {
                    BaseXSLTReport.this.warn(exception);
                }
                public void error(final TransformerException exception) throws TransformerException {
                    BaseXSLTReport.this.error(exception);
                }
                public void fatalError(final TransformerException exception) throws TransformerException {
                    // This calls the listener's own error method, so fatal errors are logged as
                    // errors and not rethrown.
                    this.error(exception);
                }

            });

            transformer.transform(this.getInputSource(), this.getResult());
        } catch (final Exception ex) {
            this.error(ex);
        }
	}
}
