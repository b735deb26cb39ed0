/*
 * Finds entities whose Java name or label satisfies the given string predicate. It lazily filters
 * the scope and wraps each hit in a Match that carries no component or path.
 */
package sps.xd.docdesign.search;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import sps.doc.entity.Entity;
import sps.xd.docutils.Entities;

public class EntityNameSearcher implements Searcher {
    @Override
    public Iterable<Match> search(final Predicate<String> compare, Iterable<Entity> scope) {
        Predicate<Entity> filter = new Predicate<Entity>() {
            @Override
            public boolean apply(Entity input) {
                // The label is tested only when the Java name fails, so an entity yields at most
                // one Match even if both strings satisfy the predicate.
                return
                        compare.apply(Entities.getJavaName(input)) ||
                        compare.apply(input.getLabel());
            }
        };
        Iterable<Entity> search = Iterables.filter(scope, filter);
        Function<Entity, Match> transform = new Function<Entity, Match>() {
            @Override
            public Match apply(Entity input) {
                return new Match(getClass(), input);
            }
        };
        return Iterables.transform(search, transform);
    }
}
