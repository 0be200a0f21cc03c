package com.lorrotor.lib.io;

import com.lorrotor.lib.internal.Activator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class provides basic utility for IO operations and related streams!
 * 
 */
public class IOUtil {

	private static final String ENCODING = "UTF-8";
	private static final int BUFFER = 2048;

	/**
	 * Reads the content from the given file!
	 * 
	 * @param file
	 *            The file to read the content from!
	 * @return The content!
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static String readContent(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		return readInput(is);
	}

	/**
	 * Copies the inputstream to the output stream!
	 * 
	 * @param in
	 *            The inputstream!
	 * @param out
	 *            The target to write all of the inputstream to.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] data = new byte[BUFFER];
		int currentByte = in.read(data, 0, BUFFER);
		while (currentByte != -1) {
			out.write(data, 0, currentByte);
			currentByte = in.read(data, 0, BUFFER);
		}
	}

	/**
	 * Deletes the directory dir including all subdirectories!
	 * 
	 * @param dir
	 *            The directory to delete
	 * @return True if all deletions where successful, otherwise false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null) {
			return true;
		}
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Reads the content from the given file as binary data!
	 * 
	 * @param file
	 *            The file to read the content from!
	 * @return The content!
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static byte[] readBytes(File file) throws IOException {
		InputStream is = null;
		is = new FileInputStream(file);
		return readBytes(is);
	}

	/**
	 * Reads the content from the given inputstream as binary data!
	 * 
	 * @param is
	 *            The inputstream to read the content from!
	 * @return The content!
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] bytes = new byte[BUFFER];
			int read;
			while ((read = is.read(bytes)) != -1) {
				out.write(bytes, 0, read);
			}
			return out.toByteArray();
		} finally {
			tryClose(out);
			tryClose(is);
		}
	}

	/**
	 * Reads the content from the given url!
	 * 
	 * @param url
	 *            The url to read the content from.
	 * @return The content from the given url.
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static String readContent(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		return readInput(is);
	}

	/**
	 * Reads the content from the given url!
	 * 
	 * @param url
	 *            The url to read the content from.
	 * @return The content from the given url.
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static String readContent(URL url) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(url.openStream());
		return readInput(bis);
	}

	/**
	 * Writes the content to the given file using the given encoding!
	 * 
	 * @param content
	 *            The content to write!
	 * @param file
	 *            The target file where the content should go to!
	 * @param encoding
	 *            The encoding to use for the content. If null, the default
	 *            encoding of the system will be used.
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static void writeContent(String content, File file, String encoding) throws IOException {
		FileOutputStream os = new FileOutputStream(file);
		writeOutput(os, content, encoding);
	}

	/**
	 * Writes the content to the given file using the UTF-8 encoding!
	 * 
	 * @param content
	 *            The content to write!
	 * @param file
	 *            The target file where the content should go to!
	 * @param append
	 *            Whether we should append to the file! True, to append,
	 *            otherwise false.
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static void writeContent(String content, File file, boolean append) throws IOException {
		FileOutputStream os = new FileOutputStream(file, append);
		writeOutput(os, content, ENCODING);
	}

	/**
	 * Writes the content to the given file using the UTF-8 encoding!
	 * 
	 * @param content
	 *            The content to write!
	 * @param file
	 *            The target file where the content should go to!
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static void writeContent(String content, File file) throws IOException {
		writeContent(content, file, false);
	}

	/**
	 * Reads the binary content from the given url and writes it into the
	 * file!
	 * 
	 * @param url
	 *            The url to read the content from
	 * @param file
	 *            The file to copy the content to
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static void writeContent(URL url, File file) throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			writeContent(url, fileOutputStream, false);
		} finally {
			tryClose(fileOutputStream);
		}
	}

	/**
	 * Reads the binary content from the given url and writes it into the output
	 * stream!
	 * 
	 * @param url
	 *            The url to read the content from
	 * @param os
	 *            The outputstream to write to
	 * @param closeStream
	 *            Whether the outputstream should be closed.
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	public static void writeContent(URL url, OutputStream os, boolean closeStream) throws IOException {
		URLConnection connection = null;
		InputStream inputStream = null;

		try {
			connection = url.openConnection();
			inputStream = connection.getInputStream();

			int c = 0;
			while ((c = inputStream.read()) != -1) {
				os.write(c);
			}
		} finally {
			tryClose(inputStream);
			if (closeStream) {
				tryClose(os);
			}
		}
	}

	/**
	 * Tries to close the given object. Errors during the close process are
	 * logged!
	 * 
	 * @param toClose
	 *            The object to close
	 */
	public static void tryClose(Closeable toClose) {
		if (toClose == null) {
			return;
		}
		try {
			toClose.close();
		} catch (IOException e) {
			Activator.log(e);
		}
	}

	/**
	 * Writes the content to the given outputstream!
	 * 
	 * @param os
	 *            The outputstream
	 * @param content
	 *            The content to write
	 * @param encoding
	 *            The encoding for the content. If null, the default system
	 *            encoding will be used.
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 */
	private static void writeOutput(OutputStream os, String content, String encoding) throws IOException {
		try {
			byte[] bytes = null;
			if (encoding != null) {
				bytes = content.getBytes(encoding);
			} else {
				bytes = content.getBytes();
			}
			os.write(bytes);
		} finally {
			tryClose(os);
		}
	}

	/**
	 * Reads the content from the given inputstream!
	 * 
	 * @param is
	 *            The inputstream to read the content from!
	 * @return The content!
	 * @throws IOException
	 *             Is thrown if any IO exception occurs.
	 * @throws UnsupportedEncodingException
	 *             Is thrown if the used encoding is not supported.
	 */
	private static String readInput(InputStream is) throws IOException, UnsupportedEncodingException {
		ByteArrayOutputStream builder = new ByteArrayOutputStream();
		try {
			byte[] bytes = new byte[BUFFER];
			int read;
			while ((read = is.read(bytes)) != -1) {
				builder.write(bytes, 0, read);
			}
		} finally {
			tryClose(is);
		}
		return builder.toString(ENCODING);
	}

	/**
	 * Tries to convert the given url to a local file!
	 * 
	 * @param url
	 *            The url to convert
	 * @return The file discribed by the given url
	 */
	public static File urlToFile(URL url) {
		File file = null;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException e) {
			file = new File(url.getPath());
		}
		return file;
	}

	/**
	 * Writes the content into the given outputstream!
	 * 
	 * @param content
	 *            The content to write
	 * @param os
	 *            The target stream
	 * @param closeStream
	 *            Whether the stream should be closed
	 * @throws IOException
	 *             Is thrown if any unexpected IO exception occurs.
	 */
	public static void writeContent(String content, OutputStream os, boolean closeStream) throws IOException {
		try {
			byte[] bytes = content.getBytes(ENCODING);
			os.write(bytes);
		} finally {
			if (closeStream) {
				tryClose(os);
			}
		}
	}

	/**
	 * Reads the content from the given inputstream!
	 * 
	 * @param inputStream
	 *            The stream to read the content from
	 * @return The content from the given inputstream
	 * @throws IOException
	 *             Is thrown if any unexpected IO exception occurs.
	 * @throws UnsupportedEncodingException
	 *             Is thrown if any unexpected encoding exception occurs.
	 */
	public static String readContent(InputStream inputStream) throws UnsupportedEncodingException, IOException {
		return readInput(inputStream);
	}
}
