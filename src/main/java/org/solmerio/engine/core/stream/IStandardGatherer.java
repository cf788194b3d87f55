package org.solmerio.engine.core.stream;

import java.util.Comparator;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Gatherer;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * A {@link Gatherer} whose chaining operations again return an
 * {@link IStandardGatherer}, built from the gatherers provided by
 * {@link StandardGatherers}.
 * <p>
 * The interface is sealed, so only the identity gatherer and the delegating
 * wrapper created by {@link #of(Gatherer)} can implement it.
 */
public sealed interface IStandardGatherer<T, A, R> extends Gatherer<T, A, R>
		permits DelegatingStandardGatherer, IdentityStandardGatherer {

	/*
	 * function to convert from a Gatherer
	 */

	static <T> IStandardGatherer<T, Void, T> identity() {
		// This gatherer passes elements through unchanged and keeps no state.
		return new IdentityStandardGatherer<>();
	}

	static <T, A, R> IStandardGatherer<T, A, R> of(Gatherer<T, A, R> gatherer) {
		// An instance that already implements this interface is returned as is, so it is never
		// wrapped twice.
		if (gatherer instanceof IStandardGatherer<T, A, R> other) {
			return other;
		}

		return new DelegatingStandardGatherer<>(gatherer);
	}

	/*
	 * Stream-like operations that append a gatherer to this one and return the
	 * gatherer wrapper (instead of gatherer)
	 */

	/**
	 * see Stream#map(Function)
	 */
	default <R1> IStandardGatherer<T,?,R1> map(
			Function<? super R,? extends R1> mapper) {
		// Every chaining method appends its step with andThen. Steps therefore run in call order,
		// after this gatherer's output.
		return andThen(StandardGatherers.map(mapper));
	}
	
	/**
	 * see Stream#filter(Predicate)
	 */
	default IStandardGatherer<T,?,R> filter(Predicate<? super R> filter) {
		return andThen(StandardGatherers.filter(filter));
	}
	
	/**
	 * see Stream#limit(long)
	 */
	default IStandardGatherer<T,?,R> limit(long maxSize) {
		return andThen(StandardGatherers.limit(maxSize));
	}
	
	/**
	 * see Stream#skip(long)
	 */
	default IStandardGatherer<T,?,R> skip(long n) {
		return andThen(StandardGatherers.skip(n));
	}
	
	/**
	 * see Stream#mapMulti(BiConsumer)
	 */
	default <R1> IStandardGatherer<T,?,R1> mapMulti(
			BiConsumer<? super R, ? super Consumer<R1>> mapper) {
		return andThen(StandardGatherers.mapMulti(mapper));
	}
	
	/**
	 * see Stream#flatMap(Function)
	 */
	default <R1> IStandardGatherer<T,?,R1> flatMap(
			Function<? super R, ? extends Stream<R1>> mapper) {
		return andThen(StandardGatherers.flatMap(mapper));
	}
	
	/**
	 * see Stream#distinct()
	 */
	default IStandardGatherer<T,?,R> distinct() {
		return andThen(StandardGatherers.distinct());
	}
	
	/**
	 * Like {@link #distinct()}, but compares the keys computed by the mapper.
	 */
	default <E> IStandardGatherer<T,?,R> distinctBy(
			Function<? super R, ? extends E> mapper) {
		return andThen(StandardGatherers.distinctBy(mapper));
	}
	
	/**
	 * see Stream#sorted()
	 */
	@SuppressWarnings("unchecked")
	default IStandardGatherer<T,?,R> sorted() {
		// The cast only fixes the type parameters to R and checks nothing at runtime.
		var sorted = (IStandardGatherer<R,?, R>) StandardGatherers.sorted();
		return andThen(sorted);
	}
	
	/**
	 * see Stream#sorted(Comparator)
	 */
	default IStandardGatherer<T,?,R> sorted(Comparator<? super R> comparator) {
		return andThen(StandardGatherers.sorted(comparator));
	}
	
	/**
	 * see Stream#takeWhile(Predicate)
	 */
	default IStandardGatherer<T,?,R> takeWhile(Predicate<? super R> predicate) {
		return andThen(StandardGatherers.takeWhile(predicate));
	}
	
	/**
	 * see Stream#dropWhile(Predicate)
	 */
	default IStandardGatherer<T,?,R> dropWhile(Predicate<? super R> predicate) {
		return andThen(StandardGatherers.dropWhile(predicate));
	}
	
	/**
	 * see Stream#peek(Consumer)
	 */
	default IStandardGatherer<T,?,R> peek(Consumer<? super R> consumer) {
		return andThen(StandardGatherers.peek(consumer));
	}

	/**
	 * see {@link StandardGatherers#filterOnReduce(Object, IStreamWithException.ReducingFilter, Function)}
	 */
	default <S> IStandardGatherer<T,?,R> filterOnReduce(S initialValue,
			IStreamWithException.ReducingFilter<R, S> reducingFilter, @Nullable Function<S,Boolean> terminationCheck) {
		// terminationCheck may be null. The resulting behaviour is defined by
		// StandardGatherers.filterOnReduce.
		return andThen(StandardGatherers.filterOnReduce(initialValue, reducingFilter, terminationCheck));
	}

	/*
	 * overridden to return a gatherer wrapper
	 */

	@Override
    <RR> IStandardGatherer<T, ?, RR> andThen(Gatherer<? super R, ?, ? extends RR> next);
}
