package gifstandin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import ly.img.android.pesdk.giphy.data.Data;
import ly.img.android.pesdk.giphy.data.GifList;
import ly.img.android.pesdk.giphy.data.Image;
import ly.img.android.pesdk.giphy.data.Images;
import ly.img.android.pesdk.giphy.data.Pagination;

/**
 * Stand-in for the GIF service's HTTP API in the tests and the start command (the real service is
 * not on this machine): the part that giphy.api.GiphyApi calls, GET v1/gifs/trending and
 * GET v1/gifs/search, paged by limit and offset, over a catalogue of plain placeholder GIF files
 * (stubs/src/test/resources/gifstandin), which it serves too, under media/. It listens on loopback
 * only and answers a request without api_key with 401. A GIF's words are the parts of its file
 * name ("square-07" is found by "square", "07" and "square 07"); trending is the whole catalogue in
 * name order. Every placeholder counts as rated "g", which each rating admits, and its words are
 * the same in every language.
 */
public final class StandInGifServer {
    private static final File CATALOGUE = new File("stubs/src/test/resources/gifstandin");

    private final HttpServer server;
    private final List<String> names = new ArrayList<>();
    /** Path and query of every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInGifServer() throws IOException {
        String[] files = CATALOGUE.list((dir, name) -> name.endsWith(".gif"));
        if (files == null) throw new FileNotFoundException(CATALOGUE.getAbsolutePath());
        Arrays.sort(files);
        for (String file : files) names.add(file.substring(0, file.length() - 4));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of the loopback address. */
    public static StandInGifServer start() throws IOException {
        return new StandInGifServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address for GiphySettings.baseUrl, ending in a slash. */
    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        if (path.startsWith("/media/") && path.endsWith(".gif")
                && names.contains(path.substring(7, path.length() - 4))) {
            send(exchange, 200, "image/gif", Files.readAllBytes(new File(CATALOGUE, path.substring(7)).toPath()));
        } else if (!path.equals("/v1/gifs/trending") && !path.equals("/v1/gifs/search")) {
            send(exchange, 404, "application/json", "{\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
        } else if (query.getOrDefault("api_key", "").isEmpty()) {
            send(exchange, 401, "application/json", "{\"message\":\"No API key\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            try {
                int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                List<String> found = path.endsWith("trending") ? names : search(query.getOrDefault("q", ""));
                List<Data> page = new ArrayList<>();
                for (String name : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
                    Image gif = new Image(getBaseUrl() + "media/" + name + ".gif");
                    page.add(new Data(name, new Images(gif, gif)));
                }
                String json = new Gson().toJson(new GifList(page, new Pagination(found.size(), page.size(), offset)));
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                send(exchange, 400, "application/json", "{\"message\":\"Bad paging\"}".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The GIFs that have every word of the query among their words. */
    private List<String> search(String q) {
        List<String> words = Arrays.asList(q.toLowerCase(Locale.ROOT).trim().split("[\\s-]+"));
        List<String> found = new ArrayList<>();
        for (String name : names) {
            if (Arrays.asList(name.split("-")).containsAll(words)) found.add(name);
        }
        return found;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
