/*
 * Times an algorithm on a flat list of initial states, taking them arity at a time, and checks
 * each result with a predicate. It prints the mean and standard deviation in seconds. main takes
 * suite folder paths and an optional --combined flag, and runs ModalRefinementQSat on every
 * non-hidden benchmark folder loaded through Benchmark.readFrom. By default, true pairs must give
 * true and false pairs false. In combined mode both kinds are mixed and any result is accepted.
 * For ModalRefinementQSat, the internal solver's last execution time is also collected and
 * summarised.
 */
package edu.evralin.motras.benchmarker;

import com.google.gson.Gson;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.xmts.State;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.eclipse.jdt.annotation.NonNull;

public class BenchmarkSuiteExecutor {

	private static Logger logger = Logger.getLogger(BenchmarkSuiteExecutor.class.getName());

	/**
	 * The caller's list is consumed from the front. States left over when fewer than arity remain
	 * are not run: with 5 states and arity 2 there are two runs, and one state stays.
	 */
	public static <T> void runBenchmark(@NonNull Algorithm<T> algorithm, @NonNull List<State> systems, Predicate<T> resultChecker) {
		int arity = algorithm.getArity();

		List<Double> data = new ArrayList<>(systems.size() / arity);
		List<Double> externalData = (algorithm instanceof ModalRefinementQSat) ?
				new ArrayList<>(systems.size() / arity) : null;
		int failedOperations = 0, totalOperations = 0;

		while (systems.size() >= arity) {
			@SuppressWarnings("null")
			@NonNull
			State[] input = new State[arity];
			for (int i = 0; i < input.length; ++i) {
				input[i] = systems.get(i);
			}
			// A collection is requested before the clock starts, so garbage from earlier runs is
			// less likely to be collected inside the timed region.
			System.gc();
			long time = System.currentTimeMillis();
			try {
				// A wrong result is only logged, and its time is still recorded.
				if (!resultChecker.test(algorithm.apply(input))) {
					logger.severe("ResultChecker detected wrong result!");
				}
				// Wall time is recorded in milliseconds. A failed run adds no sample but still
				// counts in totalOperations.
				data.add(1d * (System.currentTimeMillis() - time));
				if (externalData != null) {
					externalData.add(1d * ((ModalRefinementQSat)algorithm).getInternalSolver().getLastExecutionTime());
				}
			} catch (TimeoutException | IllegalArgumentException | IOException e) {
				failedOperations++;
				logger.severe(e.getMessage());
			}
			totalOperations++;
			// Removes the arity states just used, so the next run starts at index 0 again.
			for (int i = 0; i < input.length; ++i) {
				systems.remove(0);
			}
		}

		analyseAndPrint(data);
		if (externalData != null) {
			w("QBF solving time: ");
			analyseAndPrint(externalData);
		}

		if (failedOperations > 0) {
			w("Failed: " + failedOperations + "/" + totalOperations);
		}

	}

	/**
	 * Runs ModalRefinementQSat on each suite folder named in args, e.g. "suite1 suite2
	 * --combined"; "--combined" runs each benchmark's true and false pairs together.
	 */
	public static void main(String[] args) throws IOException {
		List<String> suites = new ArrayList<>(Arrays.asList(args));
		// remove returns whether the flag was present and takes out only its first occurrence, so
		// the remaining entries are suite paths.
		boolean combined = suites.remove("--combined");
		for (String suite : suites) {
			runBenchmarkSuite(new ModalRefinementQSat(), new File(suite), combined);
		}
	}

	public static void runBenchmarkSuite(@NonNull Algorithm<Boolean> algorithm, File suite, boolean combined) throws IOException {
		Gson gson = new Gson();

		w("\n");
		w("===============================================\n");
		w("Running Benchmark Suite: " + suite.getName() + "\n");
		w("===============================================\n");
		w("\n");

		// Each entry of the suite folder is read as one benchmark folder, and hidden entries are
		// skipped.
		for (File benchmark : suite.listFiles()) {
			if (benchmark.isHidden()) {
				continue;
			}
			Benchmark set = Benchmark.readFrom(benchmark);
			w("Benchmark Parameters: " + gson.toJson(set) + "\n");

			if (combined) {
				@NonNull
				List<State> combination = flatten(set.getTrue());
				combination.addAll(flatten(set.getFalse()));
				w("Combined: ");
				// The combined list mixes expected outcomes, so no result is checked.
				runBenchmark(algorithm, combination, b -> true);
				w("\n");
				
			} else {
				w("True: \t");
				runBenchmark(algorithm, flatten(set.getTrue()), b -> b);
				w("\n");
				w("False: \t");
				runBenchmark(algorithm, flatten(set.getFalse()), b -> !b);
				w("\n");
			}
		}
	}

	/**
	 * Milliseconds are divided by 1000, so a mean of 1234 ms prints as "1.23 s". StandardDeviation
	 * uses the bias-corrected sample formula by default.
	 */
	private static void analyseAndPrint(List<Double> data) {
		double[] dataArray = new double[data.size()];
		for (int i = 0, n = data.size(); i < n; ++i) {
			dataArray[i] = data.get(i);
		}
		Mean mean = new Mean();
		mean.setData(dataArray);
		StandardDeviation standardDeviation = new StandardDeviation();
		standardDeviation.setData(dataArray);

		double meanValue = mean.evaluate() / 1000d;
		double standardDeviationValue = standardDeviation.evaluate() / 1000d;

		DecimalFormat format = new DecimalFormat("######.##");
		w(format.format(meanValue) + " s\t(\u00B1" + format.format(standardDeviationValue) + " s)\t");
	}

	/**
	 * Each pair adds its left initial state and then its right one, so an arity-2 algorithm
	 * receives them in that order.
	 */
	private static @NonNull List<State> flatten(@NonNull List<Benchmark.Pair> pairs) {
		@NonNull
		List<State> systems = new ArrayList<>(2 * pairs.size());
		for (Benchmark.Pair pair : pairs) {
			@SuppressWarnings("null")
			@NonNull
			State left = pair.leftSystem.getInitialState();
			systems.add(left);
			@SuppressWarnings("null")
			@NonNull
			State right = pair.rightSystem.getInitialState();
			systems.add(right);
		}
		return systems;
	}

	private static void w(@NonNull String s) {
		System.out.print(s);
	}

}
