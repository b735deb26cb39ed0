/*
 * Holds the settings of one search and turns them into a lazy iterator of matches. build chooses
 * searchers from the look-in flags and expands the scope to every entity of every open frame or of
 * the selected entity. It also compiles the term into a string predicate. It then visits entities
 * in order and runs every chosen searcher on each, so hits come out grouped per entity. Value
 * equality lets the dialog tell whether a repeated Find continues the same search.
 */
package sps.xd.docdesign.search;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import sps.doc.entity.Entity;
import sps.xd.docdesign.XtencilDesigner;
import sps.xd.docdesign.XtencilFrame;
import sps.xd.docutils.FlatteningEntityIterable;

public class SearchOptions {
    public final String term;
    public final boolean regex;
    public final boolean caseSensitive;
    public final boolean lookEntityNames;
    public final boolean lookEntityProperties;
    public final boolean lookJavaCode;
    public final SearchScope scope;
    /**
     * Consulted only when scope is SELECTED_ENTITY.
     */
    public final Entity selectedEntity;

    public enum SearchScope {
        ALL_XTENCILS,
        SELECTED_ENTITY
    }

    public SearchOptions(String term, boolean regex, boolean caseSensitive, boolean lookEntityNames, boolean lookEntityProperties, boolean lookJavaCode, SearchScope scope, Entity selectedEntity) {
        this.term = term;
        this.regex = regex;
        this.caseSensitive = caseSensitive;
        this.lookEntityNames = lookEntityNames;
        this.lookEntityProperties = lookEntityProperties;
        this.lookJavaCode = lookJavaCode;
        this.scope = scope;
        this.selectedEntity = selectedEntity;
    }

    /**
     * Searchers run in this order for each entity: names, properties, then Java code. With every
     * flag off it throws, and the dialog shows that as a message.
     */
    private List<Searcher> getSearchers() {
        List<Searcher> searchers = new LinkedList<Searcher>();

        if (lookEntityNames) {
            searchers.add(new EntityNameSearcher());
        }

        if (lookEntityProperties) {
            searchers.add(new XDEntityPropertySearcher());
        }

        if (lookJavaCode) {
            searchers.add(new XDJavaCodeSearcher());
        }

        if (searchers.isEmpty()) {
            throw new IllegalArgumentException("No place to look in selected");
        }
        return searchers;
    }

    private Iterable<Entity> getScope(XtencilDesigner xtencilDesigner) {
        // Each frame's document is flattened only when iteration reaches that frame.
        if (scope == SearchScope.ALL_XTENCILS) {
            return
                    Iterables.concat(
                            Iterables.transform(
                                    xtencilDesigner.getXtencilFrames(),
                                    new Function<XtencilFrame, Iterable<Entity>>() {
                                        public Iterable<Entity> apply(XtencilFrame input) {
                                            return new FlatteningEntityIterable(input.getJDocument());
                                        }
                                    }
                            ));
        } else {
            return new FlatteningEntityIterable(selectedEntity);
        }
    }

    private Predicate<String> getTermPredicate(final String term) {
        if (regex) {
            // Uses find rather than a full match, so the pattern may occur anywhere in the text.
            // The case-insensitive flag applies unless caseSensitive is set.
            final Pattern pattern = Pattern.compile(term, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);

            return new Predicate<String>() {
                @Override
                public boolean apply(String input) {
                    // Null strings, such as a missing label, never match.
                    return input != null && pattern.matcher(input).find();
                }
            };
        } else {
            return new Predicate<String>() {
                @Override
                public boolean apply(String input) {
                    // Expects build to have lowercased the term already. For example, term "Foo"
                    // becomes "foo", which matches "myFOOvalue" because that input is lowercased
                    // to "myfoovalue".
                    return input != null &&
                            (caseSensitive ? input : input.toLowerCase()).contains(term);
                }
            };
        }
    }

    public Iterator<Match> build(XtencilDesigner xtencilDesigner) {
        final List<Searcher> searchers = getSearchers();
        final Iterable<Entity> scope = getScope(xtencilDesigner);
        // Regex terms are never lowercased, because the pattern carries the case flag instead. An
        // invalid pattern throws PatternSyntaxException here, before any iteration.
        final Predicate<String> searchPredicate = getTermPredicate((caseSensitive || regex) ? term : term.toLowerCase());

        // runs every searcher against a single entity
        Function<Entity, Iterable<Match>> transform = new Function<Entity, Iterable<Match>>() {
            @Override
            public Iterable<Match> apply(Entity entity) {
                // Each searcher receives a one-entity scope, so all of one entity's matches come
                // out before the next entity's.
                final List<Entity> singleEntity = Arrays.asList(entity);
                Function<Searcher, Iterable<Match>> searchTransform = new Function<Searcher, Iterable<Match>>() {
                    @Override
                    public Iterable<Match> apply(Searcher searcher) {
                        return searcher.search(searchPredicate, singleEntity);
                    }
                };
                return Iterables.concat(Iterables.transform(searchers, searchTransform));
            }
        };

        // Searching is lazy: entities are examined only as the returned iterator is advanced.
        return Iterables.concat(Iterables.transform(scope, transform)).iterator();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, keeping the two consistent.
        return Objects.hashCode(
                term, regex, caseSensitive, lookEntityNames, lookEntityProperties, lookJavaCode, scope, selectedEntity);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof SearchOptions)) return false;

        SearchOptions other = (SearchOptions) obj;
        // The selected entity is compared with its own equals, so a different selection starts a
        // new search even when the term is the same.
        return Objects.equal(this.term, other.term) &&
                Objects.equal(this.regex, other.regex) &&
                Objects.equal(this.caseSensitive, other.caseSensitive) &&
                Objects.equal(this.lookEntityNames, other.lookEntityNames) &&
                Objects.equal(this.lookEntityProperties, other.lookEntityProperties) &&
                Objects.equal(this.lookJavaCode, other.lookJavaCode) &&
                Objects.equal(this.scope, other.scope) &&
                Objects.equal(this.selectedEntity, other.selectedEntity);
    }
}
