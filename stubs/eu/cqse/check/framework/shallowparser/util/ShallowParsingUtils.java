// Stand-in for an outside parser-utils class, which no registry serves.
package eu.cqse.check.framework.shallowparser.util;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Utilities of the parsers. */
public final class ShallowParsingUtils {

	/** Marks log entries about parsing. */
	public static final Marker PARSE_LOG_ENTRY_MARKER = MarkerManager.getMarker("parse-log-entry");

	private ShallowParsingUtils() {
		throw new UtilsInstantiationNotSupportedException();
	}
}
