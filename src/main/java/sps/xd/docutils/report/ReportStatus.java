/*
 * Ranks run outcomes by severity in declaration order, SUCCESS lowest, so the constant order
 * matters.
 */
package sps.xd.docutils.report;

public enum ReportStatus
{
    SUCCESS,
    WARNING,
    ERROR;

    public boolean isMoreSevere( ReportStatus s2 )
    {
        return ordinal() > s2.ordinal();
    }
}
