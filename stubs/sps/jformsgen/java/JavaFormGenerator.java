// Small working replacement of an absent outside library (XTL form generator), written from its callers.
package sps.jformsgen.java;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.lang.model.SourceVersion;

import sps.doc.util.Property;
import sps.editdoc.factory.DGEProperties;
import sps.jformsgen.XTLReader;
import sps.util.Str;

/**
 * Writes the Java source of an Xtencil: one document class extending JDocument, a public static
 * nested class per group, typed fields per element, init(boolean) setting the labels and
 * properties, and the VALIDATION/PREVALIDATION code as inner Handler classes (x + "Handler",
 * x + "PreHandler") in the class that declares x. ENVIRONMENT code goes verbatim into the group
 * class, IMPORTS code after the imports.
 */
public class JavaFormGenerator {
    private static final String JTYPES = "sps.editdoc.jdoc.jtypes.";
    private static final String FMT = "sps.editdoc.factory.Format";
    private final PrintWriter out;
    private final Set<String> types = new TreeSet<String>();
    private String doc;

    public JavaFormGenerator(PrintWriter out) {
        this.out = out;
    }

    public void invokeGenerator(FormElement documentDef) throws JavaFormCreationException {
        if (!"DOCUMENTDEF".equals(documentDef.getTagName()))
            throw new JavaFormCreationException("The form is " + documentDef.getTagName() + ", not DOCUMENTDEF");
        types.clear();
        doc = javaName(documentDef);
        StringBuilder body = new StringBuilder();
        groupClass(documentDef, null, new ArrayList<String>(), "", body);
        StringBuilder sb = new StringBuilder();
        String pkg = documentDef.getAttribute("javaPackageName");
        if (Str.HasData(pkg))
            sb.append("package ").append(pkg.trim()).append(";\n\n");
        for (String s : new String[] {"sps.editdoc.factory.Handler", "sps.editdoc.factory.Validation", "sps.editdoc.factory.ValidationEvent",
                "sps.editdoc.jdoc.JDocument", "sps.editdoc.jdoc.JGroup", "sps.editdoc.jdoc.JElement", "sps.editdoc.jdoc.JEntity"})
            if (!s.endsWith("." + doc))
                sb.append("import ").append(s).append(";\n");
        for (String t : types)
            if (!t.equals(doc))
                sb.append("import ").append(JTYPES).append(t).append(";\n");
        String imports = documentDef.getCode("IMPORTS");
        if (imports != null)
            sb.append(imports).append("\n");
        sb.append("\n").append(body);
        out.print(sb);
        out.flush();
    }

    /** The class of a document (no owner) or group, with its nested handler and group classes. */
    private void groupClass(FormElement g, String owner, List<String> enclosing, String ind, StringBuilder sb)
            throws JavaFormCreationException {
        String cls = javaName(g);
        if (enclosing.contains(cls))
            throw new JavaFormCreationException("Group " + cls + " has the name of an enclosing group");
        List<String> names = new ArrayList<String>(enclosing);
        names.add(cls);
        List<FormElement> kids = g.getChildren();
        Set<String> fields = new HashSet<String>();
        Set<String> nested = new HashSet<String>();
        fields.add(cls);
        for (FormElement k : kids) {
            String n = javaName(k);
            if (!fields.add(n))
                throw new JavaFormCreationException("Duplicate java name " + n + " in " + cls);
            if (!isField(k))
                nested.add(n);
        }
        for (FormElement e : withSelf(g, kids))
            for (String suffix : new String[] {"Handler", "PreHandler"}) {
                String h = javaName(e) + suffix;
                if (code(e, suffix) != null && (nested.contains(h) || names.contains(h) || !nested.add(h)))
                    throw new JavaFormCreationException("Handler class " + h + " clashes with another class name in " + cls);
            }

        sb.append(ind).append(owner == null ? "public class " : "public static class ").append(cls)
          .append(" extends sps.editdoc.jdoc.").append(owner == null ? "JDocument" : "JGroup").append(" {\n\n");
        sb.append(ind).append("    /* ---------------   Field Declarations ----------------- */\n");
        for (FormElement k : kids) {
            String t = type(k);
            sb.append(ind).append("   public ").append(t).append(' ').append(javaName(k)).append(" = new ").append(t).append("();\n");
        }
        sb.append(ind).append("   public ").append(cls).append(' ').append(cls).append(" = this;\n\n");
        sb.append(ind).append("    /* ---------------   Init ----------------- */\n");
        sb.append(ind).append("    public void init() { init(true);}\n");
        sb.append(ind).append("    public void init(boolean setProperty) {\n");
        properties(g, "", ind + "        ", sb);
        for (FormElement k : kids)
            sb.append(ind).append("        add(").append(javaName(k)).append(",setProperty);\n");
        for (FormElement k : kids)
            if (isField(k)) {
                properties(k, "( " + javaName(k) + " ).", ind + "          ", sb);
                wire(k, javaName(k) + ".", ind + "          ", sb);
            }
        wire(g, "", ind + "        ", sb);
        sb.append(ind).append("    }\n\n");
        if (owner != null)
            sb.append(ind).append("    public ").append(owner).append(" _parent()          { return ((").append(owner).append(")getJParent()); }\n");
        sb.append(ind).append("    public ").append(doc).append(" _root()            { return ((").append(doc).append(")getJRoot()); }\n\n");
        sb.append(ind).append("    /* ---------------   Group Specific Methods ----------------- */\n");
        String env = g.getCode("ENVIRONMENT");
        if (env != null)
            sb.append(env).append("\n");
        for (FormElement e : withSelf(g, kids))
            for (String suffix : new String[] {"PreHandler", "Handler"}) {
                String code = code(e, suffix);
                if (code == null)
                    continue;
                String x = javaName(e);
                String t = e == g ? cls : type(e);
                sb.append("\n").append(ind).append("      public class ").append(x).append(suffix).append(" extends Handler { // begin handler class\n\n");
                sb.append(ind).append("        private final ").append(t).append(" me        = (").append(t).append(")").append(cls).append(".this.").append(x).append(";\n");
                sb.append(ind).append("        private final ").append(doc).append(" root  = (").append(doc).append(") me.getRoot();\n\n");
                sb.append(code).append("\n");
                sb.append(ind).append("      } // end handler class\n");
            }
        for (FormElement k : kids)
            if (!isField(k)) {
                sb.append("\n");
                groupClass(k, cls, names, ind + "    ", sb);
            }
        sb.append(ind).append("}\n");
    }

    /**
     * Label, java name, then the attributes and help sorted by name: those without an id always,
     * those with an id only if setProperty; then the format.
     */
    private void properties(FormElement e, String target, String ind, StringBuilder sb) {
        TreeMap<String, String> props = new TreeMap<String, String>();
        for (String a : e.getAttributeNames())
            props.put(a, e.getAttribute(a));
        if (e.getHelp() != null)
            props.put(DGEProperties.helpText.key, e.getHelp());
        if (e.getAttribute("name") != null)
            sb.append(ind).append(target).append("setLabel(").append(literal(e.getAttribute("name"))).append(");\n");
        sb.append(ind).append(target).append("setJavaName(").append(literal(e.getAttribute("javaName"))).append(");\n");
        StringBuilder ids = new StringBuilder(), vals = new StringBuilder();
        for (Map.Entry<String, String> p : props.entrySet()) {
            int id = DGEProperties.propertyId(p.getKey());
            if (id < 0) {
                sb.append(ind).append(target).append("setProperty(").append(literal(p.getKey())).append(",")
                  .append(literal(p.getValue())).append(");\n");
            } else {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
                vals.append(vals.length() == 0 ? "" : ",").append(literal(p.getValue()));
            }
        }
        if (ids.length() > 0)
            sb.append(ind).append("if(setProperty) ").append(target).append("setProperties( new int[]{ ").append(ids)
              .append("}, new String[]{ ").append(vals).append("} );\n");
        List<FormElement> items = e.getFormatItems();
        if (items.isEmpty())
            return;
        sb.append(ind).append("{ ").append(FMT).append(" fmt_ = new ").append(FMT).append("();\n");
        for (FormElement f : items) {
            sb.append(ind).append("  fmt_.");
            if (f.getTagName().equals("CHARDEF")) {
                sb.append("addCharacterDefinition(new ").append(FMT).append(".CharacterDefinition(").append(literal(f.getAttribute("name")))
                  .append(",").append(literal(f.getText())).append("));\n");
            } else if (f.getTagName().equals("DELIMITER")) {
                sb.append("addDelimiter(new ").append(FMT).append(".Delimiter(").append(literals(f, "type", "appliesTo", "position", "tagType", "tagContent"))
                  .append(",").append(Property.toBoolean(f.getAttribute("noLast"))).append(",").append(literal(f.getText())).append("));\n");
            } else {
                String dataType = f.getAttribute("dataType") != null ? f.getAttribute("dataType") : f.getAttribute("datatype");
                sb.append("addFieldFormat(new ").append(FMT).append(".FieldFormat(").append(number(f.getAttribute("minLength"), 0)).append(",")
                  .append(number(f.getAttribute("maxLength"), Integer.MAX_VALUE)).append(",").append(literals(f, "justify", "trim"))
                  .append(",").append(literal(dataType)).append(",").append(literals(f, "name", "keyType", "desc")).append(",")
                  .append(literal(f.getText())).append(",").append(literal(f.getAttribute("writeFormat"))).append("));\n");
            }
        }
        sb.append(ind).append("  ").append(target).append("setProperty(\"").append(DGEProperties.format.key).append("\", fmt_); }\n");
    }

    /** Attaches the handlers of e (after it is added, as their fields read its root). */
    private void wire(FormElement e, String target, String ind, StringBuilder sb) throws JavaFormCreationException {
        String x = javaName(e);
        if (code(e, "PreHandler") != null)
            sb.append(ind).append("( (Validation)").append(target).append("getValidation() ).setPreValidationHandler(new ")
              .append(x).append("PreHandler());\n");
        if (code(e, "Handler") != null)
            sb.append(ind).append("( (Validation)").append(target).append("getValidation() ).setValidationHandler(new ")
              .append(x).append("Handler());\n");
    }

    private static String code(FormElement e, String handlerSuffix) {
        return e.getCode(handlerSuffix.equals("Handler") ? "VALIDATION" : "PREVALIDATION");
    }

    private static List<FormElement> withSelf(FormElement g, List<FormElement> kids) {
        List<FormElement> l = new ArrayList<FormElement>();
        l.add(g);
        for (FormElement k : kids)
            if (isField(k))
                l.add(k);
        return l;
    }

    private static boolean isField(FormElement e) {
        return e.getTagName().equals("FIELDDEF");
    }

    /** The element's jtypes class (JString when dataType names none), or the group's class. */
    private String type(FormElement e) {
        if (!isField(e))
            return e.getAttribute("javaName");
        String t = XTLReader.newElement(e.getAttribute("dataType")).getClass().getSimpleName();
        types.add(t);
        return t.equals(doc) ? JTYPES + t : t;
    }

    private static String javaName(FormElement e) throws JavaFormCreationException {
        String n = e.getAttribute("javaName");
        if (n == null || !SourceVersion.isIdentifier(n) || SourceVersion.isKeyword(n))
            throw new JavaFormCreationException("Invalid java name '" + n + "' of " + e.getTagName() + " " + e.getAttribute("name"));
        return n;
    }

    private static String literals(FormElement e, String... atts) {
        StringBuilder sb = new StringBuilder();
        for (String a : atts)
            sb.append(sb.length() == 0 ? "" : ",").append(literal(e.getAttribute(a)));
        return sb.toString();
    }

    private static String number(String s, int dflt) {
        return String.valueOf(Str.HasData(s) ? Integer.parseInt(s.trim()) : dflt);
    }

    /** A Java string literal (null for null); non-ASCII as unicode escapes. */
    static String literal(String s) {
        if (s == null)
            return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
