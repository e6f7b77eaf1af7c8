// Stand-in for the more-apps server behind MoreAppActivity's URL: answers GET of
// /api/ads/v1/GetAllActiveForMoreApps with a JSON data file, 404 for anything else.
// Run: java stubs/moreapps/MoreAppServer.java <port> <data.json>  (listens on 127.0.0.1)
// The app reaches it through the Java proxy settings
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so request lines come in the absolute
// form "GET http://ads.moreapps.example/api/..."; only the path is compared.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MoreAppServer {
    static final String PATH = "/api/ads/v1/GetAllActiveForMoreApps";

    public static void main(String[] args) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(args[1]));
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0]));
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", (HttpExchange exchange) -> {
            boolean found = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals(PATH);
            byte[] body = found ? data : "Not found\n".getBytes();
            String type = found ? "application/json" : "text/plain";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("More-apps server on 127.0.0.1:" + args[0]);
    }
}
