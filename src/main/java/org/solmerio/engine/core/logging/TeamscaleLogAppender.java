package org.solmerio.engine.core.logging;

import java.util.List;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Puts the engine's default logging configuration in force. */
final class TeamscaleLogAppender {

	private TeamscaleLogAppender() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/**
	 * Reconfigures log4j with the configuration of {@link TeamscaleLoggingConfigurationFactory#getConfiguration()},
	 * with no custom loggers.
	 */
	static void init() {
		TeamscaleCustomLogAppender.updateLog4j(List.of());
	}
}
