/*
 * Checks that each constructor of RescheduleRequestedException prefixes the message, keeps the
 * cause and stores the earliest time.
 */
package org.solmerio.engine.core.cancel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.time.Instant;

import org.junit.jupiter.api.Test;

/** Tests {@link RescheduleRequestedException}. */
class RescheduleRequestedExceptionTest {

	@Test
	void keepsMessageBehindPrefixAndEarliestTime() {
		Instant earliest = Instant.ofEpochSecond(1_700_000_000, 123_456_789);
		IOException cause = new IOException("disk busy");

		RescheduleRequestedException withMessage = new RescheduleRequestedException("later", earliest);
		RescheduleRequestedException withCause = new RescheduleRequestedException(cause, earliest);
		RescheduleRequestedException withBoth = new RescheduleRequestedException("retry", cause, earliest);

		assertEquals("Reschedule was requested: later", withMessage.getMessage());
		// With only a cause, the text behind the prefix is the cause's own message.
		assertEquals("Reschedule was requested: disk busy", withCause.getMessage());
		assertSame(cause, withCause.getCause());
		assertEquals("Reschedule was requested: retry", withBoth.getMessage());
		assertSame(cause, withBoth.getCause());
		// The instant is 1,700,000,000 s plus 123,456,789 ns; in milliseconds that is
		// 1,700,000,000,123, so the nanoseconds below a millisecond are dropped.
		assertEquals(1_700_000_000_123L, withBoth.earliestNextScheduleTimestamp);
	}
}
