package org.solmerio.engine.core.core;

/** The checked exception of the engine. */
public class SolmeRioException extends Exception {

	/** Version for serialization */
	private static final long serialVersionUID = 1;

	/** Creates an exception with the given message. */
	public SolmeRioException(String message) {
		super(message);
	}

	/** Creates an exception with the given message and cause. */
	public SolmeRioException(String message, Throwable cause) {
		super(message, cause);
	}
}
