/*
 * Shared helpers for algorithm tests. They provide a reproducible batch of random systems and two
 * checks that an algorithm accepts only its declared arity and supported types, rejecting anything
 * else with IllegalArgumentException.
 */
package edu.evralin.motras.algorithms.junit;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.XMTSGenerator;
import edu.evralin.xmts.utils.XMTSGenerator.XMTSGeneratorConfiguration;

import java.util.LinkedList;
import java.util.Set;

import org.junit.Assert;

public class AlgorithmTestUtil {

	public static LinkedList<TransitionSystem> generate(Type type) {
		return generate(type, false);
	}

	/**
	 * Produces 20 ten-state systems from seeds 13 to 32, so every run sees the same inputs;
	 * deterministic systems get node degree 3 instead of 4, and PMTS systems get 2 parameters.
	 */
	public static LinkedList<TransitionSystem> generate(Type type, boolean deterministic) {
		LinkedList<TransitionSystem> list = new LinkedList<TransitionSystem>();
		XMTSGenerator generator = new XMTSGenerator();
		XMTSGeneratorConfiguration config = new XMTSGeneratorConfiguration();

		config.type = type;
		config.parameters = 0;
		config.actions = 3;
		config.clusterInterfaceNodes = 1;
		config.clusterNodeDegree = 0;
		config.clusterSize = 1;
		config.systemNodeDegree = deterministic ? 3 : 4;
		config.systemSize = 10;
		config.deterministic = deterministic;

		if (type == Type.PMTS) {
			config.parameters = 2;
		}

		for (int i = 0; i < 20; i++) {
			list.add(generator.generate(config, 13L + i));
		}

		return list;
	}

	public static void testGetArity(Algorithm<?> underTest, int arity) {
		Assert.assertEquals(arity, underTest.getArity());

		// Calls apply with 0 to 9 null states, skipping the declared arity; the count must be
		// checked before any state is used, since a NullPointerException counts as the wrong
		// exception.
		for (int i = 0; i < 10; i++) {
			if (i == underTest.getArity()) {
				continue;
			}

			try {
				State[] states = new State[i];
				underTest.apply(states);
			} catch (IllegalArgumentException exp) {
				continue;
			} catch (Exception exp) {
				Assert.fail("Wrong exception");
			}
			// Reached only when apply returned normally for a wrong argument count.
			Assert.fail("Missing IllegalArgumentException");
		}
	}

	public static void testGetSupportedTypes(
			Algorithm<?> underTest, Set<TransitionSystem.Type> supportedTypes) {

		Assert.assertEquals(supportedTypes, underTest.getSupportedTypes());

		TransitionSystem[] xmtss;
		State[] states;
		for (TransitionSystem.Type type : TransitionSystem.Type.values()) {
			if (underTest.getSupportedTypes().contains(type)) {
				continue;
			}

			// For each unsupported type, builds one fresh single-state system per argument, all of
			// that type, so only the type can cause the rejection.
			xmtss = new TransitionSystem[underTest.getArity()];
			states = new State[underTest.getArity()];
			for (int j = 0; j < underTest.getArity(); j++) {
				xmtss[j] = new TransitionSystem("mts" + j);
				xmtss[j].setType(type);
				states[j] = xmtss[j].states.create();
			}

			try {
				underTest.apply(states);
			} catch (IllegalArgumentException exp) {
				continue;
			} catch (Exception exp) {
				Assert.fail("Wrong exception");
			}
			Assert.fail("Missing IllegalArgumentException");
		}
	}
}
