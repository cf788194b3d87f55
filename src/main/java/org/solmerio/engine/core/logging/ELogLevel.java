package org.solmerio.engine.core.logging;

import org.apache.logging.log4j.Level;

/** The log levels of the engine, each backed by a log4j {@link Level}. */
public enum ELogLevel {

	/** Finest-grained information. */
	TRACE(Level.TRACE),

	/** Information for debugging. */
	DEBUG(Level.DEBUG),

	/** Informational messages. */
	INFO(Level.INFO),

	/** Potentially harmful situations. */
	WARN(Level.WARN),

	/** Errors that still allow the application to continue. */
	ERROR(Level.ERROR),

	/** Severe errors that presumably lead the application to abort. */
	FATAL(Level.FATAL);

	/** The corresponding log4j level. */
	private final Level log4jLevel;

	ELogLevel(Level log4jLevel) {
		this.log4jLevel = log4jLevel;
	}

	/** Returns the corresponding log4j level. */
	public Level getLog4JLevel() {
		return log4jLevel;
	}

	/** Returns the constant for the given log4j level. */
	public static ELogLevel forLog4jLevel(Level level) {
		return valueOf(level.name());
	}
}
