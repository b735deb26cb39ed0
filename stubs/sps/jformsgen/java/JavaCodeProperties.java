// Small working replacement of an absent outside library (XTL form generator), written from its callers.
package sps.jformsgen.java;

import java.util.Set;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import sps.doc.util.Property;

/** Entity properties holding code, and the XTL child element each one is stored in. */
public class JavaCodeProperties {
    public static final Property prevalidation = new Property("prevalidation");
    public static final Property validation = new Property("validation");
    public static final Property environment = new Property("environment");

    /** Code and help property keys, in the order their XTL blocks are written, and their XTL elements. */
    private static final BiMap<String, String> BLOCKS = ImmutableBiMap.of("helpText", "HELP", "prevalidation", "PREVALIDATION",
        "validation", "VALIDATION", "environment", "ENVIRONMENT", "importText", "IMPORTS");

    public static final Set<String> CODE_KEYS = BLOCKS.keySet();

    /** The XTL element of a code or help property, null for other keys. */
    public static String xmlElementFor(String key) {
        return BLOCKS.get(key);
    }

    /** The property of an XTL code or help element, null for other names. */
    public static String keyFor(String element) {
        return BLOCKS.inverse().get(element);
    }
}
