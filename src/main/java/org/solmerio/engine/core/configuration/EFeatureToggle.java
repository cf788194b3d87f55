package org.solmerio.engine.core.configuration;

/**
 * Feature toggles. A toggle is off unless the system property {@code solmerio.feature.<NAME>} is set to
 * {@code true}.
 */
public enum EFeatureToggle {

	/** Keeps all log events of a worker instead of truncating them beyond the maximum count. */
	DISABLE_WORKER_LOG_TRUNCATION;

	/** Returns whether this toggle is switched on. */
	public boolean isEnabled() {
		return Boolean.getBoolean("solmerio.feature." + name());
	}
}
