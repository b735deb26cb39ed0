/*
 * Holds one qualifier code with its definition and the sorted set of users it was seen for, parsed
 * from or printed as a "name-definition" line followed by "*user" lines. Equality is by name
 * alone, so maps and sets treat qualifiers with one code as the same entry.
 */
package sps.xd.docdesign.importer.sip;

import com.google.common.base.Strings;

import java.util.Set;
import java.util.TreeSet;

public class SipQualifier {

    private String name;
    private String definition;
    /**
     * The TreeSet keeps users sorted and unique; it stays null until setUsers is first called,
     * even with a null user.
     */
    private Set<String> users;

    SipQualifier() {
        this(null);
    }

    SipQualifier(String line) {
        setAllFields(line);
    }

    SipQualifier(String name, String definition) {
        this.name = name;
        this.definition = definition;
    }

    SipQualifier(String name, String definition, String user) {
        this.name = name;
        this.definition = definition;
        setUsers(user);
    }

    public String getName() {
        return name;
    }

    public String getDefinition() {
        return definition;
    }

    public Set<String> getUsers() {
        return users;
    }

    /**
     * After one leading dash is removed, the first dash-separated token becomes the name and the
     * second the definition; further tokens are dropped. Example: "-01-Buyer Name" gives name "01"
     * and definition "Buyer Name"; "A-B-C" gives "A" and "B". Null or empty input leaves both
     * fields unchanged.
     */
    public void setAllFields(String line) {//line has to have delimiter -
        if (Strings.isNullOrEmpty(line)) {
            return;
        }
        if (line.startsWith("-")) {
            line = line.replaceFirst("-", "");
        }
        String delimiter = "-";
        String[] tokens = line.split(delimiter);
        for (int i = 0; i < tokens.length; i++) {
            String element = tokens[i].trim();
            if (i == 0) {
                name = element;
            } else if (i == 1) {
                definition = element;
            }
        }
    }

    public void setUsers(String user) {
        if (users == null) {
            users = new TreeSet<String>();
        }
        if (user != null && !users.contains(user)) {
            users.add(user);
        }
    }

    /**
     * overloading equals method from Object class. If 2 objects have the same
     * qualifier two objects are defines as equals.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof SipQualifier)) {
            return false;
        }
        return this.name.equals(((SipQualifier) object).name);
    }

    @Override
    public int hashCode() {
        // Each pass assigns hash anew, so for name "AB" the result is positionValue(1) + 'B' = 10
        // + 66 = 76.
        char[] chars = this.name.toCharArray();
        int hash = 0;
        for (int i = 0; i < chars.length; i++) {
            hash = positionValue(i) + Character.valueOf(chars[i]).hashCode();
        }
        return hash;
    }

    /**
     * Returns 10 to the power of position, e.g. 3 gives 1000.
     */
    public int positionValue(int position) {
        int result = 1;
        for (int i = 1; i <= position; i++) {
            result *= 10;
        }
        return result;
    }

    @Override
    public String toString() {
        // The indentation and "*" prefix are the layout SipQualifiersDefinition.readContents
        // parses back.
        String text = "        " + name + "-" + definition + Util.LINE_SEPARATOR;
        if (users != null) {
            for (String user : users) {
                text += ("            *" + user + Util.LINE_SEPARATOR);
            }
        } else {
            text += ("users null" + Util.LINE_SEPARATOR);
        }
        return text;
    }

    public static void main(String[] args) {
        // Runs only with exactly three arguments; the third is not used.
        if (args.length == 3) {
            SipQualifier sig = new SipQualifier(args[0], args[1]);
            System.out.println(sig);
            System.out.println(sig.hashCode());
        }
    }
}
