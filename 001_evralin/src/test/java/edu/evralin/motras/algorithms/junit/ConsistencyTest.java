/*
 * Tests the two-state consistency check on two small MTS systems read from text. It checks that
 * every state of one system is consistent with itself and that the two s1 states are consistent in
 * both argument orders. It also checks the reported arity and supported types.
 */
package edu.evralin.motras.algorithms.junit;

import com.google.common.collect.ImmutableSet;

import edu.evralin.motras.algorithms.Consistency;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.XMTSReader;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConsistencyTest {
  Consistency consistency;

  @Before
  public void setUp() throws Exception {
    consistency = new Consistency();
  }

  @Test
  public void testApply() throws Exception {
    final String xmts1 = "mts test1[action a action b action c "
        + "state s1 [obligation all  a->s2]"
        + "state s2 [obligation true b->s1 c->s1]]";
    final String xmts2 = "mts test2[action a action b action c "
        + "state s1 [obligation true a->s2 a->s3]"
        + "state s2 [obligation all  b->s1]"
        + "state s3 [obligation all  c->s1]]";
    XMTSReader reader = new XMTSReader();
    TransitionSystem system1 = reader.read(xmts1);
    TransitionSystem system2 = reader.read(xmts2);
    // Each state of system2 is paired with itself. This covers states with required and with
    // merely allowed moves.
    for (State state : system2.states.getElements()) {
      Assert.assertTrue(consistency.apply(state, state));
    }
    // Both argument orders are asserted, so the result is expected not to depend on which state
    // comes first.
    Assert.assertTrue(consistency.apply(system1.states.lookup("s1"), system2.states.lookup("s1")));
    Assert.assertTrue(consistency.apply(system2.states.lookup("s1"), system1.states.lookup("s1")));
  }

  @Test
  public void testGetArity() {
    // Arity 2 matches the two-state apply calls above.
    AlgorithmTestUtil.testGetArity(consistency, 2);
  }

  @Test
  public void testGetSupportedTypes() {
    AlgorithmTestUtil.testGetSupportedTypes(
        consistency, 
        ImmutableSet.of(Type.MTS, Type.DMTS));
  }
}
