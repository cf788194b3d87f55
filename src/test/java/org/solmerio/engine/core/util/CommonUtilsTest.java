/*
 * Checks that compilePattern and obtainEncoding turn bad input into SolmeRioException with a
 * message naming the input, and that isOneOf compares values including null.
 */
package org.solmerio.engine.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.core.core.SolmeRioException;

/** Tests {@link CommonUtils}. */
class CommonUtilsTest {

	@Test
	void compilePatternNamesTheBadExpression() throws SolmeRioException {
		assertTrue(CommonUtils.compilePattern("a+b").matcher("aab").matches());

		SolmeRioException exception = assertThrows(SolmeRioException.class, () -> CommonUtils.compilePattern("(ab"));
		// The message is a fixed prefix followed by the rejected expression, and the
		// PatternSyntaxException stays attached as the cause.
		assertEquals("Illegal regular expression: (ab", exception.getMessage());
		assertTrue(exception.getCause() instanceof PatternSyntaxException);
	}

	@Test
	void obtainEncodingRefusesUnknownNames() throws SolmeRioException {
		// Charset names are matched without regard to case, so "utf-8" resolves to UTF_8.
		assertEquals(StandardCharsets.UTF_8, CommonUtils.obtainEncoding("utf-8"));

		SolmeRioException exception = assertThrows(SolmeRioException.class,
				() -> CommonUtils.obtainEncoding("no-such-encoding"));
		assertEquals("Unsupported encoding: no-such-encoding", exception.getMessage());
	}

	@Test
	void isOneOf() {
		assertTrue(CommonUtils.isOneOf("b", "a", "b", "c"));
		assertFalse(CommonUtils.isOneOf("d", "a", "b", "c"));
		// null among the candidates matches a null value, with no NullPointerException.
		assertTrue(CommonUtils.isOneOf(null, "a", null));
		// Given an empty list as candidates, "a" is not found.
		assertFalse(CommonUtils.isOneOf("a", List.of()));
	}
}
