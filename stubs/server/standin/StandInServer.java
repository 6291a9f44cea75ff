/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * speaks the app's protocol as the app's code shows it, under the path DomainActivity builds
 * (/app_v4_23_common/...). Form fields KEY_USERKEY, KEY_DEVICE and KEY_DATA; KEY_DATA and most
 * replies are lowercase hex of AES/CBC/NoPadding with the IV and key cut from the shared secret as
 * CryptoHelper does; the plain payload is HashMap.toString() text and the plain reply JSON with an
 * int "success". Its state is seeded from the files in stubs/data and changed by what the app sends.
 * Each group of endpoints lives in its own class and registers itself in the constructor.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    public static final String BASE = "/app_v4_23_common";

    /** How an endpoint is called. */
    public enum Mode {
        /** encrypted payload and reply; KEY_USERKEY must name a live session */
        SIGNED,
        /** encrypted payload, plain JSON reply; KEY_USERKEY must name a live session */
        SIGNED_PLAIN_REPLY,
        /** encrypted payload and reply, no session yet (sign-in) */
        OPEN,
        /** plain form fields and plain JSON reply, no session (pre-login calls) */
        PLAIN
    }

    /** One endpoint: gets the call and returns the reply (a JSONObject, JSONArray or text). */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** What the app sent: the form fields, the decrypted payload, the signed-in account and the sender's address. */
    public static class Call {
        public final Map<String, String> form;
        public final Map<String, String> data;
        public final JSONObject account;
        public final String ip;

        Call(Map<String, String> form, Map<String, String> data, JSONObject account, String ip) {
            this.form = form;
            this.data = data;
            this.account = account;
            this.ip = ip;
        }

        /** A payload value, else a form field, else "". */
        public String get(String key) {
            String value = data.get(key);
            if (value == null) {
                value = form.get(key);
            }
            return value == null ? "" : value;
        }
    }

    public final State state;
    private final String secret;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Mode> modes = new HashMap<>();

    public StandInServer(String secret, int port) throws IOException, JSONException {
        this.secret = secret;
        this.state = new State(new File("stubs/data"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        Accounts.register(this);
        Requests.register(this);
        Histories.register(this);
        Reports.register(this);
        Recharges.register(this);
        Cards.register(this);
        Payments.register(this);
        Balances.register(this);
        Support.register(this);
        Resellers.register(this);
        http.start();
    }

    /** host:port, the text a user types on the domain screen. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String name, Mode mode, Endpoint endpoint) {
        endpoints.put(BASE + "/" + name, endpoint);
        modes.put(BASE + "/" + name, mode);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/icons/")) {
                File file = new File(state.dir, "icons/" + new File(path).getName());
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "no such endpoint".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Mode mode = modes.get(path);
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            Map<String, String> data = mode == Mode.PLAIN ? new HashMap<>() : parsePayload(decrypt(form.get("KEY_DATA")));
            JSONObject account = null;
            Object reply;
            synchronized (state) {
                if (mode == Mode.SIGNED || mode == Mode.SIGNED_PLAIN_REPLY) {
                    account = state.session(form.get("KEY_USERKEY"), form.get("KEY_DEVICE"));
                }
                if ((mode == Mode.SIGNED || mode == Mode.SIGNED_PLAIN_REPLY) && account == null) {
                    reply = new JSONObject().put("success", 2).put("error", "Session expired.");
                } else if (account != null && account.optBoolean("blocked")) {
                    reply = new JSONObject().put("success", 3).put("error", "Blocked.");
                } else {
                    reply = endpoint.answer(new Call(form, data, account, exchange.getRemoteAddress().getAddress().getHostAddress()));
                }
            }
            String text = reply.toString();
            boolean plain = mode == Mode.PLAIN || mode == Mode.SIGNED_PLAIN_REPLY;
            send(exchange, 200, (plain ? text : encrypt(text)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Reads HashMap.toString() text: {KEY_A=v, KEY_B=w}. */
    static Map<String, String> parsePayload(String text) {
        Map<String, String> data = new LinkedHashMap<>();
        text = text.trim();
        if (text.startsWith("{") && text.endsWith("}")) {
            text = text.substring(1, text.length() - 1);
        }
        for (String entry : text.split(", (?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                data.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
        return data;
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(secret.substring(21, 37).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(secret.substring(5, 21).getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    String encrypt(String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(bytes.length / 16 + 1) * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(bytes, 0, padded, 0, bytes.length);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher(Cipher.ENCRYPT_MODE).doFinal(padded)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    String decrypt(String hex) throws Exception {
        if (hex == null || hex.isEmpty()) {
            return "";
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8).trim();
    }
}
