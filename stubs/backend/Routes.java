/*
 * Stand-in for the app's backend (see BackendServer): the calls the app makes, a coin ledger per
 * user, the async text-to-image tasks, the IP lookup, the log push and the NFT side (mint, minted
 * list, IPFS uploads, the owner's token query).
 */
package backend;

import app.ads.CryptoCodec;
import app.userauth.Base58;

import backend.BackendServer.Http;
import backend.BackendServer.Reply;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Routes {
    static final Gson GSON = new Gson();
    static final Map<String, User> users = new ConcurrentHashMap<>();
    /** Receipt -> product id, for purchases the store was paid for. */
    static final Map<String, String> payments = new ConcurrentHashMap<>();
    /** Served files: "files/NAME" (generated images) and "ipfs/CID" (uploads). */
    static final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    static final List<JsonObject> minted = new ArrayList<>();
    static final List<JsonElement> logs = new ArrayList<>();
    static final Set<String> adTransactions = ConcurrentHashMap.newKeySet();

    static final class User {
        final String country;
        int coins = ledger("start_coins");
        int points = ledger("start_points");
        /** Paid style generations not yet rewarded with points. */
        int unrewarded;
        boolean firstRewarded;
        JsonElement attribution;
        /** Unused redeem code -> item type. */
        final Map<String, String> codes = new HashMap<>();

        User(String country) {
            this.country = country;
        }

        synchronized boolean pay(int cost) {
            if (coins < cost) {
                return false;
            }
            coins -= cost;
            return true;
        }
    }

    static final class Task {
        final String user;
        final int batch;
        final long readyAt;
        final JsonArray images = new JsonArray();

        Task(String user, int batch, long readyAt) {
            this.user = user;
            this.batch = batch;
            this.readyAt = readyAt;
        }
    }

    /** A signed call from a registered user (or the registration itself), decrypted. */
    static JsonObject signed(String method, String path, String uid, JsonObject req) {
        User u = users.get(uid);
        switch (path) {
            case "/":
                return auth(method, uid, req);
            case "/config":
                return ok(cfg());
            case "/categories":
                return ok(obj("categories", firstPages()));
            case "/sd/img2img":
                return req.has("category_id") ? page(req, "style_img") : stylize(u, req);
            case "/sd/style":
                return page(req, "styles");
            case "/sd/txt2img/category": {
                JsonElement prompts = BackendServer.data.getAsJsonObject("prompts").get(str(req, "model_name", ""));
                return prompts == null ? code(22007, "Unknown model") : ok(prompts);
            }
            case "/sd/txt2img/async":
                return txt2img(uid, u, req);
            case "/sd/task":
                return task(uid, str(req, "id", ""));
            case "/sd/img_inpaint": {
                BufferedImage img = Pictures.read(str(req, "image", null));
                BufferedImage mask = Pictures.read(str(req, "image_mask", null));
                if (img == null || mask == null) {
                    return code(22007, "Bad image");
                }
                return u.pay(price("image_inpaint")) ? ok(obj("image", Pictures.base64(Pictures.inpaint(img, mask)))) : poor();
            }
            case "/sd/super_resolution": {
                BufferedImage img = Pictures.read(str(req, "img", null));
                if (img == null) {
                    return code(22007, "Bad image");
                }
                if (!u.pay(price("super_resolution"))) {
                    return poor();
                }
                return ok(obj("w2048", store(hd(img))));
            }
            case "/sd/restore_face_pro":
                return restoreFace(u, req);
            case "/reward":
                return reward(u, str(req, "reward_key", ""));
            case "/redeem":
                return redeem(u, req);
            case "/iap-check": {
                JsonObject item = find(cfg().getAsJsonArray("iap"), "product_id", str(req, "product_id", ""));
                boolean valid = item != null && payments.remove(str(req, "receipt", ""), str(req, "product_id", ""));
                if (valid) {
                    synchronized (u) {
                        u.coins += item.get("coins").getAsInt() * Math.max(1, num(req, "quantity", 1));
                    }
                }
                return ok(obj("status", valid ? "valid" : "invalid"));
            }
            case "/nft/mint":
                return method.equals("GET") ? mintedList(uid) : mint(uid, u, req);
            case "/logs":
                return pushLogs(req);
            default:
                if (path.equals("/user") || path.startsWith("/user/")) {
                    return ok(userInfo(u, path));
                }
                throw new Http(404, "Not found: " + path);
        }
    }

    /** Registration (POST), token refresh (PATCH) and attribution (PUT), all on the root. */
    static JsonObject auth(String method, String uid, JsonObject req) {
        if (!method.equals("PUT") && !uid.equals(str(req, "user_id", ""))) {
            throw new Http(400, "user_id does not match the signature");
        }
        switch (method) {
            case "POST": {
                JsonObject sim = req.has("sim") ? req.getAsJsonObject("sim") : new JsonObject();
                String country = str(sim, "isocountrycode", "");
                country = country.isEmpty() ? str(sim, "network_country_iso", "") : country;
                String cc = (country.isEmpty() ? str(ledgerObj(), "ip_country", "US") : country).toUpperCase(Locale.ROOT);
                User u = users.computeIfAbsent(uid, id -> new User(cc));
                return ok(obj("access_token", BackendServer.token(uid), "country", u.country, "user_id", uid));
            }
            case "PATCH": {
                JsonObject data = req.has("data") ? req.getAsJsonObject("data") : new JsonObject();
                JsonObject claims = BackendServer.claims(str(data, "access_token", null));
                if (claims == null || !uid.equals(claims.get("sub").getAsString()) || !users.containsKey(uid)) {
                    throw new Http(401, "Invalid token");
                }
                return ok(obj("access_token", BackendServer.token(uid)));
            }
            case "PUT":
                users.get(uid).attribution = req.get("data");
                return ok(new JsonObject());
            default:
                throw new Http(405, "Method not allowed");
        }
    }

    static JsonObject userInfo(User u, String path) {
        List<String> props = Arrays.asList("coins", "points");
        if (path.startsWith("/user/")) {
            BigInteger n = BigInteger.ZERO;
            for (char c : path.substring(6).toCharArray()) {
                int digit = c < 128 ? Base58.INDEX_TABLE[c] : -1;
                if (digit < 0) {
                    throw new Http(400, "Bad property list");
                }
                n = n.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(digit));
            }
            byte[] b = n.toByteArray();
            String json = new String(b, b[0] == 0 ? 1 : 0, b[0] == 0 ? b.length - 1 : b.length, UTF_8);
            props = Arrays.asList(GSON.fromJson(json, String[].class));
        }
        JsonObject data = new JsonObject();
        synchronized (u) {
            for (String prop : props) {
                if (prop.equals("coins") || prop.equals("points")) {
                    data.addProperty(prop, prop.equals("coins") ? u.coins : u.points);
                }
            }
        }
        return data;
    }

    /** The catalogue as Home lists it: each category's style images up to the first page (page() gives the rest). */
    static JsonArray firstPages() {
        JsonArray categories = BackendServer.data.getAsJsonArray("categories").deepCopy();
        for (JsonElement c : categories) {
            JsonArray images = c.getAsJsonObject().getAsJsonArray("style_img");
            while (images.size() > ledger("first_page")) {
                images.remove(images.size() - 1);
            }
        }
        return categories;
    }

    /** One page of a category's styles ("styles") or style images ("style_img"), from an offset. */
    static JsonObject page(JsonObject req, String key) {
        JsonObject category = find(BackendServer.data.getAsJsonArray("categories"), "id", str(req, "category_id", ""));
        if (category == null) {
            throw new Http(404, "Unknown category");
        }
        JsonArray all = category.getAsJsonArray(key);
        int offset = Math.max(0, num(req, "offset", 0));
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && page.size() < ledger("page_size"); i++) {
            page.add(all.get(i));
        }
        return ok(obj("offset", offset + page.size(), "style_img", page));
    }

    /** Style generation: the style's price (plus the options asked for) is charged first. */
    static JsonObject stylize(User u, JsonObject req) {
        String style = str(req, "style", "");
        boolean known = cfg().getAsJsonObject("styles-client").getAsJsonObject("styles").has(style);
        for (JsonElement c : BackendServer.data.getAsJsonArray("categories")) {
            for (String key : new String[]{"styles", "style_img"}) {
                known |= find(c.getAsJsonObject().getAsJsonArray(key), "id", style) != null;
            }
        }
        BufferedImage img = Pictures.read(str(req, "image", null));
        if (!known || img == null) {
            return code(22007, known ? "Bad image" : "Unknown style");
        }
        JsonObject prompts = req.has("prompts") && req.get("prompts").isJsonObject() ? req.getAsJsonObject("prompts") : new JsonObject();
        if (blocked(str(prompts, "addtional", ""))) {
            return code(22004, "Sensitive prompt");
        }
        int cost = price("image_generate") + (bool(req, "addition_prompts") ? price("image_addition_prompts") : 0)
                + (bool(req, "double_steps") ? price("image_double_steps") : 0);
        if (!u.pay(cost)) {
            return poor();
        }
        synchronized (u) {
            if (bool(req, "no_reward")) {
                u.unrewarded++;
            } else {
                u.points += ledger("img2img_points");
            }
        }
        double strength = dbl(req, "denoising_strength", 0.5);
        return ok(obj("image", Pictures.base64(Pictures.stylize(img, style + "|" + prompts, strength))));
    }

    static JsonObject txt2img(String uid, User u, JsonObject req) {
        JsonObject t = cfg().getAsJsonObject("txt2img");
        String model = str(req, "model_name", "");
        String sampler = str(req, "sampler_index", "");
        int batch = num(req, "batch", 1);
        if (!t.getAsJsonArray("model_name").contains(new JsonPrimitive(model)) || !t.getAsJsonArray("sampler_index").contains(new JsonPrimitive(sampler))
                || !t.getAsJsonArray("batch").contains(new JsonPrimitive(String.valueOf(batch)))) {
            return code(22007, "Unknown model, sampler or batch");
        }
        String prompt = str(req, "prompts", "");
        if (prompt.trim().isEmpty() || blocked(prompt)) {
            return code(22004, "Sensitive or empty prompt");
        }
        if (!u.pay(batch * (bool(req, "double_steps") ? 2 : 1) * price("txt2img"))) {
            return poor();
        }
        String id = UUID.randomUUID().toString();
        Task task = new Task(uid, batch, System.currentTimeMillis() + ledger("task_ms"));
        for (int i = 0; i < batch; i++) {
            String seed = model + "|" + sampler + "|" + str(req, "steps", "") + "|" + str(req, "cfg_scale", "") + "|" + prompt + "|" + i;
            task.images.add(store(Pictures.fromText(seed, 512, 512)));
        }
        tasks.put(id, task);
        return ok(obj("taskId", id));
    }

    static JsonObject task(String uid, String id) {
        Task t = tasks.get(id);
        if (t == null || !t.user.equals(uid)) {
            JsonObject failed = ok(obj("status", "failed"));
            failed.addProperty("code", 22008);
            return failed;
        }
        boolean done = System.currentTimeMillis() >= t.readyAt;
        return ok(obj("status", done ? "complete" : "processing", "batch", t.batch, "images", done ? t.images : new JsonArray()));
    }

    /** The HD size the app offers: the long side 2048, the ratio kept. */
    static BufferedImage hd(BufferedImage img) {
        int side = Math.max(img.getWidth(), img.getHeight());
        return Pictures.scale(img, img.getWidth() * 2048 / side, img.getHeight() * 2048 / side);
    }

    /** Face repair: smoothed by weight, and upscaled to HD unless the image already was. */
    static JsonObject restoreFace(User u, JsonObject req) {
        BufferedImage img = Pictures.read(str(req, "img", null));
        if (img == null) {
            return code(22007, "Bad image");
        }
        boolean upscaled = bool(req, "has_upscaled");
        if (!u.pay(price("face_repaire") + (upscaled ? 0 : price("super_resolution")))) {
            return poor();
        }
        BufferedImage out = Pictures.smooth(img, Math.max(0, Math.min(1, dbl(req, "weight", 0.5))));
        if (!upscaled) {
            out = hd(out);
        }
        double small = Math.min(1, 512.0 / Math.max(out.getWidth(), out.getHeight()));
        String w512 = store(Pictures.scale(out, (int) Math.max(1, out.getWidth() * small), (int) Math.max(1, out.getHeight() * small)));
        return ok(obj("image_url", obj("w2048", store(out), "w512", w512)));
    }

    /** first_operation credits coins once; img2img credits points for one paid style generation. */
    static JsonObject reward(User u, String key) {
        synchronized (u) {
            if (key.equals("first_operation") && !u.firstRewarded) {
                u.firstRewarded = true;
                u.coins += ledger("first_operation_coins");
            } else if (key.equals("img2img") && u.unrewarded > 0) {
                u.unrewarded--;
                u.points += ledger("img2img_points");
            } else {
                return code(1, "Nothing to reward");
            }
        }
        return code(0, "success");
    }

    /** A redeem item costs its points (by country, else DEFAULT) and its coins, and gives a one-time code. */
    static JsonObject redeem(User u, JsonObject req) {
        String type = str(req, "type", "");
        JsonObject item = find(cfg().getAsJsonArray("redeem_items"), "itemType", type);
        if (item == null) {
            return code(1, "Unknown item");
        }
        String cc = str(req, "country_code", u.country).toUpperCase(Locale.ROOT);
        if (type.equals("redeem-nft") && cfg().getAsJsonArray("nft_country_blacklist").contains(new JsonPrimitive(cc))) {
            return code(1, "Not available in your country");
        }
        JsonObject pts = item.has("points") ? item.getAsJsonObject("points") : new JsonObject();
        int points = num(pts, cc, 0) > 0 ? num(pts, cc, 0) : num(pts, "DEFAULT", item.has("points") ? 5000 : 0);
        int coins = num(item, "coins", 0);
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.ROOT);
        synchronized (u) {
            if (u.points < points || u.coins < coins) {
                return code(22005, "Not enough points or coins");
            }
            u.points -= points;
            u.coins -= coins;
            u.codes.put(code, type);
        }
        return ok(obj("code", code, "type", type));
    }

    /** Mints to the given address: a redeem-nft code pays, else the mint's coins; the metadata must be on IPFS here. */
    static JsonObject mint(String uid, User u, JsonObject req) {
        JsonObject contract = cfg().getAsJsonObject("nft").getAsJsonObject("mint_contract");
        String to = str(req, "to", "");
        String cid = str(req, "cid", "");
        JsonObject metadata;
        try {
            metadata = JsonParser.parseString(str(req, "metadata", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return code(400, "Bad metadata");
        }
        if (!str(contract, "key", "").equals(str(req, "contract", "")) || !to.matches("0x[0-9a-fA-F]{40}") || !blobs.containsKey("ipfs/" + cid)) {
            return code(400, "Unknown contract, bad address or metadata not on IPFS");
        }
        String redeem = str(req, "redeem_code", "");
        synchronized (u) {
            if (redeem.isEmpty() ? !u.pay(ledger("nft_mint_coins")) : !"redeem-nft".equals(u.codes.remove(redeem))) {
                return redeem.isEmpty() ? poor() : code(400, "Invalid redeem code");
            }
        }
        synchronized (minted) {
            String tokenId = String.format("0x%064x", minted.size() + 1);
            minted.add(obj("user", uid, "to", to, "cid", cid, "metadata", metadata, "tokenid", tokenId, "contract_addr", contract.get("address")));
            JsonObject answer = ok(obj("tokenid", tokenId, "contract", contract.get("address")));
            answer.addProperty("code", 200);
            return answer;
        }
    }

    static JsonObject mintedList(String uid) {
        JsonArray list = new JsonArray();
        synchronized (minted) {
            for (JsonObject nft : minted) {
                if (nft.get("user").getAsString().equals(uid)) {
                    JsonObject item = nft.deepCopy();
                    item.remove("user");
                    list.add(item);
                }
            }
        }
        JsonObject answer = ok(obj("total", list.size(), "list", list));
        answer.addProperty("code", 200);
        return answer;
    }

    static JsonObject pushLogs(JsonObject req) {
        synchronized (logs) {
            logs.add(req);
            return ok(obj("count", logs.size()));
        }
    }

    /** Calls without the app's signature: IP lookup, log push, IPFS and NFT-storage uploads, owner query, files. */
    static Reply plain(HttpExchange ex, byte[] body) {
        String path = path(ex);
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        JsonObject nft = cfg().getAsJsonObject("nft");
        switch (path) {
            case "/ip":
                return Reply.json(200, obj("ipAddress", ex.getRemoteAddress().getAddress().getHostAddress(),
                        "countryCode", str(ledgerObj(), "ip_country", "US")));
            case "/logs": {
                String text = new String(body, UTF_8);
                if (text.isEmpty()) {
                    throw new Http(400, "No logs");
                }
                JsonElement el;
                try {
                    el = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    el = GSON.toJsonTree(text);
                }
                return Reply.json(200, pushLogs(el.isJsonObject() ? el.getAsJsonObject() : obj("items", el)));
            }
            case "/infura/api/v0/add": {
                JsonObject infura = nft.getAsJsonObject("infura");
                String basic = Base64.getEncoder().encodeToString((str(infura, "project_id", "") + ":" + str(infura, "project_sec", "")).getBytes(UTF_8));
                if (!auth.equals("Basic " + basic)) {
                    throw new Http(401, "Unauthorized");
                }
                String text = new String(body, ISO_8859_1);
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
                // Only the first part of the multipart body is stored and answered. The IPFS add
                // API adds every file part and answers one JSON line for each.
                int head = text.indexOf(boundary);
                int start = text.indexOf("\r\n\r\n", head) + 4;
                int end = text.indexOf("\r\n" + boundary, start);
                if (head < 0 || start < 4 || end < 0) {
                    throw new Http(400, "No file part");
                }
                String headers = text.substring(head, start);
                int name = headers.indexOf("filename=\"");
                byte[] file = Arrays.copyOfRange(body, start, end);
                return Reply.json(200, obj("Name", name < 0 ? "file" : headers.substring(name + 10, headers.indexOf('"', name + 10)),
                        "Hash", putIpfs(file), "Size", String.valueOf(file.length)));
            }
            case "/nft-storage/upload":
                if (!auth.equals("Bearer " + str(nft, "storage_key", ""))) {
                    return Reply.json(401, obj("ok", false, "error", obj("message", "Unauthorized")));
                }
                return Reply.json(200, obj("ok", true, "value", obj("cid", putIpfs(body), "size", body.length)));
            case "/faq": {
                StringBuilder html = new StringBuilder("<h1>FAQ</h1>");
                for (String key : nft.getAsJsonObject("faq").keySet()) {
                    html.append("<h2>").append(str(nft.getAsJsonObject("faq").getAsJsonObject(key), "title", key)).append("</h2>");
                }
                return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(UTF_8));
            }
            case "/ad/reward":
                return Reply.json(200, adReward(query(ex.getRequestURI().getRawQuery())));
            default:
                if (path.equals("/alchemy/v2/" + str(nft, "alchemy_key", "") + "/getNFTs")) {
                    return Reply.json(200, ownedNfts(query(ex.getRequestURI().getRawQuery())));
                }
                byte[] blob = blobs.get(path.substring(1));
                if (blob != null) {
                    return new Reply(200, blob.length > 0 && blob[0] == '{' ? "application/json" : path.startsWith("/files/") ? "image/jpeg" : "application/octet-stream", blob);
                }
                if (path.startsWith("/cdn/")) {
                    return new Reply(200, "image/jpeg", Pictures.jpeg(Pictures.fromText(path, 256, 256)));
                }
                throw new Http(404, "Not found (or not signed): " + path);
        }
    }

    /** The chain query (Alchemy's getNFTs shape): the tokens minted to an owner, optionally of one contract. */
    static JsonObject ownedNfts(Map<String, String> q) {
        // Each entry carries only the contract address and the token id, and no block hash is
        // returned. Alchemy's getNFTs by default also gives each token's balance and metadata.
        // query() keeps only the last contractAddresses[] value, while Alchemy filters by every
        // one given.
        JsonArray owned = new JsonArray();
        synchronized (minted) {
            for (JsonObject m : minted) {
                if (m.get("to").getAsString().equalsIgnoreCase(q.getOrDefault("owner", ""))
                        && m.get("contract_addr").getAsString().equalsIgnoreCase(q.getOrDefault("contractAddresses[]", m.get("contract_addr").getAsString()))) {
                    owned.add(obj("contract", obj("address", m.get("contract_addr")), "id", obj("tokenId", m.get("tokenid"))));
                }
            }
        }
        return obj("ownedNfts", owned, "totalCount", owned.size());
    }

    /** The ad network's server-side reward callback: user_id as the app's AdManager encodes it (CryptoCodec). */
    static JsonObject adReward(Map<String, String> q) {
        String id = q.getOrDefault("user_id", "");
        try {
            id = CryptoCodec.parseCryptModel(id).userId;
        } catch (RuntimeException ignored) { // a plain user id
        }
        User u = users.get(id);
        if (u == null) {
            throw new Http(400, "Unknown user");
        }
        String tx = q.getOrDefault("transaction_id", "");
        if (!tx.isEmpty() && !adTransactions.add(tx)) {
            return code(1, "Already rewarded");
        }
        synchronized (u) {
            u.coins += ledger("ad_reward_coins");
            return ok(obj("coins", u.coins));
        }
    }

    /** Stores an upload under its CIDv1 (raw, sha2-256, base32): a content hash of what was sent. */
    static String putIpfs(byte[] content) {
        // This hashes the raw bytes as sent. The IPFS add API, with its defaults, wraps a file in
        // UnixFS and answers a CIDv0 "Qm…" hash, so the same file gets a different CID here than
        // on a real node.
        byte[] cid = new byte[36];
        cid[0] = 1;
        cid[1] = 0x55;
        cid[2] = 0x12;
        cid[3] = 32;
        try {
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(content), 0, cid, 4, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder("b");
        int buffer = 0;
        int bits = 0;
        for (byte b : cid) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                sb.append("abcdefghijklmnopqrstuvwxyz234567".charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            sb.append("abcdefghijklmnopqrstuvwxyz234567".charAt((buffer << (5 - bits)) & 31));
        }
        blobs.put("ipfs/" + sb, content);
        return sb.toString();
    }

    static String store(BufferedImage img) {
        String name = "files/" + UUID.randomUUID() + ".jpg";
        blobs.put(name, Pictures.jpeg(img));
        return BackendServer.host + "/" + name;
    }

    static String path(HttpExchange ex) {
        String p = ex.getRequestURI().getPath();
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p.isEmpty() ? "/" : p;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return q;
    }

    static boolean blocked(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (JsonElement w : ledgerObj().getAsJsonArray("blocked_words")) {
            if (lower.contains(w.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The first object whose key holds value, else null. */
    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value.equals(str(e.getAsJsonObject(), key, null))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject cfg() {
        return BackendServer.data.getAsJsonObject("config");
    }

    static JsonObject ledgerObj() {
        return BackendServer.data.getAsJsonObject("ledger");
    }

    static int ledger(String key) {
        return ledgerObj().get(key).getAsInt();
    }

    static int price(String key) {
        return cfg().getAsJsonObject("style-price").get(key).getAsInt();
    }

    static JsonObject poor() {
        return code(22005, "Not enough coins");
    }

    static JsonObject ok(JsonElement data) {
        return obj("code", 0, "message", "success", "data", data);
    }

    static JsonObject code(int code, String message) {
        return obj("code", code, "message", message);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int def) {
        return (int) dbl(o, key, def);
    }

    static double dbl(JsonObject o, String key, double def) {
        try {
            return Double.parseDouble(str(o, key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return Boolean.parseBoolean(str(o, key, "false"));
    }
}
