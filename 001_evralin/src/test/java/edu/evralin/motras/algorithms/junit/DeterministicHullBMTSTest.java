/*
 * Tests the deterministic hull that produces a BMTS. A hand-written MTS is converted, and the test
 * follows each action from the new start state, checking which merged state it reaches. A random
 * test runs the hull on generated MTS, DMTS and BMTS systems. It checks that the original refines
 * the hull in the order used below, and that no action leaves a hull state more than once. Arity
 * and supported types are checked too.
 */
package edu.evralin.motras.algorithms.junit;

import static edu.evralin.motras.algorithms.junit.AlgorithmTestUtil.generate;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.DeterministicHullBMTS;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSReader.MalformedInputException;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DeterministicHullBMTSTest {
  private DeterministicHullBMTS deterministicHullBMTS;

  @Before
  public void setUp() throws Exception {
    deterministicHullBMTS = new DeterministicHullBMTS();
  }

  @Test
  public void testApply() throws MalformedInputException {
    // s1 offers a to both s2 and s3, so the hull must merge these targets into one state. The
    // hull's states are {s1}, {s2,s3}, {s3,s5}, {s4,s6} and {s4}.
    final String xmts = "mts test[action a action b "
        + "state s1 [obligation a.s2 a->s2 a->s3 b->s4]"
        + "state s2 [obligation all  a->s3 a->s5]"
        + "state s3 [obligation b.s6 b->s4 b->s6]"
        + "state s4 [obligation all  a->s4]"
        + "state s5 [obligation all  b->s6]"
        + "state s6 [obligation true a->s4]]";
    XMTSReader reader = new XMTSReader();
    TransitionSystem system = reader.read(xmts);
    State s1 = deterministicHullBMTS.apply(system.states.lookup("s1"));
    TransitionSystem deterministicSystem = s1.getContext();
    // Even though the input is an MTS, the result is typed BMTS.
    Assert.assertEquals(Type.BMTS, deterministicSystem.getType());
    Assert.assertEquals(deterministicSystem.parameters.getElements().toString(), 
                        0, deterministicSystem.parameters.getElements().size());
    Assert.assertEquals(deterministicSystem.actions.getElements().toString(),
                        2, deterministicSystem.actions.getElements().size());
    // Five states, as worked out above.
    Assert.assertEquals(deterministicSystem.states.getElements().toString(),
                        5, deterministicSystem.states.getElements().size());
    Collection<Transition> aTran = s1.getTransitions("a");
    Collection<Transition> bTran = s1.getTransitions("b");
    Assert.assertTrue(aTran.size() == 1);
    Assert.assertTrue(bTran.size() == 1);
    State s2_s3 = aTran.iterator().next().getState();
    State s4 = bTran.iterator().next().getState();
    // From {s2,s3}, a collects s2's a->s3 and a->s5, giving {s3,s5}. b collects s3's b->s4 and
    // b->s6, giving {s4,s6}.
    aTran = s2_s3.getTransitions("a");
    bTran = s2_s3.getTransitions("b");
    Assert.assertTrue(aTran.size() == 1);
    Assert.assertTrue(bTran.size() == 1);
    State s3_s5 = aTran.iterator().next().getState();
    State s4_s6 = bTran.iterator().next().getState();
    aTran = s3_s5.getTransitions("a");
    bTran = s3_s5.getTransitions("b");
    // Neither s3 nor s5 has an a-move, so {s3,s5} has none. Its b-moves from s3 and s5 together
    // lead back to {s4,s6}.
    Assert.assertTrue(aTran.size() == 0);
    Assert.assertTrue(bTran.size() == 1);
    // Reference equality shows the hull reuses the existing {s4,s6} state instead of creating a
    // duplicate.
    Assert.assertTrue(s4_s6 == bTran.iterator().next().getState());
    aTran = s4_s6.getTransitions("a");
    bTran = s4_s6.getTransitions("b");
    Assert.assertTrue(aTran.size() == 1);
    Assert.assertTrue(bTran.size() == 0);
    // Both s4 and s6 move on a only to s4, so {s4,s6} reaches {s4}, which then loops to itself on
    // a.
    Assert.assertTrue(s4 == aTran.iterator().next().getState());
    aTran = s4.getTransitions("a");
    bTran = s4.getTransitions("b");
    Assert.assertTrue(aTran.size() == 1);
    Assert.assertTrue(bTran.size() == 0);
    Assert.assertTrue(s4 == aTran.iterator().next().getState());
  }

  @Test
  public void testApplyRandom() throws Exception {
    ModalRefinementQSat modalRefinement = new ModalRefinementQSat();
    List<TransitionSystem> transitionSystems = new LinkedList<TransitionSystem>();
    transitionSystems.addAll(generate(Type.MTS));
    transitionSystems.addAll(generate(Type.DMTS));
    transitionSystems.addAll(generate(Type.BMTS));
    for (TransitionSystem system : transitionSystems) {
      State state = system.states.getElements().get(0);
      State deterministicState = deterministicHullBMTS.apply(state);
      TransitionSystem deterministicSystem = deterministicState.getContext();
      // The original state is passed first and the hull state second.
      Assert.assertTrue(modalRefinement.apply(state, deterministicState));
      for (State detState : deterministicSystem.states.getElements()) {
        for (Action action : detState.getActions()) {
          // At most one transition per action in every hull state is what makes the hull
          // deterministic.
          Assert.assertTrue(detState.getTransitions(action).size() <= 1);
        }
      }
    }
  }

  @Test
  public void testGetArity() {
    AlgorithmTestUtil.testGetArity(deterministicHullBMTS, 1);
  }

  @Test
  public void testGetSupportedTypes() {
    AlgorithmTestUtil.testGetSupportedTypes(deterministicHullBMTS, 
        ImmutableSet.of(Type.MTS, Type.DMTS, Type.BMTS));
  }
}
