package org.solmerio.engine.core.stream;

import org.jspecify.annotations.Nullable;

/** Variant of {@link java.util.stream.Stream} with support for checked exceptions. */
public interface IStreamWithException {

	/**
	 * Decides for each element whether it passes, based on a value reduced from the elements that passed before.
	 *
	 * @param <T> the type of the elements
	 * @param <S> the type of the reduced value
	 */
	@FunctionalInterface
	interface ReducingFilter<T, S> {

		/**
		 * Returns the new reduced value if the element passes, or null if it is filtered out (the reduced value then
		 * stays).
		 */
		@Nullable
		S reduce(S reducedValue, T element);
	}
}
