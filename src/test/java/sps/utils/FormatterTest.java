/*
 * JUnit tests for Formatter covering single and multiple replacements with surrounding text,
 * function tokens, lenient handling of unknown or malformed tokens, and strict mode throwing on an
 * unknown function.
 */
package sps.utils;

import com.google.common.base.Function;

import org.junit.Assert;
import org.junit.Test;

public class FormatterTest {
	@Test public void singleReplacementTest() {
		Formatter f = Formatter.builder()
			.replacement("my_replacement", "new_value", "description")
			.build();
		Assert.assertEquals("new_value", f.apply("${my_replacement}"));
		Assert.assertEquals("new_value", f.apply("${my_replacement}", true));
	}

	@Test public void multipleReplacementTest() {
		Formatter f = Formatter.builder()
			.replacement("my_replacement", "new_value", "description")
			.replacement("second_replacement", "another value", "description")
			.replacement("foo", "wee", "description")
			.build();
		// Adjacent tokens are replaced independently, with nothing inserted between them.
		Assert.assertEquals("new_valueanother value", f.apply("${my_replacement}${second_replacement}"));
		Assert.assertEquals("new_value wee another value", f.apply("${my_replacement} ${foo} ${second_replacement}", true));
		// Text after the last token is kept by appendTail.
		Assert.assertEquals("new_value weeSTUFF_AFTER", f.apply("${my_replacement} ${foo}STUFF_AFTER", true));
		Assert.assertEquals("STUFF_BEFOREnew_value wee", f.apply("STUFF_BEFORE${my_replacement} ${foo}", true));
	}

	@Test public void functionTest() {
		Formatter f = Formatter.builder()
			.replacement("replacement", "value", "description")
			.replacement("test123", "another value", "description")
			.function("uc", new Function<String, String>() {
				@Override public String apply(String input) {
					return input.toUpperCase();
				}
			}, "to upper case")
			.build();
		// ${uc:test123} uppercases "another value", while the plain ${replacement} stays "value".
		Assert.assertEquals("valueANOTHER VALUE", f.apply("${replacement}${uc:test123}"));
		Assert.assertEquals("VALUE another value", f.apply("${uc:replacement} ${test123}"));
	}

	@Test public void invalidIgnoreTest() {
		Formatter f = Formatter.builder()
			.replacement("replacement", "value", "description")
			.replacement("test123", "another value", "description")
			.function("uc", new Function<String, String>() {
				@Override public String apply(String input) {
					return input.toUpperCase();
				}
			}, "to upper case")
			.build();
		// The unknown function "ucc" leaves that whole token in the output, while the valid token
		// before it is still replaced.
		Assert.assertEquals("value${ucc:test123}", f.apply("${replacement}${ucc:test123}"));
		// Without a colon, "ucreplacement" is read as a replacement name; none exists, so the
		// token stays.
		Assert.assertEquals("${ucreplacement} another value", f.apply("${ucreplacement} ${test123}"));
		// A token can't contain '$', so only "${test123}" matches and the leading "${" stays as
		// text.
		Assert.assertEquals("${ucreplacement} ${another value", f.apply("${ucreplacement} ${${test123}"));
	}

	@Test(expected=IllegalArgumentException.class) public void invalidExceptionTest() {
		Formatter f = Formatter.builder()
			.replacement("replacement", "value", "description")
			.replacement("test123", "another value", "description")
			.function("uc", new Function<String, String>() {
				@Override public String apply(String input) {
					return input.toUpperCase();
				}
			}, "to upper case")
			.build();
		// Strict mode throws on the unknown function before the assertion runs; the expected
		// attribute makes that the passing outcome.
		Assert.assertEquals("value${ucc:test123}", f.apply("${replacement}${ucc:test123}", true));
	}
}
