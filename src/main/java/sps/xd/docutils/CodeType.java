package sps.xd.docutils;

/**
 * The code blocks of an entity. The order is the tab order of the code editor
 * (NormJDocJavaCodeEditor uses the ordinal as tab index), so keep it.
 */
public enum CodeType {
	PREVALIDATION,
	VALIDATION,
	ENVIRONMENT,
	HELP,
	IMPORTS
}
