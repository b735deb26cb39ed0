// Small working replacement of an absent outside library (document report), written from its callers.
package sps.editdoc.report;

import java.io.PrintWriter;
import java.util.Iterator;

import sps.editdoc.jdoc.JElement;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JDocument;
import sps.util.Str;

/** An HTML overview of a document: one table row per entity, indented by depth, with its code. */
public class BasicReporter {
    private static final String[] CODE = {"prevalidation", "validation", "environment"};

    /** Writes the report and closes the writer. */
    public static void generateReport(JDocument doc, PrintWriter out) {
        try {
            out.println("<html><head><meta charset=\"UTF-8\"><title>" + esc(doc.getLabel()) + "</title></head><body>");
            out.println("<h1>" + esc(doc.getLabel()) + " (" + esc(doc.getJavaName()) + ")</h1>");
            out.println("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">");
            out.println("<tr><th>Label</th><th>Java name</th><th>Kind</th><th>Data type</th><th>Min</th><th>Max</th>"
                + "<th>Mandatory</th><th>Choices</th><th>Source</th><th>Help</th></tr>");
            row(out, doc, 0);
            out.println("</table></body></html>");
        } finally {
            out.close();
        }
    }

    private static void row(PrintWriter out, JEntity e, int depth) {
        boolean field = e instanceof JElement;
        out.println("<tr><td style=\"padding-left:" + (depth * 16 + 3) + "px\">" + esc(e.getLabel()) + "</td><td>" + esc(e.getJavaName())
            + "</td><td>" + (field ? "Field" : depth == 0 ? "Document" : "Group") + "</td><td>" + p(e, "dataType")
            + "</td><td>" + p(e, field ? "minLength" : "min") + "</td><td>" + p(e, field ? "maxLength" : "max") + "</td><td>"
            + p(e, "mandatory") + "</td><td>" + p(e, "choices") + "</td><td>" + p(e, "source") + "</td><td>" + p(e, "helpText") + "</td></tr>");
        for (String k : CODE)
            if (Str.HasData(e.getPropertyString(k)))
                out.println("<tr><td></td><td colspan=\"9\"><b>" + k + "</b><pre>" + p(e, k) + "</pre></td></tr>");
        for (Iterator<JEntity> i = e.iterator(); i.hasNext();)
            row(out, i.next(), depth + 1);
    }

    private static String p(JEntity e, String key) {
        return esc(e.getPropertyString(key));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
