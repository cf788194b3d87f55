/*
 * Tests conversion of log4j events into transports, creation of a transport from the current
 * thread and thread context, its JSON round trip through Jackson, and copying with a changed
 * message.
 */
package org.solmerio.engine.core.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.util.SortedArrayStringMap;
import org.junit.jupiter.api.Test;
import org.solmerio.lib.commons.string.StringUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Tests {@link LoggingEventTransport}. */
class LoggingEventTransportTest {

	private final ObjectMapper mapper = new ObjectMapper().findAndRegisterModules();

	@Test
	void convertFromLog4jPutsContextAndStackTraceOnLinesOfTheirOwn() {
		IllegalStateException thrown = new IllegalStateException("boom");
		// Of the two context entries only the value under the key context is expected, on a line
		// of its own between the message and the stack trace.
		Log4jLogEvent event = Log4jLogEvent.newBuilder().setLevel(Level.ERROR).setTimeMillis(42)
				.setMessage(new SimpleMessage("failed"))
				.setContextData(new SortedArrayStringMap(Map.of("context", "job 7", "user", "ann"))).setThrown(thrown)
				.build();
		// Without time, context or throwable the message must come through bare.
		Log4jLogEvent plain = Log4jLogEvent.newBuilder().setLevel(Level.INFO).setMessage(new SimpleMessage("ok"))
				.build();

		List<LoggingEventTransport> transports = LoggingEventTransport.convertFromLog4j(List.of(event, plain));

		assertEquals(String.join(StringUtils.LINE_SEPARATOR, "failed", "[Context: job 7]",
				StringUtils.obtainStackTrace(thrown)), transports.get(0).getMessage());
		assertEquals(ELogLevel.ERROR, transports.get(0).getLevel());
		assertEquals(42, transports.get(0).getTime());
		assertEquals("ok", transports.get(1).getMessage());
	}

	@Test
	void ofTakesThreadAndContextAndSurvivesJson() throws Exception {
		// The transport takes the thread context when created; clearing it in finally keeps it out
		// of later tests on this thread.
		ThreadContext.put("context", "request 9");
		LoggingEventTransport transport;
		try {
			transport = LoggingEventTransport.of("started", ELogLevel.WARN);
		} finally {
			ThreadContext.clearMap();
		}
		JsonNode json = mapper.valueToTree(transport);
		assertEquals(Thread.currentThread().getName(), json.get("thread").asText());
		assertEquals("request 9", json.get("context").get("context").asText());

		// Reading back must give an equal object and the same JSON tree, so no field is lost in
		// the round trip.
		LoggingEventTransport read = mapper.readValue(mapper.writeValueAsString(transport),
				LoggingEventTransport.class);
		assertEquals(transport, read);
		assertEquals(json, mapper.valueToTree(read));

		// The function changes only the message; time and context must carry over.
		LoggingEventTransport changed = transport.withMessageBy(message -> message + "!");
		assertEquals("started!", changed.getMessage());
		assertEquals(transport.getTime(), changed.getTime());
		assertTrue(mapper.valueToTree(changed).get("context").has("context"));
	}
}
