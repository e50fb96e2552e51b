/*
 * Unit tests for TransitionSystem, each starting from a fresh system with id "foo" built in setUp.
 * They check that a renamed state is found under its new id, that the initial state, type, id and
 * label round-trip through their setters, that an id or label with disallowed characters raises
 * IllegalArgumentException, and that a top-level system has a null context. The last test parses a
 * DMTS text and checks how removing a transition shrinks a disjunctive obligation.
 */
package edu.evralin.xmts.junit;

import edu.evralin.xmts.Obligation;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TransitionSystemTest {
	TransitionSystem transitionSystem;
	
	@Before
	public void setUp() throws Exception {
		transitionSystem = new TransitionSystem("foo");
	}
	
	@Test
	public void testPool() {
		State state = transitionSystem.states.create("fooState");
		state.setId("barState");
		// The pool lookup has to follow setId: the state created as "fooState" is expected under
		// "barState" afterwards.
		Assert.assertEquals(state, transitionSystem.states.lookup("barState"));
	}
	
	@Test
	public void testInitialState() {
		State state = transitionSystem.states.create();
		transitionSystem.setInitialState(state);
		Assert.assertEquals(state, transitionSystem.getInitialState());
		transitionSystem.clearInitialState();
		Assert.assertEquals(null, transitionSystem.getInitialState());		
	}
	
	@Test
	public void testType() {
		transitionSystem.setType(TransitionSystem.Type.DMTS);
		Assert.assertEquals(TransitionSystem.Type.DMTS, transitionSystem.getType());
		transitionSystem.setType(TransitionSystem.Type.MTS);
		Assert.assertEquals(TransitionSystem.Type.MTS, transitionSystem.getType());
	}
	
	@Test
	public void testGetContext() {
		Assert.assertEquals(null, transitionSystem.getContext());
	}
	
	@Test
	public void testId() {
		transitionSystem.setId("bar");
		Assert.assertEquals("bar", transitionSystem.getId());
		// The flag records whether setId rejected the string; the test fails when no exception is
		// thrown, and any exception other than IllegalArgumentException propagates and fails it as
		// well.
		boolean exceptionThrown = false;
		try {
			transitionSystem.setId("234!\u00a712");			
		} catch (IllegalArgumentException e) {
			exceptionThrown = true;
		}
		Assert.assertTrue("Missing exception", exceptionThrown);
	}	

	@Test
	public void testLabel() {
		transitionSystem.setLabel("long description.... foo barz");
		Assert.assertEquals("long description.... foo barz", transitionSystem.getLabel());
		// A null label is accepted and reads back as null, unlike the invalid string below.
		transitionSystem.setLabel(null);
		Assert.assertEquals(null, transitionSystem.getLabel());
		boolean exceptionThrown = false;
		try {
			transitionSystem.setLabel("234!\"\u00a712");			
		} catch (IllegalArgumentException e) {
			exceptionThrown = true;
		}
		Assert.assertTrue("Missing exception", exceptionThrown);
	}
	
	

	@Test
	public void testRemoveDisjunctiveMustTransition() throws Exception {
		// Removing a member of the group (a | b) leaves the single group (b).
		State s0 = new XMTSReader().read("dmts D [action a action b state s0 [obligation (a.s1 | b.s2) a -> s1 b -> s2] state s1 state s2]").states.lookup("s0");
		// The expected formula "((b.s2))" shows that the transition at index 0 is a -> s1.
		s0.removeTransition(s0.getTransitions().get(0));
		Assert.assertEquals(1, ((Obligation.DisjunctiveMust) s0.getObligation()).getDisjunctiveMustTransitions().size());
		Assert.assertEquals("((b.s2))", s0.getObligation().getFormula().toString());
	}
}
