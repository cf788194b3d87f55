// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.solmerio.lib.commons.function.FunctionWithException;

/** An ordered list of pairs. */
public class PairList<S, T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The first elements of the pairs. */
	private final List<S> firsts = new ArrayList<>();

	/** The second elements of the pairs. */
	private final List<T> seconds = new ArrayList<>();

	/** Appends a pair. */
	public void add(S first, T second) {
		firsts.add(first);
		seconds.add(second);
	}

	/** Returns whether the list holds no pair. */
	public boolean isEmpty() {
		return firsts.isEmpty();
	}

	/** Returns the number of pairs. */
	public int size() {
		return firsts.size();
	}

	/** Returns the first element of the pair at the index. */
	public S getFirst(int index) {
		return firsts.get(index);
	}

	/** Returns the second element of the pair at the index. */
	public T getSecond(int index) {
		return seconds.get(index);
	}

	/** Returns a new list with the first elements mapped and the second elements kept. */
	public <X, E extends Exception> PairList<X, T> mapFirst(FunctionWithException<? super S, ? extends X, E> mapper)
			throws E {
		PairList<X, T> result = new PairList<>();
		for (int i = 0; i < size(); i++) {
			result.add(mapper.apply(firsts.get(i)), seconds.get(i));
		}
		return result;
	}
}
