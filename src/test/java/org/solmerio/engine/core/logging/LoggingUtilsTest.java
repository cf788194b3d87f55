/*
 * Tests how LoggingUtils.initLogger picks its logging configuration and how it tells interaction
 * and parse logs by marker. Each configuration case runs in a forked JVM, since logging is set up
 * once per JVM, with the temporary directory as installation root, so the files placed there
 * decide the outcome.
 */
package org.solmerio.engine.core.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solmerio.engine.core.ForkedJvm;

import eu.cqse.check.framework.shallowparser.util.ShallowParsingUtils;

/** Tests {@link LoggingUtils}. */
class LoggingUtilsTest {

	/** A configuration that logs every INFO message to the console, as its plain text. */
	private static final String CONFIGURATION = """
			<Configuration><Appenders><Console name="out"><PatternLayout pattern="%m%n"/></Console></Appenders>
			<Loggers><Root level="info"><AppenderRef ref="out"/></Root></Loggers></Configuration>""";

	/**
	 * JUnit gives each test a fresh empty directory, so a config file written in one test does not
	 * reach the other.
	 */
	@TempDir
	Path root;

	/** Sets up logging, in a forked JVM. */
	public static void main(String[] args) {
		LoggingUtils.initLogger();
	}

	/** Runs {@link #main} in a JVM of its own with the installation root and environment. */
	private ForkedJvm.Result initLogger(Map<String, String> environment) throws Exception {
		return ForkedJvm.run(LoggingUtilsTest.class, environment, List.of("-Dsolmerio.installation.root=" + root), "");
	}

	@Test
	void initLoggerFromFileEnvironmentOrConsole() throws Exception {
		// With neither file nor environment variable, the console fallback warns, and exit code 0
		// shows the process carries on.
		ForkedJvm.Result console = initLogger(Map.of());
		assertEquals(0, console.exitCode());
		assertTrue(console.output().contains("WARN") && console.output().contains(
				"No logging configuration found. Logging to console!"), console.output());

		// The pattern prints only the message, so the output is the one info line; ForkedJvm drops
		// any inherited TS_LOGGING_CONF, so only this map sets it.
		ForkedJvm.Result environment = initLogger(Map.of("TS_LOGGING_CONF", CONFIGURATION));
		assertEquals("Logger configured from environment variable TS_LOGGING_CONF\n", environment.output());

		// Written after the first two runs so they see no file; the third run sets no environment
		// variable, so the file is used.
		Path file = Files.writeString(Files.createDirectories(root.resolve("config")).resolve("log4j2.xml"),
				CONFIGURATION);
		ForkedJvm.Result fromFile = initLogger(Map.of());
		assertEquals("Logger configured from: " + file + "\n", fromFile.output());
	}

	@Test
	void leftoverLog4j1ConfigurationStopsTheProcess() throws Exception {
		// Only the name counts: the file stays empty.
		Files.createFile(Files.createDirectories(root.resolve("config")).resolve("logging.properties"));

		ForkedJvm.Result result = initLogger(Map.of());

		assertEquals(255, result.exitCode());
		assertTrue(result.output().contains("outdated Log4J 1 configuration file"), result.output());
	}

	/** Creates an event with the marker. */
	private static LogEvent event(Marker marker) {
		return Log4jLogEvent.newBuilder().setMarker(marker).build();
	}

	@Test
	void interactionAndParseLogsAreToldByMarkerAndItsChildren() {
		// Child markers check that both tests follow marker parents and not only the marker
		// itself.
		Marker interactionChild = MarkerManager.getMarker("interaction-child").addParents(LoggingUtils.INTERACTION);
		Marker parseChild = MarkerManager.getMarker("parse-child")
				.addParents(ShallowParsingUtils.PARSE_LOG_ENTRY_MARKER);
		Marker other = MarkerManager.getMarker("other");

		assertTrue(LoggingUtils.isInteractionLog(event(LoggingUtils.INTERACTION)));
		assertTrue(LoggingUtils.isInteractionLog(event(interactionChild)));
		assertFalse(LoggingUtils.isInteractionLog(event(other)));
		// An event without a marker counts as neither kind.
		assertFalse(LoggingUtils.isInteractionLog(event(null)));
		assertTrue(LoggingUtils.isParseLog(event(ShallowParsingUtils.PARSE_LOG_ENTRY_MARKER)));
		assertTrue(LoggingUtils.isParseLog(event(parseChild)));
		// A child of the interaction marker is no parse log, so the two checks do not overlap.
		assertFalse(LoggingUtils.isParseLog(event(interactionChild)));
		assertFalse(LoggingUtils.isParseLog(event(null)));
	}
}
