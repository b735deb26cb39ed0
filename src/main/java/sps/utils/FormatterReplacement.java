/*
 * Named supplier of the text substituted for a ${name} token.
 */
package sps.utils;

import com.google.common.base.Supplier;

public interface FormatterReplacement extends Supplier<String>, FormatterArg {
	String get();
}
