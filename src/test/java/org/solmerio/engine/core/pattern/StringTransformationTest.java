/*
 * Checks that StringTransformation applies its regex rules one after another, each rule working on
 * the previous rule's output. It also checks how zero-length matches are handled and that building
 * from pairs fails on any invalid expression.
 */
package org.solmerio.engine.core.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.lib.commons.collections.PairList;

/** Tests {@link StringTransformation}. */
class StringTransformationTest {

	@Test
	void appliesRulesInOrder() throws SolmeRioException {
		StringTransformation transformation = new StringTransformation();
		assertFalse(transformation.containsTransformations());
		transformation.add("(\\d+)", "<$1>");
		transformation.add("<1", "one:");

		assertTrue(transformation.containsTransformations());
		// Trace: the first rule turns "a 12 b 3" into "a <12> b <3>", then "<1" becomes "one:",
		// giving "a one:2> b <3>".
		assertEquals("a one:2> b <3>", transformation.apply("a 12 b 3"));
	}

	@Test
	void zeroLengthMatchesAreLeftAloneOnlyWhenAsked() throws SolmeRioException {
		PairList<String, String> rules = new PairList<>();
		rules.add("x*", "-");
		StringTransformation transformation = StringTransformation.fromStringPairs(rules);

		// "x*" matches empty before "a", then "xx", then empty before "b" and at the end, giving
		// four dashes; the second method replaces only the non-empty "xx".
		assertEquals("-a--b-", transformation.apply("axxb"));
		assertEquals("a-b", transformation.applyWithoutMatchingEmptyString("axxb"));
	}

	@Test
	void fromStringPairsRefusesABadExpression() {
		PairList<String, String> rules = new PairList<>();
		rules.add("a", "b");
		// The unbalanced "(" makes the whole construction fail, even though the first rule is
		// valid.
		rules.add("(", "c");
		assertThrows(SolmeRioException.class, () -> StringTransformation.fromStringPairs(rules));
	}
}
