package com.lorrotor.model;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * The launch configuration of a profile: program, VM and environment arguments, kept as the
 * text of a properties file.
 */
public class LaunchingData {

	private static final String PROGRAM_ARGS = "programArgs"; //$NON-NLS-1$
	private static final String VM_ARGS = "vmArgs"; //$NON-NLS-1$
	private static final String ENV_ARGS = "envArgs"; //$NON-NLS-1$

	private String programArgs = ""; //$NON-NLS-1$
	private String vmArgs = ""; //$NON-NLS-1$
	private String envArgs = ""; //$NON-NLS-1$

	public static LaunchingData fromString(String text) throws IOException {
		Properties properties = new Properties();
		properties.load(new StringReader(text == null ? "" : text)); //$NON-NLS-1$
		LaunchingData result = new LaunchingData();
		result.programArgs = properties.getProperty(PROGRAM_ARGS, ""); //$NON-NLS-1$
		result.vmArgs = properties.getProperty(VM_ARGS, ""); //$NON-NLS-1$
		result.envArgs = properties.getProperty(ENV_ARGS, ""); //$NON-NLS-1$
		return result;
	}

	/**
	 * @return the arguments as properties text; "" when there are none, so an untouched page adds
	 *         nothing to a profile
	 */
	public String asString() throws IOException {
		if (programArgs.length() == 0 && vmArgs.length() == 0 && envArgs.length() == 0) return ""; //$NON-NLS-1$
		Properties properties = new Properties();
		properties.setProperty(PROGRAM_ARGS, programArgs);
		properties.setProperty(VM_ARGS, vmArgs);
		properties.setProperty(ENV_ARGS, envArgs);
		StringWriter result = new StringWriter();
		properties.store(result, null);
		return result.toString();
	}

	/**
	 * Appends the other data's arguments to these.
	 */
	public void merge(LaunchingData other) {
		programArgs = join(programArgs, other.programArgs);
		vmArgs = join(vmArgs, other.vmArgs);
		envArgs = join(envArgs, other.envArgs);
	}

	private static String join(String a, String b) {
		if (b.trim().length() == 0) return a;
		if (a.trim().length() == 0) return b;
		return a + " " + b; //$NON-NLS-1$
	}

	public String getProgramArgs() {
		return programArgs;
	}

	public void setProgramArgs(String programArgs) {
		this.programArgs = programArgs;
	}

	public String getVMArgs() {
		return vmArgs;
	}

	public void setVMArgs(String vmArgs) {
		this.vmArgs = vmArgs;
	}

	public String getEnvArgs() {
		return envArgs;
	}

	public void setEnvArgs(String envArgs) {
		this.envArgs = envArgs;
	}
}
