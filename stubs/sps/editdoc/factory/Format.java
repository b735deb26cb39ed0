// Small working replacement of an absent outside library (form factory), written from its callers.
package sps.editdoc.factory;

import java.util.Vector;

import sps.util.Str;

/**
 * Flat-file format of a document (entity property "format"): character definitions,
 * delimiters and field formats, each kept in a live Vector the format panels edit in place.
 */
public class Format {
    private final Vector<CharacterDefinition> charDefs = new Vector<CharacterDefinition>();
    private final Vector<Delimiter> delimiters = new Vector<Delimiter>();
    private final Vector<FieldFormat> fieldFormats = new Vector<FieldFormat>();

    public Format() {
    }

    public Vector<CharacterDefinition> getCharacterDefinitions() {
        return charDefs;
    }

    public Vector<Delimiter> getDelimiters() {
        return delimiters;
    }

    public Vector<FieldFormat> getFieldFormats() {
        return fieldFormats;
    }

    public void addCharacterDefinition(CharacterDefinition c) {
        charDefs.add(c);
    }

    public void addDelimiter(Delimiter d) {
        delimiters.add(d);
    }

    public void addFieldFormat(FieldFormat f) {
        fieldFormats.add(f);
    }

    public boolean isEmpty() {
        return charDefs.isEmpty() && delimiters.isEmpty() && fieldFormats.isEmpty();
    }

    /** Writes TAB, LF, CR and FF as the escapes \t \n \r \f; everything else is kept. */
    public static String convertSpecial(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\f': sb.append("\\f"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A named character (DECPT, OQUOTE, CQUOTE, ESCAPE, PAD, CPAD, NPAD, LF, FF, TAB) and its value. */
    public static class CharacterDefinition {
        public String name, data;

        public CharacterDefinition(String name, String data) {
            this.name = name;
            this.data = data;
        }
    }

    /** How fields, records or groups are delimited (type FIXED, CHAR, STRING, IMPLICIT, TAG, CSV). */
    public static class Delimiter {
        public String type, appliesTo, position, tagType, tagContent, data;
        public boolean noLast;

        public Delimiter(String type, String appliesTo, String position, String tagType, String tagContent, boolean noLast, String data) {
            this.type = type;
            this.appliesTo = appliesTo;
            this.position = position;
            this.tagType = tagType;
            this.tagContent = tagContent;
            this.noLast = noLast;
            this.data = data;
        }
    }

    /** Read and write pattern of the fields that match length, data type, name, key type and description. */
    public static class FieldFormat {
        public Integer minLength, maxLength;
        public String justify, trim, dataType, name, keyType, desc, data, writeFormat;

        public FieldFormat(Integer minLength, Integer maxLength, String justify, String trim, String dataType,
                String name, String keyType, String desc, String data, String writeFormat) {
            this.minLength = minLength == null ? 0 : minLength;
            this.maxLength = maxLength == null ? Integer.MAX_VALUE : maxLength;
            this.justify = justify;
            this.trim = trim;
            this.dataType = dataType;
            this.name = all(name);
            this.keyType = all(keyType);
            this.desc = all(desc);
            this.data = data;
            this.writeFormat = writeFormat;
        }

        private static String all(String s) {
            return Str.HasData(s) ? s : "all";
        }
    }
}
