package org.solmerio.engine.core.stream;

import java.util.stream.Gatherer;

/** The {@link IStandardGatherer} that passes every element on unchanged. */
final class IdentityStandardGatherer<T> implements IStandardGatherer<T, Void, T> {

	@Override
	public Integrator<Void, T, T> integrator() {
		return Integrator.ofGreedy((state, element, downstream) -> downstream.push(element));
	}

	/** Appending to the identity gives the appended gatherer alone. */
	@Override
	@SuppressWarnings("unchecked")
	public <RR> IStandardGatherer<T, ?, RR> andThen(Gatherer<? super T, ?, ? extends RR> next) {
		// The cast is sound: the gatherer accepts any T and only emits subtypes of RR.
		return IStandardGatherer.of((Gatherer<T, ?, RR>) next);
	}
}
