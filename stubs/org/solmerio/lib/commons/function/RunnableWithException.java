// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.function;

/** A {@link Runnable} that may throw a checked exception. */
@FunctionalInterface
public interface RunnableWithException<E extends Exception> {

	/** Runs this operation. */
	void run() throws E;
}
