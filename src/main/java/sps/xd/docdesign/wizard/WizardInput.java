package sps.xd.docdesign.wizard;

/**
 * Typed input a wizard page hands to its wizard, besides the form values.
 */
public interface WizardInput {
}
