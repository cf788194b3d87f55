/*
 * Checks that AssignOnceValue returns its default until it is set, accepts exactly one set (null
 * included) and names itself in the error on a second set. It also checks that copy and equals
 * account for whether the value was set, while equals ignores the name, and that JSON keeps the
 * set state.
 */
package org.solmerio.engine.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Tests {@link AssignOnceValue}. */
class AssignOnceValueTest {

	@Test
	void assignsOnlyOnce() {
		// Arguments are the name used in error messages and the default returned until set.
		AssignOnceValue<String> value = new AssignOnceValue<>("result", "default");
		assertEquals("default", value.get());
		assertFalse(value.wasSet());

		value.set("first");
		assertEquals("first", value.get());
		assertTrue(value.wasSet());
		IllegalStateException exception = assertThrows(IllegalStateException.class, () -> value.set("second"));
		// The error message quotes the value's name.
		assertTrue(exception.getMessage().contains("'result'"));

		AssignOnceValue<String> nullValue = new AssignOnceValue<>("nothing");
		// Setting null still counts as set, so a later set is refused.
		nullValue.set(null);
		assertTrue(nullValue.wasSet());
		assertThrows(IllegalStateException.class, () -> nullValue.set("late"));
	}

	@Test
	void copyAndEquality() {
		AssignOnceValue<String> value = new AssignOnceValue<>("a", "x");
		AssignOnceValue<String> copy = value.copy();
		assertEquals(value, copy);
		// Equality ignores the name: same value and same set state are enough.
		assertEquals(value, new AssignOnceValue<>("other name", "x"));

		// Setting the copy leaves the original unset; both now hold "x" but differ in set state,
		// so they are not equal.
		copy.set("x");
		assertEquals("x", value.get());
		assertNotEquals(value, copy);
		// A copy of a set value is itself set, so setting it fails.
		assertThrows(IllegalStateException.class, () -> copy.copy().set("y"));
	}

	@Test
	void jsonRoundTripKeepsWasSet() throws Exception {
		ObjectMapper mapper = new ObjectMapper().findAndRegisterModules();
		AssignOnceValue<String> value = new AssignOnceValue<>("a");
		value.set("v");

		// The anonymous TypeReference keeps the generic type for Jackson; the read value is set
		// too and refuses another set.
		AssignOnceValue<String> read = mapper.readValue(mapper.writeValueAsString(value), new TypeReference<>() {
		});
		assertEquals(value, read);
		assertThrows(IllegalStateException.class, () -> read.set("w"));

		AssignOnceValue<String> unset = mapper.readValue(
				mapper.writeValueAsString(new AssignOnceValue<String>("b")), new TypeReference<>() {
				});
		// Created without a default, the unset value reads back as null and not set.
		assertNull(unset.get());
		assertFalse(unset.wasSet());
	}
}
