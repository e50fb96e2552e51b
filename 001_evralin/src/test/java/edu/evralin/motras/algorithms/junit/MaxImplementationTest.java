/*
 * Tests MaxImplementation on one hand-written MTS and on random DMTS systems. In both cases it
 * uses ModalRefinementQSat to check that the built state refines the state it came from. For the
 * hand-written system it also walks the result state by state and checks each transition and
 * whether it is a must transition. setUp gives each test a fresh algorithm pair.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.MaxImplementation;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MaxImplementationTest {
    /**
     * Algorithm under test, recreated before every test.
     */
    private MaxImplementation maxImplementation;
    /**
     * Refinement check used as the oracle; its first argument is the state expected to refine the
     * second.
     */
    private Algorithm<Boolean> modalRefinement;

    @Before
    public void setUp() throws Exception {
        this.maxImplementation = new MaxImplementation();
        this.modalRefinement = new ModalRefinementQSat();
    }

    @Test
    public void testApply() throws Exception {
        // Three states over actions a and b: s1 has an a-step to s3 and a b-step to s2, s2 has no
        // steps, and s3 loops on b.
        String std_xmts = "mts test1[action a action b " +
                "state s1 [obligation a.s3 b->s2 a->s3]" +
                "state s2 " +
                "state s3 [obligation true b->s3]]";

        XMTSReader reader = new XMTSReader();
        TransitionSystem std_system = reader.read(std_xmts);

        // The result must refine the original s1; that is the core property, checked before any
        // structure.
        State max_implementation = this.maxImplementation.apply(std_system.states.lookup("s1"));
        assertTrue(this.modalRefinement.apply(max_implementation, std_system.states.lookup("s1")));

        // From here on the system under inspection is the one that holds the result, not the
        // parsed input.
        std_system = max_implementation.getContext();
        assertEquals(TransitionSystem.Type.MTS, std_system.getType());

        // Each message prints the elements, so a failing count shows what was actually built; the
        // counts match the input's zero parameters, two actions and three states.
        assertEquals(std_system.parameters.getElements().toString(), 0, std_system.parameters.getElements().size());
        assertEquals(std_system.actions.getElements().toString(), 2, std_system.actions.getElements().size());
        assertEquals(std_system.states.getElements().toString(), 3, std_system.states.getElements().size());

        Collection<Transition> a_tran, b_tran, must_tran;
        a_tran = max_implementation.getTransitions("a");
        b_tran = max_implementation.getTransitions("b");
        assertEquals(a_tran.toString(), 1, a_tran.size());
        assertEquals(b_tran.toString(), 1, b_tran.size());
        // s1 kept exactly one a-step and one b-step, and both must be must transitions even though
        // s1's obligation names only a.s3.
        must_tran = Util.getMustTransitions(max_implementation);

        State s2, s3;
        // Each collection was just checked to hold one transition, so next() picks the only one
        // and the target states can be followed.
        s2 = b_tran.iterator().next().getState();
        s3 = a_tran.iterator().next().getState();
        assertTrue(must_tran.contains(a_tran.iterator().next()));
        assertTrue(must_tran.contains(b_tran.iterator().next()));

        // The b-successor, standing for s2, has no transitions at all, and so no must transitions
        // either.
        a_tran = s2.getTransitions("a");
        b_tran = s2.getTransitions("b");
        assertEquals(a_tran.toString(), 0, a_tran.size());
        assertEquals(b_tran.toString(), 0, b_tran.size());
        must_tran = Util.getMustTransitions(s2);
        assertTrue(must_tran.isEmpty());

        // The a-successor, standing for s3, keeps only its b-loop, and that loop must be required.
        a_tran = s3.getTransitions("a");
        b_tran = s3.getTransitions("b");
        assertEquals(a_tran.toString(), 0, a_tran.size());
        assertEquals(b_tran.toString(), 1, b_tran.size());
        must_tran = Util.getMustTransitions(s3);
        assertEquals(1, must_tran.size());
        assertTrue(must_tran.contains(b_tran.iterator().next()));
    }

    @Test
    public void testApplyRandom() throws Exception {
        // Random DMTS inputs only get the refinement check, not a structural one, starting from
        // the first listed state.
        for (TransitionSystem std_system : AlgorithmTestUtil.generate(TransitionSystem.Type.DMTS)) {
            State std_state = std_system.states.getElements().get(0);

            State std_max_implementation = this.maxImplementation.apply(std_state);
            assertTrue(modalRefinement.apply(std_max_implementation, std_state));
        }
    }

    @Test
    public void testGetArity() {
        // MaxImplementation takes one state.
        AlgorithmTestUtil.testGetArity(this.maxImplementation, 1);
    }

    @Test
    public void testGetSupportedTypes() {
        // The supported types must be exactly MTS and DMTS.
        AlgorithmTestUtil.testGetSupportedTypes(maxImplementation, ImmutableSet.of(TransitionSystem.Type.MTS,
                TransitionSystem.Type.DMTS));
    }
}
