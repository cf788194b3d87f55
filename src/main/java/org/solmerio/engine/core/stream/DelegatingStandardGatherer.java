/*
 * Adapts any Gatherer to IStandardGatherer by forwarding its four functions unchanged, so the
 * wrapped gatherer keeps its own state and behavior.
 */
package org.solmerio.engine.core.stream;

import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Supplier;
import java.util.stream.Gatherer;

/** The {@link IStandardGatherer} that does what the wrapped {@link Gatherer} does. */
record DelegatingStandardGatherer<T, A, R>(Gatherer<T, A, R> gatherer) implements IStandardGatherer<T, A, R> {

	@Override
	public Supplier<A> initializer() {
		return gatherer.initializer();
	}

	@Override
	public Integrator<A, T, R> integrator() {
		return gatherer.integrator();
	}

	@Override
	public BinaryOperator<A> combiner() {
		return gatherer.combiner();
	}

	@Override
	public BiConsumer<A, Downstream<? super R>> finisher() {
		return gatherer.finisher();
	}

	@Override
	public <RR> IStandardGatherer<T, ?, RR> andThen(Gatherer<? super R, ?, ? extends RR> next) {
		// Composes on the wrapped gatherer, not on this record, and wraps the result again so the
		// chain keeps its type.
		return IStandardGatherer.of(gatherer.andThen(next));
	}
}
