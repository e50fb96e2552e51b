/*
 * Calls preformChanges on a one-state MTS whose obligation is all, with only its last count set to
 * 20. It then checks that every state of the result still has a Must or an All obligation.
 */
package edu.evralin.motras.benchmarker.junit;

import edu.evralin.motras.benchmarker.TransitionSystemModifier;
import edu.evralin.xmts.Obligation;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransitionSystemModifierTest {
	@Test
	public void testObligationChangesKeepMTS() throws Exception {
		TransitionSystem mts = new XMTSReader().read("mts M [ initial_state s0 action a action b action c "
				+ "state s0 [ obligation all a -> s0 b -> s0 c -> s0 ] ]");

		// conjoining a transition to a must obligation has to give a must obligation again
		TransitionSystem modified = new TransitionSystemModifier().preformChanges(mts, 0, 0, 0, 20);

		for (State state : modified.states) {
			// All is accepted alongside Must because the starting obligation is an All one and may
			// come through unchanged.
			assertTrue(state.getObligation() instanceof Obligation.Must || state.getObligation() instanceof Obligation.All);
		}
	}
}
