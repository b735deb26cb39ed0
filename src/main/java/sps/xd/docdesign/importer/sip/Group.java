/*
 * Holds one parsed group: its name, min and max, landmark identifier, indentation Tab, optional
 * raw attribute text and an ordered list of child Groups and Fields, which can nest to form a
 * tree. The output methods each walk that tree depth first in insertion order and write it to a
 * PrintStream as XML, as delimited rows, as fixed-length rows or in the FEDS form, with each child
 * Group or Field writing itself. The tree is built by calling setContents and setParent before any
 * output method runs.
 */
package sps.xd.docdesign.importer.sip;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

    /**
     * The Group Class
     *
     */
    public class Group implements Elements {
        private String name;// name=
        private Object parent;// refers to the parent Group, ie. the object that contains this object
        private String min;//min=
        private String max;//max=
        private List<Object> contents;//list of contents, each a Group or Field

        private String landMarkIdentifier;
        /**
         * Each group's Tab is one level deeper than the Tab it was built from, and the output
         * methods print it as the leading indentation.
         */
        private Tab tab;// levels of indentation

        /**
         * The table is filled once when the class loads, by multiplying the previous entry by 10
         * starting from 1, so index 3 holds 1000.
         */
        private static int[] PowersOf10 = new int[11];//fixed size

        static {
            PowersOf10[0] = 1;// set the first one
            for (int i = 1; i < PowersOf10.length; i++)
                PowersOf10[i] = 10 * PowersOf10[i - 1];
        }

        private String segment = "";
        private String attributes;


        /**
         * The constructor takes tab.copy() and indents the result, so passing the parent's Tab
         * puts this group one level below it.
         */
        Group(String name, Tab tab) {
            contents = new ArrayList<Object>();
            this.name = name;
            this.tab = tab.copy();
            this.tab.indent();

        }

        public void setMin(String min) {
            this.min = min;
        }

        public void setMax(String max) {
            this.max = max;
        }

        /**
         * Each call appends one child and keeps the order in which children were added, and every
         * output method walks them in that order.
         */
        public void setContents(Object content) {
            contents.add(content);
        }

        public void setLandMarkIndentifier(String landMarkIndentifier) {
            this.landMarkIdentifier = landMarkIndentifier;
        }

        public void setParent(Object parent) {
            this.parent = parent;
        }

        public void setSegment(String segment) {
            this.segment = segment;
        }

        public String getAttributes() {
            return attributes;
        }

        /**
         * Lines that are null, empty or do not start with "<GROUPDEF" after trimming leave
         * attributes as it was.
         */
        public void setAttributes(String line) {
            if (line != null && line.length() > 0) {
                String trim = line.trim();
                if (trim.startsWith("<GROUPDEF")) {
                    // This keeps the text between the first space and the last '>', so "<GROUPDEF
                    // name='A' min='1'>" gives "name='A' min='1'". A trailing '/' from "/>" is
                    // dropped. The line needs a space, otherwise substring throws.
                    this.attributes = trim.substring(trim.indexOf(" "), trim.lastIndexOf(">")).trim();
                    if (this.attributes.endsWith("/")) {
                        this.attributes = this.attributes.substring(0, this.attributes.length() - 1).trim();
                    }

                }

            }
        }

        public String getName() {
            return name;
        }

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }

        public List getContents() {
            return contents;
        }

        public String getLandMarkIdentifier() {
            return landMarkIdentifier;
        }

        public Tab getTab() {
            return tab;
        }

        public Object getParent() {
            return parent;
        }

        public static int[] getPowers() {
            return PowersOf10;
        }

        public String getSegment() {
            return segment;
        }

        /**
         * Groups whose name ends in "Rep" print no start or end tag of their own, and their
         * children are printed in their place. Any exception thrown during the walk is logged with
         * the group name and printed, and is not rethrown, so output may stop partway through.
         */
        public void outputXMLGroup(PrintStream out, boolean printAttributes) {
            try {
                int nested;

                // the group definition is printed once
                nested = 1;
                for (int i = 0; i < nested; i++) {
                    if (!name.endsWith("Rep")) {
                        out.println(tab.toString() + startNode());
                    }
                    // Children that are neither Group nor Field are logged and skipped, and the
                    // walk continues.
                    for (Iterator iter = contents.iterator(); iter.hasNext();) {
                        Object o = iter.next();
                        if (o instanceof Group) {
                            ( (Group) o ).outputXMLGroup(out, printAttributes);
                        }
                        else if (o instanceof Field) {
                            ( (Field) o ).outputXMLField(out, printAttributes);
                        }
                        else {
                            LogUtil.err("*****ERROR*****" + o);
                        }
                    }
                    if (!name.endsWith("Rep")) {
                        out.println(tab.toString() + endNode());
                    }

                }
            }
            catch (Exception e) {
                LogUtil.err("No min and/or max set for group:" + name);
                e.printStackTrace();
            }
        }

        /**
         * Subgroups are written one record per line. A line break comes before each subgroup
         * except the first one in this group. Fields are joined by the delimiter, so contents [F1,
         * F2] give "F1<d>F2".
         */
        public void outputDelimited(PrintStream out, String delimiter) {
            try {
                int nested;
                boolean firstLoop = true;
                // the group definition is printed once
                nested = 1;
                for (int i = 0; i < nested; i++) {
                    for (int j = 0; j < contents.size(); j++) {
                        Object o = contents.get(j);
                        if (o instanceof Group) {
                            Group g = (Group) o;
                            if (!firstLoop) {// causes results in the files to be one record per line
                                out.println();// print new line
                            }
                            else {
                                firstLoop = false;
                            }

                            g.outputDelimited(out, delimiter);

                        }
                        else if (o instanceof Field) {
                            Field f = (Field) o;
                            f.outputDelimited(out, delimiter);
                            // The delimiter goes after every Field except the one at the last
                            // index of contents, so no delimiter trails the row.
                            if (!(j + 1 == contents.size())) {// last element in buffer
                                out.print(delimiter);// produces a delimited row
                            }

                        }
                        else {
                            LogUtil.err("*****ERROR*****" + o);
                        }

                    }
                }
            }
            catch (Exception e) {
                LogUtil.err("No min and/or max set for group:" + name);
                e.printStackTrace();
            }
        }

        /**
         * Works like outputDelimited but writes no delimiter between fields, so each field's
         * fixed-width text is joined directly. A line break comes before every subgroup except the
         * first.
         */
        public void outputFixedLength(PrintStream out) {
            try {
                int nested;
                boolean firstLoop = true;

                // the group definition is printed once
                nested = 1;

                for (int i = 0; i < nested; i++) {
                    for (Iterator iter = contents.iterator(); iter.hasNext();) {
                        Object o = iter.next();
                        if (o instanceof Group) {
                            Group g = (Group) o;
                            if (!firstLoop) {// causes results in the files to be one record per line
                                out.println();// print new line
                            }
                            else {
                                firstLoop = false;
                            }
                            g.outputFixedLength(out);
                        }
                        else if (o instanceof Field) {
                            Field f = (Field) o;
                            f.outputFixedLength(out);
                        }
                        else {
                            LogUtil.err("*****ERROR*****" + o);
                        }
                    }
                }
            }
            catch (Exception e) {
                LogUtil.err("No min and/or max set for group:" + name);
                e.printStackTrace();
            }
        }

        /**
         * The segment field is set back to empty at the start of each call, before the children
         * write themselves. Children that are neither Group nor Field are skipped without a log
         * message.
         */
        public void outputFeds(PrintStream out, boolean printAttributes) {
            try {
                int nested;

                // the group definition is printed once
                nested = 1;
                for (int i = 0; i < nested; i++) {
                    segment = "";//reset
                    for (Iterator iter = contents.iterator(); iter.hasNext();) {
                        Object o = iter.next();
                        if (o instanceof Group) {
                            ( (Group) o ).outputFeds(out, printAttributes);
                        }
                        else if (o instanceof Field) {
                            ( (Field) o ).outputFeds(out, printAttributes);
                        }
                    }
                }
            }
            catch (Exception e) {
                LogUtil.err("No min and/or max set for group:" + name);
                e.printStackTrace();
            }
        }

        /**
         * With name "MopRec" and attributes "min='0' max='5'" this gives "<MopRec min='0'
         * max='5'>". When attributes is null or empty it gives just "<MopRec>".
         */
        public String startNode() {
            StringBuilder sb = new StringBuilder();
            sb.append("<");
            sb.append(name);
            if (attributes != null && attributes.length() > 0) {
                sb.append(" ");
                sb.append(attributes);

            }
            sb.append(">");
            return sb.toString();
        }

        public String endNode() {
            return "</" + name + ">";
        }

        /**
         * Logs each child Group, then recurses into it before going on to the next sibling. The
         * result is a depth-first listing of the tree through LogUtil.out.
         */
        public void printContents() {
            for (Iterator iter = contents.iterator(); iter.hasNext();) {
                Object o = iter.next();
                if (o instanceof Group) {
                    Group g = (Group) o;
                    LogUtil.out(g);
                    g.printContents();
                }
                else if (o instanceof Field) {
                    Field f = (Field) o;
                    LogUtil.out(f);
                }
            }

        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("GROUP:" + " NAME:" + name + " MIN:" + min + " MAX:" + max);
            sb.append(" LANDMARK " + landMarkIdentifier + " NUMBER OF ELEMENTS " + contents.size());
            sb.append(" ATTRIBUTES:" + attributes);

            return sb.toString();
        }
    }
