package org.solmerio.engine.core.example;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.solmerio.engine.core.core.SolmeRioException;
import org.solmerio.engine.core.logging.ELogLevel;
import org.solmerio.engine.core.logging.LoggingEventTransport;
import org.solmerio.engine.core.logging.LoggingUtils;
import org.solmerio.engine.core.logging.TeamscaleCustomLogAppender;
import org.solmerio.engine.core.logging.TeamscaleCustomLogAppender.LoggerSettings;
import org.solmerio.engine.core.pattern.StringTransformation;
import org.solmerio.engine.core.stream.IStandardGatherer;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/**
 * Uses the library as a caller would: collects the words given as arguments through a custom logger, runs a gatherer
 * chain over them and transforms them.
 */
public final class LibraryExample {

	private LibraryExample() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/** Runs the example on the arguments, or on a few sample words if there are none. */
	public static void main(String[] args) throws SolmeRioException {
		List<String> words = Arrays.asList(args.length > 0 ? args : "Delta alpha 42 charlie alpha 7 bravo".split(" "));

		LoggingUtils.initLogger();
		// Collects the INFO and more severe events of the logger "example" whose message names a lower-case word.
		TeamscaleCustomLogAppender
				.updateLog4j(List.of(new LoggerSettings(null, "example", ELogLevel.INFO, "word [a-z].*")));
		Logger logger = LogManager.getLogger("example");
		words.forEach(word -> logger.info("word {}", word));
		logger.debug("below the level: not collected");
		List<LoggingEventTransport> transports = LoggingEventTransport
				.convertFromLog4j(TeamscaleCustomLogAppender.getAndClearEvents());
		TeamscaleCustomLogAppender.updateLog4j(List.of());
		transports.forEach(transport -> System.out.println("Collected " + transport.getLevel() + ": " + transport));

		List<String> gathered = words.stream().gather(IStandardGatherer.<String>identity().map(String::toLowerCase)
				.filter(word -> !word.chars().allMatch(Character::isDigit)).distinct().sorted().limit(3)).toList();
		System.out.println("First three distinct words: " + gathered);

		StringTransformation transformation = new StringTransformation();
		transformation.add("(\\d+)", "<$1>");
		transformation.add("a", "A");
		System.out.println("Transformed: " + transformation.apply(String.join(" ", words)));
	}
}
