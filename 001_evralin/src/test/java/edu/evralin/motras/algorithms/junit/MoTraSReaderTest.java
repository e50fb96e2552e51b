/*
 * Checks a round trip through the MoTraS format: a DMTS is read from XMTS text, written with
 * MoTraSWriter and read back with MoTraSReader. The copy must keep the type, the initial state and
 * the number of states, and each state must keep its transition count and its disjunctive must
 * groups.
 */
package edu.evralin.motras.algorithms.junit;

import edu.evralin.motras.algorithms.util.MoTraSReader;
import edu.evralin.motras.algorithms.util.MoTraSWriter;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoTraSReaderTest {
    @Test
    public void testReadWritten() throws Exception {
        TransitionSystem dmts = new XMTSReader().read("dmts D [ initial_state s0 action a action b action d "
                + "state s0 [ obligation ((a.s1 | b.s0) & a.s0) a -> s1 b -> s0 a -> s0 d -> s1 ] "
                + "state s1 [ obligation true a -> s0 ] ]");

        TransitionSystem read = new MoTraSReader().read(new MoTraSWriter().write(dmts));

        assertEquals(TransitionSystem.Type.DMTS, read.getType());
        // State ids come back in upper case, with s0 read as S0, so the lookups below and the
        // target names in groups upper-case the original ids too.
        assertEquals("S0", read.getInitialState().getId());
        assertEquals(2, read.states.getElements().size());
        for (State state : dmts.states) {
            State copy = read.states.lookup(state.getId().toUpperCase());
            assertEquals(state.getTransitions().size(), copy.getTransitions().size());
            // Groups are compared as a set of sets of strings, so neither the order of the groups
            // nor the order within a group matters.
            assertEquals(groups(state), groups(copy));
        }
    }

    private static Set<Set<String>> groups(State state) {
        Set<Set<String>> groups = new HashSet<>();
        for (Set<Transition> group : Util.getDisjunctiveMustTransitions(state)) {
            Set<String> names = new HashSet<>();
            for (Transition transition : group) {
                // Only target ids are upper-cased; action ids are expected back unchanged.
                names.add(transition.getAction().getId() + "." + transition.getState().getId().toUpperCase());
            }
            groups.add(names);
        }
        return groups;
    }
}
