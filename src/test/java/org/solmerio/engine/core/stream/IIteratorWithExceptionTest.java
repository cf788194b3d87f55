/*
 * Checks that an iterator wrapped by ofIterator yields the list's elements in order and runs its
 * close action once, on close.
 */
package org.solmerio.engine.core.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Tests {@link IIteratorWithException}. */
class IIteratorWithExceptionTest {

	@Test
	void ofIteratorHandsOutElementsAndRunsOnClose() {
		List<String> seen = new ArrayList<>();
		// RuntimeException as the exception type means neither iteration nor close declares a
		// checked exception.
		try (IIteratorWithException<String, RuntimeException> iterator = IIteratorWithException
				.ofIterator(List.of("a", "b").iterator(), () -> seen.add("closed"))) {
			while (iterator.hasNext()) {
				seen.add(iterator.next());
			}
			assertFalse(iterator.hasNext());
		}
		// "closed" comes last, so the close action ran only when the try block ended, after every
		// element.
		assertEquals(List.of("a", "b", "closed"), seen);
	}
}
