package sps.xd.docdesign.search;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import sps.doc.entity.Entity;
import sps.editdoc.jdoc.JEntity;
import sps.xd.docdesign.JDocEditor;
import sps.xd.swing.SwingPathUtil;
import sps.xd.swing.XDSwingUtil;

/**
 * Loads each entity into one reused editor and walks its component tree for matching text.
 */
public class XDNormSearcherBase<T extends JDocEditor> implements Searcher {
    private final T editor;

    public XDNormSearcherBase(T editor) {
        this.editor = editor;
    }

    public T getEditor() {
        return editor;
    }

    @Override
    public Iterable<Match> search(final Predicate<String> compare, Iterable<Entity> scope) {
        // perform set up that depends on being an editing component
        this.editor.getEditor();
        // Each entity's matches are put into a list before the next beginEdit reloads the shared
        // editor. Walking lazily would read another entity.
        Iterable<Iterable<Match>> listSearch = Iterables.transform(scope, new Function<Entity, Iterable<Match>>() {
            @Override
            public Iterable<Match> apply(Entity entity) {
                List<Match> matches = new ArrayList<Match>();
                // The cast requires every entity in scope to be a JEntity.
                editor.beginEdit((JEntity) entity);
                search(entity, compare, matches);

                return matches;
            }
        });

        return Iterables.concat(listSearch);
    }

    protected void search(Entity entity, Predicate<String> compare, List<Match> matches) {
        // The same component serves as both the starting point and the path root.
        searchIn(entity, editor.getEditor(), editor.getEditor(), compare, matches);
    }

    // walks the component tree below parent, recording text components that match
    protected void searchIn(Entity entity, Component parent, Container grandparent, Predicate<String> compare, List<Match> matches) {
        // skip components that are currently invisible / off the foreground card
        if (!parent.isVisible() && XDSwingUtil.isCardInCardLayout(parent)) {
            // Invisible components that are not cards in a card layout are still searched.
            return;
        }

        // First go looking for text
        if (parent instanceof JComponent) {
            String text = null;
            if (parent instanceof JLabel) {
                // do nothing..
                // need to ensure labels are included in paths, 
                // they just aren't worth matching on - points to the 'wrong' editor
            } else if (parent instanceof JTextComponent) {
                text = ((JTextComponent) parent).getText();
            }
            if (text != null) {
                if (compare.apply(text)) {
                    // The path is relative to grandparent, so it can be replayed against a frame's
                    // editor with the same layout.
                    matches.add(getMatch(entity, parent, SwingPathUtil.getComponentPath(parent, grandparent)));
                }
            }
        }

        // Then drill down
        if (parent instanceof Container) {
            // Every container is descended, whether or not it matched itself.
            Component[] components = ((Container) parent).getComponents();
            for (Component component : components) {
                searchIn(entity, component, grandparent, compare, matches);
            }
        }
    }

    protected Match getMatch(Entity entity, Component component, List<String> path) {
        return new Match(getClass(), entity, component, path);
    }
}
