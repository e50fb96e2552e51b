/*
 * Tests the conjunction of two modal transition systems. Two systems are parsed from text, and the
 * pair of their s1 states is combined. The tests then walk the product state by state and check
 * its transitions and disjunctive must sets. They also check that the result refines both inputs.
 * A random test repeats the refinement check over generated system pairs, and two more tests check
 * the reported arity and supported types.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.Conjunction;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.motras.algorithms.util.Util;
import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.XMTSGenerator;
import edu.evralin.xmts.utils.XMTSGenerator.XMTSGeneratorConfiguration;
import edu.evralin.xmts.utils.XMTSReader;

import java.util.Collection;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConjunctionTest {
  /**
   * Both fields are rebuilt by setUp before every test, so no test sees objects left over from
   * another.
   */
  private Algorithm<Boolean> modalRefinement;
  private Conjunction conjunction;

  @Before
  public void setUp() throws Exception {
    conjunction = new Conjunction();
    modalRefinement = new ModalRefinementQSat();
  }

  @Test
  public void testApply() throws Exception {
    // In this text form, "obligation all" makes every listed move required and "obligation true"
    // makes none required. Here s1 must take a, while s2 only allows b and c.
    final String xmts1 = "mts test1[action a action b action c "
        + "state s1 [obligation all  a->s2]"
        + "state s2 [obligation true b->s1 c->s1]]";
    // Here s1 allows a to either s2 or s3, and s2 and s3 each require a single move back to s1.
    final String xmts2 = "mts test2[action a action b action c "
        + "state s1 [obligation true a->s2 a->s3]"
        + "state s2 [obligation all  b->s1]"
        + "state s3 [obligation all  c->s1]]";
    XMTSReader reader = new XMTSReader();
    TransitionSystem system1 = reader.read(xmts1);
    TransitionSystem system2 = reader.read(xmts2);
    // The result is a state of a newly built product system, not of either input. Its context is
    // read on the next line.
    State s1_s1 = conjunction.apply(system1.states.lookup("s1"), system2.states.lookup("s1"));
    TransitionSystem conjunctionSystem = s1_s1.getContext();
    // Both inputs are MTS, yet the product is expected to be typed DMTS. Its one required a-move
    // splits into a two-way choice.
    Assert.assertEquals(Type.DMTS, conjunctionSystem.getType());
    Assert.assertEquals(conjunctionSystem.parameters.getElements().toString(), 
                        0, conjunctionSystem.parameters.getElements().size());
    Assert.assertEquals(conjunctionSystem.actions.getElements().toString(),
                        3, conjunctionSystem.actions.getElements().size());
    // Three states are expected: (s1,s1), plus (s2,s2) and (s2,s3), which are reached by pairing
    // system1's a->s2 with system2's a->s2 and a->s3.
    Assert.assertEquals(conjunctionSystem.states.getElements().toString(),
                        3, conjunctionSystem.states.getElements().size());
    Collection<Transition> aTran = s1_s1.getTransitions("a");
    Collection<Transition> bTran = s1_s1.getTransitions("b");
    Collection<Transition> cTran = s1_s1.getTransitions("c");
    // (s1,s1) gets two a-moves, one per system2 a-target. It gets no b or c moves because
    // system1's s1 has neither.
    Assert.assertEquals(aTran.toString(), 2, aTran.size());
    Assert.assertEquals(bTran.toString(), 0, bTran.size());
    Assert.assertEquals(cTran.toString(), 0, cTran.size());
    Set<Set<Transition>> disjMusts = Util.getDisjunctiveMustTransitions(s1_s1); 
    Set<Transition> disjMust = disjMusts.iterator().next();
    Assert.assertEquals(disjMusts.toString(), 1, disjMusts.size());
    Assert.assertEquals(disjMust.toString(), 2, disjMust.size());
    // The single disjunct holds both a-moves. This shows that system1's required a becomes "go to
    // (s2,s2) or (s2,s3)".
    Assert.assertTrue(disjMust.toString(), disjMust.containsAll(s1_s1.getTransitions()));
    Transition[] tmp = new Transition[2];
    disjMust.toArray(tmp);
    State s2_s2 = (tmp[0].getState().getTransitions("b").isEmpty()) ? tmp[1].getState() : tmp[0].getState();
    State s2_s3 = (tmp[0].getState().getTransitions("c").isEmpty()) ? tmp[1].getState() : tmp[0].getState();
    aTran = s2_s2.getTransitions("a");
    bTran = s2_s2.getTransitions("b");
    cTran = s2_s2.getTransitions("c");
    Assert.assertEquals(aTran.toString(), 0, aTran.size());
    // Only b is shared between system1's s2 (b, c) and system2's s2 (b), so (s2,s2) has one b-move
    // and no c-move.
    Assert.assertEquals(bTran.toString(), 1, bTran.size());
    Assert.assertEquals(cTran.toString(), 0, cTran.size());
    disjMusts = Util.getDisjunctiveMustTransitions(s2_s2); 
    disjMust = disjMusts.iterator().next();
    Assert.assertEquals(disjMusts.toString(), 1, disjMusts.size());
    // Checking containment in both directions makes the single disjunct equal to the state's whole
    // transition set, so its one b-move is required.
    Assert.assertTrue(s2_s2.getTransitions().containsAll(disjMust));
    Assert.assertTrue(disjMust.containsAll(s2_s2.getTransitions()));
    // The required b-move loops back to the same (s1,s1) object, so pairs are reused rather than
    // rebuilt.
    Assert.assertEquals(s1_s1, disjMust.iterator().next().getState());
    aTran = s2_s3.getTransitions("a");
    bTran = s2_s3.getTransitions("b");
    cTran = s2_s3.getTransitions("c");
    Assert.assertEquals(aTran.toString(), 0, aTran.size());
    Assert.assertEquals(bTran.toString(), 0, bTran.size());
    // System2's s3 offers only c, so (s2,s3) keeps just the c-move back to (s1,s1).
    Assert.assertEquals(cTran.toString(), 1, cTran.size());
    disjMusts = Util.getDisjunctiveMustTransitions(s2_s3); 
    disjMust = disjMusts.iterator().next();
    Assert.assertEquals(disjMusts.toString(), 1, disjMusts.size());
    Assert.assertTrue(s2_s3.getTransitions().containsAll(disjMust));
    Assert.assertTrue(disjMust.containsAll(s2_s3.getTransitions()));
    Assert.assertEquals(s1_s1, disjMust.iterator().next().getState());
    // Refinement is checked with the product state first and each input's s1 second, once for each
    // input.
    Assert.assertTrue(modalRefinement.apply(s1_s1, system1.states.lookup("s1")));
    Assert.assertTrue(modalRefinement.apply(s1_s1, system2.states.lookup("s1")));
  }

  @Test
  public void testApplyDisjunctiveMust() throws Exception {
    // s1's must set {a, b} is one disjunct. Its a-member reaches only the inconsistent pair
    // (s2,s2), so the b-move alone stays required instead of an unsatisfiable empty disjunct.
    final String xmts1 = "dmts test1[action a action b action c "
        + "state s1 [obligation (a.s2 | b.s3) a->s2 b->s3]"
        + "state s2 [obligation all  c->s2] state s3]";
    final String xmts2 = "dmts test2[action a action b action c "
        + "state s1 [a->s2 b->s3] state s2 state s3]";
    XMTSReader reader = new XMTSReader();
    State s1_s1 = conjunction.apply(reader.read(xmts1).states.lookup("s1"), reader.read(xmts2).states.lookup("s1"));
    Assert.assertEquals(ImmutableSet.of(ImmutableSet.copyOf(s1_s1.getTransitions("b"))),
                        Util.getDisjunctiveMustTransitions(s1_s1));
  }

  /**
   * The configuration below fixes small MTS shapes: 2 actions and 3 system nodes in clusters of
   * size 1.
   */
  @Test
  public void testApplyRandom() throws Exception {
    XMTSGenerator generator = new XMTSGenerator();
    XMTSGeneratorConfiguration configuration = new XMTSGeneratorConfiguration();
    configuration.type = TransitionSystem.Type.MTS;
    configuration.parameters = 0;
    configuration.actions = 2;
    configuration.clusterInterfaceNodes = 1;
    configuration.clusterNodeDegree = 0;
    configuration.clusterSize = 1;
    configuration.systemNodeDegree = 2;
    configuration.systemSize = 3;
    for (int i = 0; i < 10; i++) {
      // Each pass uses a fresh pair of numeric arguments, 13+2i and 13+2i+1. For example, i=0
      // gives 13 and 14 and i=9 gives 31 and 32, so no value repeats across the ten passes.
      TransitionSystem system1 = generator.generate(configuration, 13 + 2*i);
      TransitionSystem system2 = generator.generate(configuration, 13 + 2*i + 1);
      State state1 = system1.states.getElements().get(0);
      State state2 = system2.states.getElements().get(0);
      State state12 = conjunction.apply(state1, state2);
      // A null result from apply is skipped without any assertion, so refinement is checked only
      // for pairs that produced a state.
      if (state12 != null) {
        Assert.assertTrue(modalRefinement.apply(state12, state2));
        Assert.assertTrue(modalRefinement.apply(state12, state1));
      }
    }
  }

  @Test
  public void testGetArity() {
    // Arity 2 matches the two-state apply calls made above.
    AlgorithmTestUtil.testGetArity(conjunction, 2);
  }

  @Test
  public void testGetSupportedTypes() {
    AlgorithmTestUtil.testGetSupportedTypes(conjunction, 
        ImmutableSet.of(Type.MTS, Type.DMTS));
  }
}
