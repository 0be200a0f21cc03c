/*
 * Stand-in for the classic update server (the maker's update1/update2 hosts that the classic core's
 * NetworkManager names, which can't be had): serves the sites that Sites.java built and the
 * feature briefing.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The classic update server on this machine. It answers
 * <ul>
 * <li><code>GET /featuredb/briefing.php?platform=&amp;featureId=&amp;locale=&amp;distVersion=&amp;featureVersion=</code>
 * with a briefing page written from the query;</li>
 * <li>any path that the root's <code>subscription.txt</code> lists (one path prefix a line) with
 * 401 and the realm <code>Lorrotor</code>, whatever credentials the request carries: subscription
 * content stays refused;</li>
 * <li>any other path with the root's file of that path (a folder with its <code>index.html</code>),
 * else 404.</li>
 * </ul>
 * Run as a source file: <code>java Server.java &lt;port&gt; &lt;root&gt;</code> (port 0: any free
 * port). Prints its URL once it serves, then one line a request.
 */
public class Server {

	public static void main(String[] args) throws Exception {
		Path root = Path.of(args[1]).toAbsolutePath().normalize();
		List<String> subscription = Files.readAllLines(root.resolve("subscription.txt")); //$NON-NLS-1$
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0); //$NON-NLS-1$
		server.createContext("/", exchange -> { //$NON-NLS-1$
			try (exchange) {
				answer(exchange, root, subscription);
			}
		});
		server.start();
		System.out.println("http://localhost:" + server.getAddress().getPort() + "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void answer(HttpExchange exchange, Path root, List<String> subscription) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath().replaceFirst("^/+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		int status;
		byte[] body;
		String type = "text/html; charset=UTF-8"; //$NON-NLS-1$
		Path file = root.resolve(path).normalize();
		if ("featuredb/briefing.php".equals(path)) { //$NON-NLS-1$
			status = 200;
			body = briefing(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
		} else if (subscription.stream().anyMatch(each -> !each.isBlank() && path.startsWith(each.trim()))) {
			status = 401;
			body = "<html><body>A subscription is needed.</body></html>".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Lorrotor\""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			if (Files.isDirectory(file)) {
				file = file.resolve("index.html"); //$NON-NLS-1$
			}
			if (file.startsWith(root) && Files.isRegularFile(file)) {
				status = 200;
				body = Files.readAllBytes(file);
				String name = file.getFileName().toString();
				type = name.endsWith(".xml") ? "application/xml" : name.endsWith(".jar") ? "application/java-archive" : type; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else {
				status = 404;
				body = "<html><body>Not found.</body></html>".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
			}
		}
		System.out.println(exchange.getRequestMethod() + " " + uri + " " + status); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.getResponseHeaders().set("Content-Type", type); //$NON-NLS-1$
		boolean head = "HEAD".equals(exchange.getRequestMethod()); //$NON-NLS-1$
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/**
	 * The briefing of one feature: what the query names, as a page.
	 */
	private static String briefing(Map<String, String> query) {
		String feature = escape(query.getOrDefault("featureId", "")); //$NON-NLS-1$ //$NON-NLS-2$
		return "<html><head><title>Briefing: " + feature + "</title></head><body>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<h1>" + feature + " " + escape(query.getOrDefault("featureVersion", "")) + "</h1>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ "<p>Briefing for distribution " + escape(query.getOrDefault("distVersion", "")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " on " + escape(query.getOrDefault("platform", "")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", locale " + escape(query.getOrDefault("locale", "")) + ".</p>\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "</body></html>\n"; //$NON-NLS-1$
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new LinkedHashMap<>();
		if (raw != null) {
			for (String each : raw.split("&")) { //$NON-NLS-1$
				int equals = each.indexOf('=');
				if (equals > 0) {
					result.put(URLDecoder.decode(each.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(each.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
