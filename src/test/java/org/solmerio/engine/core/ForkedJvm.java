package org.solmerio.engine.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.solmerio.lib.commons.utils.UtilsInstantiationNotSupportedException;

/** Runs a main class in a JVM of its own, on the class path of the tests, for jobs that run once a JVM. */
public final class ForkedJvm {

	/** The exit code and the output (standard output and error together) of a run. */
	public record Result(int exitCode, String output) {
	}

	private ForkedJvm() {
		throw new UtilsInstantiationNotSupportedException();
	}

	/** Runs the main class with the environment, JVM options and class path additions, and waits for its end. */
	public static Result run(Class<?> mainClass, Map<String, String> environment, List<String> jvmOptions,
			String extraClasspath, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java")
				.toString(), "-cp", System.getProperty("java.class.path") + File.pathSeparator + extraClasspath));
		command.addAll(jvmOptions);
		command.add(mainClass.getName());
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().remove("TS_LOGGING_CONF");
		builder.environment().putAll(environment);
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Result(process.waitFor(), output);
	}
}
