package org.solmerio.engine.core.stream;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Gatherer;
import java.util.stream.Gatherer.Integrator;
import java.util.stream.Stream;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;
import org.jspecify.annotations.Nullable;

/**
 * Factories of {@link IStandardGatherer}s that behave like the {@link Stream} operations of the same name.
 */
public final class StandardGatherers {

	private StandardGatherers() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/** see Stream#map(Function) */
	public static <T, R> IStandardGatherer<T, ?, R> map(Function<? super T, ? extends R> mapper) {
		return IStandardGatherer.of(Gatherer.of(Integrator.<Void, T, R>ofGreedy(
				(state, element, downstream) -> downstream.push(mapper.apply(element)))));
	}

	/** see Stream#filter(Predicate) */
	public static <T> IStandardGatherer<T, ?, T> filter(Predicate<? super T> filter) {
		return IStandardGatherer.of(Gatherer.of(Integrator.<Void, T, T>ofGreedy(
				(state, element, downstream) -> !filter.test(element) || downstream.push(element))));
	}

	/** see Stream#limit(long); stops pulling elements once the limit is reached. */
	public static <T> IStandardGatherer<T, ?, T> limit(long maxSize) {
		return IStandardGatherer.of(Gatherer.<T, long[], T>ofSequential(() -> new long[1],
				(count, element, downstream) -> count[0]++ < maxSize && downstream.push(element)
						&& count[0] < maxSize));
	}

	/** see Stream#skip(long) */
	public static <T> IStandardGatherer<T, ?, T> skip(long n) {
		return IStandardGatherer.of(Gatherer.<T, long[], T>ofSequential(() -> new long[1], Integrator
				.ofGreedy((count, element, downstream) -> count[0]++ < n || downstream.push(element))));
	}

	/** see Stream#mapMulti(BiConsumer) */
	public static <T, R> IStandardGatherer<T, ?, R> mapMulti(BiConsumer<? super T, ? super Consumer<R>> mapper) {
		return IStandardGatherer.of(Gatherer.of(Integrator.<Void, T, R>of((state, element, downstream) -> {
			mapper.accept(element, (Consumer<R>) downstream::push);
			return !downstream.isRejecting();
		})));
	}

	/** see Stream#flatMap(Function); a null stream counts as empty. */
	public static <T, R> IStandardGatherer<T, ?, R> flatMap(Function<? super T, ? extends Stream<R>> mapper) {
		return IStandardGatherer.of(Gatherer.of(Integrator.<Void, T, R>of((state, element, downstream) -> {
			try (Stream<R> stream = mapper.apply(element)) {
				return stream == null || stream.sequential().allMatch(downstream::push);
			}
		})));
	}

	/** see Stream#distinct() */
	public static <T> IStandardGatherer<T, ?, T> distinct() {
		return distinctBy(Function.identity());
	}

	/** Like {@link #distinct()}, but compares the keys computed by the mapper; the first element of a key passes. */
	public static <T, K> IStandardGatherer<T, ?, T> distinctBy(Function<? super T, ? extends K> mapper) {
		return IStandardGatherer.of(Gatherer.<T, Set<K>, T>ofSequential(HashSet::new, Integrator.ofGreedy(
				(seen, element, downstream) -> !seen.add(mapper.apply(element)) || downstream.push(element))));
	}

	/** see Stream#sorted() */
	public static <T extends Comparable<? super T>> IStandardGatherer<T, ?, T> sorted() {
		return sorted(Comparator.naturalOrder());
	}

	/** see Stream#sorted(Comparator) */
	public static <T> IStandardGatherer<T, ?, T> sorted(Comparator<? super T> comparator) {
		return IStandardGatherer.of(Gatherer.<T, List<T>, T>ofSequential(ArrayList::new,
				Integrator.ofGreedy((elements, element, downstream) -> elements.add(element)),
				(elements, downstream) -> {
					elements.sort(comparator);
					for (T element : elements) {
						if (!downstream.push(element)) {
							return;
						}
					}
				}));
	}

	/** see Stream#takeWhile(Predicate); stops pulling elements at the first one that fails. */
	public static <T> IStandardGatherer<T, ?, T> takeWhile(Predicate<? super T> predicate) {
		return IStandardGatherer.of(Gatherer.<T, T>ofSequential(
				(state, element, downstream) -> predicate.test(element) && downstream.push(element)));
	}

	/** see Stream#dropWhile(Predicate) */
	public static <T> IStandardGatherer<T, ?, T> dropWhile(Predicate<? super T> predicate) {
		return IStandardGatherer.of(Gatherer.<T, boolean[], T>ofSequential(() -> new boolean[] { true },
				Integrator.ofGreedy((dropping, element, downstream) -> {
					dropping[0] = dropping[0] && predicate.test(element);
					return dropping[0] || downstream.push(element);
				})));
	}

	/** see Stream#peek(Consumer) */
	public static <T> IStandardGatherer<T, ?, T> peek(Consumer<? super T> consumer) {
		return IStandardGatherer.of(Gatherer.of(Integrator.<Void, T, T>ofGreedy((state, element, downstream) -> {
			consumer.accept(element);
			return downstream.push(element);
		})));
	}

	/**
	 * Passes the elements that the reducing filter lets through, starting from the initial value. When a termination
	 * check is given, no further element is taken once it returns true for the reduced value after an element.
	 */
	public static <T, S> IStandardGatherer<T, ?, T> filterOnReduce(S initialValue,
			IStreamWithException.ReducingFilter<T, S> reducingFilter, @Nullable Function<S, Boolean> terminationCheck) {
		return IStandardGatherer.of(Gatherer.<T, AtomicReference<S>, T>ofSequential(
				() -> new AtomicReference<>(initialValue), (reducedValue, element, downstream) -> {
					S reduced = reducingFilter.reduce(reducedValue.get(), element);
					if (reduced != null) {
						reducedValue.set(reduced);
						if (!downstream.push(element)) {
							return false;
						}
					}
					return terminationCheck == null || !terminationCheck.apply(reducedValue.get());
				}));
	}
}
