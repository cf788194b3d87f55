package org.solmerio.engine.core.stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;

import org.solmerio.lib.commons.assertion.CCSMAssert;
import org.solmerio.lib.commons.function.RunnableWithException;
import org.solmerio.lib.commons.function.SupplierWithException;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Variant of {@link Spliterator} with support for checked exceptions.
 *
 * @param <T> the type of elements returned by this spliterator
 * @param <E> the type of exception thrown by this spliterator
 * @see Spliterator
 */
public interface IStreamSource<T, E extends Exception> extends AutoCloseable {

	/**
	 * Like Spliterator, this calls the action at most once and returns false when no element
	 * remains.
	 */
	boolean tryAdvance(Consumer<? super T> action) throws E;

	/**
	 * Returns the declared type of exception that this implementation throws.
	 */
	Class<E> exceptionType();

	/**
	 * {@inheritDoc}
	 * <p>
	 * May only throw the declared exception type of this source.
	 */
	@Override
	default void close() throws E {
		// do nothing
	}

	/** @see Spliterator#estimateSize() */
	default long estimateSize() throws E {
		// Long.MAX_VALUE means the size is unknown.
		return Long.MAX_VALUE;
	}

	/**
	 * @see Spliterator#getExactSizeIfKnown()
	 */
	default long getExactSizeIfKnown() throws E {
		// Implementation based off from Spliterator#getExactSizeIfKnown
		if ((characteristics() & Spliterator.SIZED) == 0) {
			// -1 means the size is unknown. estimateSize is trusted only when SIZED is reported.
			return -1L;
		} else {
			return estimateSize();
		}
	}

	/** @see Spliterator#characteristics() */
	default int characteristics() throws E {
		// With no characteristics, callers never assume SIZED or SORTED.
		return 0;
	}

	/** @see Spliterator#getComparator() */
	default Comparator<? super T> getComparator() {
		// Following the Spliterator convention, this throws because SORTED is not reported.
		throw new IllegalStateException();
	}

	/**
	 * Creates a {@link IStreamSource} backed by a {@link Spliterator} that will
	 * never thrown an checked exception.
	 *
	 * @see #ofSpliterator(Spliterator, RunnableWithException, Class)
	 */
	static <T, E extends Exception> IStreamSource<T, E> ofSpliterator(
			Spliterator<T> spliterator, Class<E> exceptionType) {
		// With a null onClose, close does nothing.
		return ofSpliterator(spliterator, null, exceptionType);
	}

	/**
	 * Creates a {@link IStreamSource} backed by a {@link Spliterator}.
	 * <p>
	 * Returned {@link IStreamSource} delegates all its calls to the argument
	 * {@link Spliterator}. {@link IStreamSource#close()} will call onClose if it is
	 * not null.
	 */
	static <T, E extends Exception> IStreamSource<T, E> ofSpliterator(
			Spliterator<T> spliterator, @Nullable RunnableWithException<E> onClose,
			Class<E> exceptionType) {
		CCSMAssert.isNotNull(spliterator, () -> String.format("Expected \"%s\" to be not null",
				"spliterator"));
		CCSMAssert.isNotNull(exceptionType, () -> String.format("Expected \"%s\" to be not null",
				"exceptionType"));

		return new IStreamSource<>() {
			@Override
			public boolean tryAdvance(Consumer<? super T> action) {
				// A Spliterator cannot throw checked exceptions, so this never throws E.
				return spliterator.tryAdvance(action);
			}

			@Override
			public void close() throws E {
				// Only onClose can make close throw E.
				if (onClose != null) {
					onClose.run();
				}
			}

			@Override
			public Class<E> exceptionType() {
				return exceptionType;
			}

			@Override
			public long estimateSize() {
				return spliterator.estimateSize();
			}

			@Override
			public long getExactSizeIfKnown() {
				return spliterator.getExactSizeIfKnown();
			}

			@Override
			public int characteristics() {
				return spliterator.characteristics();
			}

			@Override
			public Comparator<? super T> getComparator() {
				return spliterator.getComparator();
			}
		};
	}

	/**
	 * Creates a {@link IStreamSource} from a {@link Iterator} that will never
	 * thrown an checked exception.
	 *
	 * @see #ofIterator(IIteratorWithException, RunnableWithException, Class)
	 */
	static <T, E extends Exception> IStreamSource<T, E> ofIterator(Iterator<T> iterator,
			Class<E> exceptionType) {
		return ofIterator(iterator, null, exceptionType);
	}

	/**
	 * Creates a {@link IStreamSource} from a {@link IIteratorWithException}.
	 * <p>
	 * Returned {@link IStreamSource} delegates its element access to the
	 * argument {@link IIteratorWithException}. {@link IStreamSource#close()} will
	 * call onClose if it is not null.
	 *
	 * @implNote The returned source does not have any characteristics.
	 */
	static <T, E extends Exception> IStreamSource<T, E> ofIterator(
			IIteratorWithException<T, E> iterator, @Nullable RunnableWithException<E> onClose,
			Class<E> exceptionType) {
		CCSMAssert.isNotNull(iterator, () -> String.format("Expected \"%s\" to be not null",
				"iterator"));
		CCSMAssert.isNotNull(exceptionType, () -> String.format("Expected \"%s\" to be not null",
				"exceptionType"));

		return new IStreamSource<>() {
			@Override
			public boolean tryAdvance(Consumer<? super T> action) throws E {
				// The action is called only when an element exists. At the end it is not called
				// and false is returned.
				boolean hadElement = iterator.hasNext();
				if (hadElement) {
					action.accept(iterator.next());
				}

				return hadElement;
			}

			@Override
			public void close() throws E {
				if (onClose != null) {
					onClose.run();
				}
			}

			@Override
			public Class<E> exceptionType() {
				return exceptionType;
			}
		};
	}

	/**
	 * Allows to use a {@link Iterator} as a {@link IStreamSource}.
	 *
	 * @see #ofIterator(IIteratorWithException, RunnableWithException, Class)
	 */
	static <T, E extends Exception> IStreamSource<T, E> ofIterator(Iterator<T> iterator,
			@Nullable RunnableWithException<E> onClose, Class<E> exceptionType) {
		// onClose is handed to the wrapping iterator here.
		IIteratorWithException<T, E> iteratorWithException = IIteratorWithException.ofIterator(
				iterator, onClose);

		// Closing the source closes the wrapper, and the wrapper runs onClose. onClose therefore
		// runs once per close call, not twice.
		return ofIterator(iteratorWithException, iteratorWithException::close, exceptionType);
	}

	/**
	 * Allows to use a {@link Iterable} as a {@link IStreamSource}.
	 *
	 * @see #ofIterator(Iterator, RunnableWithException, Class)
	 */
	static <T, E extends Exception> IStreamSource<T, E> ofIterable(Iterable<T> iterable,
			Class<E> exceptionType) {
		return ofIterable(iterable, null, exceptionType);
	}

	/**
	 * Allows to use a {@link Iterable} as a {@link IStreamSource}.
	 *
	 * @see #ofIterator(Iterator, RunnableWithException, Class)
	 */
	static <T, E extends Exception> IStreamSource<T, E> ofIterable(Iterable<T> iterable,
			RunnableWithException<E> onClose, Class<E> exceptionType) {
		// The iterator is obtained right away, when the source is created, not on first use.
		return ofIterator(iterable.iterator(), onClose, exceptionType);
	}

	/**
	 * Creates a {@link IStreamSource} of the given elements.
	 *
	 * @see #of(Class, RunnableWithException, Object, Object[])
	 */
	@SafeVarargs
	static <T, E extends Exception> IStreamSource<T, E> of(Class<E> exceptionType, T first,
			T... further) {
		return of(exceptionType, null, first, further);
	}

	/**
	 * Creates a {@link IStreamSource} of the given elements.
	 * <p>
	 * Returned {@link IStreamSource} will delegate all method calls to a
	 * {@link Iterator} instance.
	 *
	 * @implNote The returned source does not have any characteristics.
	 * @param <T> type of value of stream elements
	 * @param <E> checked exception type of source
	 */
	@SafeVarargs
	static <T, E extends Exception> IStreamSource<T, E> of(Class<E> exceptionType,
			RunnableWithException<E> onClose, T first, T... further) {

		// index -1 means first has not been returned yet; after that, index points into further.
		// For first=a and further=[b,c], the results are a, b, c, and then hasNext is false at
		// index 2.
		Iterator<T> iter = new Iterator<>() {
			int index = -1;

			@Override
			public boolean hasNext() {
				// When further is empty, first is still returned once, because -1 < 0.
				return index < further.length;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}

				if (index < 0) {
					index = 0;
					return first;
				}

				return further[index++];
			}
		};

		return ofIterator(iter, onClose, exceptionType);
	}

	/**
	 * Creates a {@link IStreamSource} lazily based on a argument function.
	 * <p>
	 * The argument supplier is invoked at most once, when elements are first
	 * requested. Before that, size, characteristics and comparator are answered
	 * from the given arguments, and {@link #close()} does nothing.
	 *
	 * @param supplier          will be used for initialization of delegated
	 *                          {@link IStreamSource}
	 * @param comparator        the {@link Comparator} returned before
	 *                          initialization if the characteristics contain
	 *                          {@link Spliterator#SORTED}; otherwise it is ignored
	 * @param exactSize         if {@link Spliterator#SIZED} is set: the exact size
	 *                          of the source
	 * @param characteristics   the characteristics reported before
	 *                          initialization
	 * @param exceptionType     required to allow subclassing for checked
	 *                          exceptions
	 * @param <T>               type of value of stream elements
	 * @param <E>               checked exception type of source
	 */
	static <T, E extends Exception> IStreamSource<T, E> lazySource(
			@NonNull SupplierWithException<@NonNull IStreamSource<T, E>, E> supplier,
			@NonNull Class<E> exceptionType, int characteristics, long exactSize,
			@Nullable Comparator<? super T> comparator) {
		CCSMAssert.isNotNull(supplier, () -> String.format("Expected \"%s\" to be not null",
				"supplier"));
		CCSMAssert.isNotNull(exceptionType, () -> String.format("Expected \"%s\" to be not null",
				"exceptionType"));

		class LazyStreamSource implements IStreamSource<T, E> {
			private final Class<E> exceptionType;
			/**
			 * A null supplier marks the delegate as initialized. Because supplier is volatile and
			 * is cleared only after delegate is written, a reader that sees null also sees the
			 * delegate.
			 */
			private volatile SupplierWithException<IStreamSource<T, E>, E> supplier;
			private IStreamSource<T, E> delegate;

			private LazyStreamSource(SupplierWithException<IStreamSource<T, E>, E> supplier,
					Class<E> exceptionType) {
				this.supplier = supplier;
				this.exceptionType = exceptionType;
			}

			private boolean isInitialized() {
				return this.supplier == null;
			}

			private IStreamSource<T, E> initDelegate() throws E {
				if (!isInitialized()) {
					// Double-checked locking ensures the supplier runs at most once, even when
					// several threads race.
					synchronized (this) {
						if (!isInitialized()) {
							// If the supplier throws, supplier stays set and a later call tries
							// again. A null result throws a NullPointerException.
							delegate = Objects.requireNonNull(this.supplier.get(),
									"Supplier provided null result");
							// This must come after delegate is assigned, or other threads could
							// see a null delegate.
							this.supplier = null;
						}

					}
				}

				return delegate;
			}

			@Override
			public boolean tryAdvance(Consumer<? super T> action) throws E {
				return initDelegate().tryAdvance(action);
			}

			@Override
			public Class<E> exceptionType() {
				return this.exceptionType;
			}

			@Override
			public void close() throws E {
				// Before initialization, close does nothing and the supplier is never invoked.
				if (isInitialized()) {
					delegate.close();
				}
			}

			@Override
			public long estimateSize() throws E {
				if (isInitialized()) {
					return delegate.estimateSize();
				}

				// exactSize is trusted only if SIZED was declared. Otherwise the size is reported
				// as unknown.
				if (hasCharacteristics(Spliterator.SIZED)) {
					return exactSize;
				}

				return Long.MAX_VALUE;
			}

			@Override
			public long getExactSizeIfKnown() throws E {
				if (isInitialized()) {
					return delegate.getExactSizeIfKnown();
				}

				if (hasCharacteristics(Spliterator.SIZED)) {
					return exactSize;
				}

				return -1L;
			}

			@Override
			public int characteristics() throws E {
				if (isInitialized()) {
					return delegate.characteristics();
				}

				// Before initialization, the declared characteristics are reported. Afterwards the
				// delegate's own characteristics apply, and these may differ.
				return characteristics;
			}

			@Override
			public Comparator<? super T> getComparator() {
				if (isInitialized()) {
					return delegate.getComparator();
				}

				if (hasCharacteristics(Spliterator.SORTED)) {
					// A null comparator here means natural order, following the Spliterator
					// convention.
					return comparator;
				}

				// Without SORTED, this throws like a Spliterator that has no ordering.
				throw new IllegalStateException();
			}

			private boolean hasCharacteristics(int characteristic) {
				// All requested bits must be set, not just any one of them.
				return (characteristics & characteristic) == characteristic;
			}
		}

		return new LazyStreamSource(supplier, exceptionType);
	}

	/**
	 * Concatenates all argument {@link IStreamSource}s.
	 *
	 * @see #concat(IStreamSource, Collection)
	 */
	@SafeVarargs
	static <T, E extends Exception> IStreamSource<T, E> concat(IStreamSource<T, E> first,
			IStreamSource<T, E>... further) {
		CCSMAssert.isNotNull(first, () -> String.format("Expected \"%s\" to be not null", "first"));
		CCSMAssert.isNotNull(further, () -> String.format("Expected \"%s\" to be not null",
				"further"));

		// The array is wrapped, not copied. An empty further gives a source that holds only first.
		return concat(first, Arrays.asList(further));
	}

	/**
	 * Concatenates all argument {@link IStreamSource}s. The exception type of the
	 * result is taken from the first source.
	 */
	static <T, E extends Exception> IStreamSource<T, E> concat(IStreamSource<T, E> first,
			Collection<IStreamSource<T, E>> further) {
		CCSMAssert.isNotNull(first, () -> String.format("Expected \"%s\" to be not null", "first"));
		CCSMAssert.isNotNull(further, () -> String.format("Expected \"%s\" to be not null",
				"further"));

		// The first source goes first in the list, followed by the others in their given order.
		List<IStreamSource<T, E>> sources = new ArrayList<>(further.size() + 1);
		sources.add(first);
		sources.addAll(further);

		// Only the first source's exception type is used. The generics require all sources to
		// share E.
		return new ConcatenatedStreamSource<>(sources, first.exceptionType());
	}
}
