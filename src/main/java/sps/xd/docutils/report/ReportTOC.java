/*
 * Writes the table of contents as an unordered list with one item per report from getReports, each
 * linking to that report's anchor.
 */
package sps.xd.docutils.report;

import javax.xml.stream.XMLStreamException;

/**
 * A report that creates the table of contents for the
 * <code>ReportRunner</code>.
 */
public class ReportTOC extends BaseReport
{
    @Override
    public String getName()
    {
        return "Table of Contents";
    }

    @Override
    public void run() throws XMLStreamException
    {
        out.writeStartElement("ul");
            // The runner creates this report itself and does not add it to getReports, so it never
            // lists itself.
            for( Report r : state.getReports() )
            {
                out.writeStartElement("li");
                state.linkReport( r );
                out.writeEndElement();
            }
        out.writeEndElement();
    }
}
