package com.lorrotor.yim.core.operation.job.externalprocess;

import java.io.StringWriter;

/**
 * Runs a command with one argument and returns what it prints.
 */
class QueryUtil {

	/**
	 * @return the command's standard and error output together, or "" if it can not be run
	 */
	static String query(String command, String arg) {
		try {
			Process process = new ProcessBuilder(command, arg).redirectErrorStream(true).start();
			StringWriter output = new StringWriter();
			StreamRedirect redirect = new StreamRedirect("query_redirect", process.getInputStream(), output); //$NON-NLS-1$
			redirect.start();
			process.waitFor();
			redirect.join();
			return output.toString();
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
	}
}
