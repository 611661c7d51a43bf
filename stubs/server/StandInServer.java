/*
 * Stand-in for the Garvoro report server, which can't be had here: a small working replacement of
 * the endpoints AnalyticsApi and HttpReportSender call, on 127.0.0.1 at the port it is given, on
 * the JDK's own HTTP server. It checks each request's signature (HmacSHA256 of the access-key
 * header and the timestamp header, keyed with the terminal secret it is started with), keeps what
 * it receives, answers from its own state and prints each request it handles.
 *
 * java stubs/server/StandInServer.java PORT SECRET [EVENT_CONFIG_JSON] [PROFILE_JSON]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    private static final String API = "/pdc/stacklytics/api/app_client/";
    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*(\\d+)");

    private final String secret;
    private final String eventConfig;
    private final long eventVersion;
    private final String profile;
    private final long profileVersion;
    /** Everything received, in order: "METHOD path body". */
    private final List<String> received = new ArrayList<>();

    StandInServer(String secret, String eventConfig, String profile) {
        this.secret = secret;
        this.eventConfig = eventConfig;
        this.eventVersion = version(eventConfig);
        this.profile = profile;
        this.profileVersion = version(profile);
    }

    private static long version(String json) {
        Matcher matcher = VERSION.matcher(json);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String eventConfig = args.length > 2 ? args[2]
                : "{\"version\":2,\"eventList\":[{\"eventId\":\"pay\",\"enable\":true,\"minNumOfReport\":1,\"wifiOnly\":false},"
                + "{\"eventId\":\"scan\",\"enable\":true,\"minNumOfReport\":1,\"wifiOnly\":false},"
                + "{\"eventId\":\"refund\",\"enable\":true,\"minNumOfReport\":1,\"wifiOnly\":false}]}";
        String profile = args.length > 3 ? args[3]
                : "{\"javaEnable\":true,\"javaWifiOnly\":false,\"nativeEnable\":true,\"nativeWifiOnly\":false,"
                + "\"anrEnable\":true,\"anrWifiOnly\":false,\"operationEnable\":true,\"operationWifiOnly\":false,\"version\":3}";
        final StandInServer state = new StandInServer(args[1], eventConfig, profile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                state.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("[server] listening on 127.0.0.1:" + port);
    }

    private boolean signed(HttpExchange exchange) throws Exception {
        String accessKey = exchange.getRequestHeaders().getFirst("access-key");
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        String signature = exchange.getRequestHeaders().getFirst("signature");
        if (timestamp == null || signature == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal((accessKey + timestamp).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString().equals(signature);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String endpoint = path.startsWith(API) ? path.substring(API.length()) : path;
        if (!signed(exchange)) {
            System.out.println("[server] " + method + " " + endpoint + " -> 401, bad signature");
            respond(exchange, 401, "{}");
            return;
        }
        String content = body;
        if (endpoint.equals("crash_report")) {
            content = multipartField(exchange, body, "clientCrashReport");
        }
        synchronized (received) {
            received.add(method + " " + endpoint + " " + content);
        }
        System.out.println("[server] " + method + " " + endpoint + " access-key=" + exchange.getRequestHeaders().getFirst("access-key")
                + (content.isEmpty() ? "" : " " + content));

        if (method.equals("POST") && endpoint.equals("crash_report")) {
            exchange.getResponseHeaders().add("X-ExceptionProfile-Version", String.valueOf(profileVersion));
            respond(exchange, 200, "{}");
        } else if (method.equals("GET") && endpoint.equals("custom/event")) {
            respond(exchange, 200, eventConfig);
        } else if (method.equals("POST") && endpoint.equals("custom/event")) {
            String clientVersion = exchange.getRequestHeaders().getFirst("X-CUSTOM-EVENT-VERSION");
            boolean needUpdate = clientVersion == null || Long.parseLong(clientVersion) < eventVersion;
            respond(exchange, 200, "{\"needUpdate\":" + needUpdate + "}");
        } else if (method.equals("POST") && (endpoint.equals("operation/start") || endpoint.equals("operation/usage"))) {
            respond(exchange, 200, "{}");
        } else if (method.equals("POST") && endpoint.equals("operation/device")) {
            respond(exchange, 201, "{}");
        } else if (method.equals("GET") && endpoint.equals("profile/exception")) {
            respond(exchange, 200, profile);
        } else {
            respond(exchange, 404, "{}");
        }
    }

    /** The text of one form field of a multipart body, and the names of its files. */
    private static String multipartField(HttpExchange exchange, String body, String name) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        StringBuilder files = new StringBuilder();
        String field = "";
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4).replaceAll("\r\n$", "");
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                files.append(" file=").append(file.group(1)).append(" (").append(value.length()).append(" bytes)");
            } else if (headers.contains("name=\"" + name + "\"")) {
                field = value;
            }
        }
        return field + files;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
