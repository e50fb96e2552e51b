/*
 * Tests ModalRefinementQSat on the full refinement matrix of four traffic examples, two simple
 * ones and two with parameters. It also checks that an AuxiliaryLiteralFactory refuses new
 * variables once its initialization is finished. The factory test resets all factories in a
 * finally block so their static state does not leak into other tests. The last two tests check the
 * arity and the four supported system types.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.motras.legacy.pmtsrc.util.formula.AbstractLiteralFactory;
import edu.evralin.motras.legacy.pmtsrc.util.formula.AuxiliaryLiteralFactory;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class ModalRefinementQSatTest {
    private ModalRefinementQSat modalRefinementQSat;

    @Before
    public void setUp() throws Exception {
        this.modalRefinementQSat = new ModalRefinementQSat();
    }

    @Test
    public void testApply() throws Exception {
        XMTSReader reader = new XMTSReader();

        // Each file is read on its own and compared through its initial state; paths are relative
        // to the working directory.
        State std_simple1 = reader.read(new File("../xmts-specification/examples/traffic/simple1.xmts")).getInitialState();
        State std_simple2 = reader.read(new File("../xmts-specification/examples/traffic/simple2.xmts")).getInitialState();
        State std_param1 = reader.read(new File("../xmts-specification/examples/traffic/param1.xmts")).getInitialState();
        State std_param2 = reader.read(new File("../xmts-specification/examples/traffic/param2.xmts")).getInitialState();

        // simple1 refines itself and both parameterised systems but not simple2.
        assertTrue(modalRefinementQSat.apply(std_simple1, std_simple1));
        assertFalse(modalRefinementQSat.apply(std_simple1, std_simple2));
        assertTrue(modalRefinementQSat.apply(std_simple1, std_param1));
        assertTrue(modalRefinementQSat.apply(std_simple1, std_param2));

        // simple2 mirrors simple1: it refines itself and both parameterised systems but not
        // simple1.
        assertFalse(modalRefinementQSat.apply(std_simple2, std_simple1));
        assertTrue(modalRefinementQSat.apply(std_simple2, std_simple2));
        assertTrue(modalRefinementQSat.apply(std_simple2, std_param1));
        assertTrue(modalRefinementQSat.apply(std_simple2, std_param2));

        // param1 refines neither simple system, but does refine param2.
        assertFalse(modalRefinementQSat.apply(std_param1, std_simple1));
        assertFalse(modalRefinementQSat.apply(std_param1, std_simple2));
        assertTrue(modalRefinementQSat.apply(std_param1, std_param1));
        assertTrue(modalRefinementQSat.apply(std_param1, std_param2));

        // param2 refines only itself, so param1 and param2 are not mutually refining.
        assertFalse(modalRefinementQSat.apply(std_param2, std_simple1));
        assertFalse(modalRefinementQSat.apply(std_param2, std_simple2));
        assertFalse(modalRefinementQSat.apply(std_param2, std_param1));
        assertTrue(modalRefinementQSat.apply(std_param2, std_param2));
    }

    @Test
    public void testAuxiliaryRangeIsFixed() {
        // A finished factory hands out no number past its range, where the next factory starts.
        AuxiliaryLiteralFactory factory = new AuxiliaryLiteralFactory();
        // One variable is taken during initialization, so the range is fixed with exactly that one
        // in it.
        factory.startInitialization();
        factory.getVariable();
        factory.finishInitialization();
        try {
            // Any further request must throw IllegalStateException; the empty catch makes that the
            // passing path.
            factory.getVariable();
            fail("variable outside the finished range");
        } catch (IllegalStateException e) {
        } finally {
            // The reset is static and runs even when fail fires, so later tests start without
            // initialized factories.
            AbstractLiteralFactory.deinitializeAll();
        }
    }

    @Test
    public void testGetArity() {
        // The check takes two states.
        AlgorithmTestUtil.testGetArity(this.modalRefinementQSat, 2);
    }

    @Test
    public void testGetSupportedTypes() {
        // QSat is the only refinement algorithm here declared for all four types: MTS, DMTS, BMTS
        // and PMTS.
        AlgorithmTestUtil.testGetSupportedTypes(this.modalRefinementQSat,
                ImmutableSet.of(TransitionSystem.Type.MTS, TransitionSystem.Type.DMTS, TransitionSystem.Type.BMTS,
                        TransitionSystem.Type.PMTS));
    }
}
