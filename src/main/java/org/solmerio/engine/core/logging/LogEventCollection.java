package org.solmerio.engine.core.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.time.Instant;
import org.apache.logging.log4j.message.SimpleMessage;
import org.solmerio.engine.core.configuration.EFeatureToggle;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.collections.CounterSet;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.annotations.VisibleForTesting;
import org.jspecify.annotations.NullMarked;

/**
 * A collection of actual {@link Log4jLogEvent}s. Useful for collecting log events in a thread context. This is an
 * append-only collection, i.e. existing events can not be modified or deleted.
 * <p>
 * This collection uses a {@link ILogEventStore} for storing the events. It provides functionality for converting one
 * type of {@link ILogEventStore} to another, which will be useful when truncating events.
 * </p>
 */
class LogEventCollection {

	/**
	 * The maximum number of log messages that the {@link TruncatingLogEventStore} will contain.
	 */
	private static final int MAX_LOG_MESSAGES = 10000;

	/**
	 * A collection which is guaranteed to be empty and immutable.
	 */
	public static final LogEventCollection EMPTY = new LogEventCollection();

	/** Orders events by time, then by thread. */
	private static final Comparator<LogEvent> LOG_EVENT_COMPARATOR = Comparator
			.comparing(LogEvent::getInstant, Comparator.comparingLong(Instant::getEpochMillisecond)
					.thenComparingLong(Instant::getNanoOfMillisecond))
			.thenComparingLong(LogEvent::getThreadId)
			// If events were created within the same nanosecond and in the same thread, we fall back on the
			// identityHashCode to have some order/stability
			.thenComparingLong(System::identityHashCode);

	/** Stores the events. */
	private ILogEventStore eventStore;

	/**
	 * Creates an empty, mutable {@link LogEventCollection}.
	 */
	public LogEventCollection() {
		// Every public collection starts as an unbounded simple store and is only switched to a
		// truncating one once it grows too large.
		this.eventStore = new SimpleLogEventStore();
	}

	/**
	 * Wraps an existing store as is; merge uses it to hand over the merged store without copying
	 * it again.
	 */
	private LogEventCollection(ILogEventStore eventStore) {

		this.eventStore = eventStore;
	}

	/**
	 * Adds a {@link LogEvent} to the collection. Converts this collection into a {@link TruncatingLogEventStore} if it
	 * becomes too large.
	 */
	public void addEvent(LogEvent event) {
		// The event outlives this call, so an immutable snapshot is stored rather than an event
		// that log4j may reuse and overwrite.
		eventStore.addEvent(event.toImmutable());
		// Checked after every add. Once the store is truncating it is returned unchanged, so
		// conversion happens at most once.
		eventStore = convertToTruncatingStoreIfNecessary(eventStore);
	}

	/**
	 * Merges the given collections. Converts the resulting collection into a {@link TruncatingLogEventStore} if it
	 * becomes too large.
	 */
	public static LogEventCollection merge(Collection<LogEventCollection> logEventCollections) {
		// linear time merge of sorted collections
		CounterSet<Level> countsPerLevel = new CounterSet<>();
		CounterSet<Level> removedCountsPerLevel = new CounterSet<>();
		// The merge relies on each collection's events already being ordered by
		// LOG_EVENT_COMPARATOR; sortedIterator only interleaves them.
		List<List<LogEvent>> allLogEvents = new ArrayList<>(logEventCollections.size());
		int eventCount = 0;
		for (LogEventCollection collection : logEventCollections) {
			// Counts are summed from each store. For a truncating store these are the retained
			// counts only, not the removed ones.
			countsPerLevel.add(collection.getCountsPerLevel());
			// The removed counts are carried on, so the summary of a later truncation still
			// includes them.
			removedCountsPerLevel.add(collection.eventStore.getRemovedCountsPerLevel());
			List<LogEvent> collectionEvents = collection.getEvents();
			allLogEvents.add(collectionEvents);
			eventCount += collectionEvents.size();
		}

		// Presized to the total, so filling it never reallocates.
		List<LogEvent> events = new ArrayList<>(eventCount);
		Iterator<LogEvent> iter = CollectionUtils.sortedIterator(LOG_EVENT_COMPARATOR, allLogEvents);
		while (iter.hasNext()) {
			events.add(iter.next());
		}
		// Takes the summed counts as they are instead of recounting the merged events.
		SimpleLogEventStore merged = new SimpleLogEventStore(events, countsPerLevel, removedCountsPerLevel);
		return new LogEventCollection(convertToTruncatingStoreIfNecessary(merged));
	}

	/** Returns the {@link LogEvent}s in this collection. */
	List<LogEvent> getEvents() {
		return eventStore.getEvents();
	}

	/** Returns the counts per level. */
	CounterSet<Level> getCountsPerLevel() {
		return eventStore.getCountsPerLevel();
	}

	/**
	 * Stores {@link LogEvent}s.
	 */
	@NullMarked
	private interface ILogEventStore {

		/** Returns the {@link LogEvent}s in this collection. */
		List<LogEvent> getEvents();

		/** Returns the counts per level. */
		CounterSet<Level> getCountsPerLevel();

		/** Returns the counts per level of the events that truncation removed. */
		CounterSet<Level> getRemovedCountsPerLevel();

		/**
		 * Adds a {@link LogEvent} to the store.
		 */
		void addEvent(LogEvent event);

		/**
		 * Whether this store is already of Type {@link TruncatingLogEventStore}.
		 */
		boolean isTruncating();

		/**
		 * Returns the overall number of events in this store.
		 */
		int getOverallCount();
	}

	/**
	 * A simple {@link ILogEventStore} storing each event in a list and maintaining a counter set for the events per
	 * level. The list only grows and is not bounded.
	 */
	@NullMarked
	private static class SimpleLogEventStore implements ILogEventStore {
		private final CounterSet<Level> countsPerLevel;
		private final CounterSet<Level> removedCountsPerLevel;
		private final List<LogEvent> events;

		/**
		 * Creates a new empty {@link SimpleLogEventStore} with fresh lists.
		 */
		public SimpleLogEventStore() {
			this.events = new ArrayList<>();
			this.countsPerLevel = new CounterSet<>();
			this.removedCountsPerLevel = new CounterSet<>();
		}

		/**
		 * Creates a new {@link SimpleLogEventStore} and computes the counts per level from the given events.
		 */
		public SimpleLogEventStore(List<LogEvent> events) {
			// The list is used as given, not copied, and the counts are derived from it in one
			// pass.
			this.events = events;
			this.countsPerLevel = new CounterSet<>();
			this.removedCountsPerLevel = new CounterSet<>();
			for (LogEvent event : events) {
				countsPerLevel.inc(event.getLevel());
			}
		}

		/**
		 * Creates a new {@link SimpleLogEventStore} from the given events, counts per level and counts per level of
		 * events removed before.
		 */
		public SimpleLogEventStore(List<LogEvent> events, CounterSet<Level> countsPerLevel,
				CounterSet<Level> removedCountsPerLevel) {
			// The caller must keep countsPerLevel consistent with events; nothing here checks
			// that.
			this.events = events;
			this.countsPerLevel = countsPerLevel;
			this.removedCountsPerLevel = removedCountsPerLevel;
		}

		/** Returns the {@link LogEvent}s in this collection. */
		@Override
		public List<LogEvent> getEvents() {
			return events;
		}

		/** Returns the counts per level. */
		@Override
		public CounterSet<Level> getCountsPerLevel() {
			return countsPerLevel;
		}

		@Override
		public CounterSet<Level> getRemovedCountsPerLevel() {
			return removedCountsPerLevel;
		}

		/** Adds a {@link LogEvent} */
		@Override
		public void addEvent(LogEvent event) {
			events.add(event);
			countsPerLevel.inc(event.getLevel());
		}

		@Override
		public boolean isTruncating() {
			return false;
		}

		@Override
		public int getOverallCount() {
			return events.size();
		}
	}

	/**
	 * A log event store that stores a limited maximum number of events. Always retains those events with the highest log
	 * levels, and drops the lowest log levels first when more than {@link #maxLogMessages} events are stored.
	 */
	@NullMarked
	@VisibleForTesting
	static class TruncatingLogEventStore implements ILogEventStore {

		/**
		 * Tags the summary event appended by getEvents. The constructor filters such events out,
		 * so repeated conversion never piles up summaries.
		 */
		private static final Marker TRUNCATED_LOG_EVENT_INFO_MARKER = MarkerManager
				.getMarker("truncated-log-event-info");

		private final int maxLogMessages;

		/**
		 * Keys run from least to most severe: log4j orders levels by intLevel (FATAL lowest), and
		 * this map reverses that. firstEntry is therefore the least severe level, and lastKey is
		 * the most severe.
		 */
		private final SortedMap<Level, List<LogEvent>> eventsByLevel;
		private final CounterSet<Level> removedMessageCountPerLevel = new CounterSet<>();

		public TruncatingLogEventStore(List<LogEvent> events, CounterSet<Level> removedBefore, int maxLogMessages) {
			// Earlier removals come first, so the summary counts every event removed so far.
			removedMessageCountPerLevel.add(removedBefore);
			// groupingBy keeps encounter order, so each level's list stays in time order.
			eventsByLevel = events.stream()
					.filter(logEvent -> !TRUNCATED_LOG_EVENT_INFO_MARKER.equals(logEvent.getMarker())).collect(
							Collectors.groupingBy(LogEvent::getLevel, () -> new TreeMap<Level, List<LogEvent>>(
									// reverse order, to use sequenced map functionality
									Comparator.reverseOrder()), Collectors.toList()));
			this.maxLogMessages = maxLogMessages;
			truncate();
		}

		/**
		 * Removes messages to stay below {@link #maxLogMessages} messages, starting at the lowest level and removing the
		 * last messages of a level first.
		 */
		private void truncate() {
			// Example: 10 TRACE, 5 DEBUG and 10000 INFO events with a limit of 10000 give 15 to
			// remove. All of TRACE goes, leaving 5; then all of DEBUG goes, leaving 0, and the
			// loop stops.
			int messagesToRemove = eventsByLevel.values().stream().mapToInt(List::size).sum() - maxLogMessages;

			Iterator<Map.Entry<Level, List<LogEvent>>> iterator = eventsByLevel.sequencedEntrySet().iterator();
			while (iterator.hasNext() && messagesToRemove != 0) {
				Map.Entry<Level, List<LogEvent>> entry = iterator.next();
				Level level = entry.getKey();
				List<LogEvent> events = entry.getValue();
				// Only a strictly smaller remainder trims a level partially. When it equals the
				// level's size, the whole level is removed below.
				if (messagesToRemove < events.size()) {
					removedMessageCountPerLevel.inc(level, messagesToRemove);
					// The tail holds the newest events of the level, so those are dropped first.
					events.subList(events.size() - messagesToRemove, events.size()).clear();
					messagesToRemove = 0;
					continue;
				}

				removedMessageCountPerLevel.inc(level, events.size());
				// Removes the whole level from the map. The list object stays readable, so its
				// size can still be subtracted afterwards.
				iterator.remove();
				messagesToRemove -= events.size();
			}
		}

		/** Returns the {@link LogEvent}s in this collection. */
		@Override
		public List<LogEvent> getEvents() {
			// One extra slot for the summary event appended below.
			List<LogEvent> result = new ArrayList<>(maxLogMessages + 1);

			CollectionUtils
					.sortedIterator(LOG_EVENT_COMPARATOR.thenComparing(LogEvent::getLevel), eventsByLevel.values())
					.forEachRemaining(result::add);

			// The summary takes the most severe retained level, so filtering by level does not
			// hide it. The map must not be empty here; lastKey throws NoSuchElementException on an
			// empty map.
			Level mostSevereLevel = eventsByLevel.lastKey();
			// A new summary event is built on every call, stamped with the current time.
			result.add(
					Log4jLogEvent.newBuilder().setTimeMillis(System.currentTimeMillis())
							.setMessage(new SimpleMessage(
									"Log truncated because of size! Removed messages per level: %s"
											.formatted(removedMessageCountPerLevel)))
							.setLevel(mostSevereLevel).setMarker(TRUNCATED_LOG_EVENT_INFO_MARKER)
							.setLoggerName(LogEventCollector.class.getName()).build());

			return result;
		}

		@Override
		public void addEvent(LogEvent event) {
			Map.Entry<Level, List<LogEvent>> lowestLevelEntry = eventsByLevel.firstEntry();
			Level lowestContainedLevel = lowestLevelEntry.getKey();

			// isMoreSpecificThan also holds for equal levels. An event at the lowest retained
			// level is therefore dropped as well, and the older events of that level are kept.
			if (lowestContainedLevel.isMoreSpecificThan(event.getLevel())) {
				// If the event's level is lower than the lowest contained level, we instantly drop this event
				removedMessageCountPerLevel.inc(event.getLevel());
				return;
			}

			// Each accepted event is balanced by one removal below, so the stored count stays
			// constant.
			eventsByLevel.computeIfAbsent(event.getLevel(), level -> new ArrayList<>()).add(event);

			List<LogEvent> lowestLevelEvents = lowestLevelEntry.getValue();
			// Drops the newest event of the least severe level.
			lowestLevelEvents.removeLast();
			removedMessageCountPerLevel.inc(lowestContainedLevel);

			// Empty levels are removed so that firstEntry always yields a non-empty list.
			if (lowestLevelEvents.isEmpty()) {
				eventsByLevel.remove(lowestContainedLevel);
			}
		}

		@Override
		public boolean isTruncating() {
			return true;
		}

		@Override
		public CounterSet<Level> getRemovedCountsPerLevel() {
			return removedMessageCountPerLevel;
		}

		@Override
		public CounterSet<Level> getCountsPerLevel() {
			// Recomputed from the retained events only; removed events and the summary event are
			// not counted.
			CounterSet<Level> eventCounts = new CounterSet<>();
			for (var entry : eventsByLevel.entrySet()) {
				eventCounts.inc(entry.getKey(), entry.getValue().size());
			}
			return eventCounts;
		}

		@Override
		public int getOverallCount() {
			return eventsByLevel.values().stream().mapToInt(List::size).sum();
		}
	}

	/**
	 * Converts the given log store to a {@link TruncatingLogEventStore}, if it has more than {@link #MAX_LOG_MESSAGES}
	 * log messages, otherwise returns the given store unchanged.
	 *
	 * @see #convertToTruncatingStoreIfNecessary(ILogEventStore, int)
	 */
	private static ILogEventStore convertToTruncatingStoreIfNecessary(ILogEventStore logStore) {
		return convertToTruncatingStoreIfNecessary(logStore, MAX_LOG_MESSAGES);
	}

	/**
	 * Converts the given log store to a {@link TruncatingLogEventStore}, if it has more than maxLogMessages log
	 * messages, otherwise returns the given store unchanged.
	 */
	private static ILogEventStore convertToTruncatingStoreIfNecessary(ILogEventStore logStore, int maxLogMessages) {
		// The feature toggle turns truncation off entirely. Already truncating stores bound
		// themselves and are passed through.
		if (!EFeatureToggle.DISABLE_WORKER_LOG_TRUNCATION.isEnabled() && !logStore.isTruncating()
				&& logStore.getOverallCount() > maxLogMessages) {
			return new TruncatingLogEventStore(logStore.getEvents(), logStore.getRemovedCountsPerLevel(),
					maxLogMessages);
		}

		return logStore;
	}

	/**
	 * Truncates the log messages in the given list if they exceed maxLogMessages. The lowest log levels are dropped
	 * (i.e. those with less severity).
	 */
	@TestOnly
	public static List<LoggingEventTransport> truncateEvents(List<LoggingEventTransport> loggingEventTransports,
			int maxLogMessages) {
		// Only message, time and level are carried over; thread and context data of the transports
		// are lost.
		List<LogEvent> logEvents = CollectionUtils.map(loggingEventTransports,
				transport -> Log4jLogEvent.newBuilder().setTimeMillis(transport.getTime())
						.setMessage(new SimpleMessage(transport.getMessage()))
						.setLevel(transport.getLevel().getLog4JLevel()).setLoggerName(LogEventCollector.class.getName())
						.build());
		// When truncation happens, the result also contains the summary event.
		return LoggingEventTransport.convertFromLog4j(convertToTruncatingStoreIfNecessary(
				new SimpleLogEventStore(logEvents), maxLogMessages).getEvents());
	}

}
