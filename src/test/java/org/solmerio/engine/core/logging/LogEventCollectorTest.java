/*
 * Tests truncation of too many events, its switch-off by the feature toggle, the merge of
 * per-thread collections in time order, and truncation of transports directly. The tests expect
 * 10000 kept events, the least severe levels dropped first and within a level the newest, then one
 * summary event at the most severe level present with the count removed per level.
 */
package org.solmerio.engine.core.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.jupiter.api.Test;

/** Tests {@link LogEventCollector} with the truncation and merging of {@link LogEventCollection}. */
class LogEventCollectorTest {

	/** The system property that switches truncation off. */
	private static final String DISABLE_TRUNCATION = "solmerio.feature.DISABLE_WORKER_LOG_TRUNCATION";

	/** Creates an event at the level whose message and time are the given number, which must not be 0 (unset). */
	private static LogEvent event(Level level, int time) {
		return Log4jLogEvent.newBuilder().setLevel(level).setTimeMillis(time).setMessage(new SimpleMessage("" + time))
				.build();
	}

	/** Adds 3 TRACE, 9999 INFO and 5 ERROR events, in time order. */
	private static LogEventCollector collectTooMany() {
		LogEventCollector collector = new LogEventCollector();
		for (int time = 1; time <= 10007; time++) {
			// Times 1 to 3 are TRACE, 4 to 10002 INFO, 10003 to 10007 ERROR.
			collector.addEvent(event(time <= 3 ? Level.TRACE : time <= 10002 ? Level.INFO : Level.ERROR, time));
		}
		return collector;
	}

	@Test
	void truncatesLeastSevereAndNewestEventsFirst() {
		List<LogEvent> events = collectTooMany().getLogEvents();

		// 10007 events exceed 10000 by 7: all 3 TRACE go, then the 4 newest INFO (times 9999 to
		// 10002), and the summary follows the kept 10000.
		assertEquals(10001, events.size());
		List<LogEvent> kept = events.subList(0, 10000);
		assertEquals(List.of(), kept.stream().filter(event -> event.getLevel() == Level.TRACE).toList());
		assertEquals(IntStream.rangeClosed(4, 9998).boxed().toList(), kept.stream()
				.filter(event -> event.getLevel() == Level.INFO).map(event -> (int) event.getTimeMillis()).toList());
		assertEquals(5, kept.stream().filter(event -> event.getLevel() == Level.ERROR).count());
		LogEvent summary = events.getLast();
		assertEquals(Level.ERROR, summary.getLevel());
		assertEquals("Log truncated because of size! Removed messages per level: {TRACE=3, INFO=4}",
				summary.getMessage().getFormattedMessage());
	}

	@Test
	void featureToggleDisablesTruncation() {
		// Set around both adding and reading, and cleared in finally so later tests in this JVM
		// still truncate.
		System.setProperty(DISABLE_TRUNCATION, "true");
		try {
			assertEquals(10007, collectTooMany().getLogEvents().size());
		} finally {
			System.clearProperty(DISABLE_TRUNCATION);
		}
	}

	@Test
	void mergesEventsOfSeveralThreadsInTimeOrder() throws InterruptedException {
		LogEventCollector collector = new LogEventCollector();
		// Thread 0 logs DEBUG at the odd times 1 to 20003, thread 1 INFO at the even times 2 to
		// 4000, so the times interleave.
		List<Thread> threads = IntStream.range(0, 2).mapToObj(parity -> new Thread(() -> {
			// 10002 DEBUG events truncate on their own thread before the merge; 2000 INFO events do not.
			for (int time = 1 + parity; time <= (parity == 0 ? 20004 : 4000); time += 2) {
				collector.addEvent(event(parity == 0 ? Level.DEBUG : Level.INFO, time));
			}
		})).toList();
		threads.forEach(Thread::start);
		for (Thread thread : threads) {
			thread.join();
		}

		List<LogEvent> events = collector.getLogEvents();
		// 2 DEBUG events go on their thread and 2000 more at the merge, leaving 8000 DEBUG, whose
		// odd times end at 15999, plus 2000 INFO.
		assertEquals(10001, events.size());
		List<Integer> times = events.subList(0, 10000).stream().map(event -> (int) event.getTimeMillis()).toList();
		assertTrue(IntStream.range(1, times.size()).allMatch(i -> times.get(i - 1) < times.get(i)), "not in time order");
		assertEquals(15999, (int) times.stream().filter(time -> time % 2 == 1).max(Integer::compare).orElseThrow());
		assertTrue(events.getLast().getMessage().getFormattedMessage().endsWith("{DEBUG=2002}"));
	}

	@Test
	void truncateEventsOfTransports() {
		List<LoggingEventTransport> transports = List.of(new LoggingEventTransport("d1", ELogLevel.DEBUG, 1, null, null),
				new LoggingEventTransport("i2", ELogLevel.INFO, 2, null, null),
				new LoggingEventTransport("d3", ELogLevel.DEBUG, 3, null, null),
				new LoggingEventTransport("w4", ELogLevel.WARN, 4, null, null),
				new LoggingEventTransport("i5", ELogLevel.INFO, 5, null, null));

		// With 5 events and a limit of 5 nothing goes; with 2, both DEBUG and then the newer INFO
		// i5 go, leaving i2 and w4 and a WARN summary.
		assertEquals(transports, LogEventCollection.truncateEvents(transports, 5));
		List<LoggingEventTransport> truncated = LogEventCollection.truncateEvents(transports, 2);
		assertEquals(transports.subList(1, 2), truncated.subList(0, 1));
		assertEquals(transports.subList(3, 4), truncated.subList(1, 2));
		assertEquals(ELogLevel.WARN, truncated.get(2).getLevel());
		assertTrue(truncated.get(2).getMessage().endsWith("{DEBUG=2, INFO=1}"));
	}
}
