package org.solmerio.engine.core.pattern;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.engine.core.util.CommonUtils;
import org.solmerio.lib.commons.collections.PairList;
import org.solmerio.lib.commons.string.StringUtils;

/**
 * A set of transformation rules for matching and replacing regular expressions.
 */
public class StringTransformation implements Serializable {
	/** Version UID for serialization */
	private static final long serialVersionUID = 1;

	/** The transformations */
	private final PairList<Pattern, String> transformations;

	/** Constructor */
	public StringTransformation() {
		transformations = new PairList<>();
	}

	/** Constructor */
	public StringTransformation(PairList<Pattern, String> transformations) {
		// The given list is kept without copying. Later add calls therefore also change the
		// caller's list.
		this.transformations = transformations;
	}

	/** Adds a new rule to this. */
	public void add(String searchPattern, String replacement) throws SolmeRioException {
		// An invalid regex throws a SolmeRioException, and no rule is added.
		transformations.add(CommonUtils.compilePattern(searchPattern), replacement);
	}

	/** Adds a new rule to this. */
	public void add(Pattern searchPattern, String replacement) {
		transformations.add(searchPattern, replacement);
	}

	/** Transforms the argument string according to the rules in this list. */
	public String apply(String string) {
		// Rules are kept in the order they were added, and all of them are passed on together.
		return StringUtils.replaceAll(string, transformations);
	}

	/**
	 * As {@link #apply(String)} but does not apply transformations that match an
	 * empty string.
	 */
	public String applyWithoutMatchingEmptyString(String string) {
		// Rules that match only an empty string are left out here, so that they cannot insert
		// replacements between characters.
		return StringUtils.replaceAllNonEmptyMatches(string, transformations);
	}

	/** Returns whether there are any rules in this */
	public boolean containsTransformations() {
		return !transformations.isEmpty();
	}

	/** Create a {@link StringTransformation} from a {@link PairList} of Strings. */
	public static StringTransformation fromStringPairs(PairList<String, String> input)
			throws SolmeRioException {
		// Every search string is compiled. Any invalid regex throws a SolmeRioException, and no
		// instance is created.
		return new StringTransformation(input.mapFirst(CommonUtils::compilePattern));
	}

}
