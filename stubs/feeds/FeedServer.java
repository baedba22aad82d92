/*
 * Stand-in for the feeds' server, which can't be had here: serves the files of stubs/feeds on this
 * machine, at the port that the url_rss1..6 and url_site strings name.
 */
package feeds;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {
	public static final int PORT = 8089;

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs/feeds", exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else
				exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
