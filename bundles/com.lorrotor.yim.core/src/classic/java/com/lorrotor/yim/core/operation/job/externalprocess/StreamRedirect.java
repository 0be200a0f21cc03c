package com.lorrotor.yim.core.operation.job.externalprocess;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

/**
 * A thread that copies a process' output stream into a writer until the stream ends.
 */
class StreamRedirect extends Thread {

	private final InputStream in;
	private final StringWriter out;
	private Exception exception;

	StreamRedirect(String name, InputStream in, StringWriter out) {
		super(name);
		this.in = in;
		this.out = out;
	}

	public void run() {
		try (Reader reader = new InputStreamReader(in)) {
			char[] buffer = new char[1024];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			exception = e;
		}
	}

	/**
	 * @return what went wrong while copying, or null
	 */
	Exception getException() {
		return exception;
	}
}
