/*
 * Builds a JDocument entity tree from the nested maps that an XData parser produces, and can merge
 * that tree into an earlier document. parse hands the stream to the per-instance parser and
 * registers this object for its progress events, which are relayed to the listeners added through
 * addListener. constructFromStream passes the parser's root map to the recursive createJEntity,
 * which picks a JEntity class for each map's TYPE through the static typesMap, copies the map's
 * keys into properties with value mappings, and attaches the entity to its parent. Repeatable
 * groups get a wrapping JGroup that carries the repetitions, and the wrapped copy is renamed with
 * a Rep suffix. main runs one conversion from the command line and writes the result as XTL.
 */
package sps.xd.docdesign.converter.xdata;

import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.xpath.XPathExpressionException;

import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.xml.sax.SAXException;

import sps.app.App;
import sps.busdoc.edi.jdoc.qual.EdiCodeManager;
import sps.busdoc.edi.jdoc.qual.JAutoQualifier;
import sps.editdoc.factory.DGEProperties;
import sps.editdoc.jdoc.JDocument;
import sps.editdoc.jdoc.JEntity;
import sps.editdoc.jdoc.JGroup;
import sps.editdoc.merge.JDocMergerImpl;
import sps.jformsgen.XTLWriter;
import sps.util.Coll;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docdesign.converter.ConversionProgressListener;
import sps.xd.docdesign.converter.ConversionResult;
import sps.xd.docdesign.converter.ToJDocBase;
import sps.xd.docdesign.converter.xdata.mappings.EDIToJEntityTypesMap;
import sps.xd.docdesign.converter.xdata.parser.XDataParser;
import sps.xd.docdesign.converter.xdata.parser.XDataParserImpl;
import sps.xd.docutils.DocumentDefaults;

public class XDataToJDocImpl extends ToJDocBase implements XDataToJDoc,
        ConversionProgressListener
{
    /**
     * Registers this object with the parser and builds the tree. An IOException is rethrown
     * unchanged, and any other exception from parsing or conversion is wrapped in a new
     * IOException, so callers only handle IOException.
     */
    public JDocument parse(final InputStream stream, final String defaultPackageName)
            throws IOException
    {
        JDocument doc = null;
        try
        {
            parser.setStream(stream);
            // Progress events from the parser arrive at this object's notify methods, which pass
            // them on to the registered listeners.
            parser.addListener(this);
            doc = constructFromStream(parser, defaultPackageName);
        }
        catch (final Exception exception)
        {
            Throwables.propagateIfInstanceOf(exception, IOException.class);
            throw new IOException(exception);
        }
        return doc;
    }

    @Override
    public JDocument parse(final InputStream stream, final JDocument priorDoc) throws IOException
    {
        // The prior document's package name is used as the default for the new tree, so priorDoc
        // must not be null. The merger then combines the two documents.
        return new JDocMergerImpl().merge(
                priorDoc,
                parse(stream, (String) priorDoc.getProperty(DGEProperties.javaPackageName.key))
        );
    }

    /**
     * Replaces the TYPE-to-class-name table used by every instance, because the field is static.
     * It affects every later createJEntity call, including calls from conversions already running.
     */
    public static void setTypesMap(final Map<String, String> newTypesMap)
    {
        typesMap = newTypesMap;

    }

    /**
     * Keys are XData TYPE values and values are fully qualified JEntity class names, which
     * createJEntity loads by reflection.
     */
    public static Map<String, String> getTypesMap()
    {
        return typesMap;
    }

    /**
     * Takes three arguments: the XData input, the XTL template and the XTL output path.
     */
    public static void main(final String[] args) throws Exception
    {
        final long start = System.currentTimeMillis();
        if (args.length != 3)
        {
            System.out.println("Usage: " + XDataToJDocImpl.class.getName() + " "
                    + "<xdata> <xtl-template> <xtl-output>");
            // A wrong argument count prints the usage and exits with status 0.
            System.exit(0);
        }
        // The template is read and its tree initialised before parsing, because its properties
        // editor is needed later by XTLWriter.
        final XtencilFrame xtencilFrame = new XtencilFrame();
        xtencilFrame.read(new File(args[1]));
        xtencilFrame.initTree();
        final XDataToJDocImpl xdataToJDoc = new XDataToJDocImpl();
        JDocument jtree = null;
        final FileInputStream in = new FileInputStream(args[0]);
        try
        {
            // The literal "javaPackage" becomes the package name only when the XData carries no
            // non-empty package name of its own.
            jtree = xdataToJDoc.parse(in, "javaPackage");
        }
        finally
        {
            in.close();
        }
        final File outputfile = new File(args[2]);
        // The output uses the application's default document encoding, not the platform default.
        final Charset outputFileEncoding = DocumentDefaults.getEncoding();
        final OutputStreamWriter out = new OutputStreamWriter(
                new FileOutputStream(outputfile),
                outputFileEncoding
        );
        try
        {
            XTLWriter.write(out, jtree, xtencilFrame.getJdocPropertiesEditor());
        }
        finally
        {
            out.close();
        }
        final long end = System.currentTimeMillis();
        System.out.println("Wrote file:" + outputfile.getAbsolutePath());
        // Integer division truncates the duration, so 2500 ms prints as 2s.
        System.out.println("Parse duration:" + (end - start) / 1000 + "s");
        System.out.println("Done.");
    }

    public void addListener(final ConversionProgressListener pl)
    {
        listeners.add(pl);
    }

    /**
     * Events are relayed to listeners in the order they were added, since the backing collection
     * is an ArrayList.
     */
    public void notifyProgress(final int cntRead, final String info)
    {
        for (final ConversionProgressListener l : listeners)
        {
            l.notifyProgress(cntRead, info);
        }
    }

    @Override
    public void notifyProgress(final String desc)
    {
        for (final ConversionProgressListener l : listeners)
        {
            l.notifyProgress(desc);
        }
    }

    /**
     * An IOException thrown by one listener stops the loop, so later listeners are not notified.
     */
    public void notifyConversionComplete(final ConversionResult convertionResult)
            throws IOException
    {
        for (final ConversionProgressListener l : listeners)
        {
            l.notifyConversionComplete(convertionResult);
        }
    }

    public void notifyException(final Throwable t)
    {
        for (final ConversionProgressListener l : listeners)
        {
            l.notifyException(t);
        }
    }

    private JDocument constructFromStream(
            final XDataParser parser, final String defaultPackageName)
            throws XMLParseException, SAXException, XSLException, IOException,
            XPathExpressionException
    {
        JDocument rootRep = null;
        // With a null parent the root entity is not attached anywhere. Its map's TYPE must map to
        // a JDocument class for the cast to succeed.
        rootRep = (JDocument) createJEntity(null, parser.parse());
        final String packageName = (String) rootRep.getProperty(DGEProperties.javaPackageName
                .key);
        // A missing or empty package name is replaced with the default. A non-empty one from the
        // data is kept.
        if ((packageName == null) || (packageName.length() == 0))
        {
            rootRep.setProperty(DGEProperties.javaPackageName.key, defaultPackageName);
        }
        return rootRep;
    }

    /**
     * Recursively converts one map and its CHILD maps. It returns null for a null or empty map, or
     * for a TYPE with no entry in typesMap. Reflection failures are printed and yield null, and
     * the subtree of that map is skipped.
     */
    private static JEntity createJEntity(final JEntity parent, final Map xmap)
    {
        JEntity retVal = null;
        try
        {
            if ((xmap != null) && (xmap.size() > 0))
            {
                final String type = (String) xmap.get("TYPE");
                final String path = getTypesMap().get(type);
                if (path != null)
                {
                    // The mapped class needs an accessible no-argument constructor for
                    // newInstance.
                    retVal = (JEntity) Class.forName(path).newInstance();
                    // Keeps the simple class name. For example, "a.b.JField" gives "JField". A
                    // path without a dot gives lastIndexOf -1, so the whole path is kept.
                    final String shortType = path.substring(path.lastIndexOf(".") + 1, path.length());
                    retVal.setProperty(DGEProperties.dataType.key, shortType);
                    configure(retVal, xmap);

                    boolean hasExtraRep = false;
                    if (parent != null)
                    {
                        // The parent's label here is this label followed by " Rep", with a
                        // space. When it matches, the entity is not wrapped again.
                        hasExtraRep = parent.getProperty(DGEProperties.label.key).equals(
                                retVal.getProperty(DGEProperties.label.key)
                                        + " Rep");
                    }

                    boolean repeatable = false;
                    try
                    {
                        // A missing or non-numeric maxRepetitions throws and is treated as not
                        // repeatable. For example, "200000" (from an unbounded mapping) is
                        // repeatable and "1" is not.
                        final Integer maxRep = new Integer(retVal.getProperty(
                                DGEProperties.maxRepetitions.key).toString());
                        if (maxRep.intValue() > 1)
                        {
                            repeatable = true;
                        }
                    }
                    catch (final Exception e)
                    {
                        repeatable = false;
                    }
                    // Wrapping needs three things: TYPE is GROUP or REP_GROUP, the parent is not
                    // already this entity's Rep container, and more than one repetition is
                    // allowed.
                    if (isRepeatable(xmap) && !hasExtraRep && repeatable)
                    {
                        // Wrap the entity in a group that carries the repetitions.
                        final JGroup group = new JGroup();
                        // The group is configured from the same map, so it takes the original
                        // label, javaName and repetition counts.
                        configure(group, xmap);

                        // Names are adjusted before the add, so the group is compared against
                        // existing siblings only and not against itself.
                        incrementDuplicateParentChildName(group, parent);
                        incrementRepeatedJavaName(group, parent);
                        parent.add(group);
                        parent.simulateAdd(group);

                        // Runs after the add, so getJParent returns the parent whose segment may
                        // be inherited.
                        configureFromParent(group);
                        final Object maxRepetitions = group
                                .getProperty(DGEProperties.maxRepetitions.key);
                        // Replaces a missing or literal "unbounded" maximum with DEFAULT_MAX_REPS.
                        if ((maxRepetitions == null) || maxRepetitions.equals("unbounded"))
                        {
                            group.setProperty(DGEProperties.maxRepetitions.key, new Integer(
                                    DEFAULT_MAX_REPS));
                        }

                        // Rename the wrapped entity so its name differs from the group's.
                        retVal.setProperty(DGEProperties.javaName.key,
                                retVal.getProperty(DGEProperties.javaName.key) + "Rep");
                        retVal.setProperty(DGEProperties.label.key,
                                retVal.getProperty(DGEProperties.label.key) + " Rep");

                        // The wrapped entity holds a single repetition; the group repeats.
                        retVal.setProperty(DGEProperties.minRepetitions.key,
                                new Integer(1));
                        retVal.setProperty(DGEProperties.maxRepetitions.key,
                                new Integer(1));

                        // The renamed entity becomes the group's only child. The group stays the
                        // sibling seen by the original parent.
                        group.add(retVal);
                        group.simulateAdd(retVal);
                    }
                    else if (parent != null)
                    {
                        // Non-wrapped entities go straight under the parent. The root, whose
                        // parent is null, stays detached and is returned.
                        incrementDuplicateParentChildName(retVal, parent);
                        incrementRepeatedJavaName(retVal, parent);
                        parent.add(retVal);
                        parent.simulateAdd(retVal);
                        configureFromParent(retVal);
                    }

                    // Every converted map is expected to carry a CHILD collection, possibly empty.
                    final Collection children = (Collection) xmap.get("CHILD");
                    for (final Iterator iterator = children.iterator(); iterator.hasNext();)
                    {
                        // When this entity's parent is labelled with this label plus " Rep", the
                        // children are attached to that parent instead. For example, a GROUP
                        // labelled "Line Item" under "Line Item Rep" passes its children up to
                        // "Line Item Rep".
                        if (isExtraRepGroup(retVal))
                        {
                            createJEntity(retVal.getJParent(), (Map) iterator.next());
                        }
                        else
                        {
                            createJEntity(retVal, (Map) iterator.next());
                        }
                    } // end for children
                    if (isExtraRepGroup(retVal) && isRepeatable(xmap))
                    {
                        // The collapsed entity is removed only after its children have moved to
                        // the parent, so they stay in the tree.
                        parent.delete(retVal);
                    }
                }
            } // end if map not null and not empty
        }
        catch (final ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (final IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (final InstantiationException e)
        {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * True when the parent's label is this entity's label followed by " Rep". The parent's label
     * must not be null, since equals is called on it.
     */
    private static boolean isExtraRepGroup(final JEntity doa)
    {
        final JEntity parent = doa.getJParent();
        return (parent != null)
                && parent.getProperty(DGEProperties.label.key).equals(
                doa.getProperty(DGEProperties.label.key) + " Rep");
    }

    private static boolean isRepeatable(final Map xmap)
    {
        // String.valueOf turns a missing TYPE into "null", which is not repeatable.
        final String xmapType = String.valueOf(xmap.get("TYPE"));
        return xmapType.equals("REP_GROUP") || xmapType.equals("GROUP");
    }

    /**
     * Copies every key of the map, including TYPE and CHILD, into properties after running each
     * value through mapValue and any key-specific mapping. It then applies type defaults and
     * finally sets the javaName.
     */
    private static void configure(final JEntity doa, final Map xmap)
    {
        boolean repGroup = false;
        if (xmap.get("TYPE") != null)
        {
            if (xmap.get("TYPE").equals("REP_GROUP"))
            {
                repGroup = true;
            }
        }
        // javaName stays null unless the map has a label key or the segment-based naming below
        // applies.
        String javaName = null, segment = "", elementPosition = "", elementReuseDirective = "";
        for (final Iterator keys = xmap.keySet().iterator(); keys
                .hasNext();)
        {
            final String key = (String) keys.next();
            Object value = xmap.get(key);
            // mapValue runs first, so the key-specific mappings see "Y" and "N" instead of true
            // and false, and null instead of the string "null".
            value = mapValue(value);
            if (key.equals(DGEProperties.label.key))
            {
                value = mapLabelValue(value);
                // The java name comes from the already mapped label, so a "Beginning Segment"
                // label becomes "Begin" in both places.
                javaName = (String) mapJavaNameValue(value);
            }
            else if (key.equals(DGEProperties.elementPosition.key))
            {
                // A single-digit position is zero-padded, so "3" becomes "03" and later forms
                // names such as "N103".
                value = mapElementPosition(value);
                elementPosition = value.toString();
            }
            else if (key.equals(DGEProperties.choices.key)
                    && xmap.get("TYPE").equals("ID"))
            {
                // The element code is read from doa, so only an elementId set earlier counts.
                // Without one, mapChoices returns null and choices is left unset.
                value = mapChoices((String) value, (String) doa
                        .getProperty(DGEProperties.elementId.key));
            }
            else if (key.equals(DGEProperties.minRepetitions.key))
            {
                // A null value, including one that mapValue has turned into null, becomes "0" here
                // and is therefore still stored.
                value = mapMinReps(value);
            }
            else if (key.equals(DGEProperties.maxRepetitions.key))
            {
                value = mapMaxReps(value);
            }
            else if (key.equals(DGEProperties.segment.key))
            {
                segment = value.toString();
            }
            else if (key.equals(DGEProperties.id.key))
            {
                elementReuseDirective = value.toString();
            }
            // Null values are skipped, so they never clear a property that is already set.
            if (value != null)
            {
                doa.setProperty(key, value);
                sLogger.fine("configure " + key + "=" + value);
            }
        }

        // N2 fields get two decimal places. DT fields get a length between 6 and 8.
        if ((xmap.get("TYPE") != null) && xmap.get("TYPE").equals("N2"))
        {
            doa.setProperty(DGEProperties.precision.key, "2");
        }
        else if ((xmap.get("TYPE") != null) && xmap.get("TYPE").equals("DT"))
        {
            doa.setProperty(DGEProperties.minLength.key, "6");
            doa.setProperty(DGEProperties.maxLength.key, "8");
        }

        // A minimum without a maximum gets a maximum of "1", so the entity counts as
        // non-repeatable in createJEntity.
        if ((doa.getProperty(DGEProperties.minRepetitions.key) != null)
                && (doa.getProperty(DGEProperties.maxRepetitions.key) == null))
        {
            doa.setProperty(DGEProperties.maxRepetitions.key, "1");
        }

        // When the application setting javaNamesFromSegAndElems is "true", segment plus position
        // names the entity. For example, segment "N1" and position "03" give "N103".
        if (App.getContext()
                .getProperty(
                        "sps.xd.docdesign.converter.xdata.javaNamesFromSegAndElems",
                        "false").equals("true") && !(segment + elementPosition).trim().equals(""))
        {
            javaName = segment + elementPosition;
        }
        else if (App
                .getContext()
                .getProperty(
                        "sps.xd.docdesign.converter.xdata.javaNamesFromSegAndElems",
                        "false").equals("true") && !elementReuseDirective.trim().equals("")
                && xmap.get("TYPE").equals("REP_GROUP"))
        {
            // The fallback for REP_GROUP maps that have no segment or position is the id value.
            javaName = elementReuseDirective;
        }

        // Set last, so it overrides any javaName key copied from the map. It can be null.
        doa.setProperty(DGEProperties.javaName.key, javaName);

    }

    /**
     * Copies into doa only the attributes listed in attrFromParent that doa lacks. Values the
     * parent lacks are left unset.
     */
    private static void configureFromParent(final JEntity doa)
    {
        final JEntity parent = doa.getJParent();
        if (parent == null)
        {
            return;
        }

        for (final String key : attrFromParent)
        {
            if (doa.getProperty(key) == null)
            {
                final Object val = parent.getProperty(key);
                if (val != null)
                {
                    doa.setProperty(key, val);
                }
                sLogger.fine("configureFromParent set:" + key + "=" + val);
            }
        }
    } // end configureFromParent

    private static Object mapLabelValue(Object value)
    {
        if (String.valueOf(value).contains("Beginning Segment"))
        {
            value = "Begin";
        }
        return value;
    } // end mapLabelValue

    /**
     * Builds a short identifier from a label. It applies the abbreviations as plain substring
     * replacements, then shortens to MAX_JAVA_NAME_LEN, then keeps only letters and digits. For
     * example, "Reference Identification Qualifier" becomes "Ref Id Qual", and then "refIdQual".
     */
    private static Object mapJavaNameValue(final Object value)
    {
        String newName = value.toString();
        if (newName.contains("Beginning Segment"))
        {
            newName = "Begin";
        }

        for (final String key : abbreviations.keySet())
        {
            // Replacement follows the map's iteration order and matches inside words. Keys with an
            // empty value, such as "And", simply remove the text.
            newName = newName.replace(key, (String) abbreviations.get(key));
        }

        if (newName.length() > MAX_JAVA_NAME_LEN)
        {
            // For an over-long name, everything from the first " or " is dropped. A match at index
            // 0 is ignored because loc must be positive.
            final int loc = newName.toLowerCase().indexOf(" or ");
            if (loc > 0)
            {
                newName = newName.substring(0, loc);
            }
        }
        if (newName.length() > MAX_JAVA_NAME_LEN)
        {
            // The second cut keeps only the text before the first slash.
            if (newName.indexOf("/") > 0)
            {
                newName = newName.substring(0, newName.indexOf("/"));
            }
        }
        // Drop trailing words until the name fits; cut hard if no space is left.
        while (newName.length() > MAX_JAVA_NAME_LEN)
        {
            final int lastSpace = newName.lastIndexOf(" ");
            newName = (lastSpace >= 0) ? newName.substring(0, lastSpace)
                    : newName.substring(0, MAX_JAVA_NAME_LEN);
        }

        final char[] oldChars = String.valueOf(newName).trim().toCharArray();
        final StringBuilder newChars = new StringBuilder(oldChars.length);
        boolean lastCharIsWhitespace = false;

        // Keep only ASCII letters and digits; lower-case the first character.
        for (int i = 0; i < oldChars.length; i++)
        {
            final char c = oldChars[i];
            boolean thisCharIsWhitespace = false;
            if (c == ' ')
            {
                thisCharIsWhitespace = true;
            }
            if (((c > 47) && (c < 58)) || ((c > 64) && (c < 91))
                    || ((c > 96) && (c < 123)))
            {
                // Only the character at index 0 is lower-cased. If that character is punctuation,
                // it is dropped and the next letter keeps its case, so "(Ref" gives "Ref".
                if ((i == 0) && !thisCharIsWhitespace)
                {
                    newChars.append(("" + c).toLowerCase());
                }
                else
                {
                    newChars.append(c);
                }
            }
        }
        newName = newChars.toString();
        return newName;
    } // end mapJavaNameValue

    /**
     * Left-pads to two characters. "3" gives "03" and "12" is unchanged.
     */
    private static Object mapElementPosition(Object value)
    {
        if (String.valueOf(value).length() < 2)
        {
            value = "0" + value;
        }
        return value;
    } // end mapElementPosition

    /**
     * Looks up the code list for the element code and pairs each comma-separated choice with its
     * descriptor. For example, "A,B" gives "A:descA,B:descB". Returns null when there is no
     * element code, the code list is empty, or nothing was produced.
     */
    private static String mapChoices(final String choices, final String elementCode)
    {
        final StringBuilder retVal = new StringBuilder();
        if (elementCode != null)
        {
            final JAutoQualifier autoQualifier = new JAutoQualifier();
            final String choiceList = EdiCodeManager.getAsString(elementCode);
            if ((choiceList != null) && (choiceList.length() > 0))
            {
                autoQualifier.setProperty(DGEProperties.choices.key, choiceList);
                for (final Iterator it = Coll.ToList(choices, ",").iterator(); it
                        .hasNext();)
                {
                    final String choice = (String) it.next();
                    final String descriptor = autoQualifier.getDescriptiveString(choice);
                    retVal.append(choice + ":" + descriptor);
                    if (it.hasNext())
                    {
                        retVal.append(",");
                    }
                }
            }
        }
        return (retVal.toString().length() > 0) ? retVal.toString() : null;
    } // end mapChoices

    /**
     * Both null and an empty string become a minimum of "0".
     */
    private static Object mapMinReps(Object value)
    {
        final String cur = String.valueOf(value);

        if (cur.equals("null") || (cur.length() == 0))
        {
            value = "0";
        }
        return value;
    } // end mapMinReps

    /**
     * "unbounded" becomes the string "200000", the same number as DEFAULT_MAX_REPS.
     */
    private static Object mapMaxReps(Object value)
    {
        if (String.valueOf(value).equals("unbounded"))
        {
            value = "200000";
        }
        return value;
    } // end mapMaxReps

    /**
     * Applied to every map value. The strings "true" and "false" become "Y" and "N", and "null"
     * becomes null so configure skips the key.
     */
    private static Object mapValue(final Object value)
    {
        final String curVal = String.valueOf(value);
        Object mappedVal = value;
        if (curVal.equals("true"))
        {
            mappedVal = "Y";
        }
        else if (curVal.equals("false"))
        {
            mappedVal = "N";
        }
        else if (curVal.equals("null"))
        {
            mappedVal = null;
        }
        return mappedVal;
    }

    /**
     * A child named like its parent gets "1" appended, so parent "item" and child "item" give
     * "item1". Both javaNames must be non-null.
     */
    private static void incrementDuplicateParentChildName(final JEntity child, final JEntity parent)
    {
        String childJavaName = child.getProperty(DGEProperties.javaName.key).toString();
        final String parentJavaName = parent.getProperty(DGEProperties.javaName.key).toString();
        if (childJavaName.equals(parentJavaName))
        {
            childJavaName += "1";
            child.setProperties(DGEProperties.javaName.key, childJavaName);
        }
    }

    /**
     * Counts siblings whose name, after dropping one trailing digit, starts with the child's name.
     * After the first match, every later sibling is checked. For example, siblings "ref" and
     * "ref2" make a new "ref" into "ref3".
     */
    private static void incrementRepeatedJavaName(final JEntity child, final JEntity parent)
    {
        int count = 0;

        final String childJavaName = (String) child.getProperty(DGEProperties.javaName.key);
        for (int i = 0; i < parent.getChildrenCount(); i++)
        {
            final JEntity node = parent.getJChild(i);
            String curJavaName = (String) node.getProperty(DGEProperties.javaName.key);
            if (curJavaName.equals(childJavaName) || (count > 0))
            {
                final char lastChar = curJavaName.charAt(curJavaName.length() - 1);
                if ((lastChar > 47) && (lastChar < 58))
                {
                    curJavaName = curJavaName.substring(0, curJavaName.length() - 1);
                }
                if (curJavaName.indexOf(childJavaName) == 0)
                {
                    count++;
                }
            }
        }
        if (count > 0)
        {
            child.setProperty(DGEProperties.javaName.key, childJavaName + (count + 1));
        }
    }

    /**
     * Each converter instance owns its own parser, which parse reuses.
     */
    private XDataParser parser = new XDataParserImpl();

    /**
     * Applied to wrapping groups whose maximum is missing or "unbounded".
     */
    private static final int DEFAULT_MAX_REPS = 200000;

    /**
     * Upper bound on a derived java name before non-alphanumeric characters are removed.
     */
    private static final int MAX_JAVA_NAME_LEN = 30;

    /**
     * Pipe-separated Label=Abbrev pairs turned into a map by Coll.ToMap. An empty right side
     * deletes the matched text.
     */
    private static final Map<String, Object> abbreviations = Coll
            .ToMap(
                    "Acknowldgement=Ack|Additional=Addtl|Administration=Admin|Administrative=Admin|Amount=Amt|And=|"
                            + "Association=Assoc|Associated=Assoc|Baseline=|Communications=Comm|Condition=Cond|Conditions=Cond|"
                            + "Currency=Curr|Detail=Dtl|Decription=Desc|Discout=Disc|Identification=Id|Information=Info|Instructions=Instruct|"
                            + "Material=Mat|Materials=Mats|Measurement=Meas|Number=Num|Numbers=Num|Payment Order/Remittance Advice=RemittanceAdvice|"
                            + "Product=Prod|Qualifier=Qual|Qualifiers=Qual|Reference=Ref|Request=Req|Requirements=Reqmt|"
                            + "Service, Promotion, Allowance, or Charge Information=AllowanceAndCharges|Specificaion=Spec|"
                            + "Transportation=Trans|Unit or Basis for Measurement Code=UOM|Quantity=Qty", '|');
    /**
     * Properties that an entity inherits from its parent when it has none of its own.
     */
    private static String[] attrFromParent =
                            {DGEProperties.segment.key};

    /** Class logger. */
    private static Logger sLogger = Logger.getLogger(XDataToJDocImpl.class.getName());

    /**
     * Receivers of the relayed progress, completion and exception events, in the order they were
     * added.
     */
    private Collection<ConversionProgressListener> listeners = new ArrayList<ConversionProgressListener>();
    /**
     * Shared by all instances; replaced through setTypesMap.
     */
    private static Map<String, String> typesMap = new EDIToJEntityTypesMap();

}
