// Small working replacement of an absent outside library (sps.types), written from its callers.
package sps.types;

import java.util.LinkedHashMap;
import java.util.Map;

/** A parsed choices list "id:description,id:description"; an entry without ':' is its own description. */
public class ChoiceSet {

    private final Map<String, Choice> choices = new LinkedHashMap<String, Choice>();

    public ChoiceSet(String spec) {
        if (spec == null)
            return;
        for (String entry : spec.split(",")) {
            String e = entry.trim();
            if (e.length() == 0)
                continue;
            int colon = e.indexOf(':');
            String id = colon < 0 ? e : e.substring(0, colon).trim();
            choices.put(id, new Choice(colon < 0 ? e : e.substring(colon + 1).trim()));
        }
    }

    /** null when the id is not in the set. */
    public Choice getChoiceById(String id) {
        return choices.get(id);
    }

    public static class Choice {
        private final String description;

        public Choice(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
