/*
 * Backend stand-in. The product's real backend cannot be had, so this small HTTP server plays its part
 * for tests and for trying the app by hand. It follows the contract in the project's backend protocol:
 *   POST (any path, e.g. Seller/SellerHandler.ashx, Yqz/CloudSign.ashx), form fields action=<Name> and
 *   params=<JSON object or "">, answered with HTTP 200 {"Code":"0000","Message":...,"Data":...}
 *   (errors: 1001 unknown action, 1002 bad request, 1003 not found / refused by state; a state it cannot read,
 *   e.g. orders missing, fails the request: HTTP 500 with no body);
 *   GET /files/<name> serves stored card images, GET /letters/<phone>.pdf an authorisation letter (PDFBox).
 * Its data comes from backend.json (stubs/test-resources, on the test class path), loaded at start and on
 * reset(); changes made through the server live in memory while it runs.
 * How to start: tests start it in-process (BackendServer.start(0), then host(), state(), reset(), stop());
 * by hand, main([port]) (README) prints "Backend stand-in on http://127.0.0.1:<port>/"; the README's start command
 * starts it in-process before the app.
 * Plain Java 17: com.sun.net.httpserver, Gson, PDFBox.
 */
package com.elvelin.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.*;

import javax.imageio.ImageIO;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one in-memory JSON tree, refilled by reset(), that every action reads and edits in place.
 * handle() decodes the form and runs dispatch() under the object's lock. It wraps dispatch()'s
 * result or a Fail in the Code/Message/Data envelope; any other exception becomes a bodiless 500.
 * Card uploads go into the files map under generated names. The GET handler serves those names,
 * and the URLs built from the Host header point at them. Letters are rendered on request from a
 * deep copy of one authorised person.
 */
public final class BackendServer {
    private static final String DATA = "backend.json";
    private static final String[] CJK_FONTS = {
        "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf",
        "/usr/share/fonts/truetype/droid/DroidSansFallback.ttf",
        "/usr/share/fonts/truetype/arphic-gkai00mp/gkai00mp.ttf",
        "/usr/share/fonts/truetype/wqy/wqy-microhei.ttf",
        "/usr/share/fonts/truetype/noto/NotoSansSC-Regular.ttf"
    };

    /** A refusal answered as {"Code": code, "Message": msg}. */
    private static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject state = new JsonObject();        // same object for the server's life
    private final Map<String, byte[]> files = new HashMap<>(); // stored card images: name -> bytes
    private int fileSeq = 0;

    private BackendServer(HttpServer server) {
        this.server = server;
        this.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer b = new BackendServer(s);
        b.reset();
        s.createContext("/", b::handle);
        s.setExecutor(b.pool);
        s.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in on " + b.host());
        // the server's dispatcher thread keeps the JVM running
    }

    public int port() { return server.getAddress().getPort(); }
    public String host() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The live state (the same object across reset()); changes by tests take effect at once. */
    public synchronized JsonObject state() { return state; }

    /** Reloads the data file into state and forgets stored images. */
    public synchronized void reset() {
        JsonObject fresh;
        try (InputStream in = openData(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            fresh = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA, e);
        }
        for (String k : state.keySet().toArray(new String[0])) state.remove(k);
        fresh.entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
        files.clear();
    }

    private static InputStream openData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/" + DATA);
        if (in != null) return in;
        Path p = Path.of("stubs", "test-resources", DATA);
        if (Files.exists(p)) return Files.newInputStream(p);
        throw new IOException(DATA + " neither on the class path nor at " + p.toAbsolutePath());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String hostHeader = ex.getRequestHeaders().getFirst("Host"); // URLs in answers point where the client came
            String base = "http://" + (hostHeader != null ? hostHeader : "127.0.0.1:" + port()) + "/";
            if ("GET".equals(ex.getRequestMethod())) { serveGet(ex, ex.getRequestURI().getPath()); return; }
            if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, "text/plain", new byte[0]); return; }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject answer;
            try {
                JsonElement data;
                // Holding the lock that state() and reset() also take keeps each action's reads
                // and edits whole against other requests and test calls.
                synchronized (this) { data = dispatch(form.getOrDefault("action", ""), params(form.get("params")), base); }
                answer = obj("Code", "0000", "Message", "OK", "Data", data);
            } catch (Fail f) {
                answer = obj("Code", f.code, "Message", f.getMessage(), "Data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("backend stand-in: " + e); // a broken state: the request fails with no body
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/files/")) {
            byte[] bytes;
            synchronized (this) { bytes = files.get(path.substring("/files/".length())); }
            if (bytes != null) { send(ex, 200, "image/jpeg", bytes); return; }
        } else if (path.startsWith("/letters/") && path.endsWith(".pdf")) {
            String phone = path.substring("/letters/".length(), path.length() - 4);
            JsonObject slave, enterprise;
            synchronized (this) {
                slave = slave(phone);
                slave = slave == null ? null : slave.deepCopy();
                // The deep copies let the PDF be built after the lock is released without racing
                // later edits.
                enterprise = cs().getAsJsonObject("enterprise").deepCopy();
            }
            if (slave != null) { send(ex, 200, "application/pdf", letter(slave, str(enterprise, "name"))); return; }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body, as for the 405 and 500 answers.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JsonObject params(String raw) {
        if (raw == null || raw.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(raw);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) { /* answered below */ }
        throw new Fail("1002", "params is not a JSON object");
    }

    // ---------------------------------------------------------------- actions

    private JsonElement dispatch(String action, JsonObject p, String base) {
        JsonObject cs = cs(), master = cs.getAsJsonObject("master");
        switch (action) {
            case "GetOrderNum": {
                int pay = 0, send = 0, shipped = 0;
                for (JsonElement o : state.getAsJsonArray("orders")) {
                    String s = str(o.getAsJsonObject(), "Status");
                    if ("pay".equals(s)) pay++; else if ("send".equals(s)) send++; else if ("shipped".equals(s)) shipped++;
                }
                // Data here is the object serialised to a JSON string, not a nested object; two
                // orders with Status pay give the string
                // {"PayNum":"2","SendNum":"0","ShippedNum":"0"}.
                return new JsonPrimitive(obj("PayNum", "" + pay, "SendNum", "" + send, "ShippedNum", "" + shipped).toString());
            }
            case "GetSellerBasicInfo": return obj("Name", str(seller(), "Name"));
            case "GetFinance": {
                JsonObject f = state.getAsJsonObject("finance");
                if (f == null) throw new Fail("1003", "no finance record");
                return new JsonPrimitive(obj("Summoney", str(f, "Summoney"), "Credit", str(f, "Credit"),
                        "Discount", str(f, "Discount"), "Coupon", str(f, "Coupon")).toString());
            }
            case "GetDataState": return new JsonPrimitive(obj("IsData", str(state, "IsData")).toString());
            case "IsYqz_Client_White": return new JsonPrimitive(cs.get("white").getAsBoolean());
            case "Yqz_ClientUseState": { // 0: info not registered, 1: registered, not activated, 2: activated
                boolean registered = !empty(str(master, "name")) && !empty(str(master, "idCard")) && !empty(str(master, "phone"));
                return new JsonPrimitive(!registered ? 0 : empty(str(master, "msspID")) ? 1 : 2);
            }
            case "Yqz_ClientCanJH": return new JsonPrimitive(hasBothImages(master)); // card photos complete
            case "AgreeProtocol": if (accountUser() == null) return new JsonPrimitive(false); // refused: the account signs for nobody
                cs.addProperty("protocolAgreed", true); return new JsonPrimitive(true);
            case "GetCloudSignState": {
                JsonObject u = accountUser();
                // 0 only for an authorised person not yet activated; the master is 1 once activated, else -1
                return new JsonPrimitive(u == null ? -1 : !empty(str(u, "msspID")) ? 1 : u == master ? -1 : 0);
            }
            case "GetUserId": {
                JsonObject u = accountUser();
                String id = u == null ? null : str(u, "msspID");
                return new JsonPrimitive(id == null ? "" : id);
            }
            case "GetLoginToken": {
                String token = UUID.randomUUID().toString().replace("-", "");
                cs.getAsJsonObject("tokens").addProperty(str(seller(), "Account"), token);
                return new JsonPrimitive(token);
            }
            case "GetEnterpriseInfo": {
                JsonObject u = accountUser();
                if (u == null) throw new Fail("1003", "current account is neither the master nor an authorised person");
                JsonObject ent = cs.getAsJsonObject("enterprise");
                return obj("name", str(u, "name"), "idCardNumber", str(u, "idCard"),
                        "enterpriseorg", str(ent, "org"), "enterprisename", str(ent, "name"));
            }
            case "FaceVerify": return obj("result", isImage(decode(req(p, "image"))));
            case "GetAuthTypes": return cs.getAsJsonArray("authTypes").deepCopy();
            case "GetActiveInfo": {
                JsonObject info = obj("AUTHNAME", str(master, "name"), "AUTHCART", str(master, "idCard"), "AUTHPHONE", str(master, "phone"));
                JsonArray pics = new JsonArray();
                for (String style : new String[] {"1", "2"}) { // positional: front, back; ends at the first missing side
                    String f = str(master.getAsJsonObject("images"), style);
                    if (f == null) break;
                    pics.add(base + "files/" + f);
                }
                return obj("infodata", info, "picdata", pics);
            }
            case "GetSlaveInfo": {
                JsonObject s = slave(req(p, "phone"));
                if (s == null) return obj("picdata", new JsonArray()); // nobody under this phone: no auth data
                JsonObject auth = obj("AuthName", str(s, "name"), "AuthCart", str(s, "idCard"), "AuthPhone", str(s, "phone"),
                        "Type", str(s, "type"), "TypeName", str(s, "typeName"), "State", s.get("state").getAsInt());
                JsonArray pics = new JsonArray();
                for (String style : new String[] {"1", "2"}) {
                    String f = str(s.getAsJsonObject("images"), style);
                    if (f != null) pics.add(obj("style", Integer.parseInt(style), "imgurl", base + "files/" + f));
                }
                return obj("authdata", auth, "picdata", pics);
            }
            case "SubmitUserInfo": {
                boolean isMaster = bool(p, "isMaster");
                String name = str(p, "name"), id = str(p, "id"), phone = str(p, "phone");
                if (empty(name) || empty(id) || empty(phone)) throw new Fail("1002", "name, id and phone are required");
                if (isMaster) {
                    master.addProperty("name", name);
                    master.addProperty("idCard", id);
                    master.addProperty("phone", phone);
                    return new JsonPrimitive(true);
                }
                String type = str(p, "type"), typeName = str(p, "typeName");
                if (empty(type)) throw new Fail("1002", "type is required");
                if (empty(typeName)) typeName = typeName(type);
                JsonObject s = slave(phone);
                if (s == null) {
                    s = obj("phone", phone, "state", 0, "images", new JsonObject(), "code", null, "msspID", null);
                    cs.getAsJsonArray("slaves").add(s);
                }
                s.addProperty("name", name);
                s.addProperty("idCard", id);
                s.addProperty("type", type);
                s.addProperty("typeName", typeName);
                return new JsonPrimitive(true);
            }
            case "SubmitCardImages": {
                boolean isMaster = bool(p, "isMaster");
                if (!(p.get("images") instanceof JsonArray)) throw new Fail("1002", "images must be an array");
                // Every entry is checked before any is stored, so one bad image or unknown phone
                // leaves files and state unchanged.
                List<Object[]> todo = new ArrayList<>(); // {user, style, bytes}: check all first, then store
                for (JsonElement e : p.getAsJsonArray("images")) {
                    if (!e.isJsonObject()) throw new Fail("1002", "each image must be an object");
                    JsonObject img = e.getAsJsonObject();
                    String style = req(img, "style"), data = str(img, "data");
                    if (!"1".equals(style) && !"2".equals(style)) throw new Fail("1002", "style must be 1 or 2");
                    if (empty(data)) continue; // kept as it is
                    byte[] bytes = decode(data);
                    if (bytes == null || bytes.length == 0) throw new Fail("1002", "image data is not base64");
                    JsonObject user = isMaster ? master : knownSlave(str(img, "phone"));
                    todo.add(new Object[] {user, style, bytes});
                }
                for (Object[] t : todo) {
                    // fileSeq only grows and reset() does not zero it, so names like card-3-1.jpg
                    // stay unique across resets.
                    String name = "card-" + (++fileSeq) + "-" + t[1] + ".jpg";
                    files.put(name, (byte[]) t[2]);
                    ((JsonObject) t[0]).getAsJsonObject("images").addProperty((String) t[1], name);
                }
                return new JsonPrimitive(true);
            }
            case "SubmitFaceImage": {
                JsonObject u = faceUser(bool(p, "isMaster"));
                if (!isImage(decode(req(p, "image")))) return obj("result", false);
                String mssp = str(u, "msspID");
                if (!empty(mssp)) return obj("result", true, "status", "activated", "msspid", mssp);
                String code = str(u, "idCard"); // the invitation code is the ID-card number: register, the saved
                u.addProperty("code", code);    // activation and find-back all name the person "MSSP" + it
                return obj("result", true, "status", "activating", "regist", code);
            }
            case "SaveActivationStatus": {
                JsonObject u = faceUser(bool(p, "isMaster"));
                String code = str(u, "code");
                if (empty(code)) return obj("result", false);
                u.addProperty("msspID", "MSSP" + code);
                u.add("code", JsonNull.INSTANCE);
                if (u != master) u.addProperty("state", 1);
                return obj("result", true);
            }
            case "SignOrder": {
                String no = req(p, "orderNo");
                int st;
                // A missing or non-numeric state falls back to 0 and so is refused below.
                try { st = p.get("state").getAsInt(); } catch (RuntimeException e) { st = 0; }
                if (st != 1 && st != -1) throw new Fail("1002", "state must be 1 or -1");
                for (JsonElement e : state.getAsJsonArray("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (!no.equals(str(o, "OrderNo"))) continue;
                    cs.getAsJsonObject("signedOrders").addProperty(no, st);
                    o.addProperty("Status", "closed");
                    return new JsonPrimitive(true);
                }
                throw new Fail("1003", "no order " + no);
            }
            case "GetAuthList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : cs.getAsJsonArray("slaves")) {
                    JsonObject s = e.getAsJsonObject();
                    list.add(obj("AuthName", str(s, "name"), "AuthPhone", str(s, "phone"), "AuthCart", str(s, "idCard"),
                            "TypeName", str(s, "typeName"), "ContentUrl", base + "letters/" + str(s, "phone") + ".pdf"));
                }
                return list;
            }
            case "RemoveAuth": {
                cs.getAsJsonArray("slaves").remove(knownSlave(req(p, "phone")));
                return new JsonPrimitive(true);
            }
            default: throw new Fail("1001", "unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject cs() { return state.getAsJsonObject("cloudSign"); }
    private JsonObject seller() { return state.getAsJsonObject("seller"); }

    private JsonObject slave(String phone) {
        if (phone == null) return null;
        for (JsonElement e : cs().getAsJsonArray("slaves"))
            if (phone.equals(str(e.getAsJsonObject(), "phone"))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject knownSlave(String phone) {
        JsonObject s = slave(phone);
        if (s == null) throw new Fail("1003", "no authorised person with phone " + phone);
        return s;
    }

    /** The user of the current account (seller.Account): the master, a slave, or null. */
    private JsonObject accountUser() {
        String account = str(seller(), "Account");
        JsonObject master = cs().getAsJsonObject("master");
        if (account != null && account.equals(str(master, "phone"))) return master;
        return slave(account);
    }

    /** Face image / activation user: the master, or the slave whose phone is the current account. */
    private JsonObject faceUser(boolean isMaster) {
        if (isMaster) return cs().getAsJsonObject("master");
        JsonObject s = slave(str(seller(), "Account"));
        if (s == null) throw new Fail("1003", "current account is not an authorised person");
        return s;
    }

    private String typeName(String type) {
        for (JsonElement e : cs().getAsJsonArray("authTypes"))
            if (type.equals(str(e.getAsJsonObject(), "Type"))) return str(e.getAsJsonObject(), "TypeName");
        return "";
    }

    private static boolean hasBothImages(JsonObject user) {
        JsonObject images = user.getAsJsonObject("images");
        return images != null && !empty(str(images, "1")) && !empty(str(images, "2"));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // Primitives come back as their text (5 gives "5"), nested arrays or objects as JSON text,
        // and absent or JSON null as null.
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String req(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null) throw new Fail("1002", "missing field: " + key);
        return v;
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) throw new Fail("1002", "missing field: " + key);
        // Besides JSON true, the string "true" in any case counts as true; any other primitive
        // counts as false.
        return e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString());
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    /** obj("k1", v1, "k2", v2, ...): values may be String, Number, Boolean, JsonElement or null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** Base64 (plain or with line breaks, optional data: prefix) to bytes; null if it is not base64. */
    private static byte[] decode(String b64) {
        // Without a data: prefix comma is -1, so substring(0) decodes the whole string.
        int comma = b64.startsWith("data:") ? b64.indexOf(',') : -1;
        try { return Base64.getMimeDecoder().decode(b64.substring(comma + 1)); } catch (IllegalArgumentException e) { return null; }
    }

    private static boolean isImage(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return false;
        try { return ImageIO.read(new ByteArrayInputStream(bytes)) != null; } catch (IOException e) { return false; }
    }

    // ---------------------------------------------------------------- letters

    /** A one-page authorisation letter; Chinese text needs a CJK TrueType font, else non-ASCII is written as \\uXXXX. */
    static byte[] letter(JsonObject s, String enterprise) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDFont ascii = new PDType1Font(Standard14Fonts.FontName.HELVETICA), cjk = cjkFont(doc);
            String[] lines = {
                "Authorisation letter",
                "Enterprise: " + nz(enterprise),
                "Name: " + nz(str(s, "name")),
                "Phone: " + nz(str(s, "phone")),
                "ID card: " + nz(str(s, "idCard")),
                "Type: " + nz(str(s, "typeName")) + " (" + nz(str(s, "type")) + ")",
                "The enterprise above authorises this person to act for it in the type named above."
            };
            try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                out.beginText();
                out.newLineAtOffset(72, 760);
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    // A line goes in the CJK font only if that font can encode all of it;
                    // otherwise Helvetica is used, with non-ASCII escaped when needed.
                    boolean useCjk = cjk != null && canEncode(cjk, line);
                    out.setFont(useCjk ? cjk : ascii, i == 0 ? 18 : 12);
                    out.showText(useCjk || canEncode(ascii, line) ? line : asciiOnly(line));
                    out.newLineAtOffset(0, -24);
                }
                out.endText();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            doc.save(bytes);
            return bytes.toByteArray();
        }
    }

    private static PDFont cjkFont(PDDocument doc) {
        for (String path : CJK_FONTS) {
            File f = new File(path);
            if (!f.isFile()) continue;
            try { return PDType0Font.load(doc, f); } catch (IOException | RuntimeException e) { /* try the next one */ }
        }
        return null;
    }

    private static boolean canEncode(PDFont font, String text) {
        try { font.encode(text); return true; } catch (IOException | RuntimeException e) { return false; }
    }

    private static String asciiOnly(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= 32 && c < 127) b.append(c); else b.append(String.format("\\u%04X", (int) c));
        }
        return b.toString();
    }

    private static String nz(String s) { return s == null ? "" : s; }
}
