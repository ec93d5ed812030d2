// Stand-in for the app's backend (the real server can't be had): a small HTTP server on this
// machine answering /gov/fda/rest.htm from the data in Store.
package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes GET query strings, form bodies (any non-multipart body) and multipart/form-data; checks
 * the sign, then the loginToken header (except for the open login methods); dispatches on
 * `method` and replies {"code":0,"msg":"","result":...}, or {"code":n,"msg":"..."} on refusal.
 * Stored files are served at /files/<name>, the privacy page (files/privacy.html) at
 * /app/privacy.html. Requests are handled one at a time.
 */
public class StubServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");

    private final Registry registry = new Registry();
    private final Store store;
    private final Map<String, Integer> calls = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer http;

    private StubServer(int port, String dataDir) throws IOException {
        store = new Store(dataDir);
        AccountMethods.register(registry);
        SignMethods.register(registry);
        CheckMethods.register(registry);
        FormMethods.register(registry);
        RecordMethods.register(registry);
        NoticeMethods.register(registry);
        ShopDetailMethods.register(registry);
        OcrMethods.register(registry);
        ShopMethods.register(registry);
        UploadMethods.register(registry);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/gov/fda/rest.htm", this::rest);
        http.createContext("/files/", this::files);
        http.createContext("/app/privacy.html", ex -> send(ex, 200, "text/html; charset=utf-8", store.file("privacy.html")));
        http.createContext("/form/", ex -> FormMethods.page(ex, store));
        http.start();
    }

    public static StubServer start(int port, String dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /** Args: [port [dataDir]], defaults 8765 and stubs/data. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                args.length > 1 ? args[1] : "stubs/data");
        System.out.println("stub backend on http://127.0.0.1:" + server.port() + " (-Dsunshineshop.server=http://127.0.0.1:" + server.port() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** How many requests for the method reached the server (what a test can see was sent). */
    public int calls(String method) {
        return calls.getOrDefault(method, 0);
    }

    public Store store() {
        return store;
    }

    /** The last SMS code made for the mobile (what the SMS gateway would have sent), or null. */
    public String lastCode(String mobile) {
        return store.lastCode(mobile);
    }

    /** Forgets every issued token, so the next call with one gets code -2. */
    public void expireTokens() {
        store.expireTokens();
    }

    private void rest(HttpExchange ex) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
            byte[] file = null;
            if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
                file = parseMultipart(body, boundary.group(1), params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(decode(h.getKey()), decode(h.getValue().get(0)));
            }
            String host = headers.get("Host");
            Call call = new Call(params, headers, file, store, "http://" + (host != null ? host : "127.0.0.1:" + port()));
            Object result = dispatch(call);
            reply.put("code", 0);
            reply.put("msg", "");
            reply.put("result", result);
            reply.putAll(call.extra);
        } catch (Reply r) {
            reply.clear();
            reply.put("code", r.code);
            reply.put("msg", r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.clear();
            reply.put("code", Reply.FAIL);
            reply.put("msg", "服务器内部错误");
        }
        String json = JSON.toJSONString(reply);
        System.out.println("  -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Object dispatch(Call call) throws Reply {
        String name = call.param("method");
        System.out.println("[stub] " + name + " " + call.params.keySet());
        calls.merge(String.valueOf(name), 1, Integer::sum);
        if (!sign(call.params).equals(call.param("sign"))) {
            throw new Reply(Reply.BAD_SIGN, "签名错误");
        }
        Method method = registry.methods.get(name);
        if (method == null) {
            throw new Reply(Reply.NO_METHOD, "不支持的方法：" + name);
        }
        if (!registry.open.contains(name)) {
            call.user = store.userOf(call.header("loginToken"));
            if (call.user == null) {
                throw new Reply(Reply.TOKEN, "登录超时，请重新登录");
            }
        }
        return method.handle(call);
    }

    private void files(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        byte[] bytes = store.file(ex.getRequestURI().getPath().substring("/files/".length()));
        String type = ex.getRequestURI().getPath().matches("(?i).*\\.png") ? "image/png" : "image/jpeg";
        ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + ex.getRequestURI().getPath().substring("/files/".length()) + "\"");
        send(ex, bytes == null ? 404 : 200, type, bytes == null ? new byte[0] : bytes);
    }

    /**
     * The app's sign: lowercase hex MD5 of the parameters except `sign`, sorted by key, written
     * key=value and joined with '&', followed directly by the method (nothing when absent).
     */
    static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(text + (params.get("method") != null ? params.get("method") : ""));
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Puts each form-data part in params; returns the bytes of the part sent with a filename. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        byte[] file = null;
        int at = all.indexOf(delimiter);
        while (at >= 0 && !all.startsWith("--", at + delimiter.length())) {
            int next = all.indexOf("\r\n" + delimiter, at + delimiter.length());
            int split = all.indexOf("\r\n\r\n", at);
            if (next < 0 || split < 0 || split > next) {
                break;
            }
            String head = all.substring(at + delimiter.length(), split);
            byte[] content = all.substring(split + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = PART_NAME.matcher(head);
            if (head.toLowerCase().contains("filename=")) {
                file = content;
            } else if (name.find()) {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
        return file;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
