// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.utils;

/** Thrown by the private constructors of utility classes, which must not be instantiated. */
public class UtilsInstantiationNotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public UtilsInstantiationNotSupportedException() {
		super("Utility classes must not be instantiated");
	}
}
