/*
 * Runs the CLI main class in a child JVM that uses the same java binary and class path as the
 * test, writes the given text to its standard input, and keeps its combined output in the output
 * field. testPaths checks the exit status and output for the help and usage paths, for an unknown
 * class, for a class that can't be created, for a wrong input type, and for a conjunction with no
 * result.
 */
package edu.evralin.motras.algorithms.junit;

import edu.evralin.motras.algorithms.cli.CLI;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * CLI ends in System.exit, so each path runs in its own JVM.
 */
public class CLITest {
    private static final String MTS = "mts M [ initial_state s0 action a state s0 [ a -> s0 ] ]";

    private String output;

    private int run(String input, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), CLI.class.getName()));
        command.addAll(Arrays.asList(args));
        // Merging the error stream into standard output lets the checks find exception names that
        // the child prints to its error stream.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing the stream ends the child's input; a child that reads its input to the end would
        // otherwise wait forever.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so a child that fills the pipe buffer is never left
        // blocked while the test waits for it.
        output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor();
    }

    @Test
    public void testPaths() throws Exception {
        assertEquals(255, run("", "-h", "-a", "Conjunction"));
        assertTrue(output.contains("usage: motras-algorithms"));
        assertEquals(255, run("", "-q"));
        assertTrue(output.contains("usage: motras-algorithms"));
        // -q must not read the (malformed) input
        assertEquals(0, run("not xmts", "-a", "ParameterFreeHull", "-q"));
        assertEquals("Arity: 1\nSupported Types: [pmts]\n", output);
        assertEquals(255, run(MTS, "-a", "NoSuchAlgorithm"));
        assertTrue(output.contains("ClassNotFoundException"));
        // An InstantiationException means the class was found by name but could not be created by
        // reflection.
        assertEquals(255, run(MTS, "-a", "LTLChecker"));
        assertTrue(output.contains("InstantiationException"));
        assertEquals(255, run(MTS, "-a", "ParameterFreeHull"));
        assertTrue(output.contains("IllegalArgumentException"));
        // an inconsistent pair has no conjunction
        assertEquals(0, run("mts M [ initial_state s0 state s0 ] mts N [ initial_state t0 action a state t0 [ obligation all a -> t0 ] ]",
                "-a", "Conjunction"));
        // The child prints the literal null for the conjunction's missing result.
        assertEquals("null\n", output);
    }
}
