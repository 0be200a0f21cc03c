package com.lorrotor.yim.core.operation.job.externalprocess;

import com.lorrotor.yim.core.util.DefaultStatus;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;

/**
 * Provides functionality for external process creation.
 *
 */
public class ExternalProcessUtil implements IJavaCommandSyntax {

	/**
	 * Starts an external process, waits until it has completed and returns its result.
	 * @param cmdLine the command line array
	 * @param workDir the working directory
	 * @return a status holding the process' standard output and exit code
	 */
	public static IStatus execute(String[] cmdLine, File workDir) {
		List excList = new ArrayList();
		StringWriter output = new StringWriter();
		StringWriter errors = new StringWriter();
		// -1 remains the reported exit code when the process cannot be started or the wait is
		// interrupted.
		int exitCode = -1;
		try {
			Process proc = createProc(cmdLine, workDir);
			// Both streams are drained on their own threads while the process runs, because a
			// child whose output pipe fills up with nobody reading it blocks and waitFor would
			// never return.
			StreamRedirect outRedirect = new StreamRedirect("output_redirect", proc.getInputStream(), output);
			StreamRedirect errRedirect = new StreamRedirect("error_redirect", proc.getErrorStream(), errors);
			outRedirect.start();
			errRedirect.start();
			exitCode = proc.waitFor();
			// waitFor returns when the process ends, but the redirect threads may still be copying
			// buffered output, so they are joined before the writers are read.
			outRedirect.join();
			errRedirect.join();
			collectExceptions(excList, outRedirect, errRedirect);
		} catch (Exception e) {
			excList.add(e);
		} finally {
			output.flush();
			errors.flush();
		}
		// Only standard output and the exit code go into the result; error output is drained but
		// not returned.
		return createResult(output, exitCode);
	}	
	
	/**
	 * Looks for a Java VM executable. First the VM shipped with the platform
	 * ("jre/bin/java" below the platform base) is tried; if it is missing or
	 * not suitable, the "java" command on the system's path is tested.
	 * @return either a VM executable, if found, or an empty String
	 */
	public static String findVMExecutable() {
		String result = "";
		String command = findShippedVMExe();
		// An empty string means no shipped VM exists; the shipped VM is used only if its version
		// check passes, otherwise "java" on the system path is tried.
		if (!command.equals("") && testCommand(command)) {
			result = command;
		} else if (testCommand(JAVA_COMMAND)) {
			result = JAVA_COMMAND;
		}
		return result;
	}
	
	/**
	 * Returns an array of VM args to start up an Eclipse application with
	 * the specified application ID.
	 * @param applicationId the ID of the application to start
	 * @return an array of VM arguments
	 */
	public static String[] createVMArgs(String applicationId) {
		String[] args = new String[]{
			"-cp", //$NON-NLS-1$
			"startup.jar", //$NON-NLS-1$
			"org.eclipse.core.launcher.Main",  //$NON-NLS-1$ 
			"-application", //$NON-NLS-1$ 
			applicationId,
			"-nl", //$NON-NLS-1$ 
			"en" //$NON-NLS-1$ 
		};
		return args;
	}
	
	private static Process createProc(String[] cmdLine, File workDir) throws IOException {
		// A null environment makes the child inherit the environment of this process.
		String[] env = null; // take default environment
		return Runtime.getRuntime().exec(cmdLine, env, workDir);
	}
	
	private static IStatus createResult(StringWriter out, int exitCode) {
		DefaultStatus result = new DefaultStatus();
		result.setInfo(out.toString());
		result.setCode(exitCode);
		return result;
	}
	
	private static void collectExceptions(List excList, StreamRedirect outRedirect, StreamRedirect errRedirect) {
		if (outRedirect.getException() != null) {
			excList.add(outRedirect.getException());
		}
		if (errRedirect.getException() != null) {
			excList.add(errRedirect.getException());
		}
	}
	
	private static String findShippedVMExe() {
		// Any failure while resolving the platform base yields "", the same as no shipped VM.
		String result = "";
		try {
			URL baseUrl = new URL("platform:/base/");
			// FileLocator.resolve turns the platform: URL into a file URL whose path is the
			// install directory.
			File base = new File(FileLocator.resolve(baseUrl).getFile());
			if (base.exists()) {
				String binPath = new StringBuffer("jre").append(File.separator).append("bin").append(File.separator).toString();
				File exe = new File(base, new StringBuffer(binPath).append(JAVA_COMMAND).toString());
				if (exe.exists()) {
					result = exe.toString();
				} 
			} 
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}
	
	private static boolean is14PlusJVM(String candidate) {
		if (candidate == null || candidate.trim().length() == 0) {
			return false;
		}
		// Accepts the version text of a VM from 1.4 on: 'java version "1.4.2"' up to
		// 'openjdk version "17.0.15"'.
		return candidate.matches("(?s).*version \"(1\\.([4-9]|\\d\\d)|[2-9]|\\d\\d).*"); //$NON-NLS-1$
	}
	
	private static boolean testCommand(String command) {
		// The command is judged only by the text returned for running it with -version.
		String queryResult = QueryUtil.query(command, VERSION);
		return is14PlusJVM(queryResult);
	}
}
