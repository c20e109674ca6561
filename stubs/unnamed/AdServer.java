/*
 * STAND-IN for the ad server, on localhost: GET /ads?zone=Z&publisher=P answers the click url
 * base, then the ads of the file given (one a line: id|type|url|text, type 2 being a banner
 * image at url), read anew on each request; any other path serves that file's folder, such as
 * the banner images. Usage: java -cp target/classes unnamed.AdServer stubs/ads.txt 8080
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AdServer {

  public static HttpServer start(final File ads, int port) throws IOException {
    final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      File file = new File(ads.getAbsoluteFile().getParentFile(), path);
      if (path.equals("/ads")) {
        String base = "http://localhost:" + server.getAddress().getPort() + "/click?" + exchange.getRequestURI().getQuery() + "\n";
        respond(exchange, 200, (base + new String(Files.readAllBytes(ads.toPath()), "UTF-8")).getBytes("UTF-8"));
      }
      else if (file.isFile()) respond(exchange, 200, Files.readAllBytes(file.toPath()));
      else respond(exchange, 404, new byte[0]);
    });
    server.start();
    return server;
  }

  private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  public static void main(String[] args) throws IOException {
    start(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("Ad server stand-in on http://localhost:" + args[1] + "/ads, serving " + args[0]);
  }
}
