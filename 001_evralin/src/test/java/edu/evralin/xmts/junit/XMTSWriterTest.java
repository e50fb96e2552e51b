/*
 * Round-trip test for XMTSWriter: every .xmts file in the examples directory and two of its
 * subfolders is read, written back to a string and compared line by line with the file. The
 * writer's output therefore has to reproduce the source text exactly, and it must also parse
 * again.
 */
package edu.evralin.xmts.junit;

import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.Utils;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class XMTSWriterTest {
	/**
	 * Relative to the test working directory: the test fails if these directories are absent.
	 */
	private final String DIR = "../xmts-specification/examples";
	
	/**
	 * Test method for {@link edu.evralin.xmts.utils.XMTSWriter#write(edu.evralin.xmts.TransitionSystem)}.
	 */
	@Test
	public void testWriteTransitionSystem() throws Exception {
		XMTSReader reader = new XMTSReader();
		XMTSWriter writer = new XMTSWriter();
		
		List<File> files = new LinkedList<File>();
		files.addAll(Arrays.asList(
				new File(DIR+"/traffic").listFiles(new Utils.xmtsFileFilter())));
		files.addAll(Arrays.asList(
				new File(DIR+"/coffee and tea").listFiles(new Utils.xmtsFileFilter())));
		files.addAll(Arrays.asList(
				new File(DIR).listFiles(new Utils.xmtsFileFilter())));

		for (File xmtsFile : files) {
			TransitionSystem system = reader.read(xmtsFile);
			String systemString = writer.write(system);
			// The writer runs a second time here and its output is parsed, so text that the reader
			// cannot accept fails the test with MalformedInputException; the parsed result is not
			// compared.
			reader.read(writer.write(system));
			assertEqual(xmtsFile, systemString);						
		}		
	}
	
	/**
	 * Reads both texts in step; readLine returns null at the end, so the loop runs until both are
	 * exhausted, and output longer or shorter than the file fails at the first extra line. Line
	 * endings are not compared, since readLine strips them.
	 */
	private void assertEqual(File file, String string) throws Exception {
        try (
        	FileReader fileReader = new FileReader(file);
            BufferedReader reader1 = new BufferedReader(fileReader);
            BufferedReader reader2 = new BufferedReader(new StringReader(string));) {
        	String line1, line2;
            do {
            	line1 = reader1.readLine();
            	line2 = reader2.readLine();
                Assert.assertEquals(file.getPath()+": <" + line1 + "> expected, but <"+line2 +">", line1, line2);
            } while (line1 != null || line2 != null);
        }
	}

}
