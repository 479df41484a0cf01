/* Replacement for the shop's back end: a JDK HttpServer that answers the app's requests (its hosts reach it through the
   http.proxyHost/http.proxyPort setting, so targets arrive absolute, e.g. http://api.example/?/mobile/ajax/slides),
   the update check, the web pages, uploaded and product images and the update package. State lives in Shop. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {
    private final HttpServer http;
    private final Shop shop;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private volatile String failing;

    /** Starts on the port, 0 for a free one. */
    public StubServer(int port) throws IOException {
        InputStream input = StubServer.class.getResourceAsStream("/shop-data.json");
        if (input == null) input = new FileInputStream("stubs/server/resources/shop-data.json");
        try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            shop = new Shop(JsonParser.parseReader(reader).getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]));
        System.out.println("Shop stub server on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this number and not yet used (the SMS gateway also prints it). */
    public String smsCode(String mobile) {
        synchronized (shop) {
            return shop.sms.get(mobile);
        }
    }

    /** What the update check offers; an empty versionName means no update. */
    public void setUpdate(String versionName, String updateLog, boolean force) {
        synchronized (shop) {
            shop.version = versionName;
            shop.updateLog = updateLog;
            shop.force = force;
        }
    }

    /** Countdown from a period's sell-out to its draw (3 minutes). */
    public void setDrawDelay(long millis) {
        synchronized (shop) {
            shop.drawDelay = millis;
        }
    }

    /** The back office ships a win: it becomes "已完成" with a carrier, so its winner can share it. */
    public void deliver(String periodId) {
        synchronized (shop) {
            shop.deliver(shop.period(periodId));
        }
    }

    /** Answers every request whose target holds this text with a server error, as a failed network would; null ends it. */
    public void setFailing(String targetPart) {
        failing = targetPart;
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String raw = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String path = uri.getPath();
        // The app puts its route in the query ("/?/mobile/ajax/name/args&k=v"); form fields come in the body.
        String route = raw.startsWith("/") ? raw.split("&")[0] : "";
        Map<String, String> query = new HashMap<>();
        form(raw.startsWith("/") ? raw.substring(route.length()) : raw, query);
        form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), query);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        synchronized (shop) {
            try {
                String failingPart = failing;
                if (failingPart != null && uri.toString().contains(failingPart)) throw new IllegalStateException("failing " + failingPart);
                shop.tick();
                Object answer;
                if (path.startsWith("/statics/uploads/")) {
                    answer = shop.uploads.containsKey(path.substring(17)) ? shop.uploads.get(path.substring(17)) : png(path.hashCode());
                    type = "image/png";
                } else if (path.endsWith(".apk")) {
                    answer = shop.apk();
                    type = "application/vnd.android.package-archive";
                } else if (path.endsWith(".html")) {
                    answer = shop.webPage(path.substring(path.lastIndexOf('/') + 1), query);
                } else {
                    String[] parts = route.split("/", -1);
                    List<String> arguments = new ArrayList<>();
                    for (String part : Arrays.asList(parts).subList(Math.min(4, parts.length), parts.length)) {
                        arguments.add(URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8));
                    }
                    answer = shop.call(parts.length > 3 ? parts[3] : "", arguments, query, exchange.getRemoteAddress().getAddress().getHostAddress());
                }
                if (answer == null) {
                    status = 404;
                    answer = Shop.map("error", "-1");
                }
                if (answer instanceof String) type = "text/html; charset=utf-8";
                out = answer instanceof byte[] ? (byte[]) answer
                        : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException exception) {
                System.out.println("Shop stub server: " + uri + " failed: " + exception);
                status = 500;
                out = "{\"error\":\"-1\"}".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static void form(String text, Map<String, String> query) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int separator = pair.indexOf('=');
            query.put(URLDecoder.decode(separator < 0 ? pair : pair.substring(0, separator), StandardCharsets.UTF_8),
                    separator < 0 ? "" : URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
        }
    }

    /** A 48x48 PNG in one colour picked from the name: the picture for every product, banner and avatar path. */
    private static byte[] png(int seed) throws IOException {
        int size = 48;
        int rgb = 0xa0a0a0 ^ seed & 0x5f5f5f;
        byte[] rows = new byte[size * (size * 3 + 1)];
        for (int pixel = 0; pixel < size * size; pixel++) {
            int offset = pixel / size * (size * 3 + 1) + 1 + pixel % size * 3;
            rows[offset] = (byte) (rgb >> 16);
            rows[offset + 1] = (byte) (rgb >> 8);
            rows[offset + 2] = (byte) rgb;
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(rows);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
