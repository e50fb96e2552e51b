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
		public boolean accept(File file) {
			// The match is case-sensitive, so "A.XMTS" is rejected here but accepted by the
			// filename filter below.
			return file.getName().endsWith(".xmts");
		}
	}

	/**
	 * Class with helper objects for a file browser with
	 * a FilenameFilter that checks for the .xmts extension
	 * 
	 */
	public static class xmtsFileNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// Lower-cases the name first, so ".XMTS" or ".Xmts" also pass. The directory argument
			// is not consulted.
			return name.toLowerCase().endsWith(".xmts");
		}
	}

}
