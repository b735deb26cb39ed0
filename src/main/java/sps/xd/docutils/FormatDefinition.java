package sps.xd.docutils;

/**
 * The format chosen for the empty custom side of a new map (MapWizardInput). No member is read
 * anywhere yet, so the type carries nothing.
 */
public final class FormatDefinition {
}
