/*
 * Stand-in for the app's own backend server, which cannot be had: one small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver). Signed calls are checked, decrypted and answered
 * with the app's own app.userauth code (AesCrypto, AuthRequests, DeviceInfo), so the wire format is
 * the app's. Config, catalogue and ledger settings come from stubs/backend/config.json; the routes
 * are in Routes, the image stand-ins in Pictures.
 */
package backend;

import app.userauth.AesCrypto;
import app.userauth.AuthRequests;
import app.userauth.DeviceInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    static HttpServer server;
    /** http://127.0.0.1:PORT, without a trailing slash. */
    static String host;
    /** The data file, with {host} filled in. */
    static JsonObject data;
    /** Signs the access tokens; made at each start and kept in memory only. */
    static final byte[] SECRET = new byte[32];
    static final AtomicLong serial = new AtomicLong();
    /** Tokens with a lower serial count as expired (see expireTokens). */
    static volatile long firstValid = 1;

    /** Starts the server once on a free port, sets System property aivata.server and returns it. */
    public static synchronized String start() {
        if (server == null) {
            try {
                start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("aivata.server", host + "/");
        return host + "/";
    }

    /** The README's start: {@code backend.BackendServer [port]} (default 8686). */
    public static void main(String[] args) throws Exception {
        try { // AES/CBC/PKCS7Padding outside Robolectric
            Security.addProvider((Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider")
                    .getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException ignored) {
        }
        synchronized (BackendServer.class) {
            start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        }
        System.out.println("Backend stand-in at " + host + "/");
    }

    static void start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        host = "http://127.0.0.1:" + s.getAddress().getPort();
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("aivata.data", "stubs/backend/config.json"))), UTF_8);
        data = JsonParser.parseString(text.replace("{host}", host)).getAsJsonObject();
        new SecureRandom().nextBytes(SECRET);
        s.createContext("/", BackendServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        System.setProperty("aivata.server", host + "/");
    }

    /** Makes every token issued so far expire: the app's next call gets 403 TokenExpired and refreshes. */
    public static void expireTokens() {
        firstValid = serial.get() + 1;
    }

    /** Records, as the store would, that billing was paid for this receipt and product (for /iap-check). */
    public static void paid(String receipt, String productId) {
        Routes.payments.put(receipt, productId);
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
        }
    }

    /** An answer other than 200, with its message. */
    static final class Http extends RuntimeException {
        final int code;

        Http(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String sig = ex.getRequestHeaders().getFirst("x-api-signature");
            r = sig == null ? Routes.plain(ex, body) : signed(ex, sig, new String(body, UTF_8));
        } catch (Http e) {
            r = Reply.json(e.code, Routes.code(e.code, e.getMessage()));
        } catch (Exception e) {
            r = Reply.json(500, Routes.code(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            ex.getResponseBody().write(r.body);
        }
        ex.close();
    }

    /**
     * A call in the app's format: header x-api-signature "K.ts.sig" signed with reverse(K), body
     * AES-encrypted with K, where K is the request id at registration and the user id after.
     */
    static Reply signed(HttpExchange ex, String sig, String raw) {
        String[] p = sig.split("\\.", 3);
        String k = p[0];
        String method = ex.getRequestMethod();
        String path = Routes.path(ex);
        try {
            if (p.length < 3 || k.isEmpty() || !MessageDigest.isEqual(p[2].getBytes(UTF_8), Base64.getEncoder().encodeToString(
                    hmac(new StringBuilder(k).reverse().toString().getBytes(UTF_8), k + p[1] + DeviceInfo.getVersionTag() + raw)).getBytes(UTF_8))) {
                throw new Http(401, "Bad signature");
            }
            String plain = raw.isEmpty() ? "{}" : AesCrypto.decrypt(raw, k, AuthRequests.buildRandomKeyString());
            if (plain.isEmpty()) {
                throw new Http(400, "Bad body");
            }
            JsonElement el = JsonParser.parseString(plain);
            JsonObject req = el.isJsonObject() ? el.getAsJsonObject() : Routes.obj("items", el);
            // Registration (POST) and refresh (PATCH) of "/" come before or after a token's life.
            if (!path.equals("/") || method.equals("PUT")) {
                JsonObject claims = claims(ex.getRequestHeaders().getFirst("authorization"));
                if (claims == null || !k.equals(claims.get("sub").getAsString()) || !Routes.users.containsKey(k)) {
                    throw new Http(401, "Unauthorized");
                }
                if (claims.get("jti").getAsLong() < firstValid || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) {
                    return Reply.json(403, Routes.obj("message", "TokenExpired"));
                }
            }
            return seal(k, 200, Routes.signed(method, path, k, req));
        } catch (Http e) {
            return seal(k, e.code, Routes.code(e.code, e.getMessage()));
        }
    }

    static Reply seal(String k, int code, JsonObject answer) {
        String body = AesCrypto.encrypt(answer.toString(), k, AuthRequests.buildRandomKeyString());
        return new Reply(code, "text/plain; charset=utf-8", body.getBytes(UTF_8));
    }

    /** A JWT (HS256) whose payload holds sub, jti, iat and exp (seconds), in Base64 as the app decodes it. */
    static String token(String uid) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject c = Routes.obj("sub", uid, "jti", serial.incrementAndGet(), "iat", now,
                "exp", now + data.getAsJsonObject("ledger").get("token_ttl_seconds").getAsLong());
        Base64.Encoder b64 = Base64.getEncoder().withoutPadding();
        String hp = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "." + b64.encodeToString(c.toString().getBytes(UTF_8));
        return hp + "." + b64.encodeToString(hmac(SECRET, hp));
    }

    /** The claims of a token this server signed, expired or not; null for any other text. */
    static JsonObject claims(String auth) {
        if (auth == null) {
            return null;
        }
        String t = auth.startsWith("Bearer ") ? auth.substring(7) : auth;
        int first = t.indexOf('.');
        int last = t.lastIndexOf('.');
        if (first < 0 || first == last) {
            return null;
        }
        String sig = Base64.getEncoder().withoutPadding().encodeToString(hmac(SECRET, t.substring(0, last)));
        if (!MessageDigest.isEqual(sig.getBytes(UTF_8), t.substring(last + 1).getBytes(UTF_8))) {
            return null;
        }
        return JsonParser.parseString(new String(Base64.getDecoder().decode(t.substring(first + 1, last)), UTF_8)).getAsJsonObject();
    }

    static byte[] hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
