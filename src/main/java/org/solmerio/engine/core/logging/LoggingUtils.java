package org.solmerio.engine.core.logging;

import com.teamscale.commons.TeamscaleInstallationUtils;

import eu.cqse.check.framework.shallowparser.util.ShallowParsingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Utilities to work with our logging frameworks. */
public final class LoggingUtils {

	/**
	 * Use this marker to log actual user interactions. Such logs may include sensitive information, e.g. data entered
	 * by the user, so they can be told apart from other log entries.
	 */
	public static final Marker INTERACTION = MarkerManager.getMarker("Interaction");

	/**
	 * Marker, indicating that a worker failed to authenticate or connect to the Teamscale server.
	 */
	public static final Marker ERROR_CONNECTOR_STATUS = MarkerManager.getMarker("error-connector-status");

	/**
	 * Logger used for debug logs at the Teamscale UI. Used to debug issues where the UI is not correctly refreshed.
	 */
	public static final Logger FLICKER_DEBUG_LOGGER = LogManager.getLogger("flicker-debug");

	/** A dedicated {@link Logger} for operations. */
	public static final Logger OPERATIONS_LOGGER = LogManager.getLogger("operations-log");

	/** Filename of log4j 1 configuration file. */
	private static final String LOG4J_1_CONFIG_FILE = "logging.properties";

	/** Whether the logger has already been initialized. */
	private static boolean loggerInitialized = false;

	/** Setup the log4j logging. No-op if this has been called before. */
	public static synchronized void initLogger() {
		// Together with synchronized, this makes concurrent callers initialize only once.
		if (loggerInitialized) {
			return;
		}

		// Set before the checks, so if a later step throws, subsequent calls return without
		// retrying.
		loggerInitialized = true;

		// A leftover log4j 1 file is fatal: the process exits with -1 before any appender is set
		// up.
		if (TeamscaleInstallationUtils.locateConfigFile(LOG4J_1_CONFIG_FILE).isPresent()) {
			System.err
					.println(
							"It looks like there's an outdated Log4J 1 configuration file in your config directory. "
									+ "Please make sure to update the configuration file to a Log4J 2 compatible format (see "
									+ "https://logging.apache.org/log4j/2.x/manual/configuration.html).");
			System.exit(-1);
		}

		// The appender is initialized before the configuration check, which then logs through the
		// active configuration.
		TeamscaleLogAppender.init();
		failOnInvalidConfiguration();
	}

	/**
	 * Aborts Teamscale (and prints error message) if we're on Log4j's default configuration which means that no valid
	 * configuration was found.
	 */
	private static void failOnInvalidConfiguration() {
		// The cast assumes log4j-core backs the API; any other implementation fails here with
		// ClassCastException.
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Configuration configuration = context.getConfiguration();
		// DefaultConfiguration means no configuration was found, which is fatal. A
		// BuiltConfiguration is only warned about.
		if (configuration instanceof DefaultConfiguration) {
			System.err
					.println("No valid logger configuration found! Teamscale needs a valid Log4j 2 configuration" +
							" file to work (see https://logging.apache.org/log4j/2.x/manual/configuration.html).");
			System.exit(-1);
		} else if (configuration instanceof BuiltConfiguration) {
			LogManager.getLogger().warn("No logging configuration found. Logging to console!");
		} else {
			// A configuration source without a location is reported as coming from TS_LOGGING_CONF
			// rather than from a file.
			if (configuration.getConfigurationSource().getLocation() == null) {
				LogManager.getLogger().info("Logger configured from environment variable TS_LOGGING_CONF");
			} else {
				LogManager.getLogger()
						.info("Logger configured from: " + configuration.getConfigurationSource().getLocation());
			}
		}
	}

	public static boolean isInteractionLog(LogEvent logEvent) {
		Marker marker = logEvent.getMarker();
		// isInstanceOf also matches markers that have INTERACTION as a parent.
		return marker != null && marker.isInstanceOf(INTERACTION);
	}

	public static boolean isParseLog(LogEvent logEvent) {
		Marker marker = logEvent.getMarker();
		return marker != null && marker.isInstanceOf(ShallowParsingUtils.PARSE_LOG_ENTRY_MARKER);
	}

	private LoggingUtils() {
		// Throwing also stops instantiation through reflection.
		throw new UtilsInstantiationNotSupportedException();
	}
}
