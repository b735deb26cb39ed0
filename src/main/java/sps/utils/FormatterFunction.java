/*
 * Named string transform applied to a value in a ${function:name} token.
 */
package sps.utils;

import com.google.common.base.Function;

public interface FormatterFunction extends Function<String, String>, FormatterArg { }
