// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.string;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.solmerio.lib.commons.collections.PairList;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Utility methods for strings. */
public final class StringUtils {

	/** The line separator of this platform. */
	public static final String LINE_SEPARATOR = System.lineSeparator();

	private StringUtils() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/** Returns the whole printed stack trace of the throwable. */
	public static String obtainStackTrace(Throwable throwable) {
		StringWriter result = new StringWriter();
		throwable.printStackTrace(new PrintWriter(result));
		return result.toString();
	}

	/** Returns whether the string is null or empty. */
	public static boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}

	/**
	 * Applies the rules in order, each replacing every match of its pattern with its replacement (which may refer to
	 * groups as in {@link Matcher#replaceAll(String)}).
	 */
	public static String replaceAll(String string, PairList<Pattern, String> rules) {
		return replaceAll(string, rules, true);
	}

	/** As {@link #replaceAll(String, PairList)}, but leaves matches of zero length as they are. */
	public static String replaceAllNonEmptyMatches(String string, PairList<Pattern, String> rules) {
		return replaceAll(string, rules, false);
	}

	/** Applies the rules in order, replacing empty matches only if asked to. */
	private static String replaceAll(String string, PairList<Pattern, String> rules, boolean replaceEmptyMatches) {
		for (int i = 0; i < rules.size(); i++) {
			String replacement = rules.getSecond(i);
			string = rules.getFirst(i).matcher(string).replaceAll(
					match -> replaceEmptyMatches || !match.group().isEmpty() ? replacement : "");
		}
		return string;
	}
}
