// Stand-in for the weather and place-search servers the widget talks to.
// Serves JSON documents from a data folder (places.json, one place per line,
// and <id>.json weather documents); the data is input, not code.
// Run: java stubs/WeatherServer.java <data folder> <port>
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WeatherServer {
    record Place(String id, String name, double lat, double lon, String json) {}

    public static void main(String[] args) throws IOException {
        System.out.println(start(new File(args[0]), Integer.parseInt(args[1])).getAddress().getPort());
    }

    public static HttpServer start(File dataDir, int port) throws IOException {
        List<Place> places = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "places.json").toPath(), UTF_8)) {
            line = line.trim().replaceAll("^\\[|[\\],]+$", "");
            if (line.startsWith("{")) places.add(new Place(field(line, "id", "\"([^\"]*)\""), field(line, "name", "\"([^\"]*)\""),
                    Double.parseDouble(field(line, "latitude", "(-?[\\d.]+)")), Double.parseDouble(field(line, "longitude", "(-?[\\d.]+)")), line));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            int code = 404;
            byte[] body = null;
            try {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String path = ex.getRequestMethod().equals("GET") ? ex.getRequestURI().getPath() : "";
                if (path.equals("/find") && q.containsKey("q")) {
                    String text = q.get("q").toLowerCase(Locale.ROOT);
                    body = ("[" + String.join(",", places.stream().filter(p -> !text.isEmpty()
                            && p.name().toLowerCase(Locale.ROOT).contains(text)).map(Place::json).toList()) + "]").getBytes(UTF_8);
                } else if (path.equals("/find")) {
                    body = ("[" + nearest(places, q).json() + "]").getBytes(UTF_8);
                } else if (path.equals("/weather")) {
                    body = Files.readAllBytes(new File(dataDir, nearest(places, q).id() + ".json").toPath());
                }
            } catch (RuntimeException e) {
                code = 400;
            } catch (IOException e) {
                code = 404;
            }
            if (body != null) {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else {
                ex.sendResponseHeaders(code, -1);
            }
            ex.close();
        });
        server.start();
        return server;
    }

    static String field(String line, String name, String value) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*" + value).matcher(line);
        if (!m.find()) throw new IllegalArgumentException("no " + name + " in " + line);
        return m.group(1);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return q;
    }

    static Place nearest(List<Place> places, Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        return places.stream().min(Comparator.comparingDouble(p -> Math.pow(p.lat() - lat, 2) + Math.pow(p.lon() - lon, 2))).orElseThrow();
    }
}
