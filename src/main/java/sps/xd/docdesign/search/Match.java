/*
 * Holds one search hit: the entity found and the class that produced it. Hits inside editor
 * components also carry the Swing component, its path of component names and an optional helper
 * run when the hit is focused. Fields are set only by the constructors and never change
 * afterwards.
 */
package sps.xd.docdesign.search;

import java.awt.Component;
import java.util.List;

import sps.doc.entity.Entity;

public class Match {
    private Class matcher;
    private Entity entity;
    private Component component;
    private List<String> path;
    private MatchUIHelper uiHelper;

    public Match(Class matcher, Entity entity) {
        this.matcher = matcher;
        this.entity = entity;
    }

    /**
     * Chains to the two-argument constructor and leaves uiHelper null, so focusing this match
     * skips the helper step.
     */
    public Match(Class matcher, Entity entity, Component component, List<String> path) {
        this(matcher, entity);
        this.component = component;
        this.path = path;
    }

    public Match(Class matcher, Entity entity, Component component, List<String> path, MatchUIHelper uiHelper) {
        this.matcher = matcher;
        this.entity = entity;
        this.component = component;
        this.path = path;
        this.uiHelper = uiHelper;
    }

    public Class getMatcher() {
        return matcher;
    }

    public Entity getEntity() {
        return entity;
    }

    public List<String> getPath() {
        return path;
    }


    public MatchUIHelper getUIHelper() {
        return uiHelper;
    }

    @Override
    public String toString() {
        return "Match{" +
                "entity=" + entity +
                ", path='" + path + '\'' +
                '}';
    }


}
