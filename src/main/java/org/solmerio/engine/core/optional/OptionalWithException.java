package org.solmerio.engine.core.optional;

import java.util.Objects;
import java.util.Optional;

import org.solmerio.lib.commons.function.ConsumerWithException;
import org.solmerio.lib.commons.function.FunctionWithException;
import org.solmerio.lib.commons.function.RunnableWithException;
import org.solmerio.lib.commons.function.SupplierWithException;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * A clone of {@link Optional} that supports checked exceptions.
 * <p>
 * This allows to support checked exceptions in for example the
 * {@link #map(FunctionWithException)} or {@link #flatMap(FunctionWithException)}
 * function. As these functions return a non-{@link OptionalWithException} type,
 * we need to be able to signify their checked exceptions in the return types of
 * the functions. But as these functions then return a non-{@link Optional} type
 * it is also required that this class distinguishes between a
 * {@link OptionalWithException} and a {@link Optional}.
 *
 * @param <T> the type of value contained in this {@link OptionalWithException}
 * @implNote This class is not implemented using a {@link Optional} in
 *           {@link #value} so that we can use
 *           {@link Objects#requireNonNull(Object)} in certain places.
 */
@NullMarked
public class OptionalWithException<T> {

	/** Value contained in this {@link OptionalWithException} or <code>null</code> */
	private final @Nullable T value;

	/**
	 * Only the factories call this. A null value means the instance is empty, and every method
	 * relies on that.
	 */
	private OptionalWithException(@Nullable T value) {
		this.value = value;
	}

	/**
	 * Returns an {@link OptionalWithException} containing the given non-<code>null</code>
	 * value.
	 *
	 * @throws NullPointerException if the argument is <code>null</code>
	 * @see Optional#of(Object)
	 */
	public static <T> OptionalWithException<T> of(T value) {
		// A null argument throws a NullPointerException here instead of silently producing an
		// empty instance.
		return new OptionalWithException<>(Objects.requireNonNull(value));
	}

	/**
	 * Returns an {@link OptionalWithException} describing the specified value, if
	 * non-<code>null</code>, otherwise returns an empty
	 * {@link OptionalWithException}.
	 *
	 * @see Optional#ofNullable(Object)
	 */
	public static <T> OptionalWithException<T> ofNullable(@Nullable T value) {
		if (value == null) {
			return empty();
		}

		return of(value);
	}

	/**
	 * Returns an empty {@link OptionalWithException} instance.
	 *
	 * @see Optional#empty()
	 */
	public static <T> OptionalWithException<T> empty() {
		// Each call creates a new instance, so two empty results are never the same object.
		// Compare them with isEmpty, not ==.
		return new OptionalWithException<>(null);
	}

	/**
	 * Converts an {@link Optional} to a {@link OptionalWithException} with the same
	 * value.
	 *
	 * @return an {@link OptionalWithException} describing the specified
	 *         {@link Optional}, if non-<code>null</code>, otherwise returns an
	 *         empty {@link OptionalWithException}.
	 */
	public static <T> OptionalWithException<T> ofOptional(Optional<T> optional) {
		// An empty Optional becomes a null value and therefore an empty result. A null Optional
		// argument throws a NullPointerException.
		return new OptionalWithException<>(optional.orElse(null));
	}

	/**
	 * @see Optional#isPresent()
	 */
	public boolean isPresent() {
		return value != null;
	}

	/**
	 * @see Optional#isEmpty()
	 */
	public boolean isEmpty() {
		return value == null;
	}

	/**
	 * @see Optional#map(Function)
	 * @implNote The return type {@link Optional} instead of
	 *           {@link OptionalWithException} emphases that the function mapper can
	 *           not throw checked exceptions. To support checked exceptions please
	 *           use {@link #mapWithException(FunctionWithException)}.
	 */
	public <E extends Exception, R> Optional<R> map(FunctionWithException<T, @Nullable R, E> mapper)
			throws E {
		if (value == null) {
			return Optional.empty();
		}

		// A mapper that returns null gives an empty Optional rather than an error.
		return Optional.ofNullable(mapper.apply(value));
	}

	/**
	 * @see #map(FunctionWithException)
	 * @implNote The return type {@link OptionalWithException} instead of
	 *           {@link Optional} emphases that the function mapper can throw
	 *           checked exceptions. Therefore the result of the mapper function can
	 *           not be returned as a simple {@link Optional} as the caller would
	 *           not be aware of the checked exceptions and thus can not handle
	 *           them.
	 */
	public <E extends Exception, R> OptionalWithException<R> mapWithException(
			FunctionWithException<T, @Nullable R, E> mapper) throws E {
		if (value == null) {
			return empty();
		}

		// As in map, a null mapper result gives an empty result.
		return ofNullable(mapper.apply(value));
	}

	/**
	 * @see Optional#flatMap(Function)
	 * @implNote The return type {@link Optional} instead of
	 *           {@link OptionalWithException} emphases that the function mapper can
	 *           not throw checked exceptions. To support checked exceptions please
	 *           use {@link #flatMapWithException(FunctionWithException)}.
	 */
	public <E extends Exception, R> Optional<R> flatMap(
			FunctionWithException<T, Optional<R>, E> mapper) throws E {
		if (value == null) {
			return Optional.empty();
		}

		// The mapper must return an Optional, possibly empty, but never null. A null result throws
		// a NullPointerException.
		return Objects.requireNonNull(mapper.apply(value));
	}

	/**
	 * @see #flatMap(FunctionWithException)
	 * @implNote The return type {@link OptionalWithException} instead of
	 *           {@link Optional} emphases that the function mapper can throw
	 *           checked exceptions. Therefore the result of the mapper function can
	 *           not be returned as a simple {@link Optional} as the caller would
	 *           not be aware of the checked exceptions and thus can not handle
	 *           them.
	 */
	public <E extends Exception, R> OptionalWithException<R> flatMapWithException(
			FunctionWithException<T, Optional<R>, E> mapper) throws E {
		if (value == null) {
			return empty();
		}

		// A null result from the mapper throws a NullPointerException before it is converted.
		return ofOptional(Objects.requireNonNull(mapper.apply(value)));
	}

	/**
	 * @see Optional#orElse(Object)
	 */
	public @Nullable T orElse(@Nullable T defaultValue) {
		// The result is null only when this is empty and the default itself is null.
		if (value != null) {
			return value;
		}
		return defaultValue;
	}

	/**
	 * @see Optional#orElseGet(Supplier)
	 */
	public <E extends Exception> T orElseGet(SupplierWithException<T, E> defaultValueSupplier)
			throws E {
		if (value != null) {
			return value;
		}

		// The supplier runs only when this is empty, and it must not return null. A null result
		// throws a NullPointerException.
		return Objects.requireNonNull(defaultValueSupplier.get());
	}

	/**
	 * @see Optional#ifPresentOrElse(Consumer, Runnable)
	 */
	public <E extends Exception> void ifPresentOrElse(ConsumerWithException<? super T, E> action,
			RunnableWithException<E> emptyAction) throws E {
		if (value != null) {
			action.accept(value);
		} else {
			// Exactly one of the two callbacks runs. An exception from either one propagates
			// unchanged.
			emptyAction.run();
		}
	}

	/**
	 * @see Optional#ifPresent(Consumer)
	 */
	public <E extends Exception> void ifPresent(ConsumerWithException<? super T, E> action)
			throws E {
		if (value != null) {
			action.accept(value);
		}
	}

	/**
	 * @see Optional#or(Supplier)
	 * @implNote The return type {@link Optional} instead of
	 *           {@link OptionalWithException} emphases that the function mapper can
	 *           not throw checked exceptions. To support checked exceptions please
	 *           use {@link #orWithException(SupplierWithException)}.
	 */
	public <E extends Exception> Optional<T> or(
			SupplierWithException<? extends Optional<? extends T>, E> supplier) throws E {
		if (value != null) {
			// This cannot throw, because value is known to be non-null in this branch.
			return Optional.of(value);
		} else {
			// The cast is sound because an Optional is read-only, so it can only hand out values
			// that are already of type T.
			@SuppressWarnings("unchecked")
			Optional<T> result = (Optional<T>) supplier.get();
			// A null supplier result throws a NullPointerException instead of being treated as
			// empty.
			return Objects.requireNonNull(result);
		}
	}

	/**
	 * @see #or(SupplierWithException)
	 * @implNote The return type {@link OptionalWithException} instead of
	 *           {@link Optional} emphases that the function mapper can throw
	 *           checked exceptions. Therefore the result of the mapper function can
	 *           not be returned as a simple {@link Optional} as the caller would
	 *           not be aware of the checked exceptions and thus can not handle
	 *           them.
	 */
	public <E extends Exception> OptionalWithException<T> orWithException(
			SupplierWithException<? extends OptionalWithException<? extends T>, E> supplier)
			throws E {
		if (value != null) {
			// The same instance is returned, not a copy.
			return this;
		} else {
			// The cast is sound because the instance cannot change, so it only ever yields values
			// of type T.
			@SuppressWarnings("unchecked")
			OptionalWithException<T> result = (OptionalWithException<T>) supplier.get();
			return Objects.requireNonNull(result);
		}
	}

}
