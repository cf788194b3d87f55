package org.solmerio.engine.core.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serial;
import java.io.Serializable;
import java.util.Objects;

import org.solmerio.lib.commons.test.IndexValueClass;
import org.jspecify.annotations.Nullable;

/**
 * A value type that can be assigned only once.
 * <p>
 * This is useful in two scenarios:
 * <ol>
 * <li>Values for native methods whose result isn't directly returned but rather assigned in a callback method</li>
 * <li>Values that are assigned in a Lambda but have to effectively return even if the Lambda isn't called</li>
 * </ol>
 * <p>
 * In the 2nd case, this could be useful to communicate invalid results between for example parsers and the code they
 * are passed to. {@link AssignOnceValue} can be given a default value if it is never assigned to.
 */
@IndexValueClass
public final class AssignOnceValue<T extends @Nullable Serializable> implements Serializable {

	@Serial
	private static final long serialVersionUID = 1L;

	@JsonProperty
	private final String name;

	/**
	 * The current value. Holds the default value passed to the constructor (possibly {@code null}) until it is set.
	 */
	@JsonProperty
	private T value;

	@JsonProperty
	private boolean wasSet;

	/**
	 * Creates a new {@link AssignOnceValue} with a passed default value.
	 *
	 * @param name is a human-readable identifier of the assigned value used in log messages or exception messages.
	 * @param defaultValue is the initial value that may be overridden with {@link #set(Object)} once.
	 */
	public AssignOnceValue(String name, T defaultValue) {
		// A default is not an assignment, so wasSet starts false and one call to set is still
		// allowed afterwards.
		this(name, defaultValue, false);
	}

	/**
	 * Creates a new {@link AssignOnceValue} with a {@code null} default/set value.
	 *
	 * @param name is a human-readable identifier of the assigned value used in log messages or exception messages.
	 */
	public AssignOnceValue(String name) {
		// Until set is called, get returns null and wasSet returns false.
		this(name, null);
	}

	/**
	 * Create a new {@link AssignOnceValue}. Normally one would use {@link #AssignOnceValue(String)} or
	 * {@link #AssignOnceValue(String, Serializable)}.
	 * 
	 * @param name is a human-readable identifier of the assigned value used in log messages or exception messages.
	 * @param value is the initial value.
	 * @param wasSet specifies whether the value was already set.
	 */
	@JsonCreator
	private AssignOnceValue(@JsonProperty String name, @JsonProperty T value, @JsonProperty boolean wasSet) {
		this.name = name;
		this.value = value;
		this.wasSet = wasSet;
	}

	/**
	 * Assigns a new value for this {@link AssignOnceValue}. Must only be called once.
	 */
	public void set(T value) {
		// Setting is refused after any earlier set, including a set to null, while the default
		// from the constructor never counts. The same holds for a value restored from JSON with
		// wasSet true.
		if (wasSet) {
			throw new IllegalStateException("Already set the value for '%s'. Cannot bet set again.".formatted(name));
		}
		this.value = value;
		wasSet = true;
	}

	/**
	 * Gets the currently set value. It may be the default value passed to the constructor or {@code null} if it wasn't
	 * set yet.
	 */
	public T get() {
		return value;
	}

	/**
	 * Returns true if the value was assigned to (with {@link #set(Object)}) before. This includes being assigned
	 * {@code null} explicitly.
	 */
	public boolean wasSet() {
		return wasSet;
	}

	@Override
	public boolean equals(Object o) {
		// The name is ignored, so two values with different names but the same value and set state
		// are equal.
		if (o instanceof AssignOnceValue<?> that) {
			return wasSet == that.wasSet && Objects.equals(value, that.value);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals and leaves out the name, so equal objects hash alike.
		return Objects.hash(value, wasSet);
	}

	@Override
	public String toString() {
		return "AssignOnceValue{value=" + value + ", wasSet=" + wasSet + '}';
	}

	/**
	 * Returns a copy of {@code this} value with the same assigned value.
	 */
	public AssignOnceValue<T> copy() {
		// The copy keeps wasSet, so copying a set value gives one that cannot be set again. The
		// value reference is passed on as is.
		return new AssignOnceValue<>(name, value, wasSet);
	}
}
