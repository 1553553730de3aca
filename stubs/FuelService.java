// Stand-in for the remote fuel service: `java stubs/FuelService.java [apiKey]` serves stubs/stations/ on port 8089.
// 401 without the api key (default test-key), 404 for a station with no folder; a ping is printed.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.*;

public class FuelService {
	public static void main(String[] args) throws Exception {
		String key = args.length > 0 ? args[0] : "test-key";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.createContext("/stations/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			Path file = Path.of("stubs/stations", path[2], (path.length > 3 ? path[3] : "") + ".json");
			byte[] body = new byte[0];
			int code = 404;
			if (!key.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				code = 401;
			} else if (path.length == 6 && path[5].equals("ping") && Files.isDirectory(file.getParent())) {
				System.out.println("ping station=" + path[2] + " column=" + path[4] + " " + exchange.getRequestURI().getQuery());
				code = 200;
			} else if (path.length == 4 && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
				code = 200;
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("fuel service started");
	}
}
