/*
 * Expands ${name} and ${function:name} tokens: the name selects a replacement whose value is
 * substituted, optionally passed through the named function first. The builder gathers
 * replacements and functions into name-keyed maps, and build() hands them to the constructor,
 * which keeps immutable copies. apply() walks the tokens left to right and substitutes each one.
 * Unknown tokens are written back unchanged or, in strict mode, cause a throw. getDescription()
 * turns the registered names and descriptions into help text.
 */
package sps.utils;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Formatter {
	/**
	 * A token is "${", then one or more characters other than '$' and '}', then "}". Because '$'
	 * is excluded, "${${x}" matches only the inner "${x}".
	 */
	protected static final Pattern tokenPattern = Pattern.compile("\\$\\{([^\\$}]+)\\}");
	/**
	 * An optional word followed by a colon is the function name (group 1), and the following word
	 * is the replacement name (group 2). It is used with find(), so it only needs to occur
	 * somewhere in the token body.
	 */
	protected static final Pattern innerPattern = Pattern.compile("(?:(\\w+):)?(\\w+)");

	protected ImmutableMap<String, FormatterReplacement> replacementsByName ;
	protected ImmutableMap<String, FormatterFunction> functionsByName ;

	/**
	 * ImmutableMap.copyOf takes a snapshot, so later changes to the builder's maps don't reach
	 * this formatter. A null name or null entry makes it throw NullPointerException.
	 */
	public Formatter(Map<String, FormatterReplacement> replacementsByName, Map<String, FormatterFunction> functionsByName) {
		this.replacementsByName = ImmutableMap.copyOf(replacementsByName);
		this.functionsByName = ImmutableMap.copyOf(functionsByName);
	}

	public String apply(String format) {
		return apply(format, false); //by default quietly ignore bad tokens or bad functions.
	}
	/**
	 * In strict mode, IllegalArgumentException is thrown for an unknown replacement, an unknown
	 * named function, or a token body with no word characters. The replacement check runs first,
	 * so "${bad:missing}" reports the replacement.
	 */
	public String apply(String format, boolean shouldThrow) throws IllegalArgumentException {
		StringBuffer percentFormatted = new StringBuffer();
		Matcher matcher = tokenPattern.matcher(format);

		boolean foundOne = false;
		while (matcher.find()) {
			foundOne = true;

			// Defaults to the whole token text, so an unresolved token is written back exactly as
			// it appeared.
			String replaceWith = matcher.group();
			String inner = matcher.group(1);
			Matcher innerMatcher = innerPattern.matcher(inner);
			if (innerMatcher.find()) {
				String functionName = innerMatcher.group(1);
				String replacementName = innerMatcher.group(2);

				FormatterReplacement replacement = replacementsByName.get(replacementName);
				FormatterFunction function = functionName == null ? null : functionsByName.get(functionName);
				if (shouldThrow) {
					if (replacement == null) {
						throw new IllegalArgumentException("The replacement <"+replacementName+"> does not exist");
					} else if (function == null && functionName != null) {
						throw new IllegalArgumentException("The function <"+functionName+"> does not exist");
					}
				}
				// Substitutes only when the replacement exists and either no function was named or
				// the named one exists. For example, "${uc:x}" with x="a" and uc uppercasing gives
				// "A".
				if (replacement != null && (function!=null || functionName == null)) {
					replaceWith = replacement.get();
					if (function != null) {
						replaceWith = function.apply(replaceWith);
					}
				} //if the replacement or function doesn't exist we stick the token back in with the text
			} else { //if the innerMatcher doesn't match, token must be malformed
				if (shouldThrow) {
					throw new IllegalArgumentException("The token <"+ matcher.group()+"> is badly formatted: must be \\w+ or \\w+:\\w+");
				}
			}
			// quoteReplacement stops '$' and backslashes in the value from being read as group
			// references by appendReplacement. nullToEmpty turns a null value or function result
			// into an empty string.
			matcher.appendReplacement(percentFormatted, Matcher.quoteReplacement(Strings.nullToEmpty(replaceWith)));
		}
		// appendTail copies the text after the last token; if no token matched, the original
		// string is returned as is.
		if (foundOne) {
			matcher.appendTail(percentFormatted);
		} else {
			return format; //no tokens, so the text stays unchanged
		}
		return percentFormatted.toString();
	}

	public ImmutableCollection<FormatterReplacement> getReplacements() {
		// Returned in the map's iteration order; the builder collects into a HashMap, so this is
		// not registration order.
		return replacementsByName.values();
	}

	public ImmutableCollection<FormatterFunction> getFunctions() {
		return functionsByName.values();
	}

	public String getDescription() {
		StringBuilder ret = new StringBuilder();

		ret.append("Tokens to be replaced may be entered as ${replacement} or ${function:replacement}.\n");

		ret.append("\nReplacements:");
		appendArgDescriptions(ret, getReplacements(), "    ");

		ret.append("\nFunctions:");
		appendArgDescriptions(ret, getFunctions(), "    ");

		return ret.toString();
	}

	private void appendArgDescriptions(StringBuilder ret, Iterable<? extends FormatterArg> functions,
			String indent) {
		for (FormatterArg function : functions) {
			ret.append("\n");
			ret.append(indent);
			ret.append(function.getName());
			ret.append(" - ");
			ret.append(function.getDescription());
		}
	}

	public static FormatterBuilder builder() {
		return new FormatterBuilder();
	}
	public static class FormatterBuilder {
		protected Map<String, FormatterReplacement> replacementsByName = new HashMap<>();
		protected Map<String, FormatterFunction> functionsByName = new HashMap<>();

		private FormatterBuilder() {
		}

		/**
		 * Copies every replacement and function of an existing formatter; entries registered
		 * afterwards with the same name override them.
		 */
		public FormatterBuilder inherit(Formatter inherit) {
			replacement(inherit.getReplacements());
			functions(inherit.getFunctions());
			return this;
		}

		public FormatterBuilder replacement(final String name, final String value, final String description) {
			return replacement(new FormatterReplacement() {
				public String getName() { return name; }
				public String get() { return value; }
				public String getDescription() { return description; }
			});
		}

		public FormatterBuilder replacement(FormatterReplacement ... replacements) {
			return replacement(Arrays.asList(replacements));
		}
		public FormatterBuilder replacement(Iterable<FormatterReplacement> replacements) {
			for (FormatterReplacement replacement : replacements) {
				replacementsByName.put(replacement.getName(), replacement);
			}
			return this;
		}

		/**
		 * Registers functions. function() below resolves to this overload.
		 */
		public FormatterBuilder function(FormatterFunction ... functions) {
			return functions(Arrays.asList(functions));
		}
		/**
		 * Wraps a plain Guava Function with a name and description, then registers it through the
		 * varargs overload.
		 */
		public FormatterBuilder function(final String name, final Function<String, String> function, final String description) {
			return function(new FormatterFunction() {
				public String getName() { return name; }
				public String getDescription() { return description; }
				public String apply(String input) {
					return function.apply(input);
				}
			});
		}
		public FormatterBuilder functions(Iterable<FormatterFunction> functions) {
			for (FormatterFunction function : functions) {
				functionsByName.put(function.getName(), function);
			}
			return this;
		}

		public Formatter build() {
			return new Formatter(replacementsByName, functionsByName);
		}
	}
}
