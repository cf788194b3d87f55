@NullMarked
package org.solmerio.engine.core.optional;

import org.jspecify.annotations.NullMarked;
