// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.function;

/** A {@link java.util.function.Supplier} that may throw a checked exception. */
@FunctionalInterface
public interface SupplierWithException<T, E extends Exception> {

	/** Returns a result. */
	T get() throws E;
}
