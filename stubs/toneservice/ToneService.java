// Tone service stand-in: answers the app's tone service over HTTPS (port 82, every hostname the app
// names) and its banner service over HTTP (port 84), from the Store; serves the pictures, tone audio
// and lottery page the data points at, and test-support calls under /_.
// Run: java -cp <classes> toneservice.ToneService <catalogue.tsv> <keystore.jks> <storepass> [httpsPort httpPort]
package toneservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Runs two listeners on the loopback address over one Store: the TLS one tries the JSON tone API
 * first and falls back to the shared routes, while the plain one goes straight to the shared
 * routes, which add the banner list, generated PNG pictures, synthesized WAV audio and the /_ test
 * calls. serve merges query and urlencoded form fields (the form wins), trims a trailing slash,
 * turns a NumberFormatException into 400 and any other failure into 500, and sends no body for
 * HEAD. Catalogue lists go through page, which sorts by a Store field and slices by page and size.
 * A user list that the Store returns as null becomes 401.
 */
public final class ToneService {

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private static final String[] API = {"/categories", "/pictures", "/rbts", "/rbts/search", "/userRegReqs", "/userLogins",
            "/userLogins/userRbts", "/userLogins/userRbts/delete", "/userLogins/setTone", "/orderTones", "/presentTones",
            "/userToneBoxes", "/userToneBoxes/all", "/userToneBoxes/TBTones", "/userToneBoxes/TBTones/delete",
            "/userToneBoxes/setConfiguredTB", "/lottery"};

    private final Store store;

    private ToneService(Store store) {
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        ToneService service = new ToneService(new Store(Path.of(args[0])));
        char[] pass = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", args.length > 3 ? Integer.parseInt(args[3]) : 82), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", x -> service.serve(x, true));
        https.setExecutor(Executors.newFixedThreadPool(8));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 4 ? Integer.parseInt(args[4]) : 84), 64);
        http.createContext("/", x -> service.serve(x, false));
        http.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        http.start();
        System.out.println("tone service stand-in: https " + https.getAddress() + ", http " + http.getAddress());
    }

    private void serve(HttpExchange x, boolean secure) {
        try {
            Reply r;
            try {
                String path = x.getRequestURI().getPath();
                if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
                Map<String, String> p = params(x);
                r = secure ? api(x.getRequestMethod(), path, p) : null;
                if (r == null) r = common(x.getRequestMethod(), path, p, secure);
            } catch (NumberFormatException e) {
                r = text(400, "bad number: " + e.getMessage());
            }
            x.getResponseHeaders().set("Content-Type", r.type);
            boolean head = x.getRequestMethod().equals("HEAD");
            x.sendResponseHeaders(r.status, head ? -1 : r.body.length);
            if (!head) x.getResponseBody().write(r.body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                x.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            x.close();
        }
    }

    /** The tone service's calls; null when the path is none of them. */
    private Reply api(String m, String path, Map<String, String> p) {
        String phone = p.get("phoneNumber"), pwd = p.get("pwd");
        String code = p.get("resourceCode"), id = p.get("resourceID"), box = p.get("toneBoxID");
        switch (m + " " + path) {
            case "GET /categories": return json(200, store.categoriesJson());
            case "GET /pictures": return page(store.singers(), p, store::singerJson);
            case "GET /rbts": return page(store.tones(null), p, store::toneJson);
            case "POST /rbts/search":
                return page(store.search(p.get("toneCode"), p.get("toneName"), p.get("singerName")), p, store::toneJson);
            case "POST /userRegReqs": return json(200, Json.code(store.requestPin(phone)));
            case "PUT /userRegReqs": return json(200, Json.code(store.register(phone, p.get("seed"))));
            case "POST /userLogins": return json(200, Json.code(store.login(phone, pwd)));
            case "POST /userLogins/userRbts": return list(store.userTones(phone, pwd));
            case "POST /userLogins/userRbts/delete": return json(200, Json.code(store.deleteTone(phone, pwd, p.get("personID"))));
            case "POST /userLogins/setTone": return json(200, Json.code(store.setDefault(phone, pwd, code, id)));
            case "PUT /orderTones": return json(200, Json.code(store.order(phone, pwd, code, id)));
            case "POST /presentTones":
                return json(200, Json.code(store.present(phone, pwd, p.get("toUserPhoneNumber"), code, id)));
            case "POST /userToneBoxes":
            case "POST /userToneBoxes/all": return list(store.boxes(phone, pwd));
            case "POST /userToneBoxes/TBTones": return list(store.boxTones(phone, pwd, box));
            case "PUT /userToneBoxes/TBTones": return json(200, Json.code(store.addToBox(phone, pwd, box, code, id)));
            case "POST /userToneBoxes/TBTones/delete": return json(200, Json.code(store.removeFromBox(phone, pwd, box, code, id)));
            case "POST /userToneBoxes/setConfiguredTB": {
                String answer = store.configure(phone, pwd, p.get("toneCode"), p.get("toneID"), p.get("action"),
                        p.get("caller"), p.get("start"), p.get("end"));
                return answer == null ? text(400, "unknown action: " + p.get("action")) : json(200, Json.code(answer));
            }
            case "GET /lottery": return new Reply(200, "text/html; charset=utf-8", LOTTERY.getBytes(StandardCharsets.UTF_8));
        }
        if (m.equals("GET") && path.indexOf('/', 1) < 0) {
            List<Store.Tone> tones = store.tones(path.substring(1));
            if (tones != null) return page(tones, p, store::toneJson);
        }
        for (String known : API)
            if (known.equals(path)) return text(405, "method " + m + " not allowed on " + path);
        return null;
    }

    /** Banners (HTTP only), pictures, audio and test support (both ports). */
    private Reply common(String m, String path, Map<String, String> p, boolean secure) {
        String phone = p.get("phoneNumber");
        if (!secure && m.equals("GET") && path.equals("/API/app/RBT-Android/banner")) return json(200, store.bannersJson());
        if (m.equals("GET") && path.startsWith("/img/") && path.endsWith(".png")) {
            String name = path.substring(5, path.length() - 4);
            return store.hasPicture(name) ? new Reply(200, "image/png", png(name)) : text(404, "no picture " + name);
        }
        if (m.equals("GET") && store.isNoPicture(path)) return new Reply(200, "image/png", png("none"));
        if (m.equals("GET") && path.startsWith("/audio/") && path.endsWith(".wav")) {
            String tone = path.substring(7, path.length() - 4);
            return store.hasTone(tone) ? new Reply(200, "audio/wav", wav(tone)) : text(404, "no tone " + tone);
        }
        switch (m + " " + path) {
            case "GET /_sms": {
                String sms = store.lastSms(phone);
                return sms == null ? text(404, "no SMS for " + phone) : text(200, sms);
            }
            case "POST /_credit": {
                String account = store.credit(phone, Long.parseLong(p.getOrDefault("amount", "")));
                return account == null ? text(400, "the carrier doesn't serve " + phone) : json(200, account);
            }
            case "GET /_account": {
                String account = store.account(phone);
                return account == null ? text(404, "no account " + phone) : json(200, account);
            }
        }
        return text(404, "not found: " + m + " " + path);
    }

    /** One page of a list: page (-1, or absent, for all), size (20 by default), sort=field[,asc|desc]. */
    private <T> Reply page(List<T> all, Map<String, String> p, Function<T, String> json) {
        int page = Integer.parseInt(p.getOrDefault("page", "-1")), size = Integer.parseInt(p.getOrDefault("size", "20"));
        if (page < -1 || size < 1) return text(400, "page must be -1 or more and size 1 or more");
        List<T> list = new ArrayList<>(all);
        String sort = p.get("sort");
        if (sort != null && !sort.isEmpty()) {
            String[] s = sort.split(",");
            if (s.length > 2 || s.length == 2 && !s[1].equalsIgnoreCase("asc") && !s[1].equalsIgnoreCase("desc"))
                return text(400, "bad sort " + sort);
            if (!list.isEmpty() && store.field(list.get(0), s[0]) == null) return text(400, "no field " + s[0]);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Comparator<T> by = Comparator.comparing(t -> (Comparable) store.field(t, s[0]));
            list.sort(s.length == 2 && s[1].equalsIgnoreCase("desc") ? by.reversed() : by);
        }
        int total = list.size();
        if (page >= 0) list = list.subList((int) Math.min(total, (long) page * size), (int) Math.min(total, (long) page * size + size));
        List<String> items = new ArrayList<>();
        for (T t : list) items.add(json.apply(t));
        return json(200, Json.obj("content", Json.arr(items), "totalElements", total,
                "totalPages", page < 0 ? 1 : (total + size - 1) / size, "number", page, "size", page < 0 ? total : size));
    }

    /** A user's list, or 401 with the wrong-password code when phone and password don't match. */
    private static Reply list(List<String> items) {
        return items == null ? json(401, Json.code(Store.WRONG_PASSWORD)) : json(200, Json.arr(items).text);
    }

    private static Reply json(int status, String body) {
        return new Reply(status, JSON, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, TEXT, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Query and form fields (application/x-www-form-urlencoded), the form's winning. */
    private static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(x.getRequestURI().getRawQuery(), p);
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) decode(body, p);
        return p;
    }

    private static void decode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A solid picture in a colour of its name; banners are 16:9. */
    private static byte[] png(String name) {
        boolean banner = name.startsWith("banner");
        BufferedImage image = new BufferedImage(banner ? 640 : 160, banner ? 360 : 160, BufferedImage.TYPE_INT_RGB);
        Color color = name.equals("none") ? Color.GRAY : Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.55f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Three seconds of a tone whose pitch follows the code: 8 kHz, 8-bit mono PCM WAV. */
    private static byte[] wav(String code) {
        int rate = 8000, n = rate * 3;
        double hz = 300 + Math.floorMod(code.hashCode(), 500);
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    private static final String LOTTERY = "<!DOCTYPE html>\n<html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\">"
            + "<title>قرعه کشی</title></head><body><h1>قرعه کشی راینواز</h1>"
            + "<p>با خرید هر راینواز در قرعه کشی ماهانه شرکت کنید.</p></body></html>\n";
}
