package org.solmerio.engine.core.stream;

import java.util.List;
import java.util.function.Consumer;

/** An {@link IStreamSource} that hands out the elements of several sources, one source after the other. */
final class ConcatenatedStreamSource<T, E extends Exception> implements IStreamSource<T, E> {

	/** The sources, in the order their elements are handed out. */
	private final List<IStreamSource<T, E>> sources;

	/** The declared exception type. */
	private final Class<E> exceptionType;

	/** Index of the source that hands out the next element. */
	private int current = 0;

	/** Creates a source of the elements of all given sources, in list order. */
	ConcatenatedStreamSource(List<IStreamSource<T, E>> sources, Class<E> exceptionType) {
		this.sources = sources;
		this.exceptionType = exceptionType;
	}

	@Override
	public boolean tryAdvance(Consumer<? super T> action) throws E {
		for (; current < sources.size(); current++) {
			if (sources.get(current).tryAdvance(action)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Class<E> exceptionType() {
		return exceptionType;
	}

	/** Closes every source, in list order. */
	@Override
	public void close() throws E {
		for (IStreamSource<T, E> source : sources) {
			source.close();
		}
	}
}
