/*
 * Times one algorithm over a grid of randomly generated transition systems and prints a
 * tab-separated table of mean run time and standard deviation in seconds. main hands the algorithm
 * to measureAlgorithm, which loops over alphabet size, node degree, structure, type and system
 * size. For each table cell, generateSystems builds a fresh list of ten states, and
 * measureExecution consumes that list arity states at a time, timing each apply call. All output
 * goes through w to standard out, while failed runs are logged and counted.
 */
package edu.evralin.motras;

import edu.evralin.motras.algorithms.Algorithm;
import edu.evralin.motras.algorithms.ModalRefinementQSat;
import edu.evralin.motras.algorithms.RandomRefinement;
import edu.evralin.motras.algorithms.util.MIOWriter;
import edu.evralin.xmts.State;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.TransitionSystem.Type;
import edu.evralin.xmts.utils.TransitionSystemWriter;
import edu.evralin.xmts.utils.XMTSGenerator;
import edu.evralin.xmts.utils.XMTSGenerator.XMTSGeneratorConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

public class Benchmarker {

    /**
     * Selects the generator layout: Local splits the system into five clusters, and Global uses
     * single-node clusters so the whole size sits at system level.
     */
    private static enum Structure {
        Local, Global
    };

    private static Logger logger = Logger.getLogger(Benchmarker.class.getName());

    private static void w(String s) {
        System.out.print(s);
    }

    /**
     * Returns ten states as five pairs, each a random refinement followed by the system's initial
     * state. For example, Local with systemSize 25 and degree 10 gives clusterSize 5,
     * clusterNodeDegree min(10, 4) = 4 and systemNodeDegree 10 / 3 = 3.
     */
    private static List<State> generateSystems(Type type, int parameters, int alphabetSize, Structure structure, int systemSize, int allNodeDegree) {
        XMTSGenerator generator = new XMTSGenerator();
        XMTSGeneratorConfiguration conf = new XMTSGeneratorConfiguration();
        conf.type = type;

        conf.actions = alphabetSize;
        if (structure == Structure.Local) {
            conf.clusterInterfaceNodes = 3;
            conf.clusterSize = systemSize / 5;
            // Caps the in-cluster degree at clusterSize - 1, the number of other nodes in a
            // cluster.
            conf.clusterNodeDegree = Math.min(allNodeDegree, conf.clusterSize - 1);
            conf.systemSize = 5;
            // Integer division, so degree 1 or 2 gives a system-level degree of 0.
            conf.systemNodeDegree = allNodeDegree / 3;
        } else {
            conf.clusterInterfaceNodes = 1;
            conf.clusterNodeDegree = 0;
            conf.clusterSize = 1;
            conf.systemNodeDegree = allNodeDegree;
            conf.systemSize = systemSize;
        }


        // Only PMTS systems get parameters; every other type is generated with none.
        if (type == Type.PMTS) {
            conf.parameters = parameters;
        } else {
            conf.parameters = 0;
        }

        List<State> systems = new LinkedList<State>();
        RandomRefinement randomRefinement = new RandomRefinement();
        // A fresh Random seeded with 42 on every call means the same configuration always yields
        // the same five seeds and therefore the same systems.
        Random random = new Random(42);
        for (int i = 0; i < 5; i++) {
            long seed = Math.abs(random.nextLong());
            TransitionSystem system = generator.generate(conf, seed, seed + 1);
            State state = system.getInitialState();
            State refinement = randomRefinement.apply(state);
            // The refinement is added before its original, so a binary algorithm receives
            // (refinement, original) as input[0] and input[1].
            systems.add(refinement);
            systems.add(state);
        }
        return systems;
    }

    @SuppressWarnings("unused")
    private static void writeSystems(String folder, List<TransitionSystem> systems) throws IOException {
        TransitionSystemWriter writer = new MIOWriter();
        File dir = new File("bench.mio/" + folder);
        dir.mkdirs();
        int i = 0;
        for (TransitionSystem system: systems) {
            File systemFile = new File(dir, i++ + ".mio");
            try (BufferedWriter bwriter = new BufferedWriter(new FileWriter(systemFile))) {
                writer.write(system, bwriter);
            }
        }
    }

    /**
     * Empties the given list by taking arity states per round, and ignores any leftover states
     * fewer than arity. Times are measured in milliseconds and printed divided by 1000, so 1500 ms
     * shows as 1.5.
     */
    private static void measureExecution(Algorithm<?> algorithm, List<State> systems) {
        int arity = algorithm.getArity();
        List<Double> data = new ArrayList<Double>(systems.size() / arity);
        int failedOperations = 0;
        int totalOperations = 0;
        while (systems.size() >= arity) {
            State[] input = new State[arity];
            for (int i = 0; i < input.length; i++) {
                input[i] = systems.get(i);
            }
            // Requests a collection before starting the clock, so garbage from earlier runs is
            // less likely to be collected inside the timed call.
            System.gc();
            long time = System.currentTimeMillis();
            try {
                algorithm.apply(input);
                // Only successful runs add a sample; a failed run adds nothing to the mean but
                // still counts toward totalOperations.
                data.add(1.0 * (System.currentTimeMillis() - time));
            } catch (TimeoutException | IllegalArgumentException | IOException e) {
                failedOperations++;
                logger.severe(e.getMessage());
            }
            totalOperations++;
            // Drops the states just used from the head of the list, so the next round starts with
            // the next group.
            for (int i = 0; i < input.length; i++) {
                systems.remove(0);
            }
        }

        double[] dataArray = new double[data.size()];
        for (int i = 0, n = data.size(); i < n; i++) {
            dataArray[i] = data.get(i);
        }
        Mean mean = new Mean();
        mean.setData(dataArray);
        StandardDeviation standardDeviation = new StandardDeviation();
        standardDeviation.setData(dataArray);
        // Prints at most two decimals and no forced leading digits, for example 0.5 as .5.
        DecimalFormat format = new DecimalFormat("######.##");
        w(format.format(mean.evaluate() / 1000) + "\t(±" + format.format(standardDeviation.evaluate() / 1000) + ")\t");
        if (failedOperations > 0) {
            w("Failed: " + failedOperations + "/" + totalOperations);
        }
    }

    public static void main(String[] args) throws IOException {
        measureAlgorithm(new ModalRefinementQSat());
    }

    private static void measureAlgorithm(Algorithm<?> algorithm) {
        int[] alphabetSizeParam = {2, 5, 10};
        int[] nodeDegreeParam = {1, 2, 5, 10};
        int[] paramsSizeParam = {1, 2, 5};
        int[] systemSizeParam = {25, 50, 75, 100, 125, 150, 175, 200};
        Structure[] structureParam = {Structure.Local, Structure.Global };


        // Copies the supported types into a mutable list and appends PMTS once for each extra
        // parameter count, so PMTS appears as many times as paramsSizeParam has entries.
        List<Type> types = new LinkedList<Type>(algorithm.getSupportedTypes());
        if (types.contains(Type.PMTS)) {
            for (int i = 1; i < paramsSizeParam.length; i++) {
                types.add(Type.PMTS);
            }
        }

        w("Algorithm: " + algorithm.getClass().getSimpleName() + "\n");

        for (int alphabetSize: alphabetSizeParam) {
            w("* Alphabet: " + alphabetSize + "\n");

            for (int nodeDegree: nodeDegreeParam) {
                w("** Degree: " + nodeDegree  + "\n");

                for (Structure structure: structureParam) {
                    w("*** Structure: " + structure.toString()  + "\n");

                    w("\t\t");
                    for (int systemSize: systemSizeParam) {
                        w(systemSize + "\t\t");
                    }
                    w("\n");

                    // Increments at each PMTS occurrence, so successive PMTS rows use 1, 2 and 5
                    // parameters while earlier types keep -1 and get none.
                    int index = -1;
                    for (Type type: types) {
                        if (type == Type.PMTS) {
                            index++;
                        }
                        w(type.name() + (index == -1 ? "\t" : " (" + paramsSizeParam[index] + ")") + "\t");
                        for (int systemSize: systemSizeParam) {
                            // Regenerates systems for every cell because measureExecution consumes
                            // the list it is given.
                            List<State> states = generateSystems(type, index == -1 ? 0 : paramsSizeParam[index], alphabetSize, structure, systemSize, nodeDegree);
                            measureExecution(algorithm, states);
                        }
                        w("\n");
                    }
                    w("\n");
                }
                w("\n");
            }
            w("\n");
        }
    }
}
