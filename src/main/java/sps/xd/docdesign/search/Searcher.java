/*
 * Contract for finding matches among entities using a string predicate.
 */
package sps.xd.docdesign.search;

import com.google.common.base.Predicate;

import sps.doc.entity.Entity;

public interface Searcher {
    Iterable<Match> search(Predicate<String> compare, Iterable<Entity> iterable);
}
