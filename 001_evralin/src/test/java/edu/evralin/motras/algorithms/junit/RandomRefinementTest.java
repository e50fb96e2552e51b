/*
 * Checks that RandomRefinement turns each input state into one that ModalRefinementQSat accepts as
 * a refinement of that input. The inputs are generated MTS, DMTS, BMTS and PMTS systems plus one
 * hand-written system. The remaining tests check that the algorithm takes one argument and
 * supports those four types. setUp builds fresh instances before each test, so no test sees
 * another's state.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.motras.algorithms.RandomRefinement;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RandomRefinementTest {
    private RandomRefinement randomRefinement;
    /**
     * QSat is the reference because it accepts all four types the refinement is run on.
     */
    private Algorithm<Boolean> modalRefinement;

    @Before
    public void setUp() throws Exception {
        this.randomRefinement = new RandomRefinement();
        this.modalRefinement = new ModalRefinementQSat();
    }

    @Test
    public void testApplyRandom() throws Exception {
        // The refinement is random, so only its relation to the input is asserted, once for each
        // supported type.
        for (TransitionSystem system : AlgorithmTestUtil.generate(TransitionSystem.Type.MTS)) {
            // Only the first listed state is used as the starting point; the other states are not
            // tried.
            State state = system.states.getElements().get(0);

            // apply takes the refining state first, so this asks whether the random result refines
            // its source, not the reverse.
            State refinement = randomRefinement.apply(state);
            assertTrue(modalRefinement.apply(refinement, state));
        }

        // Same check as the MTS loop, kept as a separate loop per type so a failure points at the
        // type that broke.
        for (TransitionSystem system : AlgorithmTestUtil.generate(TransitionSystem.Type.DMTS)) {
            State state = system.states.getElements().get(0);

            State refinement = randomRefinement.apply(state);
            assertTrue(modalRefinement.apply(refinement, state));
        }

        for (TransitionSystem system : AlgorithmTestUtil.generate(TransitionSystem.Type.BMTS)) {
            State state = system.states.getElements().get(0);

            State refinement = randomRefinement.apply(state);
            assertTrue(modalRefinement.apply(refinement, state));
        }

        for (TransitionSystem system : AlgorithmTestUtil.generate(TransitionSystem.Type.PMTS)) {
            State state = system.states.getElements().get(0);

            State refinement = randomRefinement.apply(state);
            assertTrue(modalRefinement.apply(refinement, state));
        }
    }

    @Test
    public void testApplyStateWithoutTransitions() throws Exception {
        // b has no transition to require; its obligation stays as translated.
        State a = new XMTSReader().read("mts Stop [ initial_state a action x "
                + "state a [ obligation (x.b) x -> b ] state b [ obligation true ] ]").getInitialState();
        // Index 0 needs the refinement to keep at least one transition of a; if it kept none,
        // get(0) would throw and the test would fail instead of asserting.
        State refinement = randomRefinement.apply(a);
        State b = refinement.getTransitions().get(0).getState();
        // The successor must come out with no transitions and the plain "true" obligation, so
        // nothing was added to a state that had nothing to refine.
        assertEquals(0, b.getTransitions().size());
        assertEquals("true", b.getObligation().getFormula().toString());
        assertTrue(modalRefinement.apply(refinement, a));
    }

    @Test
    public void testGetArity() {
        // Arity one, unlike the two-argument refinement and quotient checks.
        AlgorithmTestUtil.testGetArity(this.randomRefinement, 1);
    }

    @Test
    public void testGetSupportedTypes() {
        AlgorithmTestUtil.testGetSupportedTypes(randomRefinement,
                ImmutableSet.of(TransitionSystem.Type.MTS, TransitionSystem.Type.DMTS, TransitionSystem.Type.BMTS,
                        TransitionSystem.Type.PMTS));
    }
}
