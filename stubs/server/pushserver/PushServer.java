// Stand-in for the push server, whose PHP scripts can't be had here. It keeps in memory, for each app
// path (/schoolscheme/, /nezb/), the devices registered with registerGCM.php and the categories that each
// email chose with setCategories.php; getCategories.php lists the categories named at its start, ids 1..n.
// Start: java stubs/server/pushserver/PushServer.java PORT CATEGORY...
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
    /** By app path + email: the registration's email, regId and app_type, and the chosen "cat" */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final String[] categories;
    private final HttpServer server;

    public PushServer(int port, String... categories) throws IOException {
        this.categories = categories;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getRawQuery();
        String app = path.substring(0, path.lastIndexOf('/') + 1);
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String email = params.getOrDefault("email", ""), body;
        Map<String, String> device = devices.get(app + email);
        switch (path.substring(app.length())) {
            case "registerGCM.php":
                device = email.isEmpty() || params.getOrDefault("regId", "").isEmpty() ? null : params;
                if (device != null)
                    devices.put(app + email, device);
                body = status(device != null);
                break;
            case "getCategories.php":
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < categories.length; i++)
                    list.append(i == 0 ? "[" : ",").append("{\"id\":\"").append(i + 1).append("\",\"cat_name\":\"")
                            .append(categories[i].replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
                body = list.length() == 0 ? "[]" : list + "]";
                break;
            case "setCategories.php":
                if (device != null)
                    device.put("cat", params.getOrDefault("cat", ""));
                body = status(device != null);
                break;
            default:
                body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String status(boolean ok) {
        return "{\"status\":\"" + (ok ? "SUCCESS" : "FAIL") + "\"}";
    }

    public static void main(String[] args) throws IOException {
        new PushServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Push server stand-in on 127.0.0.1:" + args[0]);
    }
}
