/*
 * Tests CompositionDMTS: its arity and accepted types through AlgorithmTestUtil, and, on random
 * inputs, that composing the maximal implementations of two specifications refines the DMTS
 * composition of the specifications themselves. Implementations are composed with CompositionMTS,
 * and refinement is decided by ModalRefinementQSat.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.CompositionDMTS;
import edu.evralin.motras.algorithms.CompositionMTS;
import edu.evralin.motras.algorithms.MaxImplementation;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.XMTSGenerator;
import edu.evralin.xmts.utils.XMTSGenerator.XMTSGeneratorConfiguration;

import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CompositionDMTSTest {

	CompositionDMTS underTest;

	@Before
	public void setUp() throws Exception {
		underTest = new CompositionDMTS(Collections.singleton("a"));
	}

	/**
	 * Smaller batch than AlgorithmTestUtil.generate: 6 non-deterministic seven-state systems from
	 * seeds 13 to 18.
	 */
	public static LinkedList<TransitionSystem> generate(Type type) {
		LinkedList<TransitionSystem> list = new LinkedList<TransitionSystem>();
		XMTSGenerator generator = new XMTSGenerator();
		XMTSGeneratorConfiguration config = new XMTSGeneratorConfiguration();

		config.type = type;
		config.parameters = 0;
		config.actions = 3;
		config.clusterInterfaceNodes = 1;
		config.clusterNodeDegree = 0;
		config.clusterSize = 1;
		config.systemNodeDegree = 3;
		config.systemSize = 7;
		config.deterministic = false;

		if (type == Type.PMTS) {
			config.parameters = 2;
		}

		for (int i = 0; i < 6; i++) {
			list.add(generator.generate(config, 13L + i));
		}

		return list;
	}

	@Test
	public void testApplyRandom() throws Exception {
		Algorithm<Boolean> modalRefinement = new ModalRefinementQSat();
		// The alphabet string is split at commas and trimmed, and the repeated a0 collapses,
		// giving the set {a, a0} checked below.
		CompositionDMTS composition1 = new CompositionDMTS("a, a0, a0");
		CompositionMTS composition2 = new CompositionMTS("a, a0, a0");
		// Holds 6 DMTS followed by 6 MTS; popping pairs from the front composes 3 DMTS pairs and
		// then 3 MTS pairs, leaving none.
		Deque<TransitionSystem> s_list = generate(Type.DMTS);
		s_list.addAll(generate(Type.MTS));
		MaxImplementation maxImplementation1 = new MaxImplementation();
		MaxImplementation maxImplementation2 = new MaxImplementation();

		Assert.assertEquals(ImmutableSet.of("a0", "a"), composition1.getSynchronizingAlphabet());

		while (s_list.size() > 1) {
			TransitionSystem xmts1 = s_list.pop();
			TransitionSystem xmts2 = s_list.pop();
			// The first listed state of each system serves as the specification.
			State abstract1 = xmts1.states.getElements().get(0);
			State abstract2 = xmts2.states.getElements().get(0);
			State implementation1 = maxImplementation1.apply(abstract1);
			State implementation2 = maxImplementation2.apply(abstract2);

			State compAbstract = composition1.apply(abstract1, abstract2);
			State compImplementation = composition2.apply(implementation1, implementation2);

			Assert.assertTrue(modalRefinement.apply(implementation1, abstract1));
			Assert.assertTrue(modalRefinement.apply(implementation2, abstract2));
			// Each implementation is first checked against its own specification, so a failure
			// here points to the composition rather than to MaxImplementation.
			Assert.assertTrue(modalRefinement.apply(compImplementation, compAbstract));
		}
	}

	@Test
	public void testGetArity() {
		AlgorithmTestUtil.testGetArity(underTest, 2);
	}

	@Test
	public void testGetSupportedTypes() {
		AlgorithmTestUtil.testGetSupportedTypes(underTest, ImmutableSet.of(Type.MTS, Type.DMTS));
	}
}
