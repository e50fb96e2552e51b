package edu.evralin.xmts.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * General-purpose utilities that do not fit anywhere else.
 * 
 * 
 */
public final class Utils {

	/**
	 * Class with helper objects for a file browser with
	 * a FileFilter that checks for the .xmts extension
	 * 
	 */
	public static class xmtsFileFilter implements FileFilter {
		@Override
		public boolean accept(File arg0) {
			// The match is case-sensitive, so "A.XMTS" is rejected here but accepted by the
			// filename filter below.
			return arg0.getName().endsWith(".xmts");
		}
	}

	/**
	 * Class with helper objects for a file browser with
	 * a FilenameFilter that checks for the .xmts extension
	 * 
	 */
	public static class xmtsFileNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File arg0, String arg1) {
			// Lower-cases the name first, so ".XMTS" or ".Xmts" also pass. The directory argument
			// is not consulted.
			return arg1.toLowerCase().endsWith(".xmts");
		}
	}

}
