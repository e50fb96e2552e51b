/*
 * Tests Quotient through its defining property on small random deterministic MTS pairs. Composing
 * B with the quotient, or with that quotient's maximal implementation, must give a state that
 * refines A. A hand-written pair whose quotient has no consistent states must yield null, and a
 * timeout guards that case against looping. The last two tests check the arity and the supported
 * types.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.CompositionMTS;
import edu.evralin.motras.algorithms.MaxImplementation;
import edu.evralin.motras.algorithms.ModalRefinementFixedPoint;
import edu.evralin.motras.algorithms.Quotient;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSGenerator;
import edu.evralin.xmts.utils.XMTSReader;

import java.util.LinkedList;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class QuotientTest {
    private Quotient quotient;

    @Before
    public void setUp() throws Exception {
        this.quotient = new Quotient();
    }

    /**
     * Builds four systems from one configuration, with seeds 13 to 16. Each has four nodes of
     * degree two over two actions, no parameters, and one-node clusters with no inner edges.
     */
    public static LinkedList<TransitionSystem> generate(TransitionSystem.Type type, boolean deterministic) {
        LinkedList<TransitionSystem> result = new LinkedList<>();
        XMTSGenerator generator = new XMTSGenerator();
        XMTSGenerator.XMTSGeneratorConfiguration configuration = new XMTSGenerator.XMTSGeneratorConfiguration();
        configuration.type = type;
        configuration.parameters = 0;
        configuration.actions = 2;
        configuration.clusterInterfaceNodes = 1;
        configuration.clusterNodeDegree = 0;
        configuration.clusterSize = 1;
        configuration.systemNodeDegree = 2;
        configuration.systemSize = 4;
        configuration.deterministic = deterministic;

        // Seeds are offsets from 13, so changing the loop bound also changes which systems later
        // tests see.
        for (int index = 0; index < 4; index++) {
            TransitionSystem system = generator.generate(configuration, 13L + index);
            result.add(system);
        }

        return result;
    }

    @Test
    public void testApplyRandom() throws Exception {
        // Only deterministic systems are used here.
        LinkedList<TransitionSystem> streams = generate(TransitionSystem.Type.MTS, true);

        // CompositionMTS receives this action list as a string and is reused for every pair.
        CompositionMTS compositionMTS = new CompositionMTS("a0, a1, a2");
        MaxImplementation maxImplementation = new MaxImplementation();
        Algorithm<Boolean> modalRefinement = new ModalRefinementFixedPoint();

        // Four generated systems give exactly two (A, B) pairs, each taken from the front of the
        // list.
        while (streams.size() > 1) {
            State std_A = streams.remove().getInitialState();
            State std_B = streams.remove().getInitialState();

            State std_A_B = quotient.apply(std_A, std_B);
            // A null quotient skips the pair, so a run where every quotient is null still passes.
            if (std_A_B == null) {
                continue;
            }

            // X is a maximal implementation of the quotient, so composing it with B tests an
            // implementation, not just the quotient itself.
            State std_X = maxImplementation.apply(std_A_B);
            State std_X_B = compositionMTS.apply(std_X, std_B);
            State std_A__B_B = compositionMTS.apply(std_A_B, std_B);

            // Both compositions must refine A, checked with the fixed-point refinement.
            assertTrue(modalRefinement.apply(std_X_B, std_A));
            assertTrue(modalRefinement.apply(std_A__B_B, std_A));
        }
    }

    /**
     * The timeout turns an endless search into a failure after ten seconds.
     */
    @Test(timeout = 10000)
    public void testApplyMustCycle() throws Exception {
        // (s1,t1) is inconsistent on b and must-linked both ways with (s0,t0), so both go.
        XMTSReader reader = new XMTSReader();
        State a = reader.read("mts A [initial_state s0 action a action b "
                + "state s0 [obligation all a -> s1] state s1 [obligation all a -> s0 b -> s1]]").getInitialState();
        State b = reader.read("mts B [initial_state t0 action a action b "
                + "state t0 [obligation all a -> t1] state t1 [obligation all a -> t0]]").getInitialState();
        // Removing the cycle leaves no initial pair, so the quotient must be null.
        assertNull(quotient.apply(a, b));
    }

    @Test
    public void testGetArity() {
        // Quotient takes two states.
        AlgorithmTestUtil.testGetArity(this.quotient, 2);
    }

    @Test
    public void testGetSupportedTypes() {
        // Only MTS is declared as supported.
        AlgorithmTestUtil.testGetSupportedTypes(quotient, ImmutableSet.of(TransitionSystem.Type.MTS));
    }
}
