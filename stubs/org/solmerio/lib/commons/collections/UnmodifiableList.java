// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.collections;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/** A read-only view of a list. */
public class UnmodifiableList<E> extends AbstractList<E> implements RandomAccess {

	/** The viewed list. */
	private final List<? extends E> list;

	/** Creates a read-only view of the given list. */
	public UnmodifiableList(List<? extends E> list) {
		this.list = list;
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
