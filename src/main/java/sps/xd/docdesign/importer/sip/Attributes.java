/*
 * Names the attribute keys used by the SIP importer as string constants. Document implements this
 * interface so it can use them without qualification.
 */
package sps.xd.docdesign.importer.sip;

public interface Attributes 
{
    public static final String NAME_ = "name";
    public static final String JAVA_NAME = "javaName";
    public static final String XTENCIL_TYPE = "xtencilType";
    public static final String SOURCE_FILES = "sourceFiles";
    public static final String JAVA_PACKAGE_NAME = "javaPackageName";
    public static final String ENCODING_ = "encoding";
    /**
     * The constant name differs from its value, which is "keys".
     */
    public static final String APPKEY_ = "keys";
    public static final String PERCENT_WIDTH = "percentWidth";
    public static final String PERCENT_HEIGHT = "percentHeight";
    public static final String EXCLUDE_ = "exclude";
    public static final String DISPLAY_ = "display";
    public static final String EDITABLE_ = "editable";
    public static final String ENABLE_ = "enable";
    public static final String PRINT_ = "print";
    public static final String NEXT_ROW = "nextRow";
    public static final String PERSISTENT_ = "persistent";
    /**
     * Unlike every other constant here, the value ends with an equals sign.
     */
    public static final String SOURCE_ = "source=";
    public static final String DISPLAYER_ = "displayer";
    public static final String MIN_ = "min";
    public static final String MAX_ = "max";
    public static final String SOURCE_FILTER = "sourceFilter";
    public static final String TYPE_ = "type";
    public static final String IS_RECORD = "isRecord";
    public static final String MIN_LENGTH = "minLength";
    public static final String MAX_LENGTH = "maxLength";
    public static final String DATA_TYPE = "dataType";
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String ROUNDING_ = "rounding";
    public static final String PRECISION_ = "precision";
    public static final String MANDATORY_ = "mandatory";
    public static final String OPTIONAL_ = "optional";
    public static final String TEMPLATABLE_ = "templatable";
    public static final String DTD_REQUIRED = "dtdRequired";
    public static final String EDI_ = "edi";
    public static final String SEGMENT_TAG = "segmentTag";
    public static final String POSITION_ = "position";
    public static final String REFERENCE_NUM = "referenceNum";
    public static final String CHOICES_ = "choices";
    /**
     * The value is the short form "subEl".
     */
    public static final String SUB_ELEMENT = "subEl";
    /**
     * The value is "revision", not "version".
     */
    public static final String VERSION_ = "revision";
    public static final String AUTOQUALIFIER_ = "autoQualifier";
}
