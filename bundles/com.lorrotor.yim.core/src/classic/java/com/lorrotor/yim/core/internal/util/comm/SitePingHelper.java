/*
 * Checks whether a host answers HTTP by opening a plain socket to port 80 and writing a hand-built
 * HTTP/1.1 GET. It reads the whole reply to end of stream and requires it to start with
 * "HTTP/1.1". Every failure surfaces as an IOException, whether from connecting, from I/O or from
 * a wrong reply, and NetworkManager uses this to choose between hosts. The socket is closed in
 * finally whatever the outcome.
 */
package com.lorrotor.yim.core.internal.util.comm;

import com.lorrotor.yim.core.util.KnowThyselfUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;

class SitePingHelper {

	static void pingSite(String host, String path) throws IOException{
		Socket socket= new Socket(host, 80);
		try {
			sendRequest(host, path, socket);
			checkResponse(host, socket);
		} finally {
			socket.close();
		}
	}
	
	private static void sendRequest(String host, String path, Socket socket)  throws IOException{
		// With host "h" and path "dist/site.xml", the request line below becomes "GET
		// /h/dist/site.xml HTTP/1.1".
		String url = new StringBuffer(host).append("/").append(path).toString();
		PrintWriter writer = new PrintWriter(socket.getOutputStream(), 
					  						 true);
		writer.println(new StringBuffer("GET /").append(url).append(" HTTP/1.1").toString());
		writer.println(new StringBuffer("Host: ").append(host).toString());
		writer.println(new StringBuffer("User-Agent: ").append(getUserAgent()).toString());
		// Makes the server close the connection after replying, so that readResponse's
		// read-to-end-of-stream loop can finish.
		writer.println("Connection: Close");
		// The empty line ends the header block; without it the server would keep waiting for more
		// headers.
		writer.println();
		writer.flush();
	}
	
	private static void checkResponse(String host, Socket socket)  throws IOException{
			String response = readResponse(socket);
			socket.close();
			// Only the status-line prefix is checked, so any status, such as HTTP/1.1 404, counts
			// as reachable.
			if (!response.startsWith("HTTP/1.1")){
				throw new IOException(new StringBuffer("Could not connect to ").append(host).append(".").toString());
			}
	}
	
	private static String readResponse(Socket socket) throws IOException {
		InputStream is = socket.getInputStream();
		int next = 0;
		String result = "";
		// Reads one byte at a time until read returns -1, casting each byte to a char.
		while (next != -1) {
			next = is.read();
			result = new StringBuffer(result).append((char) next).toString();
		}
		return result;
	}

	/**
	 * Builds "name/version (os/ws/arch)": the version becomes "unknown" when it cannot be found,
	 * and the ws and arch parts are left out when null.
	 */
	private static String getUserAgent() {
		String result = "Lorrotor Install Manager";
		PluginVersionIdentifier yimVersion= KnowThyselfUtil.getCurrentVersion("com.lorrotor.yim");
		String version = yimVersion != null ? yimVersion.toString() : "unknown";
		result = new StringBuffer(result).append('/').append(version).toString();
		String os= Platform.getOS();
		result = new StringBuffer(result).append(" (").append(os).toString();
		String ws= Platform.getWS();
		if(ws != null) {
			result = new StringBuffer(result).append('/').append(ws).toString();
		}
		String arch= Platform.getOSArch();
		if(arch != null)  {
			result = new StringBuffer(result).append('/').append(arch).toString();
		}
		return new StringBuffer(result).append(')').toString();
	}
}
