/*
 * Shared constants for the importer: one-letter codes, type names, sizes held as strings, a file
 * suffix, a pattern, an encoding name and numeric limits, reached by naming or implementing the
 * interface.
 */
package sps.xd.docdesign.importer.sip;

public interface Values {

    public static final String N_ ="N";
    public static final String Y_ = "Y";
    public static final String M_ = "M";
    public static final String O_ = "O";
    public static final String C_ = "C";
    public static final String U_ = "U";
    public static final String MULTIPLE_ = "Multiple";
    public static final String FEDS_ = "FEDS";
    public static final String JDATE_ = "JDate";
    public static final String JSTRING_ = "JString";
    public static final String JINTEGER_ = "JInteger";
    public static final String JDOUBLE_ = "JDouble";
    public static final String JUNKNOWN_ = "JUnknown";
    public static final String NO_FILTER = "No Filter";
    public static final String JSTRING_SET = "JStringSet";
    public static final String DO_NOT_ROUND ="2";
    public static final String DATE_SIZE ="8";
    public static final String XML_DATE_SIZE ="10";
    public static final String MINIMUM_SIZE ="1";
    public static final String MINIMUM_TIME_SIZE = "4";
    public static final String DELETE_FILE_SUFFIX = "2.xtl";
    public static final String FIXED_LENGTH = "Fixed";
    public static final String NONE_ = "None";
    /**
     * Matches R, E, P in any mix of case, such as "Rep" or "rEP"; each {1} adds nothing, and
     * whether it must match the whole text depends on how the caller applies it.
     */
    public static final String REP_REGEX = "(R|r){1}(E|e){1}(P|p){1}";
    public static final String UTF_8_ENCODING = "UTF-8";
    /**
     * Together with MIN_GROUP_REPS this gives an inclusive range of 0 to 9999 repetitions.
     */
    public static final int MAX_GROUP_REPS = 9999;
    public static final int MIN_GROUP_REPS = 0;
    public static final int MAX_ELEMENTS = 100;
    public static final int MAX_SUBELEMENTS = 20;  
}
