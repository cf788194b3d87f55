package org.solmerio.engine.core.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.core.LogEvent;
import org.solmerio.lib.commons.collections.UnmodifiableList;

/**
 * Collects the {@link LogEvent}s appended by several logging threads at once. Each thread adds to a
 * {@link LogEventCollection} of its own, so no adding thread waits for another; the collections are merged when the
 * events are read.
 */
class LogEventCollector {

	/** The collection of each thread that added events. */
	private final Map<Thread, LogEventCollection> collectionsByThread = new ConcurrentHashMap<>();

	/** Adds the event to the calling thread's collection. */
	public void addEvent(LogEvent event) {
		collectionsByThread.computeIfAbsent(Thread.currentThread(), thread -> new LogEventCollection())
				.addEvent(event);
	}

	/**
	 * Returns the events of all threads in time order, truncated as {@link LogEventCollection#merge} does it. Must not
	 * be called while events are still being added.
	 */
	public UnmodifiableList<LogEvent> getLogEvents() {
		return new UnmodifiableList<>(LogEventCollection.merge(collectionsByThread.values()).getEvents());
	}
}
