// Stand-in for the contact-centre server (the "VCC") and the local frontend, which are not part of
// this project. One small HTTP server on 127.0.0.1:8080 (or the port given as first argument): it
// prints each request as one line "METHOD path body" and answers 200 with an empty body.
// Run: java stubs/VccStandIn.java
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VccStandIn {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			System.out.flush();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("VCC stand-in listening on 127.0.0.1:" + port);
	}
}
