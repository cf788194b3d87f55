/*
 * Checks that PatternList compiles regex strings, refuses a malformed one with the project's own
 * exception, and writes to and reads from JSON as an array of the patterns' source strings.
 */
package org.solmerio.engine.core.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.core.core.SolmeRioException;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Tests {@link PatternList}. */
class PatternListTest {

	@Test
	void fromRegexRefusesABadOne() throws SolmeRioException {
		assertEquals(List.of("a.*"), new PatternList("a.*").stream().map(Pattern::pattern).toList());
		// The unclosed bracket makes "[a" invalid; the failure arrives as SolmeRioException, not
		// PatternSyntaxException.
		assertThrows(SolmeRioException.class, () -> new PatternList("[a"));
	}

	@Test
	void jsonRoundTripKeepsThePatterns() throws Exception {
		ObjectMapper mapper = new ObjectMapper().findAndRegisterModules();
		PatternList patterns = new PatternList(Pattern.compile("a+"), Pattern.compile("\\d{2}"));

		String json = mapper.writeValueAsString(patterns);
		// Each backslash is doubled once by JSON escaping and again by the Java literal, so the
		// JSON text holds \\d{2}.
		assertEquals("[\"a+\",\"\\\\d{2}\"]", json);
		PatternList read = mapper.readValue(json, PatternList.class);
		assertEquals(List.of("a+", "\\d{2}"), read.stream().map(Pattern::pattern).toList());
	}
}
