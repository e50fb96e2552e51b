/*
 * Generates benchmark folders for every combination of alphabet size, node degree, system type and
 * state count. The types are MTS, then PMTS with 0, 1, 5 or 20 parameters. For each cell it
 * creates random systems, mutates a copy, classifies both orderings of the pair with
 * ModalRefinementQSat, and writes the Benchmark to benchmark_<n> in the working directory. This
 * gives 1 × 3 × 5 × 6 = 90 folders, benchmark_0 to benchmark_89, and progress is printed as a
 * table with one dot per cell.
 */
package edu.evralin.motras.benchmarker;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.TimeoutException;

import org.eclipse.jdt.annotation.NonNull;

public class BenchmarkSuiteGenerator {

	private static void w(@NonNull String s) {
		System.out.print(s);
	}

	public static void main(String[] args) throws IOException {
		// Each benchmark aims for 5 true and 5 false pairs.
		int limit = 5;
		// Asks for no action or state changes, one transition change and one obligation change.
		int[] distance = new int[] { 0, 0, 1, 1 };
		Algorithm<Boolean> algorithm = new ModalRefinementQSat();
		int[] alphabetSteps = new int[] { 2 };
		int[] degreeSteps = new int[] {2, 5, 10};
		int i = 0, sizeSteps[] = new int[] { 50, 100, 150, 200, 250, 300 };
		TransitionSystem.Type typeSteps[] =
			new TransitionSystem.Type[] { TransitionSystem.Type.MTS, TransitionSystem.Type.PMTS, TransitionSystem.Type.PMTS, TransitionSystem.Type.PMTS, TransitionSystem.Type.PMTS };
		int parameterSteps[] = new int[] { 0, 1, 5, 20 };

		w("Algorithm: " + algorithm.getClass().getSimpleName() + "\n");
		for (int alphabetSize : alphabetSteps) {
			w("* Alphabet: " + alphabetSize + "\n");
			for (int degree : degreeSteps) {
				w("** Degree: " + degree + "\n");
				w("\t\t");
				for (int size : sizeSteps) {
					w(size + "\t");
				}
				w("\n");
				// index is -1 for MTS and moves one step on each PMTS entry, so the four PMTS
				// entries get 0, 1, 5 and 20 parameters in turn.
				int index =-1;
				for (TransitionSystem.Type type : typeSteps) {
					if (type == TransitionSystem.Type.PMTS) {
						++index;
					}
					w(type.name() + (index == -1 ? "\t" : " (" + parameterSteps[index] + ")") + "\t");
					for (int size : sizeSteps) {
						SimplifiedXMTSGeneratorConfiguration configuration =
								new SimplifiedXMTSGeneratorConfiguration(type, index == -1 ? 0 : parameterSteps[index], alphabetSize, size, degree);
						Benchmark benchmark = generateSystems(configuration, distance, limit, algorithm);
						w(".\t");
						File benchmarkFolder = new File("benchmark_" + i);
						// The result of mkdir is ignored. writeTo itself checks that the path is a
						// directory.
						benchmarkFolder.mkdir();
						benchmark.writeTo(benchmarkFolder);
						++i;
					}
					w("\n");
				}
				w("\n");
			}
			w("\n");
		}
	}

	/**
	 * Copies the simplified fields across, forces the parameter count to 0 for non-PMTS types, and
	 * sets the cluster and determinism options to constants.
	 */
	private static XMTSGenerator.XMTSGeneratorConfiguration obtainConfiguration(
		@NonNull SimplifiedXMTSGeneratorConfiguration parameterObject) {

		XMTSGenerator.XMTSGeneratorConfiguration configuration = new XMTSGenerator.XMTSGeneratorConfiguration();

		configuration.type = parameterObject.type;
		configuration.actions = parameterObject.alphabetSize;
		configuration.systemNodeDegree = parameterObject.degree;
		configuration.systemSize = parameterObject.states;
		configuration.parameters = (parameterObject.type == TransitionSystem.Type.PMTS) ? parameterObject.parameters : 0;

		configuration.clusterInterfaceNodes = 1;
		configuration.clusterNodeDegree = 0;
		configuration.clusterSize = 1;
		configuration.deterministic = false;
		return configuration;
	}

	/**
	 * Random is seeded with 42, so a given configuration gets the same seeds on every run. There
	 * are at most 200 attempts, each offering two pairs, and the loop stops early once both lists
	 * are full.
	 */
	@SuppressWarnings("null")
	private static @NonNull Benchmark generateSystems(
		@NonNull SimplifiedXMTSGeneratorConfiguration parameterObject, int[] distance, int limit,
		@NonNull Algorithm<Boolean> checker) {

		@NonNull
		XMTSGenerator generator = new XMTSGenerator();
		XMTSGenerator.XMTSGeneratorConfiguration configuration = obtainConfiguration(parameterObject);
		@NonNull
		Benchmark set = new Benchmark(parameterObject, distance, limit);
		@NonNull
		Random random = new Random(42);
		@NonNull
		TransitionSystemModifier modifier = new TransitionSystemModifier();
		int i;

		for (i = 0; i < 200 && !set.isComplete(); ++i) {
			long seed = Math.abs(random.nextLong());
			@NonNull
			TransitionSystem system = generator.generate(configuration, seed, seed + 1);
			@NonNull
			TransitionSystem modifiedSystem = modifier.preformChanges(system, distance[0], distance[1], distance[2], distance[3]);
			// If the mutated copy has no initial state, its first state is used, so the checker
			// gets two initial states.
			if (modifiedSystem.getInitialState() ==  null) {
				modifiedSystem.setInitialState(modifiedSystem.states.getElements().get(0));
			}
			try {
				Benchmark.Pair pair = new Benchmark.Pair(system, modifiedSystem);
				// Both directions are checked, and each becomes its own pair, classified by the
				// checker's answer.
				if (checker.apply(system.getInitialState(), modifiedSystem.getInitialState())) {
					set.offerTrue(pair);
				} else {
					set.offerFalse(pair);
				}
				pair = new Benchmark.Pair(modifiedSystem, system);
				if (checker.apply(modifiedSystem.getInitialState(), system.getInitialState())) {
					set.offerTrue(pair);
				} else {
					set.offerFalse(pair);
				}
			} catch (IOException | IllegalArgumentException | TimeoutException e) {
				System.err.println("Exception: " + e.getMessage());
				e.printStackTrace();
				System.err.println("Skipping pair.");
			}
		}
		// An incomplete set is still returned and written.
		if (!set.isComplete()) {
			System.err.print("Tried in vain. Could not generate enough pairs.");
		}
		return set;
	}

}
