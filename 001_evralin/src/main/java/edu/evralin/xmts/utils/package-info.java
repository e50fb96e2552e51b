/**
 * Makes Eclipse null analysis treat unannotated types in this package as non-null.
 */
@NonNullByDefault
package edu.evralin.xmts.utils;

import org.eclipse.jdt.annotation.NonNullByDefault;
