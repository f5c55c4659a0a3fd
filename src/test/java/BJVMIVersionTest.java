/*
 * Runs BJVMIVersion in a child JVM and checks its printed versions and help text along with its
 * exit code.
 */
import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class BJVMIVersionTest
{
	// BJVMIVersion calls System.exit: it runs in a child JVM.
	private static String run(int p_expectedExit, String... p_options) throws Exception
	{
		// The classpath is the directory or jar that holds BJVMIVersion, so the child loads the
		// same classes as the test.
		String classes = new File(BJVMIVersion.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String[] command = new String[4 + p_options.length];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = classes;
		command[3] = "BJVMIVersion";
		System.arraycopy(p_options, 0, command, 4, p_options.length);
		// Stderr is merged into stdout, and all output is read before waitFor, so a full pipe
		// cannot stall the child.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		// The child's output is the failure message, so a wrong exit code shows what was printed.
		assertEquals(out, p_expectedExit, process.waitFor());
		return out;
	}

	@Test
	public void printsTheVersions() throws Exception
	{
		String out = run(0);
		assertTrue(out, out.startsWith("bjvmi.jar version: 7.1d.14"));
		assertTrue(out, out.contains("Java version     : " + System.getProperty("java.version")));
		assertTrue(out, out.contains("OS name          : " + System.getProperty("os.name")));
	}

	@Test
	public void helpPrintsTheUsageOnly() throws Exception
	{
		String out = run(1, "-h");
		assertEquals("Usage:\n\tBJVMIVersion [-h|-help]\n", out);
	}
}
