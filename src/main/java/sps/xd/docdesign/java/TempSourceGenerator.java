package sps.xd.docdesign.java;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

import sps.editdoc.jdoc.JDocument;
import sps.jformsgen.FormElementXMLImpl;
import sps.jformsgen.SPSDTDResolver;
import sps.jformsgen.XMLFileInfo;
import sps.jformsgen.XTLWriter;
import sps.jformsgen.java.FormElement;
import sps.jformsgen.java.JavaFormGenerator;
import sps.xd.docdesign.XtencilFrame;
import sps.xml.helpers.DOMViewer;
import sps.xml.helpers.ElementViewer;

/**
 * Utility class that converts the JDocument, with all its property editors,
 * into temporary Java source by writing it as XTL and running the Java form generator on it.
 */
public class TempSourceGenerator
{
	/**
	 * Get the Java source code corresponding to the JDocument
	 * @param jdoc : the document to generate the Java source for
	 * @return the Java source
	 * @throws IOException if the source could not be generated
	 * @throws InterruptedException if stop was called
	 */
	public String getJavaSource(final JDocument jdoc) throws IOException, InterruptedException
	{
		// The null check runs before the stop flag is reset, so a null document leaves any earlier
		// stop request in place.
		if (jdoc == null)
		{
			throw new NullPointerException("jdoc cannot be null");
		}
		
		// Each call clears the flag, so a stop() made before this call does not cancel it. Only a
		// stop() made while it runs counts.
		this.stop = false;
		long now = System.currentTimeMillis();
		try
		{
			// Stop is only checked between stages: writing the XTL, parsing it, and generating
			// Java. A stage already running finishes first.
			if (stop)
			{
				throw new InterruptedException("Stop was called");
			}
			
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(100000);
			final OutputStreamWriter fw = new OutputStreamWriter(baos, "UTF-8");
			try
			{
				// temporarily swap in a file info whose DTD path is absolute, then restore the old one
				XMLFileInfo oldInfo = (XMLFileInfo)jdoc.getProperty("XMLFileInfo");
				XMLFileInfo fi = new XMLFileInfo();
				// Makes the DTD path absolute against a lib directory under the working directory,
				// because the XTL is parsed from memory.
				fi.dtdPath = new File(new File("lib"), fi.dtdPath).getAbsolutePath();
				jdoc.setProperty("XMLFileInfo", fi);
				try
				{
					XTLWriter.write(fw, jdoc, new XtencilFrame().getJdocPropertiesEditor());
				}
				finally
				{
					jdoc.setProperty("XMLFileInfo", oldInfo);
				}
			}
			finally
			{
				// Closing the writer flushes its buffered UTF-8 bytes into baos. toByteArray must
				// come after this, or the XTL may be cut short.
				fw.close();
				baos.close();
			}
			
			if (stop)
			{
				throw new InterruptedException("Stop was called");
			}
			
			DOMViewer v = new DOMViewer(new ByteArrayInputStream(baos.toByteArray()), new SPSDTDResolver());
			ElementViewer root = v.viewDocumentElements();
			// The form is the first child of the root. An empty root throws, and that is rethrown
			// as IOException.
			ElementViewer c = root.getChildren().get(0);
			FormElement formElement = new FormElementXMLImpl(c);
			
			if (stop)
			{
				throw new InterruptedException("Stop was called");
			}
			StringWriter s = new StringWriter(100000);
			PrintWriter p = new PrintWriter(s);
			try
			{
				JavaFormGenerator gen = new JavaFormGenerator(p);
				gen.invokeGenerator(formElement);
			}
			finally
			{
				p.close();
				s.close();
			}

			// StringWriter keeps its content after close, so reading it here is fine.
			return s.toString();
		}
		catch (InterruptedException ie)
		{
			// Cancellation is passed on unchanged so callers can tell it apart from failure. Every
			// other exception, unchecked ones included, becomes IOException.
			throw ie;
		}
		catch (Exception err)
		{
			throw new IOException("Failed to get java code", err);
		}
	}
	
	/**
	 * Set a flag to stop immediatly
	 */
	public void stop()
	{
		stop = true;
	}
	
	private volatile boolean stop = false;
	
	private static Logger logger = Logger.getLogger(TempSourceGenerator.class.getName());
}
