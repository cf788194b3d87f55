/*
 * Checks the IStreamSource factories, lazySource and concat by pulling every element through
 * tryAdvance and then closing the source. Close actions append to a shared list, so the tests can
 * check that each source was closed and in what order. The lazy tests count calls to the supplier
 * and check which size and comparator answers come from the declared values and which from the
 * real source. The last test checks that a checked exception from a source reaches the caller
 * unchanged.
 */
package org.solmerio.engine.core.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Spliterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Tests {@link IStreamSource}. */
class IStreamSourceTest {

	/** Takes every element of the source, then closes it. */
	private static <T, E extends Exception> List<T> drain(IStreamSource<T, E> source) throws E {
		List<T> elements = new ArrayList<>();
		// try-with-resources closes the source even when tryAdvance throws, so a close action
		// still runs on failure.
		try (source) {
			// The loop body stays empty because tryAdvance both reports whether an element was
			// present and hands it to the action.
			while (source.tryAdvance(elements::add)) {
				// the action collects the element
			}
		}
		return elements;
	}

	@Test
	void factoriesHandOutElementsAndRunOnClose() throws IOException {
		List<String> closed = new ArrayList<>();

		// Each factory's close action appends its name; the final list shows every drained source
		// was closed, in drain order.
		assertEquals(List.of("a", "b", "c"), drain(IStreamSource.of(IOException.class, () -> closed.add("of"), "a",
				"b", "c")));
		assertEquals(List.of("a"), drain(IStreamSource.of(IOException.class, "a")));
		assertEquals(List.of(1, 2), drain(IStreamSource.ofIterator(List.of(1, 2).iterator(),
				() -> closed.add("iterator"), IOException.class)));
		assertEquals(List.of(3, 4), drain(IStreamSource.ofIterable(List.of(3, 4), () -> closed.add("iterable"),
				IOException.class)));
		IStreamSource<Integer, IOException> spliterator = IStreamSource.ofSpliterator(List.of(5, 6).spliterator(),
				() -> closed.add("spliterator"), IOException.class);
		// The list's spliterator is SIZED, so the exact size 2 is known before any element is
		// taken.
		assertEquals(2, spliterator.getExactSizeIfKnown());
		assertEquals(List.of(5, 6), drain(spliterator));

		assertEquals(List.of("of", "iterator", "iterable", "spliterator"), closed);
	}

	@Test
	void lazySourceCallsItsSupplierOnceOnFirstUse() throws IOException {
		AtomicInteger calls = new AtomicInteger();
		Comparator<String> comparator = Comparator.reverseOrder();
		// Characteristics, size 2 and comparator are declared up front, so the queries below can
		// be answered without calling the supplier.
		IStreamSource<String, IOException> lazy = IStreamSource.lazySource(() -> {
			calls.incrementAndGet();
			return IStreamSource.ofIterable(List.of("b", "a"), IOException.class);
		}, IOException.class, Spliterator.SIZED | Spliterator.SORTED, 2, comparator);

		assertEquals(2, lazy.estimateSize());
		assertEquals(2, lazy.getExactSizeIfKnown());
		assertEquals(Spliterator.SIZED | Spliterator.SORTED, lazy.characteristics());
		assertSame(comparator, lazy.getComparator());
		lazy.close();
		// Neither the queries nor closing before first use called the supplier.
		assertEquals(0, calls.get());

		assertEquals(List.of("b", "a"), drain(lazy));
		assertEquals(1, calls.get());
		// After first use, answers come from the real source, which declares neither a size nor
		// SORTED, so the size is -1 and getComparator throws.
		assertEquals(-1, lazy.getExactSizeIfKnown());
		assertThrows(IllegalStateException.class, lazy::getComparator);
	}

	@Test
	void concatGivesAllElementsInOrderAndClosesAll() throws IOException {
		List<String> closed = new ArrayList<>();
		// The empty middle source contributes no elements but is still closed, between the other
		// two.
		IStreamSource<Integer, IOException> concatenated = IStreamSource.concat(
				IStreamSource.of(IOException.class, () -> closed.add("first"), 1, 2),
				IStreamSource.ofIterable(List.of(), () -> closed.add("empty"), IOException.class),
				IStreamSource.of(IOException.class, () -> closed.add("last"), 3));

		assertSame(IOException.class, concatenated.exceptionType());
		assertEquals(List.of(1, 2, 3), drain(concatenated));
		assertEquals(List.of("first", "empty", "last"), closed);
	}

	@Test
	void checkedExceptionOfASourceReachesTheCaller() {
		IOException failure = new IOException("unreadable");
		// The supplier throws on first use, which happens after concat has handed out "a" from the
		// first source.
		IStreamSource<String, IOException> failing = IStreamSource.lazySource(() -> {
			throw failure;
		}, IOException.class, 0, 0, null);

		assertSame(failure, assertThrows(IOException.class,
				() -> drain(IStreamSource.concat(IStreamSource.of(IOException.class, "a"), failing))));
	}
}
