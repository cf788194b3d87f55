package org.solmerio.engine.core.util;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** This class contains common utility functions not specific to any particular domain. */
public final class CommonUtils {

	private CommonUtils() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/**
	 * Compiles a pattern provided by the user. This wraps possible {@link PatternSyntaxException}s in a meaningful
	 * {@link SolmeRioException}.
	 */
	public static Pattern compilePattern(String regex) throws SolmeRioException {
		try {
			return Pattern.compile(regex);
		} catch (PatternSyntaxException e) {
			// The message names the expression; the error position is available through the wrapped cause.
			throw new SolmeRioException("Illegal regular expression: " + regex, e);
		}
	}

	/**
	 * Returns a character encoding by name. When the encoding is not available, a {@link SolmeRioException} is thrown.
	 */
	public static Charset obtainEncoding(String encodingName)
			throws SolmeRioException {
		// Unknown and illegal names are checked up front so they surface as SolmeRioException rather
		// than the runtime exceptions forName and isSupported throw for them.
		try {
			if (!Charset.isSupported(encodingName)) {
				throw new SolmeRioException(
						"Unsupported encoding: " + encodingName);
			}
		} catch (IllegalCharsetNameException e) {
			throw new SolmeRioException("Unsupported encoding: " + encodingName, e);
		}
		return Charset.forName(encodingName);
	}

	/**
	 * Returns whether {@code obj} is one of the passed alternatives.
	 */
	@SafeVarargs
	public static <T> boolean isOneOf(T obj, T... others) {
		// Rejects an explicit null array only. Null elements are allowed and match a null obj.
		Objects.requireNonNull(others);
		return isOneOf(obj, Arrays.asList(others));
	}

	/**
	 * Returns whether {@code obj} is one of the passed alternatives.
	 */
	public static <T> boolean isOneOf(T obj, Collection<T> others) {
		Objects.requireNonNull(others);
		// An empty collection always yields false.
		for (T otherObj : others) {
			if (Objects.equals(obj, otherObj)) {
				return true;
			}
		}
		return false;
	}
}
