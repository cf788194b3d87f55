/*
 * Checks that OptionalWithException hands a checked exception thrown inside its callbacks to the
 * caller unchanged, and that each operation takes the right branch for present and empty values.
 * Present and empty instances come from of, ofNullable, empty and ofOptional. The same calls are
 * made on both kinds, and the results are compared with java.util.Optional values or read back
 * with orElse. A list records which callback ran.
 */
package org.solmerio.engine.core.optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** Tests {@link OptionalWithException}. */
class OptionalWithExceptionTest {

	/**
	 * One shared instance lets assertSame prove the caught exception is the thrown one, not a
	 * wrapper.
	 */
	private static final IOException FAILURE = new IOException("failed");

	/**
	 * Generic in T so it fits as the body of any lambda, whatever its return type.
	 */
	private static <T> T fail() throws IOException {
		throw FAILURE;
	}

	@Test
	void checkedExceptionsReachTheCallerUnchanged() {
		OptionalWithException<String> present = OptionalWithException.of("a");
		OptionalWithException<String> empty = OptionalWithException.empty();

		// Present values run map, flatMap and ifPresent callbacks; empty values run the fallbacks
		// of orElseGet, orWithException and ifPresentOrElse.
		assertSame(FAILURE, assertThrows(IOException.class, () -> present.map(value -> fail())));
		assertSame(FAILURE, assertThrows(IOException.class, () -> present.flatMapWithException(value -> fail())));
		assertSame(FAILURE, assertThrows(IOException.class, () -> empty.orElseGet(() -> fail())));
		assertSame(FAILURE, assertThrows(IOException.class, () -> empty.orWithException(() -> fail())));
		assertSame(FAILURE, assertThrows(IOException.class, () -> present.ifPresent(value -> fail())));
		assertSame(FAILURE, assertThrows(IOException.class, () -> empty.ifPresentOrElse(value -> {
		}, () -> fail())));
	}

	@Test
	void presentAndEmptyBranches() throws IOException {
		OptionalWithException<String> present = OptionalWithException.ofNullable("a");
		OptionalWithException<String> empty = OptionalWithException.ofNullable(null);

		assertEquals(Optional.of("A"), present.map(String::toUpperCase));
		assertEquals(Optional.empty(), empty.map(String::toUpperCase));
		// A mapper returning null gives an empty result, as with Optional.map.
		assertTrue(present.map(value -> null).isEmpty());
		assertEquals("A", present.mapWithException(String::toUpperCase).orElse(null));
		assertTrue(empty.mapWithException(String::toUpperCase).isEmpty());
		assertEquals(Optional.empty(), present.flatMap(value -> Optional.empty()));
		assertEquals(Optional.empty(), empty.flatMap(Optional::of));
		assertEquals("a", present.flatMapWithException(Optional::of).orElse("b"));
		assertTrue(empty.flatMapWithException(Optional::of).isEmpty());

		assertEquals(Optional.of("a"), present.or(() -> Optional.of("b")));
		assertEquals(Optional.of("b"), empty.or(() -> Optional.of("b")));
		// A present value returns itself, so the supplier's replacement is never used.
		assertSame(present, present.orWithException(() -> OptionalWithException.of("b")));
		assertEquals("b", empty.orWithException(() -> OptionalWithException.of("b")).orElse(null));
		assertEquals("a", present.orElseGet(() -> "b"));
		assertEquals("b", empty.orElseGet(() -> "b"));
		// An empty value whose supplier yields null throws NullPointerException instead of
		// returning null.
		assertThrows(NullPointerException.class, () -> empty.orElseGet(() -> null));

		// Expected trace: the present value adds "a", the empty one adds "empty", and ifPresent on
		// empty adds nothing.
		List<String> calls = new ArrayList<>();
		present.ifPresentOrElse(calls::add, () -> calls.add("empty"));
		empty.ifPresentOrElse(calls::add, () -> calls.add("empty"));
		empty.ifPresent(calls::add);
		assertEquals(List.of("a", "empty"), calls);
		assertFalse(OptionalWithException.ofOptional(Optional.empty()).isPresent());
	}
}
