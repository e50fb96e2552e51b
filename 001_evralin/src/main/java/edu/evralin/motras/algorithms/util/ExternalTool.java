package edu.evralin.motras.algorithms.util;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Abstract base class for streamed processing by delegating to external tools.
 * 
 */
public abstract class ExternalTool<Input, Output> {
	private final ProcessBuilder processBuilder;
	private long lastExecutionTime;

	protected ExternalTool(String executable, List<String> parameter) {
		// The executable is resolved under user.dir/lib and also runs there. The relative stderr
		// log file, however, is resolved against the JVM's working directory.
		processBuilder = new ProcessBuilder(System.getProperty("user.dir") + "/lib/" + executable);
		processBuilder.directory(new File(System.getProperty("user.dir") + "/lib/"));
		processBuilder.command().addAll(parameter);
		processBuilder.redirectError(new File(executable + ".log"));
	}

	protected ExternalTool(String executable, String... parameter) {
		this(executable, Arrays.asList(parameter));
	}

	protected void addParameter(String parameter) {
		processBuilder.command().add(parameter);
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process has not terminated, so the
	 * exception means it is still running.
	 */
	private boolean isRunning(Process process) {
		try {
			process.exitValue();
			return false;
		} catch (IllegalThreadStateException exp) {
			return true;
		}
	}

	public Output run(Input input) throws IOException {
		int exitCode = -1;
		StringWriter writer = new StringWriter();

		/* Start the program */
		long startTime = System.currentTimeMillis();
		Process program = processBuilder.start();

		// The input is written on its own thread while the output is read here, so a tool that
		// answers while it still reads cannot block on a full pipe. Closing the writer closes the
		// process's stdin, which signals end of input.
		FutureTask<Void> inputTask = new FutureTask<>(() -> {
			try (BufferedWriter inStream = new BufferedWriter(new OutputStreamWriter(program.getOutputStream()))) {
				writeInput(inStream, input);
			}
			return null;
		});

		try (BufferedReader outStream = new BufferedReader(new InputStreamReader(program.getInputStream()))) {
			new Thread(inputTask).start();
			/* Read the result */
			do {
				try {
					String line;
					while ((line = outStream.readLine()) != null) {
						// readLine drops line terminators, so readOutput receives all output lines
						// joined with no separator.
						writer.write(line);
					}
					// The read loop repeats until the process has really exited. An interrupted
					// waitFor therefore just leads to another pass.
					program.waitFor();
				} catch (InterruptedException ex) {
				}
			} while (isRunning(program));

			exitCode = program.exitValue();
			lastExecutionTime = System.currentTimeMillis() - startTime;
			// A failure to write the input is reported as before.
			try {
				Uninterruptibles.getUninterruptibly(inputTask);
			} catch (ExecutionException e) {
				Throwables.throwIfInstanceOf(e.getCause(), IOException.class);
				Throwables.throwIfUnchecked(e.getCause());
				throw new IOException(e.getCause());
			}
		} finally {
			// destroy runs even when writing or reading fails, so no child process is left behind.
			program.destroy();
		}

		/* Check the result of the external program */
		return readOutput(exitCode, writer.toString());
	}

	/**
	 * @return milliseconds the external program took in the last run
	 */
	public long getLastExecutionTime() {
		return lastExecutionTime;
	}

	protected abstract Output readOutput(int exitCode, String output);

	protected abstract void writeInput(Writer writer, Input input) throws IOException;
}
