/**
 * Parameters, returns and fields in this package are non-null unless annotated otherwise.
 */
@NonNullByDefault
package edu.evralin.xmts.formula;

import org.eclipse.jdt.annotation.NonNullByDefault;
