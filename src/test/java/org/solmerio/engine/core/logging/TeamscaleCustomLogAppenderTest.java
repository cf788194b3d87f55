/*
 * Checks that the custom appender collects only the events that pass a configured logger's minimum
 * level and, where one is given, a regex on the formatted message. Each test configures loggers
 * with updateLog4j, logs through ordinary Log4j loggers and reads the shared collected events with
 * getAndClearEvents, which also empties them. The AfterEach step resets both, so neither
 * configuration nor leftover events reach the next test.
 */
package org.solmerio.engine.core.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.solmerio.engine.core.logging.TeamscaleCustomLogAppender.LoggerSettings;

/** Tests the custom loggers of {@link TeamscaleCustomLogAppender}. */
class TeamscaleCustomLogAppenderTest {

	/** Returns the formatted messages of the events. */
	private static List<String> messages(Collection<LogEvent> events) {
		// Uses the formatted text, so a parameterized call such as "at {}" with "level" is
		// compared as "at level".
		return events.stream().map(event -> event.getMessage().getFormattedMessage()).toList();
	}

	@AfterEach
	void restoreDefaultConfiguration() {
		// Restores the configuration first, then drains events, so nothing logged in between stays
		// in the shared buffer.
		TeamscaleCustomLogAppender.updateLog4j(List.of());
		TeamscaleCustomLogAppender.getAndClearEvents();
	}

	@Test
	void collectsExactlyWhatPassesTheCustomLoggers() {
		// The first settings entry filters by level alone; the second also requires the message to
		// match "keep .*".
		TeamscaleCustomLogAppender.updateLog4j(List.of(new LoggerSettings(null, "custom.level", ELogLevel.WARN, null),
				new LoggerSettings(null, "custom.regex", ELogLevel.INFO, "keep .*")));
		Logger levelOnly = LogManager.getLogger("custom.level");
		Logger withRegex = LogManager.getLogger("custom.regex");

		// Dropped cases: "below" is INFO under WARN, "keep below" is DEBUG under INFO, "drop at
		// level" fails the regex, and the parent logger "custom" has no settings.
		levelOnly.info("below");
		levelOnly.warn("at {}", "level");
		withRegex.info("keep at level");
		withRegex.debug("keep below");
		withRegex.info("drop at level");
		levelOnly.error("above");
		withRegex.error("keep above");
		LogManager.getLogger("custom").error("not configured");

		assertEquals(List.of("at level", "keep at level", "above", "keep above"),
				messages(TeamscaleCustomLogAppender.getAndClearEvents()));
		// The previous call cleared the buffer, so a second call returns nothing.
		assertEquals(List.of(), TeamscaleCustomLogAppender.getAndClearEvents());

		// With an empty configuration, even an ERROR on a formerly configured logger is no longer
		// collected.
		TeamscaleCustomLogAppender.updateLog4j(List.of());
		levelOnly.error("after restore");
		assertEquals(List.of(), TeamscaleCustomLogAppender.getAndClearEvents());
	}
}
