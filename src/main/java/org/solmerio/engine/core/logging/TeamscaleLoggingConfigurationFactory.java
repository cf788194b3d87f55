package org.solmerio.engine.core.logging;

import com.teamscale.commons.TeamscaleInstallationUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Creates the engine's default logging configuration. */
final class TeamscaleLoggingConfigurationFactory {

	/** Environment variable that may hold a whole log4j 2 XML configuration. */
	private static final String LOGGING_CONFIGURATION_VARIABLE = "TS_LOGGING_CONF";

	/** Name of the log4j 2 configuration file in the installation's config directory. */
	private static final String CONFIGURATION_FILE = "log4j2.xml";

	/** Name of the console appender of the fallback configuration. */
	private static final String CONSOLE_APPENDER = "Console";

	private TeamscaleLoggingConfigurationFactory() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/**
	 * Returns a new default configuration: the XML in the environment variable {@value #LOGGING_CONFIGURATION_VARIABLE}
	 * (a source without location) if set, else the installation's {@value #CONFIGURATION_FILE} if it exists, else a
	 * built configuration that logs to the console.
	 */
	static AbstractConfiguration getConfiguration() {
		String configurationText = System.getenv(LOGGING_CONFIGURATION_VARIABLE);
		if (configurationText != null) {
			try {
				return new XmlConfiguration(null, new ConfigurationSource(
						new ByteArrayInputStream(configurationText.getBytes(StandardCharsets.UTF_8))));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		Optional<Path> configurationFile = TeamscaleInstallationUtils.locateConfigFile(CONFIGURATION_FILE);
		if (configurationFile.isPresent()) {
			return new XmlConfiguration(null, ConfigurationSource.fromUri(configurationFile.get().toUri()));
		}
		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		builder.add(builder.newAppender(CONSOLE_APPENDER, "Console").add(builder.newLayout("PatternLayout")
				.addAttribute("pattern", "%d{HH:mm:ss.SSS} %-5level [%t] %logger - %msg%n")));
		builder.add(builder.newRootLogger(Level.INFO).add(builder.newAppenderRef(CONSOLE_APPENDER)));
		return builder.build(false);
	}
}
