// Small working replacement of an absent outside library (form editor), written from its callers.
package sps.editdoc.editor;

import java.awt.Component;

import sps.editdoc.jdoc.JEntity;

/** Supplies custom displayers; DisplayLoader asks the document's factory first. */
public interface DisplayerFactory {
    /** A displayer for the entity, or null to use the default one. */
    EntityDisplayer getDisplayer(Component origComponent, JEntity entity);
}
