// Stand-in for the remote fuel service: `java stubs/FuelService.java API_KEY` serves stubs/stations/ on port 8089.
// 401 without that api key, 404 for a station with no folder; a ping is printed.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.*;

public class FuelService {
	public static void main(String[] args) throws Exception {
		String key = args[0];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.createContext("/stations/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			Path file = Path.of("stubs/stations", path[2], path[path.length - 1] + ".json");
			byte[] body = new byte[0];
			int code = 200;
			if (!key.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				code = 401;
			} else if (file.endsWith("ping.json") && Files.isDirectory(file.getParent())) {
				System.out.println("ping station=" + path[2] + " column=" + path[4] + " " + exchange.getRequestURI().getQuery());
			} else if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			} else {
				code = 404;
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("started");
	}
}
