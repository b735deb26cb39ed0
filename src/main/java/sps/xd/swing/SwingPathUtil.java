package sps.xd.swing;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Utility methods for interacting with Component, Container, etc.
 */
public class SwingPathUtil {

    /**
     * Unnamed cards of a CardLayout are written as "*", which matches every child when the path is
     * resolved.
     */
    protected static boolean isPathComponentIgnored(Component component) {
        boolean pathIsNamed = !Strings.isNullOrEmpty(component.getName());
        boolean currentlyVisibleCard = XDSwingUtil.isCardInCardLayout(component);

        return !pathIsNamed && currentlyVisibleCard;
    }

    /**
     * Determine a tree index path to the given component. Ie a list of component names and indices
     * so that the component can be identified from the top-level container. If the component is not a descendant
     * from the container, null is returned.
     * 
     * @param component The component to find the path to.
     * @param container The top-level container to resolve the path from.
     * @return The tree path, or null.
     */
    public static ImmutableList<String> getComponentPath(Component component, Container container) {
        // Entries are collected from the component upward. After reversing, the first entry is the
        // child directly under container, and container itself is not included.
        ImmutableList.Builder<String> path = ImmutableList.builder();
        if (getComponentPath(component, container, path)) {
            // Resolution splits paths on ".", so names containing ".", names starting with "#", or
            // a name equal to "*" will not resolve back to their component.
            return path.build().reverse();
        } else {
            return null;
        }
    }

    private static boolean getComponentPath(Component component, Container container,
            ImmutableList.Builder<String> path) {
        if (component.getParent() == null && container != null) {
            // The component is not under container.
            return false;
        }
        if (!isPathComponentIgnored(component)) {
            path.add(getComponentIdentifier(component));
        } else {
            path.add("*");
        }

        Container parent = component.getParent();
        if (parent != container) {
            // reached the top of the hierarchy without meeting the container
            if (parent == null) {
                // The component is not under container. This also applies when component is
                // container itself.
                return false;
            }
            return getComponentPath(parent, container, path);
        } else {
            return true;
        }
    }

    /**
     * @param component
     * @return The index of the component in its parent container or -1 if not found.
     */
    public static int indexOf(Component component) {
        // The component must have a parent; otherwise this throws NullPointerException.
        Component[] siblings = component.getParent().getComponents();
        for (int i = 0; i < siblings.length; i++) {
            if (siblings[i] == component) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param component
     * @return The name of the component, or a string form '#{index}' if no name is set
     */
    public static String getComponentIdentifier(Component component) {
        String name = component.getName();
        if (Strings.isNullOrEmpty(name)) {
            int index = indexOf(component);
            // An unnamed component at index 2 becomes "#2".
            name = "#" + Integer.toString(index);
        }
        return name;
    }

    /**
     * @param parent Must not be null, parent.getComponents() returned values are used.
     * @param identifier The identifier.
     * @return The matching components.
     * @throws IllegalArgumentException If there were no matching components
     */
    public static Iterable<Component> getComponentsFromIdentifier(Container parent, String identifier) throws IllegalArgumentException {
        // "*" gives all children and never fails, even on an empty container. "#n" gives the child
        // at that index, and any other text gives the first child with that exact name.
        if (identifier.equals("*")) {
            return Arrays.asList(parent.getComponents());
        } else if (identifier.startsWith("#")) {
            try {
                int index = Integer.parseInt(identifier.substring(1));
                return Arrays.asList(parent.getComponents()[index]);

            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Unable to parse path identifier (" + identifier + ")");
            } catch (ArrayIndexOutOfBoundsException ex) {
                // If this happens it would suggest the parent is wrong or this identifier was not generated by this class.
                throw new IllegalArgumentException("The given indexed identifier (" + identifier + ") does not exist in " + parent);
            }
        } else {
            for (Component c : parent.getComponents()) {
                if (identifier.equals(c.getName())) {
                    return Arrays.asList(c);
                }
            }
            throw new IllegalArgumentException("The given named identifier (" + identifier + ") could not be found in " + parent);
        }
    }

    /**
     * Returns a component contained in the component tree from container, specified by the given path. If the path
     * cannot be resolved, an IllegalArgumentException is thrown. If more than one component matches, the first
     * one is returned.
     *
     * @param container
     * @param path
     * @return The component resolved from the path.
     */
    public static Component getComponentFromPath(Container container, String path) {
        // For example, "main.#2.*" resolves the child named "main", then its third child, then all
        // of that child's children. If that last step matches nothing, next() throws
        // NoSuchElementException instead of IllegalArgumentException.
        Iterable<String> parts = Splitter.on(".").split(path);
        return getComponentFromPath(Arrays.asList(container), parts.iterator()).iterator().next();
    }

    /**
     * Turns a failed lookup in one container into an empty result and records the error, so the
     * other containers are still searched.
     */
    private static Function<Container, Iterable<Component>> intoMatchingComponents(final String identifier, final List<IllegalArgumentException> errors) {
        return new Function<Container, Iterable<Component>>() {

            @Override
            public Iterable<Component> apply(Container input) {
                try {
                    return getComponentsFromIdentifier(input, identifier);
                } catch (IllegalArgumentException iae) {
                    if (errors != null) {
                        errors.add(iae);
                    }
                    return Arrays.<Component>asList();
                }
            }
        };
    }

    public static Iterable<Component> getComponentFromPath(Iterable<Container> containers, Iterator<String> pathParts) {
        // At least one part is required; Splitter always yields one, even for an empty path.
        String part = pathParts.next();
        List<IllegalArgumentException> errors = new LinkedList<IllegalArgumentException>();
        // Guava's transform is lazy, so lookups run, and errors fill, only as matchingComponents
        // is iterated.
        Iterable<Component> matchingComponents = Iterables.concat(Iterables.transform(containers, intoMatchingComponents(part, errors)));
        // The hasNext call on matches comes first because it runs the lookups that fill errors.
        // Errors are raised only when no container matched.
        boolean noMatches = !matchingComponents.iterator().hasNext();
        Iterator<IllegalArgumentException> i = errors.iterator();
        if (noMatches && i.hasNext()) {
            IllegalArgumentException first = i.next();
            // A single error is rethrown unchanged; several are summarised with their count.
            if (!i.hasNext()) {
                throw first;
            }
            throw new IllegalArgumentException("The given identifier (" + part + ") does not exist in containers " + containers + " (" + errors.size() + " container identifier errors)");
        }

        if (!pathParts.hasNext()) {
            return matchingComponents;
        } else {
            // Only matches that are Containers are searched further; other matches are dropped at
            // this step.
            Iterable<Container> contains = Iterables.filter(matchingComponents, Container.class);
            if (contains.iterator().hasNext()) {
                return getComponentFromPath(contains, pathParts);
            } else {
                throw new IllegalArgumentException("Unable to resolve remaining parts in path (" + Joiner.on(", ").join(Iterators.toArray(pathParts, String.class)) + ") as " + matchingComponents + " has no containers");
            }
        }
    }

}
