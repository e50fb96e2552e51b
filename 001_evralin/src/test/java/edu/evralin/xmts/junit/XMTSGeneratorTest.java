/*
 * Generates systems from a fixed seed and checks them in two ways. For each system type, writing
 * and reading back must keep the type, the number of states, the initial state and each state's
 * allowed transition sets. For a deterministic MTS whose node degree is above the number of
 * actions, generation must finish, and each state must have one transition per action.
 */
package edu.evralin.xmts.junit;

import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSGenerator;
import edu.evralin.xmts.utils.XMTSReader;
import edu.evralin.xmts.utils.XMTSWriter;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class XMTSGeneratorTest {

	/**
	 * A generated system of every type is written and read back with the same states and the same
	 * allowed sets of transitions in every state.
	 */
	@Test
	public void testGenerateEveryType() throws Exception {
		XMTSGenerator.XMTSGeneratorConfiguration config = new XMTSGenerator.XMTSGeneratorConfiguration();
		config.actions = 3;
		config.clusterInterfaceNodes = 1;
		config.clusterSize = 2;
		config.clusterNodeDegree = 1;
		config.systemNodeDegree = 3;
		config.systemSize = 5;
		for (TransitionSystem.Type type : TransitionSystem.Type.values()) {
			config.type = type;
			// Only PMTS and MTSD_DPS get parameters here; every other type is generated with none.
			config.parameters = type == TransitionSystem.Type.PMTS || type == TransitionSystem.Type.MTSD_DPS ? 2 : 0;
			// The fixed seed 7 makes each run generate the same system, so a failure repeats.
			TransitionSystem system = new XMTSGenerator().generate(config, 7L);
			TransitionSystem copy = new XMTSReader().read(new XMTSWriter().write(system));
			Assert.assertEquals(type, copy.getType());
			// The expected 10 equals systemSize 5 times clusterSize 2.
			Assert.assertEquals(10, copy.states.getElements().size());
			Assert.assertEquals(system.getInitialState().getId(), copy.getInitialState().getId());
			for (State state : system.states) {
				Assert.assertEquals(ids(state.getObligation().getTran()), ids(copy.states.lookup(state.getId()).getObligation().getTran()));
			}
		}
	}

	/**
	 * A deterministic node degree above the number of actions stops at one transition per action.
	 */
	@Test(timeout = 10000)
	public void testGenerateDegreeAboveActions() {
		// The 10-second timeout makes the test fail, rather than hang, if generation never stops.
		XMTSGenerator.XMTSGeneratorConfiguration config = new XMTSGenerator.XMTSGeneratorConfiguration();
		config.type = TransitionSystem.Type.MTS;
		config.deterministic = true;
		config.actions = 2;
		config.clusterInterfaceNodes = 1;
		config.clusterSize = 1;
		config.systemNodeDegree = 3;
		config.systemSize = 4;
		for (State state : new XMTSGenerator().generate(config, 7L).states) {
			// Two transitions per state equals the two actions, even though systemNodeDegree asks
			// for 3.
			Assert.assertEquals(2, state.getTransitions().size());
		}
	}

	private static Set<Set<String>> ids(Set<Set<Transition>> tran) {
		Set<Set<String>> result = new HashSet<>();
		for (Set<Transition> transitions : tran) {
			Set<String> ids = new HashSet<>();
			for (Transition transition : transitions) {
				// The key uses the toString of the action and the target state, so the comparison
				// holds only while an original and its copy print the same.
				ids.add(transition.getAction() + "." + transition.getState());
			}
			result.add(ids);
		}
		return result;
	}
}
