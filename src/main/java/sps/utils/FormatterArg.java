/*
 * Name used as the lookup key, plus a description for help text.
 */
package sps.utils;

public interface FormatterArg {
	String getName();
	String getDescription();
}
