// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;
import java.util.function.Function;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Utility methods for collections. */
public final class CollectionUtils {

	private CollectionUtils() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/**
	 * Returns an iterator that lazily merges the given iterables, each already sorted by the comparator, into one
	 * sequence in comparator order.
	 */
	public static <T> Iterator<T> sortedIterator(Comparator<? super T> comparator,
			Collection<? extends Iterable<? extends T>> sortedIterables) {
		PriorityQueue<Head<T>> heads = new PriorityQueue<>(Math.max(1, sortedIterables.size()),
				(left, right) -> comparator.compare(left.value, right.value));
		for (Iterable<? extends T> iterable : sortedIterables) {
			Head.advance(iterable.iterator(), heads);
		}
		return new Iterator<>() {
			@Override
			public boolean hasNext() {
				return !heads.isEmpty();
			}

			@Override
			public T next() {
				Head<T> head = heads.poll();
				if (head == null) {
					throw new NoSuchElementException();
				}
				Head.advance(head.rest, heads);
				return head.value;
			}
		};
	}

	/** Returns a new list of the mapped elements, in the order of the collection. */
	public static <S, T> List<T> map(Collection<S> collection, Function<? super S, ? extends T> mapper) {
		List<T> result = new ArrayList<>(collection.size());
		for (S element : collection) {
			result.add(mapper.apply(element));
		}
		return result;
	}

	/** The next element of an iterator together with the iterator's remainder. */
	private record Head<T>(T value, Iterator<? extends T> rest) {

		/** Queues the next element of the iterator, if there is one. */
		private static <T> void advance(Iterator<? extends T> iterator, PriorityQueue<Head<T>> heads) {
			if (iterator.hasNext()) {
				heads.add(new Head<>(iterator.next(), iterator));
			}
		}
	}
}
