/*
 * Checks that chains built from IStandardGatherer.identity() give the same elements, and the same
 * peek order, as the matching Stream operations. It also checks that limit, takeWhile and a
 * termination check stop pulling from an infinite stream, and that of wraps plain JDK gatherers.
 * Finally it checks filterOnReduce, which keeps an element only while a running reduction accepts
 * it.
 */
package org.solmerio.engine.core.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Gatherers;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Tests {@link IStandardGatherer} with the gatherers of {@link StandardGatherers}. */
class IStandardGathererTest {

	/**
	 * Contains duplicates (3 and 8) so distinct has work to do, and has an odd count so
	 * windowFixed(2) leaves a partial last window.
	 */
	private static final List<Integer> NUMBERS = List.of(5, 3, 8, 3, 1, 9, 2, 8, 7, 4, 6);

	@Test
	void chainGivesWhatTheStreamOperationsGive() {
		List<Integer> peekedByChain = new ArrayList<>();
		List<Integer> peekedByStream = new ArrayList<>();
		// Trace: drop 1, times ten, distinct, sort, giving 20..90; skip and limit leave 30..80;
		// dropWhile and takeWhile leave 40..70. mapMulti adds negatives, flatMap adds n+1, and the
		// final sort is descending.
		IStandardGatherer<Integer, ?, Integer> chain = IStandardGatherer.<Integer>identity().filter(n -> n != 1)
				.map(n -> n * 10).distinct().sorted().skip(1).limit(6).dropWhile(n -> n < 40).takeWhile(n -> n < 80)
				.<Integer>mapMulti((n, downstream) -> {
					downstream.accept(n);
					downstream.accept(-n);
				}).flatMap(n -> Stream.of(n, n + 1)).sorted(Comparator.reverseOrder()).peek(peekedByChain::add);

		List<Integer> expected = NUMBERS.stream().filter(n -> n != 1).map(n -> n * 10).distinct().sorted().skip(1)
				.limit(6).dropWhile(n -> n < 40).takeWhile(n -> n < 80).<Integer>mapMulti((n, downstream) -> {
					downstream.accept(n);
					downstream.accept(-n);
				}).flatMap(n -> Stream.of(n, n + 1)).sorted(Comparator.reverseOrder()).peek(peekedByStream::add)
				.toList();

		assertEquals(List.of(71, 70, 61, 60, 51, 50, 41, 40, -39, -40, -49, -50, -59, -60, -69, -70), expected);
		assertEquals(expected, NUMBERS.stream().gather(chain).toList());
		// peek sits after the final sort, so both lists must see the elements in the same
		// descending order.
		assertEquals(peekedByStream, peekedByChain);
		// distinctBy keeps the first string of each length: "c" repeats length 1 and "dd" repeats
		// length 2.
		assertEquals(List.of("a", "bb", "eee"), Stream.of("a", "bb", "c", "dd", "eee")
				.gather(IStandardGatherer.<String>identity().distinctBy(String::length)).toList());
	}

	@Test
	void shortCircuitingGatherersStopPullingFromUpstream() {
		// The source is infinite, so these finish only because the gatherer stops asking for more;
		// limit(0) finishes with nothing.
		assertEquals(List.of(1, 2, 3), Stream.iterate(1, n -> n + 1)
				.gather(IStandardGatherer.<Integer>identity().limit(3)).toList());
		assertEquals(List.of(1, 2), Stream.iterate(1, n -> n + 1)
				.gather(IStandardGatherer.<Integer>identity().takeWhile(n -> n < 3)).toList());
		assertEquals(List.of(), Stream.iterate(1, n -> n + 1)
				.gather(IStandardGatherer.<Integer>identity().limit(0)).toList());
	}

	@Test
	void ofWrapsOnlyPlainGatherers() {
		IStandardGatherer<Integer, ?, Integer> standard = IStandardGatherer.<Integer>identity().skip(1);
		// An IStandardGatherer passed to of comes back as the same instance, not a new wrapper.
		assertSame(standard, IStandardGatherer.of(standard));

		IStandardGatherer<Integer, ?, Integer> windowSums = IStandardGatherer.of(Gatherers.<Integer>windowFixed(2))
				.map(window -> window.stream().mapToInt(Integer::intValue).sum());
		// Windows [5,3], [8,3], [1,9], [2,8], [7,4] and the partial [6] sum to 8, 11, 10, 10, 11,
		// 6.
		assertEquals(List.of(8, 11, 10, 10, 11, 6), NUMBERS.stream().gather(windowSums).toList());
	}

	@Test
	void filterOnReduceWithAndWithoutTerminationCheck() {
		// Returns the new running sum to keep the element, or null to drop it and leave the sum
		// unchanged.
		IStreamWithException.ReducingFilter<Integer, Integer> sumUpToTen = (sum, n) -> sum + n <= 10 ? sum + n : null;

		// Trace: 5 gives 5, 3 gives 8, 8 and 3 would pass 10, 1 gives 9, and every later number
		// would pass 10.
		assertEquals(List.of(5, 3, 1), NUMBERS.stream()
				.gather(IStandardGatherer.<Integer>identity().filterOnReduce(0, sumUpToTen, null)).toList());
		// The check sum >= 8 holds once 3 is kept, so the stream ends after [5, 3].
		assertEquals(List.of(5, 3), NUMBERS.stream()
				.gather(IStandardGatherer.<Integer>identity().filterOnReduce(0, sumUpToTen, sum -> sum >= 8))
				.toList());
		// Sum 1+2+3+4 reaches 10, the check holds, and the infinite source stops being read.
		assertEquals(List.of(1, 2, 3, 4), Stream.iterate(1, n -> n + 1)
				.gather(StandardGatherers.filterOnReduce(0, sumUpToTen, sum -> sum == 10)).toList());
	}
}
