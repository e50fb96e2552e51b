/*
 * Tests XMTSReader by parsing example files from a sibling specification directory and inline XMTS
 * text, then checking ids, system types and the obligation class expected for each state. readList
 * is checked on two systems written one after the other and on a file holding a single system, and
 * readFormula on both String and Reader input.
 */
package edu.evralin.xmts.junit;

import edu.evralin.xmts.Obligation;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.Utils;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class XMTSReaderTest {
	XMTSReader reader;
	
	/**
	 * Each test gets its own reader here, and tearDown drops it afterwards.
	 */
	@Before
	public void setUp() throws Exception {
		reader = new XMTSReader();
	}
	
	@After
	public void tearDown() {
		reader = null;
	}

	@Test
	public void testReadFile() throws IOException, XMTSReader.MalformedInputException {
		// The path is relative to the working directory; if the directory is absent, listFiles
		// returns null and the loop throws NullPointerException.
		File examplesDir = new File("../xmts-specification/examples");
		for (File xmtsFile : examplesDir.listFiles(new Utils.xmtsFileFilter())) {
			// Only checks that every example parses without MalformedInputException or
			// IOException; the parsed systems are discarded.
			reader.read(xmtsFile);
			// TODO check if parsed system corresponds to original system 
		}		
	}
	
	@Test
	public void testReadString() throws XMTSReader.MalformedInputException {
		// S has transitions but no obligation keyword, and S2 has no bracket block at all; both
		// are still expected to carry a Must obligation.
		String X =
			"pmts X " +
			"[action a "+
			"state S " + 
			" [a -> S1]" + 
			"state S2 " +
			"state S1 " + 
			"[obligation a.S a -> S]" + 
			"state T " + 
			" [obligation a.T1 & (a.T2 |  a.T3) a -> T1 a -> T2 a-> T3]" + 
			"state T1 " + 
			"[obligation a.T1 & (a.T2 | !a.T3) a -> T1 a -> T2 a-> T3]" + 
			"state T2 " + 
			"[obligation all a -> T1]" + 
			"state T3 " + 
			"[obligation a.T2 |  a.T3 a -> T1 a -> T2 a-> T3]]";
		TransitionSystem X_parsed = reader.read(X);
		Assert.assertTrue(X_parsed.getId().equals("X"));
		Assert.assertTrue(X_parsed.getType() == TransitionSystem.Type.PMTS);
		
		State S = X_parsed.states.lookup("S");
		State S1 = X_parsed.states.lookup("S1");
		State S2 = X_parsed.states.lookup("S2");
		State T = X_parsed.states.lookup("T");
		State T1 = X_parsed.states.lookup("T1");
		State T2 = X_parsed.states.lookup("T2");
		State T3 = X_parsed.states.lookup("T3");		
		
		Assert.assertTrue(X_parsed.actions.lookup("a").getId().equals("a"));
		Assert.assertTrue(S.getId().equals("S"));
		Assert.assertTrue(S1.getId().equals("S1"));
		Assert.assertTrue(S2.getId().equals("S2"));
		Assert.assertTrue(T.getId().equals("T"));
		Assert.assertTrue(T1.getId().equals("T1"));
		Assert.assertTrue(T2.getId().equals("T2"));
		Assert.assertTrue(T3.getId().equals("T3"));
		// Expected classes follow the obligation text: none or a single atom gives Must, a plain
		// disjunction or an atom conjoined with one disjunction gives DisjunctiveMust, a formula
		// with a negated atom gives Generic, and the keyword "all" gives All.
		Assert.assertTrue(S.getObligation() instanceof Obligation.Must);
		Assert.assertTrue(S1.getObligation() instanceof Obligation.Must);
		Assert.assertTrue(S2.getObligation() instanceof Obligation.Must);
		Assert.assertTrue(T.getObligation() instanceof Obligation.DisjunctiveMust);
		Assert.assertTrue(T1.getObligation() instanceof Obligation.Generic);
		Assert.assertTrue(T2.getObligation() instanceof Obligation.All);
		Assert.assertTrue(T3.getObligation() instanceof Obligation.DisjunctiveMust);
	}
	
	@Test
	public void testReadListString() throws XMTSReader.MalformedInputException {
		// The same system text twice, with ids X and Y; readList should return both, X first, and
		// only the first is checked in detail.
		String X =
			"pmts X " +
			"[action a "+
			"state S " + 
			" [a -> S1]" + 
			"state S2 " +
			"state S1 " + 
			"[obligation a.S a -> S]" + 
			"state T " + 
			" [obligation a.T1 & (a.T2 |  a.T3) a -> T1 a -> T2 a-> T3]" + 
			"state T1 " + 
			"[obligation a.T1 & (a.T2 | !a.T3) a -> T1 a -> T2 a-> T3]" + 
			"state T2 " + 
			"[obligation all a -> T1]" + 
			"state T3 " + 
			"[obligation a.T2 |  a.T3 a -> T1 a -> T2 a-> T3]]" +
			" pmts Y " +
			"[action a "+
			"state S " + 
			" [a -> S1]" + 
			"state S2 " +
			"state S1 " + 
			"[obligation a.S a -> S]" + 
			"state T " + 
			" [obligation a.T1 & (a.T2 |  a.T3) a -> T1 a -> T2 a-> T3]" + 
			"state T1 " + 
			"[obligation a.T1 & (a.T2 | !a.T3) a -> T1 a -> T2 a-> T3]" + 
			"state T2 " + 
			"[obligation all a -> T1]" + 
			"state T3 " + 
			"[obligation a.T2 |  a.T3 a -> T1 a -> T2 a-> T3]]";
		List<TransitionSystem> systems = reader.readList(X);
		Assert.assertTrue(systems.size() == 2);
		// test first system
		TransitionSystem X_parsed = systems.get(0);
		Assert.assertTrue(X_parsed.getId().equals("X"));
		Assert.assertTrue(X_parsed.getType() == TransitionSystem.Type.PMTS);
		
		State S = X_parsed.states.lookup("S");
		State S1 = X_parsed.states.lookup("S1");
		State S2 = X_parsed.states.lookup("S2");
		State T = X_parsed.states.lookup("T");
		State T1 = X_parsed.states.lookup("T1");
		State T2 = X_parsed.states.lookup("T2");
		State T3 = X_parsed.states.lookup("T3");		
		
		Assert.assertTrue(X_parsed.actions.lookup("a").getId().equals("a"));
		Assert.assertTrue(S.getId().equals("S"));
		Assert.assertTrue(S1.getId().equals("S1"));
		Assert.assertTrue(S2.getId().equals("S2"));
		Assert.assertTrue(T.getId().equals("T"));
		Assert.assertTrue(T1.getId().equals("T1"));
		Assert.assertTrue(T2.getId().equals("T2"));
		Assert.assertTrue(T3.getId().equals("T3"));
		Assert.assertTrue(S.getObligation() instanceof Obligation.Must);
		Assert.assertTrue(S1.getObligation() instanceof Obligation.Must);
		Assert.assertTrue(S2.getObligation() instanceof Obligation.Must);
		Assert.assertTrue(T.getObligation() instanceof Obligation.DisjunctiveMust);
		Assert.assertTrue(T1.getObligation() instanceof Obligation.Generic);
		Assert.assertTrue(T2.getObligation() instanceof Obligation.All);
		Assert.assertTrue(T3.getObligation() instanceof Obligation.DisjunctiveMust);
	}

	@Test
	public void testReadListSingle() throws IOException, XMTSReader.MalformedInputException {
		// A single system still reads as a list of one, and bmts reads as BMTS.
		try (Reader r = new FileReader("../xmts-specification/examples/branch.xmts")) {
			// try-with-resources closes the file even when parsing or an assertion fails.
			List<TransitionSystem> systems = reader.readList(r);
			Assert.assertEquals(1, systems.size());
			Assert.assertEquals(TransitionSystem.Type.BMTS, systems.get(0).getType());
		}
	}

	@Test
	public void testReadFormula() throws IOException, XMTSReader.MalformedInputException {
		// A formula may end in a bare parameter or a negation; the end of the text ends it.
		State lit = reader.read("pmts L [parameter dimmer parameter timer action dim "
				+ "state lit [dim -> lit]]").states.lookup("lit");
		// Each pair holds input text and the expected toString: bare atoms print as written, while
		// negation and binary connectives get parentheses, so "timer & !dimmer" prints "(timer &
		// (!dimmer))".
		String[][] formulas = { { "dimmer", "dimmer" }, { "!timer", "(!timer)" }, { "dim.lit", "dim.lit" },
				{ "timer & !dimmer", "(timer & (!dimmer))" } };
		for (String[] formula : formulas) {
			Assert.assertEquals(formula[1], reader.readFormula(lit, formula[0]).toString());
			// The same text is also parsed from a Reader, and both overloads must print the same
			// result.
			Assert.assertEquals(formula[1], reader.readFormula(lit, new StringReader(formula[0])).toString());
		}
	}
}
