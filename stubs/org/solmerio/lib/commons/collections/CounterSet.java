// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/** Counts occurrences per element, listing the elements in the order they were first counted. */
public class CounterSet<E> {

	/** The count of each element. */
	private final Map<E, Integer> counts = new LinkedHashMap<>();

	/** Increments the count of the element by one. */
	public void inc(E element) {
		inc(element, 1);
	}

	/** Increments the count of the element by the given amount. */
	public void inc(E element, int increment) {
		counts.merge(element, increment, Integer::sum);
	}

	/** Adds the counts of the other counter set to this one. */
	public void add(CounterSet<E> other) {
		other.counts.forEach(this::inc);
	}

	/** Lists each element with its count, e.g. {@code {TRACE=3, INFO=4}}. */
	@Override
	public String toString() {
		return counts.toString();
	}
}
