/*
 * Tests ModalRefinementFixedPoint in two ways. First, it checks known answers on the coffee
 * example files. Second, it compares the fixed-point answer with ModalRefinementQSat on every pair
 * of states drawn from two random MTS systems at a time. The last two tests check the declared
 * arity and the supported types.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.ModalRefinementFixedPoint;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import java.io.File;
import java.util.Deque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ModalRefinementFixedPointTest {
    ModalRefinementFixedPoint modalRefinementFixedPoint;

    @Before
    public void setUp() throws Exception {
        this.modalRefinementFixedPoint = new ModalRefinementFixedPoint();
    }

    @Test
    public void testApply() throws Exception {
        XMTSReader reader = new XMTSReader();
        // The path is relative to the working directory and expects the xmts-specification folder
        // to sit beside this project.
        State coffeeImplementation = reader.read(new File("../xmts-specification/examples/coffee and tea/CoffeeImplementation.xmts"))
                .getInitialState();
        State coffeeModel = reader.read(new File("../xmts-specification/examples/coffee and tea/CoffeeModel.xmts"))
                .getInitialState();

        // Refinement is reflexive for both models, and the implementation refines the model but
        // the model does not refine the implementation.
        assertTrue(modalRefinementFixedPoint.apply(coffeeImplementation, coffeeImplementation));
        assertTrue(modalRefinementFixedPoint.apply(coffeeImplementation, coffeeModel));
        assertFalse(modalRefinementFixedPoint.apply(coffeeModel, coffeeImplementation));
        assertTrue(modalRefinementFixedPoint.apply(coffeeModel, coffeeModel));
    }

    @Test
    public void testApplyRandom() throws Exception {
        ModalRefinementQSat modalRefinementQSat = new ModalRefinementQSat();

        // Systems are taken off the queue two at a time; with an odd count the last one is never
        // used.
        Deque<TransitionSystem> transitionSystems = AlgorithmTestUtil.generate(TransitionSystem.Type.MTS);
        while (transitionSystems.size() > 1) {
            TransitionSystem aSystem = transitionSystems.removeFirst();
            TransitionSystem bSystem = transitionSystems.removeFirst();

            // QSat is the reference answer, and both must agree on each state pair, whether that
            // answer is true or false.
            for (State aState : aSystem.states.getElements()) {
                for (State bState : bSystem.states.getElements()) {
                    assertEquals(modalRefinementQSat.apply(aState, bState),
                            modalRefinementFixedPoint.apply(aState, bState));
                }
            }
        }
    }

    @Test
    public void testGetArity() {
        // The check takes two states.
        AlgorithmTestUtil.testGetArity(this.modalRefinementFixedPoint, 2);
    }

    @Test
    public void testGetSupportedTypes() {
        // Only MTS is declared as supported.
        AlgorithmTestUtil.testGetSupportedTypes(modalRefinementFixedPoint, ImmutableSet.of(TransitionSystem.Type.MTS));
    }
}
