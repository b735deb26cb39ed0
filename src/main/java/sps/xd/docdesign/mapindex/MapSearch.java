package sps.xd.docdesign.mapindex;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multiset;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Map search methods. Accepts a map cache to search within.
 */
public final class MapSearch {

    /**
     * @param text a whitespace-delimited text phrase to search over
     * @return the frequency with which each map matched a part of the search text
     */
    public static Multiset<String> search(MapCache cache, String text) {
        ImmutableList.Builder<Predicate<String>> builder = ImmutableList.builder();
        // Leading whitespace yields an empty first term, which is skipped since its pattern would match every map name.
        String[] searchTerms = text.split("\\s+");
        for (String searchTerm : searchTerms) {
            if (searchTerm.isEmpty()) {
                continue;
            }
            // Quoting makes each term literal and case-sensitive, so "a.b" matches only names that
            // contain "a.b".
            final Pattern termPattern = Pattern.compile(Pattern.quote(searchTerm), Pattern.DOTALL);
            termPattern.matcher(text).find();
            builder.add(new Predicate<String>() {
                @Override
                public boolean apply(String mapName) {
                    return (termPattern.matcher(mapName).find()) ;
                }
            });
        }
        return search(cache, builder.build());
    }

    /**
     * @return the frequency with which each map matched a particular predicate
     */
    public static Multiset<String> search(
            MapCache cache,
            Collection<Predicate<String>> filters) {
        ImmutableMultiset.Builder<String> builder = ImmutableMultiset.builder();
        for (Predicate<String> filter : filters) {
            // Each filter adds every map it matches once. A map's count is the number of terms it
            // contains: "foo bar" counts "foobar" twice. A repeated term is counted once per
            // repetition.
            builder.addAll(Iterables.filter(cache.getMaps(), filter));
        }
        return builder.build();
    }
}
