/**
 * Makes every type in this package non-null by default for annotation analysis.
 */
@NonNullByDefault
package edu.evralin.motras.benchmarker;

import org.eclipse.jdt.annotation.NonNullByDefault;
