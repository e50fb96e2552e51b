/*
 * Tests CompositionMTS on a hand-built pair of systems, on a must step meeting several may
 * partners, and on random MTS, along with arity and type checks. The hand-built case traces every
 * reachable composed state. Actions in the synchronizing alphabet move both sides together, and
 * all others move one side while the other stays.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.CompositionMTS;
import edu.evralin.motras.algorithms.MaxImplementation;
import edu.evralin.motras.algorithms.ModalRefinementFixedPoint;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSReader.MalformedInputException;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CompositionMTSTest {

	CompositionMTS underTest;

	@Before
	public void setUp() throws Exception {
		// Only a synchronizes in these tests, so b and c steps interleave.
		underTest = new CompositionMTS(Collections.singleton("a"));
	}

	@Test
	public void testApply() throws MalformedInputException {
		String input1 = "mts test1["
				+ "action a action b "
				+ "state s1 [obligation a.s3 b->s2 a->s3]"
				+ "state s2 "
				+ "state s3 [obligation true b->s3]]";

		String input2 = "mts test2["
				+ "action a action c "
				+ "state t1 [obligation all  c->t2 a->t3]"
				+ "state t2 "
				+ "state t3 [obligation true c->t3]]";

		XMTSReader reader = new XMTSReader();
		TransitionSystem xmts1 = reader.read(input1);
		TransitionSystem xmts2 = reader.read(input2);
		State s1_t1 = underTest.apply(xmts1.states.lookup("s1"), xmts2.states.lookup("t1"));

		TransitionSystem composition = s1_t1.getContext();
		Assert.assertEquals(TransitionSystem.Type.MTS, composition.getType());

		/**** LTS ****/
		Assert.assertEquals(composition.parameters.getElements().toString(), 0, composition.parameters.getElements().size());
		Assert.assertEquals(composition.actions.getElements().toString(), 3, composition.actions.getElements().size());
		// The 5 reachable states are s1_t1, s3_t3 via a, s2_t1 via b, s1_t2 via c, and s2_t2; the
		// union of actions a, b and c gives 3.
		Assert.assertEquals(composition.states.getElements().toString(),   5, composition.states.getElements().size());

		// (s1_t1)
		Collection<Transition> aTran = s1_t1.getTransitions("a");
		Collection<Transition> bTran = s1_t1.getTransitions("b");
		Collection<Transition> cTran = s1_t1.getTransitions("c");

		Assert.assertEquals(aTran.toString(), 1, aTran.size());
		Assert.assertEquals(bTran.toString(), 1, bTran.size());
		Assert.assertEquals(cTran.toString(), 1, cTran.size());

		/**** MTS ****/
		Collection<Transition> mustTran = Util.getMustTransitions(s1_t1);

		// (s3_t3)
		State s3_t3 = aTran.iterator().next().getState();
		// (s2_t1)
		State s2_t1 = bTran.iterator().next().getState();
		// (s1_t2)
		State s1_t2 = cTran.iterator().next().getState();

		// The a step is must because s1 obliges a to s3 and t1 obliges all its steps; c is must
		// because t1's obligation covers it and c interleaves; b is only may, since s1's
		// obligation does not cover it.
		Assert.assertEquals(ImmutableSet.of(aTran.iterator().next(), cTran.iterator().next()), mustTran);

		// (s3_t3)
		aTran = s3_t3.getTransitions("a");
		bTran = s3_t3.getTransitions("b");
		cTran = s3_t3.getTransitions("c");

		// s3 offers only b and t3 only c, so the synchronized a is blocked while b and c loop back
		// to s3_t3; obligation true on both sides leaves no must step.
		Assert.assertEquals(aTran.toString(), 0, aTran.size());
		Assert.assertEquals(bTran.toString(), 1, bTran.size());
		Assert.assertEquals(cTran.toString(), 1, cTran.size());
		Assert.assertEquals(Collections.<Transition>emptySet(), Util.getMustTransitions(s3_t3));
		Assert.assertEquals(s3_t3, bTran.iterator().next().getState());
		Assert.assertEquals(s3_t3, cTran.iterator().next().getState());

		// (s2_t1)
		aTran = s2_t1.getTransitions("a");
		bTran = s2_t1.getTransitions("b");
		cTran = s2_t1.getTransitions("c");

		// s2 has no steps, so both a, which needs both sides, and b are absent; c moves t1 to t2
		// and stays must through t1's obligation.
		Assert.assertEquals(aTran.toString(), 0, aTran.size());
		Assert.assertEquals(bTran.toString(), 0, bTran.size());
		Assert.assertEquals(cTran.toString(), 1, cTran.size());

		mustTran = Util.getMustTransitions(s2_t1);

		// (s2_t2)
		State s2_t2 = cTran.iterator().next().getState();
		Assert.assertEquals(Collections.singleton(cTran.iterator().next()), Util.getMustTransitions(s2_t1));

		// (s1_t2)
		aTran = s1_t2.getTransitions("a");
		bTran = s1_t2.getTransitions("b");
		cTran = s1_t2.getTransitions("c");

		// t2 has no steps, so a is blocked; s1's b still interleaves to s2_t2, and the composed
		// state has no must step.
		Assert.assertEquals(aTran.toString(), 0, aTran.size());
		Assert.assertEquals(bTran.toString(), 1, bTran.size());
		Assert.assertEquals(cTran.toString(), 0, cTran.size());
		Assert.assertEquals(Collections.<Transition>emptySet(), Util.getMustTransitions(s1_t2));
		Assert.assertEquals(s2_t2, bTran.iterator().next().getState());

		// (s2_t2)
		aTran = s2_t2.getTransitions("a");
		bTran = s2_t2.getTransitions("b");
		cTran = s2_t2.getTransitions("c");

		// Neither s2 nor t2 has steps, so s2_t2 is a deadlock.
		Assert.assertEquals(aTran.toString(), 0, aTran.size());
		Assert.assertEquals(bTran.toString(), 0, bTran.size());
		Assert.assertEquals(cTran.toString(), 0, cTran.size());
	}

	@Test
	public void testApplySeveralPartners() throws MalformedInputException {
		// s0's must a meets two may a steps of t0, so both composed a steps are must.
		XMTSReader reader = new XMTSReader();
		State s0 = reader.read("mts m1 [action a state s0 [obligation all a -> s1] state s1]").states.lookup("s0");
		State t0 = reader.read("mts m2 [action a state t0 [a -> t1 a -> t2] state t1 state t2]").states.lookup("t0");
		State s0_t0 = underTest.apply(s0, t0);
		// There is one a step per t0 successor, leading to the pairs of s1 with t1 and of s1 with
		// t2.
		Assert.assertEquals(2, s0_t0.getTransitions("a").size());
		Assert.assertEquals(ImmutableSet.copyOf(s0_t0.getTransitions("a")), ImmutableSet.copyOf(Util.getMustTransitions(s0_t0)));
	}

	@Test
	public void testApplyRandom() throws Exception {
		Algorithm<Boolean> modalRefinement = new ModalRefinementFixedPoint();
		CompositionMTS composition1 = new CompositionMTS("a, a0, a0");
		CompositionMTS composition2 = new CompositionMTS("a, a0, a0");
		// The 20 MTS from AlgorithmTestUtil.generate give 10 pairs; both compositions use the same
		// alphabet, so the refinement compares like with like.
		Deque<TransitionSystem> s_list = AlgorithmTestUtil.generate(Type.MTS);
		MaxImplementation maxImplementation1 = new MaxImplementation();
		MaxImplementation maxImplementation2 = new MaxImplementation();

		Assert.assertEquals(ImmutableSet.of("a0", "a"), composition1.getSynchronizingAlphabet());

		while (s_list.size() > 1) {
			TransitionSystem xmts1 = s_list.pop();
			TransitionSystem xmts2 = s_list.pop();
			State abstract1 = xmts1.states.getElements().get(0);
			State abstract2 = xmts2.states.getElements().get(0);
			State implementation1 = maxImplementation1.apply(abstract1);
			State implementation2 = maxImplementation2.apply(abstract2);

			State compAbstract = composition1.apply(abstract1, abstract2);
			State compImplementation = composition2.apply(implementation1, implementation2);

			Assert.assertTrue(modalRefinement.apply(implementation1, abstract1));
			Assert.assertTrue(modalRefinement.apply(implementation2, abstract2));
			// Checks that the composition of maximal implementations refines the composition of
			// the specifications, as judged by ModalRefinementFixedPoint.
			Assert.assertTrue(modalRefinement.apply(compImplementation, compAbstract));
		}
	}

	@Test
	public void testGetArity() {
		AlgorithmTestUtil.testGetArity(underTest, 2);
	}

	@Test
	public void testGetSupportedTypes() {
		// Every type other than MTS, including DMTS, must be rejected.
		AlgorithmTestUtil.testGetSupportedTypes(underTest, ImmutableSet.of(Type.MTS));
	}
}
