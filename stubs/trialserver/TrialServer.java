/*
 * Plain stand-in for the trial (licence) server, which is not rebuilt here. It listens on this
 * machine's loopback address and refuses every request with 403.
 * Start it with: java -cp target/classes trialserver.TrialServer [port]
 */
package trialserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class TrialServer {

	public static final int DEFAULT_PORT = 8642;

	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	public TrialServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
	}

	/** How many requests it has refused. */
	public int requestCount() {
		return requests.get();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new TrialServer(port);
		System.out.println("Trial server stand-in refusing every request on 127.0.0.1:" + port);
	}
}
