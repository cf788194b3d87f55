package org.solmerio.engine.core.pattern;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.engine.core.util.CommonUtils;
import org.solmerio.lib.commons.collections.BasicPatternList;

/**
 * {@link Pattern} list that can be serialized to and from JSON.
 */
public class PatternList extends BasicPatternList {

	private static final long serialVersionUID = 1;

	public PatternList() {
		super();
	}

	/**
	 * Constructs a singleton list with the argument.
	 *
	 * @throws SolmeRioException if the pattern is invalid.
	 */
	public PatternList(String regex) throws SolmeRioException {
		// An invalid regex throws a SolmeRioException, so no list is created. A valid one gives a
		// list with one pattern.
		this(CommonUtils.compilePattern(regex));
	}

	@SuppressWarnings("unchecked")
	public PatternList(Collection<? extends Pattern> patterns) {
		// The cast only removes the wildcard so the superclass constructor accepts the argument.
		// Nothing is checked at runtime.
		super((Collection<Pattern>) patterns);
	}

	/**
	 * Constructs a list from the argument.
	 */
	public PatternList(Pattern... patterns) {
		// Calling this with no arguments gives an empty list.
		this(Arrays.asList(patterns));
	}

	/**
	 * Required for serialization. Retrieves the {@link Pattern}s of this list as a
	 * stream.
	 */
	@JsonValue
	private Stream<Pattern> toJson() {
		// Jackson writes the list as a JSON array of its patterns.
		return stream();
	}

	/** Required for serialization. */
	@JsonCreator
	private static PatternList fromJson(List<Pattern> patterns) {
		// Jackson calls this with the deserialized array elements, in order.
		return new PatternList(patterns);
	}
}
