/*
 * Tests the deterministic hull that stays an MTS. It uses the same input system as the BMTS hull
 * test, and besides the shape of the merged states it checks which moves are required. A random
 * test builds the hull for generated MTS systems only. It checks refinement against the original
 * with ModalRefinementFixedPoint and that no hull state has two transitions on one action. Arity
 * and the MTS-only supported types are checked as well.
 */
package edu.evralin.motras.algorithms.junit;

import static edu.evralin.motras.algorithms.junit.AlgorithmTestUtil.generate;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.DeterministicHullMTS;
import edu.evralin.motras.algorithms.ModalRefinementFixedPoint;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.Action;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSReader.MalformedInputException;

import java.util.Collection;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DeterministicHullMTSTest {
  private DeterministicHullMTS deterministicHullMTS;

  @Before
  public void setUp() throws Exception {
    deterministicHullMTS = new DeterministicHullMTS();
  }

  @Test
  public void testApply() throws MalformedInputException {
    // As in the BMTS test, the hull states are {s1}, {s2,s3}, {s3,s5}, {s4,s6} and {s4}.
    final String xmts = "mts test[action a action b "
        + "state s1 [obligation a.s2 a->s2 a->s3 b->s4]"
        + "state s2 [obligation all  a->s3 a->s5]"
        + "state s3 [obligation b.s6 b->s4 b->s6]"
        + "state s4 [obligation all  a->s4]"
        + "state s5 [obligation all  b->s6]"
        + "state s6 [obligation true a->s4]]";
    XMTSReader reader = new XMTSReader();
    TransitionSystem system = reader.read(xmts);
    State s1 = deterministicHullMTS.apply(system.states.lookup("s1"));
    TransitionSystem deterministicSystem = s1.getContext();
    // Unlike the BMTS variant, the result keeps type MTS.
    Assert.assertEquals(Type.MTS, deterministicSystem.getType());
    Assert.assertEquals(deterministicSystem.parameters.getElements().toString(), 
                        0, deterministicSystem.parameters.getElements().size());
    Assert.assertEquals(deterministicSystem.actions.getElements().toString(),
                        2, deterministicSystem.actions.getElements().size());
    Assert.assertEquals(deterministicSystem.states.getElements().toString(),
                        5, deterministicSystem.states.getElements().size());
    Collection<Transition> aTran = s1.getTransitions("a");
    Collection<Transition> bTran = s1.getTransitions("b");
    Assert.assertTrue(aTran.size() == 1);
    Assert.assertTrue(bTran.size() == 1);
    // s1's obligation names only a.s2, so exactly one move is required, and it is the merged
    // a-move to {s2,s3}. The b-move to s4 stays optional.
    Assert.assertEquals(1, Util.getMustTransitions(s1).size());
    Assert.assertTrue(Util.getMustTransitions(s1).contains(aTran.iterator().next()));
    State s2_s3 = aTran.iterator().next().getState();
    State s4 = bTran.iterator().next().getState();
    aTran = s2_s3.getTransitions("a");
    bTran = s2_s3.getTransitions("b");
    Assert.assertTrue(aTran.size() == 1);
    Assert.assertTrue(bTran.size() == 1);
    // No move of {s2,s3} is expected to be required.
    Assert.assertTrue(Util.getMustTransitions(s2_s3).isEmpty());
    State s3_s5 = aTran.iterator().next().getState();
    State s4_s6 = bTran.iterator().next().getState();
    aTran = s3_s5.getTransitions("a");
    bTran = s3_s5.getTransitions("b");
    Assert.assertTrue(aTran.size() == 0);
    Assert.assertTrue(bTran.size() == 1);
    // Containment in both directions makes the must set equal to all transitions, so the single
    // b-move of {s3,s5} is required.
    Assert.assertTrue(Util.getMustTransitions(s3_s5).containsAll(s3_s5.getTransitions()));
    Assert.assertTrue(s3_s5.getTransitions().containsAll(Util.getMustTransitions(s3_s5)));
    // The b-move reaches the same {s4,s6} object that {s2,s3} reaches, as in the BMTS case.
    Assert.assertTrue(s4_s6 == bTran.iterator().next().getState());
    aTran = s4_s6.getTransitions("a");
    bTran = s4_s6.getTransitions("b");
    Assert.assertTrue(aTran.size() == 1);
    Assert.assertTrue(bTran.size() == 0);
    // {s4,s6} keeps its a-move but none of its moves are required. s6's obligation "true" requires
    // nothing.
    Assert.assertTrue(Util.getMustTransitions(s4_s6).isEmpty());
    Assert.assertTrue(s4 == aTran.iterator().next().getState());
    aTran = s4.getTransitions("a");
    bTran = s4.getTransitions("b");
    Assert.assertTrue(aTran.size() == 1);
    Assert.assertTrue(bTran.size() == 0);
    Assert.assertTrue(Util.getMustTransitions(s4).containsAll(s4.getTransitions()));
    Assert.assertTrue(s4.getTransitions().containsAll(Util.getMustTransitions(s4)));
    Assert.assertTrue(s4 == aTran.iterator().next().getState());
  }

  @Test
  public void testApplyRandom() throws Exception {
    Algorithm<Boolean> modalRefinement = new ModalRefinementFixedPoint();
    for (TransitionSystem system : generate(Type.MTS)) {
      State state = system.states.getElements().get(0);
      State deterministicState = deterministicHullMTS.apply(state);
      TransitionSystem deterministicSystem = deterministicState.getContext();
      Assert.assertTrue(modalRefinement.apply(state, deterministicState));
      for (State detState : deterministicSystem.states.getElements()) {
        for (Action action : detState.getActions()) {
          Assert.assertTrue(detState.getTransitions(action).size() <= 1);
        }
      }
    }
  }

  @Test
  public void testGetArity() {
    AlgorithmTestUtil.testGetArity(deterministicHullMTS, 1);
  }

  @Test
  public void testGetSupportedTypes() {
    AlgorithmTestUtil.testGetSupportedTypes(deterministicHullMTS, 
        ImmutableSet.of(Type.MTS));
  }
}
