// Stand-in for the publisher's two servers, which can't be had here. It is a small HTTP server that
// the phone reaches as its proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so each request
// names the full URL. It serves, as windows-1251 bytes from the files beside it:
//   http://files.example/stat.txt           the past-issues feed, stubs/stat.txt
//   http://kiosk.example/add.php?znak=SIGN  the article for a sign, stubs/kiosk/SIGN.txt
// and 404 for anything else. Start it from the project's folder: java stubs/PublisherServer.java [PORT]

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PublisherServer
{
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File("stubs"));
        System.out.println("Publisher stand-in on 127.0.0.1:" + port);
    }

    // Port 0 takes a free port; the server's address tells which
    static HttpServer start(int port, File folder) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, File folder) throws IOException
    {
        URI uri = exchange.getRequestURI();
        String query = uri.getQuery();
        File file = null;
        if ("files.example".equals(uri.getHost()) && "/stat.txt".equals(uri.getPath()))
            file = new File(folder, "stat.txt");
        if ("kiosk.example".equals(uri.getHost()) && "/add.php".equals(uri.getPath()) && query != null && query.matches("znak=[a-z]+"))
            file = new File(folder, "kiosk/" + query.substring(5) + ".txt");

        if (file == null || !file.isFile())
        {
            exchange.sendResponseHeaders(404, -1);
        }
        else
        {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
        exchange.close();
    }
}
