/*
 * Drives a list of reports into one output page and records how the run went. A constructor
 * decides whether resources come from a jar, runs init, and wraps the given writer or stream in an
 * indenting HTML writer. run initializes every report, lets the subclass open the page, runs a
 * table of contents and then each report between the preReport and postReport hooks, writes the
 * footer and closes the output, sending progress along the way. Log calls collect messages and
 * raise the overall status that run returns; anchorIncr and reportAnchors give link targets for
 * entity and report links.
 */
package sps.xd.docutils.report;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import sps.doc.entity.Entity;
import sps.editdoc.factory.DGEProperties;
import sps.xd.docutils.Entities;
import sps.xd.docutils.report.utils.IndentingHTMLStreamWriter;
import sps.xd.docutils.report.utils.IndentingHTMLStreamWriterImpl;

public abstract class ReportRunnerBase
{
    private PrintWriter pw;

    private OutputStream os;

    /**
     * Created in the public constructors after init has run, so init and reset must not write to
     * it.
     */
    protected IndentingHTMLStreamWriter out;

    private List<Report> reports;

    private ReportListener reportListener;

    /**
     * Shared by linkEntity and getReportAnchor; numbers rise across both, for example entity_0,
     * report_1, entity_2.
     */
    private int anchorIncr;

    /**
     * Caches each report's anchor so the table-of-contents link and the section heading use the
     * same name.
     */
    private Map<Report,String> reportAnchors;

    private ReportProgressListener progressListener;

    private int lastProgressPercent;

    private String lastProgressDetails;

    private String reportTitle = null;

    private ReportStatus status;

    private List<ReportLogMessage> logMessages;

    /**
     * Next index per report class, used to build ids such as sps.xd.docutils.report.ReportTOC:0.
     */
    private Map<String,Integer> reportTypeCounts;

    private String currentReportType;

    private String currentReportId;

    /**
     * True when classes load from a jar; the subclass then inlines resources instead of linking
     * files.
     */
    protected boolean internalize;

    private ReportRunnerBase()
    {
        // getResource of the empty path gives the package location of the runtime class; its
        // protocol is jar when packaged and file when run from a directory.
        internalize = "jar".equals(getClass().getResource("").getProtocol());

        // init is overridable and runs here, before the subclass constructor body and before out
        // is created.
        init();
    }

    public ReportRunnerBase(PrintWriter pw)
    {
        this();

        this.pw = pw;

        XMLOutputFactory f = XMLOutputFactory.newInstance();
        try
        {
            out = new IndentingHTMLStreamWriterImpl( f.createXMLStreamWriter( pw ) );
        }
        catch(XMLStreamException ex)
        {
            throw new RuntimeException("Failed to create XMLStreamWriter", ex);
        }
    }

    public ReportRunnerBase(OutputStream os)
    {
        this();

        this.os = os;

        XMLOutputFactory f = XMLOutputFactory.newInstance();
        try
        {
            out = new IndentingHTMLStreamWriterImpl( f.createXMLStreamWriter( os ) );
        }
        catch(XMLStreamException ex)
        {
            throw new RuntimeException("Failed to create XMLStreamWriter", ex);
        }
    }

    /**
     * Clears per-run state and sets status back to SUCCESS; reportListener, the title and
     * internalize are left as they are.
     */
    protected void reset()
    {
        anchorIncr = 0;

        progressListener = null;

        reportAnchors = new HashMap<Report,String>();
        lastProgressDetails = "";

        reportTypeCounts = new HashMap<String, Integer>();

        logMessages = new LinkedList<ReportLogMessage>();

        status = ReportStatus.SUCCESS;
    }

    protected void init()
    {
        reset();
    }

    public IndentingHTMLStreamWriter getXMLWriter()
    {
        return out;
    }

    public PrintWriter getReportWriter()
    {
        return pw;
    }

    public OutputStream getReportStream()
    {
        return os;
    }

    /**
     * Returns the worst status logged. Reports are initialized before postInit writes the page
     * head, and the table of contents runs before the listed reports; any exception ends the run,
     * is logged as ERROR, and reportDone is still sent to a progress listener. The casts require
     * the concrete runner to be a ReportRunner.
     */
    public ReportStatus run( List<Report> reports )
    {
        try
        {
            this.reports = reports;

            // initalize all reports
            for( Report r : reports )
                r.init( (ReportRunner)this );

            postInit();

            try
            {
                //create the table of contents and execute
                ReportTOC toc = new ReportTOC();
                toc.init( (ReportRunner)this );
                run( toc );

                int counter = 1;
                for( Report r : reports )
                {
                    // Progress is sent before each report runs: with 4 reports the values are 25,
                    // 50, 75 and 100, the last sent before the final report starts. An empty list
                    // skips the loop, so the division never meets zero.
                    lastProgressPercent = counter * 100 / reports.size();
                    lastProgressDetails = r.getName();
                    notifyProgressListener( lastProgressPercent, lastProgressDetails );

                    // Pushes finished output out before the next report starts.
                    flush();
                    run( r );
                    counter++;
                }
            }
            finally
            {
                // In finally so the footer is written even when the table of contents or a report
                // step throws.
                writeFooter();
            }

            close();
        }
        catch(Exception ex)
        {
            log(ReportStatus.ERROR, ex);
        }
        finally
        {
            if( progressListener != null )
                progressListener.reportDone();
        }

        return status;
    }

    public String getCurrentReportType()
    {
        return currentReportType;
    }

    public String getCurrentReportId()
    {
        return currentReportId;
    }

    public List<ReportLogMessage> getLogMessages()
    {
        return logMessages;
    }

    private String classToId( Class cclass )
    {
        return cclass.getName();
    }

    /**
     * Returns the stored count and stores count plus one, so the first report of a type gets 0 and
     * the next 1; the key read and written is currentReportType, which run sets just before
     * calling this.
     */
    private int getNextReportTypeIndex( String reportType )
    {
        Integer idx = reportTypeCounts.get( currentReportType );
        if( idx == null )
            idx = 0;
        reportTypeCounts.put( currentReportType, idx + 1 );
        return idx;
    }

    /**
     * Closes the XML writer, then flushes whichever of pw and os was supplied.
     */
    public void close() throws XMLStreamException, IOException
    {
        out.close();

        //we need to flush streams to make sure all our data
        //gets into the file
        if( pw != null )
            pw.flush();
        if( os != null )
            os.flush();
    }

    public void setProgressListener( ReportProgressListener l )
    {
        progressListener = l;
    }

    protected void notifyProgressListener( int percent, String details )
    {
        if( progressListener != null )
            progressListener.reportProgress( percent, details );
    }

    /**
     * Lets a running report refine progress: the percent stays at the report's own share and
     * details are appended after its name, for example My Report: step 2.
     */
    public void reportProgress( int percent, String details )
    {
        notifyProgressListener( this.lastProgressPercent, this.lastProgressDetails + ": " + details );
    }

    /**
     * Sets the current type and id before preReport so the section wrapper can use them; a failing
     * report is logged as ERROR and the loop goes on, and postReport in finally keeps the output
     * nested.
     */
    protected void run( Report r ) throws XMLStreamException
    {
        currentReportType = classToId( r.getClass() );
        // For example, the first ReportTOC run gets the id sps.xd.docutils.report.ReportTOC:0.
        currentReportId = currentReportType + ":" + getNextReportTypeIndex( currentReportType );

        preReport( r );
        try
        {
            r.run();
        }
        catch( Exception ex )
        {
            log( ReportStatus.ERROR, ex );
        }
        finally
        {
            postReport( r );
        }
    }

    public String getReportTitle()
    {
        return (reportTitle != null) ? (reportTitle) : ( "Report" );
    }

    public void setReportTitle( String reportTitle )
    {
        this.reportTitle = reportTitle;
    }

    public List<Report> getReports()
    {
        return reports;
    }

    /**
     * Each message goes to standard error, the message list and the status, then to the report
     * listener if one is set.
     */
    public void log( ReportStatus level, String msg )
    {
        System.err.println(msg);

        logMessages.add( new ReportLogMessage( level, msg ) );
        updateStatus( level );

        if( reportListener != null )
            reportListener.log( level, msg );
    }

    public void log( ReportStatus level, Throwable t )
    {
        t.printStackTrace();

        logMessages.add( new ReportLogMessage( level, t ) );
        updateStatus( level );

        if( reportListener != null )
            reportListener.log( level, t );
    }

    /**
     * Only raises severity: a WARNING after an ERROR leaves ERROR, and a null level is ignored.
     */
    protected void updateStatus( ReportStatus level )
    {
        if( (level != null) && ( status == null || level.isMoreSevere( status ) ) )
            status = level;
    }

    protected void warn( String message )
    {
        log( ReportStatus.WARNING, message );
    }

    protected void warn( Throwable t )
    {
        log( ReportStatus.WARNING, t );
    }

    public void flush() throws XMLStreamException
    {
        // Writing empty text completes any pending start tag so that flush can push it out.
        out.writeCharacters( "" );
        out.flush();
    }

    public void linkEntity( Entity e ) throws XMLStreamException
    {
        linkEntity( e, null );
    }

    public void linkEntity( Entity e, String label ) throws XMLStreamException
    {
        linkEntity( e, label, true );
    }

    /**
     * Writes an anchor with a unique id and class entity; its text is the label if given, else the
     * entity's Java name. A null entity logs a warning and writes (unknown) instead, and the end
     * tag is written in finally so a failure inside never leaves the anchor open.
     */
    public void linkEntity( Entity e, String label, boolean qualifyFieldName ) throws XMLStreamException
    {
        if( e == null )
        {
            warn( new ReportException( "Trying to link null entity" ) );
            out.writeElement( "span", "(unknown)" );
            return;
        }

        String anchorId = "entity_" + (anchorIncr++);
        out.writeStartElement( "a" );
        try
        {
            out.writeAttribute( "id", anchorId );
            out.writeAttribute( "class", "entity" );
            String fqJavaName = Entities.getFullyQualifiedExplicitJavaName( e );
            if( fqJavaName != null )
                out.writeAttribute( "data-javaname", fqJavaName );
            if( label != null )
                out.writeCharacters( label );
            else
            {
                String cName = Entities.getJavaName( e );
                // A FIELD-role root with an entity named data and a parent is shown qualified, for
                // example Parent.data, unless qualifyFieldName is false.
                if(
                    qualifyFieldName &&
                    "FIELD".equals( e.getRoot().getProperty( DGEProperties.xmlAttributeRole.key ) ) &&
                    "data".equals( cName ) &&
                    e.getParent() != null
                )
                {
                    out.writeCharacters( Entities.getJavaName( e.getParent() ) + "." );
                }

                out.writeCharacters( cName );
            }
        }
        finally
        {
            out.writeEndElement();
        }
    }

    /**
     * Assigns report_N on first request and returns the same value afterwards, so the table of
     * contents, which asks first, and the section heading agree.
     */
    public String getReportAnchor( Report r )
    {
        String ancId = reportAnchors.get(r);
        if( ancId == null )
        {
            ancId = "report_" + (anchorIncr++);
            reportAnchors.put( r, ancId );
        }
        return ancId;
    }

    public void linkReport( Report r ) throws XMLStreamException
    {
        out.writeStartElement( "a" );

            out.writeAttribute( "href", "#" + getReportAnchor( r ) );
            out.writeCharacters( r.getName() );

        out.writeEndElement();
    }

    /**
     * File(URI) accepts only file: URIs, so a URL inside a jar throws here.
     */
    protected static String urlToPath( java.net.URL url ) throws URISyntaxException
    {
        return new File( url.toURI() ).getAbsolutePath();
    }

    /**
     * Called once after every report's init and before any report runs, to open the page.
     */
    protected abstract void postInit() throws XMLStreamException;
    protected abstract void preReport( Report r ) throws XMLStreamException;
    protected abstract void postReport( Report r ) throws XMLStreamException;
    /**
     * Called from a finally block after the last report, to close the page.
     */
    protected abstract void writeFooter() throws XMLStreamException;
}
