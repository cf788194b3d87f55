package org.solmerio.engine.core.cancel;

import java.time.Instant;

/** Exception indicating that a reschedule of an activity was requested. */
public class RescheduleRequestedException extends Exception {

	/** Version for serialization */
	private static final long serialVersionUID = 1;
	/**
	 * Prepended to every message, so each constructor's message starts with this prefix.
	 */
	private static final String MESSAGE = "Reschedule was requested: ";

	/** Earliest timestamp for scheduling next activity */
	public final long earliestNextScheduleTimestamp;

	/**
	 * Creates a {@link RescheduleRequestedException}.
	 *
	 * @param earliestNextScheduleInstant
	 *            by this {@link Instant} it is allowed to reschedule the activity.
	 */
	public RescheduleRequestedException(String message, Instant earliestNextScheduleInstant) {
		super(MESSAGE + message);
		// Kept as epoch milliseconds. A null instant throws NullPointerException, and an instant
		// outside the long millisecond range throws ArithmeticException.
		this.earliestNextScheduleTimestamp = earliestNextScheduleInstant.toEpochMilli();
	}

	/**
	 * Creates a {@link RescheduleRequestedException}.
	 *
	 * @param earliestNextScheduleInstant
	 *            by this {@link Instant} it is allowed to reschedule the activity.
	 */
	public RescheduleRequestedException(Throwable cause, Instant earliestNextScheduleInstant) {
		// A cause without a message yields "Reschedule was requested: null", because string
		// concatenation renders null as "null".
		super(MESSAGE + cause.getMessage(), cause);
		this.earliestNextScheduleTimestamp = earliestNextScheduleInstant.toEpochMilli();
	}

	/**
	 * Creates a {@link RescheduleRequestedException}.
	 *
	 * @param earliestNextScheduleInstant
	 *            by this {@link Instant} it is allowed to reschedule the activity.
	 */
	public RescheduleRequestedException(String message, Throwable cause, Instant earliestNextScheduleInstant) {
		super(MESSAGE + message, cause);
		this.earliestNextScheduleTimestamp = earliestNextScheduleInstant.toEpochMilli();
	}
}
