/*
 * Builds the parameter-free hull of a one-transition PMTS with parameters p and q, whose
 * obligation is (a.s1 & p) | q. It checks that the result is a BMTS with no parameters, and that
 * the initial state has four copies of the a-transition, one for each assignment of p and q.
 */
package edu.evralin.motras.algorithms.junit;

import edu.evralin.motras.algorithms.ParameterFreeHull;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParameterFreeHullTest {
    @Test
    public void testApply() throws Exception {
        TransitionSystem pmts = new XMTSReader().read("pmts P [ initial_state s0 parameter p parameter q "
                + "action a state s0 [ obligation ((a.s1 & p) | q) a -> s1 ] state s1 [ obligation true ] ]");

        // apply takes the initial state and not the system itself.
        TransitionSystem hull = new ParameterFreeHull().apply(pmts.getInitialState());

        assertEquals(TransitionSystem.Type.BMTS, hull.getType());
        assertTrue(hull.parameters.getElements().isEmpty());
        State initial = hull.getInitialState();
        // one copy per assignment of p and q
        assertEquals(4, initial.getTransitions().size());
        // {p} requires its a, {q} and {p,q} allow their a or nothing, {} allows nothing at all
        Set<Set<Transition>> choices = initial.getObligation().getTran();
        assertEquals(4, choices.size());
        Set<Transition> chosen = new HashSet<>();
        for (Set<Transition> choice : choices) {
            assertTrue(choice.size() <= 1);
            chosen.addAll(choice);
        }
        // Four choices of at most one transition each, yet only three distinct transitions in all,
        // so at least one of the four copies appears in no choice.
        assertEquals(3, chosen.size());
    }
}
