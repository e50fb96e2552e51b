/*
 * Tests the single-state LTL checker. Arity and supported types are checked, and an LTL formula is
 * evaluated from the start state of a vending-machine DMTS read from text.
 */
package edu.evralin.motras.algorithms.junit;

import edu.evralin.motras.algorithms.LTLChecker;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.XMTSReader;

import java.util.EnumSet;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LTLCheckerTest {

  private LTLChecker ltlChecker;

  @Before
  public void setUp() throws Exception {
    // testApply replaces this instance with one built from its own formula.
    ltlChecker = new LTLChecker("");
  }

  @Test
  public void testGetArity() {
    AlgorithmTestUtil.testGetArity(ltlChecker, 1);
  }

  @Test
  public void testGetSupportedTypes() {
    AlgorithmTestUtil.testGetSupportedTypes(ltlChecker, EnumSet.of(Type.MTS, Type.DMTS));
  }
  
  @Test
  public void testApply() throws Exception {
    // Select lists a coffee->Work transition, yet the test expects "G ! coffee" to hold from Idle.
    // The obligation at Select can be met by tea alone.
    final String xmts = "dmts machine [action coin action tea action coffee action hotChocolate action output "
        + "state Idle [obligation all coin->Select] "
        + "state Select [obligation (tea.Work | coffee.Work) hotChocolate -> Work tea->Work coffee->Work] "
        + "state Work [obligation all output->Idle]]";
    XMTSReader reader = new XMTSReader();
    TransitionSystem transitionSystem = reader.read(xmts);
    // The checker is built per formula, so a new one is needed for each formula checked.
    ltlChecker = new LTLChecker("G ! coffee");
    Assert.assertTrue(ltlChecker.apply(transitionSystem.states.lookup("Idle")));
  }
}
