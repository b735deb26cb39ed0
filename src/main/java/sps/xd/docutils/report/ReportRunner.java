package sps.xd.docutils.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URLConnection;
import java.nio.CharBuffer;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;
import org.apache.soap.encoding.soapenc.Base64;

import sps.xd.Resources;

/**
 * Runs a list of {@link Report}s and writes them as an HTML page.
 */
public class ReportRunner extends ReportRunnerBase 
{
    /**
     * Script URLs in the order they are added; writeHeader emits them in this order, so each
     * library is loaded before the files registered after it.
     */
    private List<java.net.URL>    jsFiles;

    private List<java.net.URL>    cssFiles;

    /**
     * Images to be inlined as CSS classes; each entry holds a stream opened by addImage and closed
     * by writeImage.
     */
    private List<ImageResource> images;

    public ReportRunner(PrintWriter pw)
    {
        // The base constructor runs init, so the resource lists are filled before the XML writer
        // exists.
        super(pw);
    }

    public ReportRunner(OutputStream os)
    {
        super(os);
    }

    /**
     * Runs from the base constructor, before this class's field initializers, so giving the three
     * lists initial values at their declarations would replace the lists filled here.
     */
    @Override
    protected void reset()
    {
        super.reset();

        jsFiles = new LinkedList<java.net.URL>();

        cssFiles = new LinkedList<java.net.URL>();

        images = new LinkedList<ImageResource>();
    }

    @Override
    protected void init()
    {
        super.init();

        // Packaged runs inline the minified builds; otherwise the readable builds are linked from
        // disk.
        if(internalize)
            addJS( getClass(), "res/jquery.min.js" );
        else
            addJS( getClass(), "res/jquery.js" );
        addJS( getClass(), "res/jquery-ui-custom.min.js" );
        addCSS( getClass(), "res/jquery-ui-1.8.14.custom.css" );
        if(internalize)
            addJS( getClass(), "res/jquery.jsPlumb-all-min.js" );
        else
            addJS( getClass(), "res/jquery.jsPlumb-all.js" );
        addJS( getClass(), "res/jquery.qtip.pack.js" );
        addCSS( getClass(), "res/jquery.qtip.min.css" );
        if( internalize )
            addJS( getClass(), "res/jquery.multiselect.min.js" );
        else
            addJS( getClass(), "res/jquery.multiselect.js" );
        addCSS( getClass(), "res/jquery.multiselect.css" );
        addJS( getClass(), "res/SyntaxHighlighter/shCore.js" );
        addJS( getClass(), "res/SyntaxHighlighter/shBrushJava.js" );
        addCSS( getClass(), "res/SyntaxHighlighter/shCore.css" );
        addCSS( getClass(), "res/SyntaxHighlighter/shThemeDefault.css" );
        addJS( getClass(), "common.js" );
        addJS( getClass(), "common.view.js" );
        addCSS( getClass(), "common.css" );
        addJS( getClass(), "common.entityTooltips.js" );
        addJS( getClass(), "common.sideBar.js" );
        addCSS( getClass(), "common.sideBar.css" );
        addJS( getClass(), "common.sectionHeader.js" );

        // A missing logo only logs a warning; the page is still written.
        try
        {
            addImage( "img-logosmall-white", Resources.get( "images/logosmall-white.png" ) );
        }
        catch(IOException ex)
        {
            warn(ex);
        }
    }

    /**
     * Resolves path relative to clazz's package through Class.getResource; an unresolved path logs
     * a warning and is skipped instead of failing the report, and a URL added twice is written
     * twice.
     */
    public void addJS( Class clazz, String path )
    {
        java.net.URL file = clazz.getResource( path );
        if( file != null )
            jsFiles.add( file );
        else
            warn("Unable to find JS file " + path + " in " + clazz + ". Report will likely be less fancy.");
    }

    /**
     * Same lookup and warning rule as addJS, for stylesheets.
     */
    public void addCSS( Class clazz, String path )
    {
        java.net.URL file = clazz.getResource( path );
        if( file != null )
            cssFiles.add( file );
        else
            warn("Unable to find CSS file " + path + " in " + clazz + ". Report will likely be less fancy.");
    }

    /**
     * Opens the stream at once, so an unreachable URL throws here; the stream stays open until
     * writeImage consumes and closes it during header output.
     */
    public void addImage( String cssClass, java.net.URL url ) throws IOException
    {
        InputStream ins = url.openStream();
        images.add( new ImageResource( cssClass, url, ins ) );
    }

    /**
     * Opens a script element for the caller to fill and then end with writeJSEnd; writeFooter uses
     * this pair for its inline start-up code.
     */
    public void writeJSStart() throws XMLStreamException
    {
        out.writeStartElement("script");
        out.writeAttribute("type", "text/javascript");
    }

    public void writeJSEnd() throws XMLStreamException
    {
        out.writeEndElement();
    }

    /**
     * Either inlines the file content or links it by absolute path; the path form needs a file:
     * URL because urlToPath builds a File from the URI, which is why packaged runs inline. Any
     * failure is logged as a warning so one bad file does not stop the head.
     */
    private void writeJSFile( java.net.URL file )
    {
        try
        {
            if(internalize) {
                writeJSStart();
                writeFileAsCDATA( file, true );
                writeJSEnd();
            }
            else {
                out.writeStartElement("script");
                out.writeAttribute("type", "text/javascript");
                out.writeAttribute("language", "javascript");
                out.writeAttribute( "src", "file:///" + urlToPath( file ) );
                out.writeEndElement();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            warn("JS file " + file + " missing. report will likely be less fancy.");
        }
    }

    private void writeCSSStart() throws XMLStreamException
    {
        out.writeStartElement("style");
        out.writeAttribute("type", "text/css");
    }

    /**
     * Mirrors writeJSFile: a style element with the inlined text, or a link element pointing at
     * the file.
     */
    private void writeCSSFile( java.net.URL file )
    {
        try
        {
            if(internalize) {
                writeCSSStart();
                writeFileAsCDATA( file, true );
                out.writeEndElement();
            }
            else {
                out.writeStartElement("link");
                out.writeAttribute("rel", "stylesheet");
                out.writeAttribute("type", "text/css");
                out.writeAttribute( "href", "file:///" + urlToPath( file ) );
                out.writeEndElement();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            warn("CSS file " + file + " missing. report will likely be less fancy.");
        }
    }

    /**
     * Emits a style block defining a CSS class whose background is the image as a base64 data URI,
     * sized to the image's pixel dimensions; for example img-logosmall-white becomes a rule
     * .img-logosmall-white with width, height, inline-block display and the data URI.
     */
    private void writeImage( ImageResource imageRes ) throws XMLStreamException
    {
        //FIXME: unwind exceptions from here
        try
        {
            // The MIME type is guessed from the file extension in the URL path, for example .png
            // gives image/png.
            String mime = URLConnection.guessContentTypeFromName(imageRes.getURL().getPath());
            // Reads the whole stream opened by addImage; a second write of the same resource would
            // find it already consumed and closed.
            String data = Base64.encode(IOUtils.toByteArray(imageRes.inputStream));

            writeCSSStart();

            // ImageIcon loads the image again from the URL only to read its width and height.
            ImageIcon img = new ImageIcon( imageRes.getURL() );
            writeEscapedCDATA( new StringBuilder()
                    .append( "." ).append( imageRes.cssClass ).append( " {\n" )
                    .append( "\twidth: " ).append( img.getIconWidth() ).append( "px;" )
                    .append( "\theight: " ).append( img.getIconHeight() ).append( "px;" )
                    .append( "\tdisplay: inline-block;" )
                    .append( "\tbackground: url('data:" ).append( mime ).append( ";base64," ).append( data ).append( "') top left no-repeat;" )
                    .append( "\n}" )
                    .toString() );

            out.writeEndElement();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            warn("Image file " + imageRes.file + " missing. report will likely be less fancy.");
        }
        finally
        {
            // Closing in finally releases the stream even when encoding or writing fails.
            IOUtils.closeQuietly( imageRes.inputStream );
        }
    }

    private void writeFileAsCDATA( java.net.URL file, boolean encloseInComment ) throws IOException, XMLStreamException
    {
        final int BUFSIZE = 1024;
        CharBuffer inBuffer = CharBuffer.allocate( BUFSIZE );
        // No charset is given to InputStreamReader, so the platform default decodes the file.
        Reader reader = new BufferedReader( new InputStreamReader( file.openStream() ) );

        StringBuilder sb = new StringBuilder();
        if( encloseInComment )
        {
            out.writeCharacters( "/*" ); //<![CDATA[
            sb.append("*/");
        }
        sb.append("\n");
        try
        {
            // read returns -1 only at end of stream; each pass flips the buffer to expose what was
            // filled, appends it, and clears it for the next chunk of up to 1024 chars.
            while( reader.read( inBuffer ) >= 0 )
            {
                inBuffer.flip();
                // After flip, length() is the number of chars just read, starting at the array
                // offset.
                sb.append( inBuffer.array(), inBuffer.arrayOffset(), inBuffer.length() );
                inBuffer.clear();
            }
        }
        finally
        {
            reader.close();
        }
        if( encloseInComment )
            sb.append("\n/*");
        out.writeCData( sb.toString() );
        if( encloseInComment )
            out.writeCharacters( "*/" ); //]]>
    }

    /**
     * Same comment-wrapped CDATA layout as writeFileAsCDATA, for text already held in memory.
     */
    private void writeEscapedCDATA( String text ) throws XMLStreamException
    {
        out.writeCharacters( "/*" ); //<![CDATA[
        StringBuffer sb = new StringBuffer();
        sb.append("*/");

        sb.append("\n");
        sb.append( text );
        sb.append("\n/*");

        out.writeCData( sb.toString() );
        out.writeCharacters( "*/" ); //]]>
    }

    /**
     * Opens the section div that postReport closes; its id is the current report id set by run,
     * and a named report also gets an h2 anchor whose name matches the href from linkReport, since
     * both come from getReportAnchor.
     */
    @Override
    protected void preReport( Report r ) throws XMLStreamException
    {
        //<div class="reportSection">
        out.writeStartElement( "div" );
            out.writeAttribute( "class", "reportSection" );
            out.writeAttribute( "id", getCurrentReportId() );

            if( r.getName() != null )
            {
                //<h2><a name="...">report name</a></h2>
                out.writeStartElement( "h2" );
                    out.writeStartElement( "a" );
                        out.writeAttribute( "name", getReportAnchor( r ) );;
                        out.writeCharacters( r.getName() );
                    out.writeEndElement();
                out.writeEndElement();
            }

    }

    @Override
    protected void postReport( Report r ) throws XMLStreamException
    {
        // Closes the div opened in preReport; the base run calls this in finally, so nesting stays
        // balanced when a report fails.
        out.writeEndElement();
    }

    /**
     * Writes everything up to the start of the report content and leaves html and body open for
     * writeFooter to close.
     */
    @Override
    protected void postInit() throws XMLStreamException
    {
        out.writeDTD( "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"\n" +
                "   \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">" );

        out.writeStartElement( "html" );
            out.writeAttribute( "xmlns", "http://www.w3.org/1999/xhtml" );
            out.writeAttribute( "xml:lang", "en" );
            out.writeAttribute( "lang", "en" );

            // The head is written here, after every report's init, so resources registered during
            // that phase are included.
            writeHeader();

            out.writeStartElement( "body" );
                out.writeStartElement( "img" );
                    out.writeAttribute( "class", "logo" );
                    // Resolved against the working directory at write time, not from the classpath
                    // like the other resources.
                    out.writeAttribute( "src", "file://" + new File( "images/logosmall.png" ).getAbsolutePath() );
                out.writeEndElement();
                out.writeElement( "h1", getReportTitle() );
                out.writeStartElement( "h2" );
                    out.writeAttribute( "class", "internalWarning" );
                    out.writeCharacters( "SPS Internal Use Only" );
                out.writeEndElement();
    }

    /**
     * Output order is all scripts, then all stylesheets, then the image style blocks.
     */
    private void writeHeader() throws XMLStreamException
    {
        //write out the head
        out.writeStartElement("head");
            out.writeElement("title", getReportTitle() );

            //write scripts, stylesheets and images
            for( java.net.URL scriptFile : jsFiles )
                writeJSFile( scriptFile );
            for( java.net.URL ss : cssFiles )
                writeCSSFile( ss );
            for( ImageResource res : images )
                writeImage( res );
        //end head
        out.writeEndElement();
    }

    /**
     * Placed after all report sections, this runs the side bar and syntax highlighting start-up,
     * then closes the body and html elements opened by postInit.
     */
    @Override
    protected void writeFooter() throws XMLStreamException
    {
                        //initialize the side bar and syntax highlighting
                        writeJSStart();
                            out.writeCharacters( "$.spsxd._initSideBar();" );
                            out.writeCharacters( "SyntaxHighlighter.all();" );
                        writeJSEnd();
        //end body
        out.writeEndElement();
    //end html
    out.writeEndElement();
    }

    /**
     * Pairs a CSS class name with an image URL and the stream opened for it; the stream can be
     * read only once.
     */
    private static class ImageResource
    {
        public String cssClass;
        private java.net.URL file;
        private InputStream inputStream;

        private ImageResource( String cssClass, java.net.URL file, InputStream ins )
        {
            this.cssClass = cssClass;
            this.file = file;
            this.inputStream = ins;
        }

        public java.net.URL getURL()
        {
            return this.file;
        }

        public InputStream getInputStream()
        {
            return this.inputStream;
        }
    }
}
