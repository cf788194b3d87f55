// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.assertion;

import java.util.function.Supplier;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Assertions that hold regardless of the JVM's assertion switch. */
public final class CCSMAssert {

	private CCSMAssert() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/** Fails with an {@link AssertionError} carrying the supplied message when the object is null. */
	public static void isNotNull(Object object, Supplier<String> message) {
		if (object == null) {
			throw new AssertionError(message.get());
		}
	}
}
