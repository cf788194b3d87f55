// Stand-in for the outside commons library org.solmerio.lib.commons, which no registry serves.
package org.solmerio.lib.commons.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

/** A serializable list of {@link Pattern}s. */
public class BasicPatternList extends ArrayList<Pattern> {

	private static final long serialVersionUID = 1L;

	/** Creates an empty list. */
	public BasicPatternList() {
		super();
	}

	/** Creates a list of the given patterns. */
	public BasicPatternList(Collection<Pattern> patterns) {
		super(patterns);
	}
}
