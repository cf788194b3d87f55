package org.solmerio.engine.core.logging;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LoggerComponentBuilder;
import org.apache.logging.log4j.core.config.composite.CompositeConfiguration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.solmerio.lib.commons.collections.UnmodifiableList;
import org.solmerio.lib.commons.string.StringUtils;
import org.solmerio.lib.commons.test.IndexValueClass;
import org.jspecify.annotations.Nullable;

/**
 * Appender collecting the {@link LogEvent}s that pass the current built {@link Configuration}. The configuration can
 * be updated at runtime using the {@link #updateLog4j(Collection)} method.
 */
@Plugin(name = TeamscaleCustomLogAppender.NAME, category = "Core", elementType = "appender", printObject = true)
public class TeamscaleCustomLogAppender extends AbstractAppender {

	/** Plugin name */
	static final String NAME = "TeamscaleCustomLog";

	/**
	 * Name of the appender in the built configuration; every custom logger's appender ref points
	 * to it.
	 */
	private static final String APPENDER_REF = "TEAMSCALE_INTERNAL_CUSTOM";

	/** We use a read-write lock to protect the field logEventCollector */
	private static final ReadWriteLock LOCK = new ReentrantReadWriteLock();

	/** The current event collector which can be periodically replaced */
	private static LogEventCollector logEventCollector = new LogEventCollector();

	private TeamscaleCustomLogAppender(String name, Filter filter, Layout<?> layout, boolean ignoreExceptions) {
		super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
	}

	@PluginFactory
	public static TeamscaleCustomLogAppender createAppender(
			@PluginAttribute("name") String name,
			@PluginElement("Filters") Filter filter,
			@PluginElement("Layout") Layout<?> layout,
			@PluginAttribute("ignoreExceptions") boolean ignoreExceptions
	) {
		// A missing name fails with a NullPointerException carrying the message "name".
		Objects.requireNonNull(name, "name");
		return new TeamscaleCustomLogAppender(name, filter, layout, ignoreExceptions);
	}

	/**
	 * Returns the previously added events, and clears the collection
	 */
	public static UnmodifiableList<LogEvent> getAndClearEvents() {
		// Taking the write lock waits until every append holding the read lock has finished. No
		// append can still be writing into the old collector once it is swapped out.
		LOCK.writeLock().lock();
		LogEventCollector previousCollector;
		try {
			previousCollector = logEventCollector;
			logEventCollector = new LogEventCollector();
		} finally {
			LOCK.writeLock().unlock();
		}
		// Read outside the lock; after the swap, new events go only to the fresh collector.
		return previousCollector.getLogEvents();
	}

	@Override
	public void append(LogEvent event) {
		// The return value is unused. The call resolves the event's thread name while still on the
		// logging thread.
		event.getThreadName();
		LOCK.readLock().lock();
		// The read lock only protects the field against the swap; several appends may add to the
		// same collector at once.
		try {
			logEventCollector.addEvent(event);
		} finally {
			LOCK.readLock().unlock();
		}

	}

	/**
	 * Reconfigures log4j with the log4j configuration supplied by Teamscale
	 * as well as the given {@link LoggerSettings}.
	 *
	 */
	public static void updateLog4j(Collection<LoggerSettings> loggerConfiguration) {
		// Replaces the whole active configuration. An empty collection restores the plain default
		// configuration.
		Configurator.reconfigure(buildConfiguration(loggerConfiguration));
	}

	private static Configuration buildConfiguration(Collection<LoggerSettings> loggerConfiguration) {
		AbstractConfiguration defaultConfiguration = TeamscaleLoggingConfigurationFactory.getConfiguration();
		if (loggerConfiguration.isEmpty()) {
			return defaultConfiguration;
		}
		return buildComposite(List.of(defaultConfiguration, buildCustomConfiguration(loggerConfiguration)));
	}

	private static Configuration buildComposite(List<AbstractConfiguration> configurations) {
		var result = new CompositeConfiguration(configurations);
		for (AbstractConfiguration configuration : configurations) {
			// Copied in list order, so a custom property overrides a default property of the same
			// name (Map.putAll overwrites).
			result.getProperties().putAll(configuration.getProperties());
		}
		return result;
	}

	private static AbstractConfiguration buildCustomConfiguration(Collection<LoggerSettings> loggerConfiguration) {
		var builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		builder.add(builder.newAppender(APPENDER_REF, TeamscaleCustomLogAppender.NAME));

		for (LoggerSettings configEntry : loggerConfiguration) {
			String logger = configEntry.name();
			ELogLevel level = configEntry.level();

			String regex = configEntry.regexFilter();
			LoggerComponentBuilder loggerBuilder = builder
					.newLogger(logger, level.getLog4JLevel());

			// Null or empty means no filter. Otherwise RegexFilter passes matches as NEUTRAL and
			// denies everything else, so only matching messages reach the appender.
			if (regex != null && !StringUtils.isEmpty(regex)) {

				var filterBuilder = builder.newFilter("RegexFilter", Filter.Result.NEUTRAL, Filter.Result.DENY);
				filterBuilder.addAttribute("regex", regex);
				loggerBuilder.add(filterBuilder);
			}
			loggerBuilder
					.add(builder.newAppenderRef(APPENDER_REF).addAttribute("level", level.getLog4JLevel()));
			builder.add(loggerBuilder);
		}
		// build(false) leaves this configuration uninitialized; it is only used as part of the
		// composite.
		return builder.build(false);
	}

	/**
	 * Aggregator for a Log4j2 logger configuration.
	 * If {@link #id} is {@code null} a new random {@link UUID} will be used. The {@link #name} is the log4j logger name
	 * to match. The {@link #level} will be applied to this logger. If {@link #regexFilter} is given the logger will
	 * only apply to log messages that match the regex.
	 *
	 */
	@IndexValueClass
	public record LoggerSettings(@Nullable UUID id, String name, ELogLevel level, @Nullable String regexFilter)
			implements Serializable {

		public LoggerSettings {
			// Record equality includes id, so two settings created with null ids never compare
			// equal.
			if (id == null) {
				id = UUID.randomUUID();
			}
		}
	}

}
