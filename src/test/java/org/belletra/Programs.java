/*
 * Starts a class's main in a child JVM that uses the same java binary and class path, collects its
 * stdout and stderr merged into one stream, and returns that text. If the child outlives the
 * timeout, the test fails and the message includes what it printed.
 */
package org.belletra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/** Runs a program's main in a new JVM, as the README's ./run does, and returns what it printed. */
public class Programs {

	public static String run(int timeoutSeconds, File dir, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home")+"/bin/java", "--add-exports", "java.base/sun.net=ALL-UNNAMED",
			"-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		if (dir!=null) pb.directory(dir);
		Process p = pb.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Draining the output on its own thread keeps the child from stalling on a full pipe while
		// waitFor blocks.
		Thread reader = new Thread(() -> {
			try (InputStream in = p.getInputStream()) { in.transferTo(out); } catch (Exception e) { }
		});
		reader.start();
		if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			// Once the process is killed its stream closes, so this join returns and out holds
			// everything the child printed.
			reader.join();
			fail(main.getSimpleName()+" did not end in "+timeoutSeconds+"s; printed:\n"+out);
		}
		// Joining before toString ensures out holds all the output.
		reader.join();
		return out.toString();
	}

	/**
	 * A null dir leaves the child in this process's working directory.
	 */
	public static String run(int timeoutSeconds, Class<?> main, String... args) throws Exception {
		return run(timeoutSeconds, null, main, args);
	}
}
