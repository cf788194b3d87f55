package org.solmerio.engine.core.logging;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.UnaryOperator;

import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LogEvent;
import org.solmerio.lib.commons.collections.CollectionUtils;
import org.solmerio.lib.commons.string.StringUtils;
import org.solmerio.lib.commons.test.IndexValueClass;
import org.jspecify.annotations.Nullable;

/**
 * A wrapper class for message; in addition it strips the incoming log4j-events which are otherwise probably too
 * heavyweight.
 */
@IndexValueClass
public class LoggingEventTransport implements Serializable {

	/**
	 * The key of the object in {@link ThreadContext} which is used to add additional context to the log event. To add
	 * additional context, add a map entry with the key "context" onto {@link ThreadContext}
	 */
	public static final String THREAD_CONTEXT_ADDITIONAL_CONTEXT_FIELD = "context";

	private static final long serialVersionUID = 1L;

	@JsonProperty
	private final String message;

	@JsonProperty
	private final ELogLevel level;

	@JsonProperty
	private final long time;

	@JsonProperty
	private final @Nullable String thread;

	/**
	 * Serialized as "context", the same text as THREAD_CONTEXT_ADDITIONAL_CONTEXT_FIELD but held
	 * in a separate constant.
	 */
	@JsonProperty(CONTEXT_DATA_PROPERTY_NAME)
	private final Map<String, String> contextData;

	private static final String CONTEXT_DATA_PROPERTY_NAME = "context";

	@JsonCreator
	public LoggingEventTransport(@JsonProperty String message, @JsonProperty ELogLevel level,
			@JsonProperty long time, @JsonProperty @Nullable String thread,
			@JsonProperty(CONTEXT_DATA_PROPERTY_NAME) @Nullable Map<String, String> contextData) {
		this.message = message;
		this.level = level;
		this.time = time;
		this.thread = thread;
		// Copied into a new HashMap so later changes to the caller's map do not show here. Null
		// becomes an empty, unmodifiable map.
		this.contextData = Optional.ofNullable(contextData).<Map<String, String>>map(HashMap::new)
				.orElseGet(Collections::emptyMap);

	}

	/**
	 * Creates a new logging-event with the given message and level, retrieving thread-information and context data from
	 * the current environment.
	 *
	 * @param message
	 *            the message
	 * @param level
	 *            the level
	 */
	public static LoggingEventTransport of(String message, ELogLevel level) {
		// Captures time, thread name and thread context at call time, on the calling thread.
		return new LoggingEventTransport(message, level, System.currentTimeMillis(),
				Thread.currentThread().getName(), ThreadContext.getContext());
	}

	/**
	 * Creates a new instance of the LoggingEventTransport by modifying the current message with the given operator.
	 */
	public LoggingEventTransport withMessageBy(UnaryOperator<String> messageOperator) {
		// Only the message changes; time, thread and context data are carried over.
		return new LoggingEventTransport(messageOperator.apply(message), level, time, thread, contextData);
	}

	/** Getter. */
	public String getMessage() {
		return message;
	}

	/** Getter. */
	public ELogLevel getLevel() {
		return level;
	}

	/**
	 * Time of the event, in milliseconds since January 1, 1970, 00:00:00 GMT.
	 */
	public long getTime() {
		return time;
	}

	/** Serialization. */
	@Override
	public String toString() {
		return message;
	}

	/**
	 * Returns a List of {@link LoggingEventTransport}s generated from the given collection of
	 * {@link org.apache.logging.log4j.core.LogEvent}s.
	 */
	public static List<LoggingEventTransport> convertFromLog4j(Collection<LogEvent> logEvents) {
		return CollectionUtils.map(logEvents, LoggingEventTransport::convertFromLog4j);
	}

	/**
	 * Creates a {@link LoggingEventTransport} from a log4j {@link LogEvent}.
	 */
	private static LoggingEventTransport convertFromLog4j(LogEvent event) {
		// The context map is also stored whole, while its "context" entry is additionally folded
		// into the message text.
		return new LoggingEventTransport(extractMessage(event), ELogLevel.forLog4jLevel(event.getLevel()),
				event.getTimeMillis(), event.getThreadName(), event.getContextData().toMap());
	}

	/**
	 * Extracts a message from the given {@link LogEvent}. In addition to log4js formattedMessage, puts the
	 * additional context and a {@link Throwable}s stacktrace into separate lines if present.
	 */
	private static String extractMessage(LogEvent event) {
		StringJoiner fullMessage = new StringJoiner(StringUtils.LINE_SEPARATOR);
		String message = event.getMessage().getFormattedMessage();
		// Absent parts are skipped, so an event with no message, context or throwable yields an
		// empty string.
		if (message != null) {
			fullMessage.add(message);
		}

		String context = event.getContextData().getValue(THREAD_CONTEXT_ADDITIONAL_CONTEXT_FIELD);
		if (context != null) {
			fullMessage.add("[Context: " + context + "]");
		}

		Throwable thrown = event.getThrown();
		if (thrown != null) {
			fullMessage.add(StringUtils.obtainStackTrace(thrown));
		}

		return fullMessage.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Compares exact classes, so an instance of a subclass never equals an instance of this
		// class.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		LoggingEventTransport that = (LoggingEventTransport) o;
		// Thread and contextData take no part in equality; hashCode uses the same three fields, so
		// both stay consistent.
		return time == that.time && Objects.equals(message, that.message) && level == that.level;
	}

	@Override
	public int hashCode() {
		return Objects.hash(message, level, time);
	}
}
