/* Stand-in for the shop's back end: a JDK HttpServer that answers the app's requests (its hosts reach it through the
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

    /** Starts on the port, 0 for a free one. */
    public StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/shop-data.json");
        if (in == null) in = new FileInputStream("stubs/server/resources/shop-data.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            shop = new Shop(JsonParser.parseReader(r).getAsJsonObject());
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
        StubServer s = start(Integer.parseInt(args[0]));
        System.out.println("Shop stub server on 127.0.0.1:" + s.getPort());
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

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String raw = uri.getRawQuery() == null ? "" : uri.getRawQuery(), path = uri.getPath();
        // The app puts its route in the query ("/?/mobile/ajax/name/args&k=v"); form fields come in the body.
        String route = raw.startsWith("/") ? raw.split("&")[0] : "";
        Map<String, String> q = new HashMap<>();
        form(raw.startsWith("/") ? raw.substring(route.length()) : raw, q);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        synchronized (shop) {
            try {
                shop.tick();
                Object answer;
                if (path.startsWith("/statics/uploads/")) {
                    answer = shop.uploads.containsKey(path.substring(17)) ? shop.uploads.get(path.substring(17)) : png(path.hashCode());
                    type = "image/png";
                } else if (path.endsWith(".apk")) {
                    answer = shop.apk();
                    type = "application/vnd.android.package-archive";
                } else if (path.endsWith(".html")) {
                    answer = shop.webPage(path.substring(path.lastIndexOf('/') + 1), q);
                } else {
                    String[] s = route.split("/", -1);
                    List<String> args = new ArrayList<>();
                    for (String a : Arrays.asList(s).subList(Math.min(4, s.length), s.length)) {
                        args.add(URLDecoder.decode(a.replace("+", "%2B"), StandardCharsets.UTF_8));
                    }
                    answer = shop.call(s.length > 3 ? s[3] : "", args, q, ex.getRemoteAddress().getAddress().getHostAddress());
                }
                if (answer == null) {
                    status = 404;
                    answer = Shop.m("error", "-1");
                }
                if (answer instanceof String) type = "text/html; charset=utf-8";
                out = answer instanceof byte[] ? (byte[]) answer
                        : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                System.out.println("Shop stub server: " + uri + " failed: " + e);
                status = 500;
                out = "{\"error\":\"-1\"}".getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String s, Map<String, String> q) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A 48x48 PNG in one colour picked from the name: the picture for every product, banner and avatar path. */
    private static byte[] png(int seed) throws IOException {
        int w = 48, rgb = 0xa0a0a0 ^ seed & 0x5f5f5f;
        byte[] rows = new byte[w * (w * 3 + 1)];
        for (int i = 0; i < w * w; i++) {
            int o = i / w * (w * 3 + 1) + 1 + i % w * 3;
            rows[o] = (byte) (rgb >> 16);
            rows[o + 1] = (byte) (rgb >> 8);
            rows[o + 2] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(rows);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", z.toByteArray());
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
