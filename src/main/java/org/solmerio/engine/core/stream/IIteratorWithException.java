package org.solmerio.engine.core.stream;

import java.util.Iterator;

import org.solmerio.lib.commons.function.RunnableWithException;
import org.jspecify.annotations.Nullable;

/**
 * Variant of {@link Iterator} that has declared checked exceptions.
 *
 * @param <T> the type of elements returned by this iterator
 * @param <E> the type of exception thrown by this iterator
 * @see Iterator
 */
public interface IIteratorWithException<T, E extends Exception>
		extends AutoCloseable {

	/** @see Iterator#hasNext() */
	boolean hasNext() throws E;

	/** @see Iterator#next() */
	T next() throws E;

	/**
	 * close is narrowed to throw only E, so try-with-resources only has to handle E.
	 */
	@Override
	void close() throws E;

	/**
	 * hasNext and next never throw E themselves. Only onClose can throw it, and a null onClose
	 * makes close do nothing.
	 */
	static <T, E extends Exception> IIteratorWithException<T, E> ofIterator(
			Iterator<T> iterator, @Nullable RunnableWithException<E> onClose) {
		return new IIteratorWithException<>() {
			@Override
			public boolean hasNext() throws E {
				return iterator.hasNext();
			}

			@Override
			public T next() throws E {
				return iterator.next();
			}

			@Override
			public void close() throws E {
				if (onClose != null) {
					onClose.run();
				}
			}
		};
	}
}
