package sps.xd.docutils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import sps.doc.entity.Entity;

/**
 * An entity followed by all its descendants, depth first in document order; a null root gives
 * nothing. Each iterator() starts a new walk.
 */
public class FlatteningEntityIterable implements Iterable<Entity> {
	private final Entity root;

	public FlatteningEntityIterable(Entity root) {
		this.root = root;
	}

	@Override
	public Iterator<Entity> iterator() {
		final Deque<Entity> pending = new ArrayDeque<Entity>();
		if (root != null)
			pending.push(root);
		return new Iterator<Entity>() {
			@Override
			public boolean hasNext() {
				return !pending.isEmpty();
			}

			@Override
			public Entity next() {
				if (pending.isEmpty())
					throw new NoSuchElementException();
				Entity e = pending.pop();
				for (int i = e.getChildrenCount() - 1; i >= 0; i--)
					pending.push(e.getChild(i));
				return e;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}
