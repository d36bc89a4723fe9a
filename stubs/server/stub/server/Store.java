/*
 * Stand-in server for the app's tests and start command: its data, kept in memory as the JSON
 * tree of the seed file (changed in place by registrations, password changes ...), plus the login
 * tokens it has issued. Callers hold the store's lock.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Store {
    private final String seedPath;
    private final SecureRandom random = new SecureRandom();
    /** Issued token -> user id. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Signature of a signed file address -> the file's path. */
    private final Map<String, String> signatures = new HashMap<>();
    private JsonObject db;

    Store(String seedPath) throws Exception {
        this.seedPath = seedPath;
        reload();
    }

    synchronized void reload() throws Exception {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
        signatures.clear();
        new Timetable(this).placeSeedRegistrations();
    }

    JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The first item of the list whose key holds value, or null. */
    JsonObject find(String listName, String key, String value) {
        return find(list(listName), key, value);
    }

    static JsonObject find(JsonArray items, String key, String value) {
        if (items == null || value == null) {
            return null;
        }
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    JsonObject clinic(String vcode) {
        return find("clinics", "vcode", vcode);
    }

    /** A fresh random token for the user; the seed's own "token" of each user stays valid too. */
    String issueToken(JsonObject user) {
        String token = randomText();
        tokens.put(token, str(user, "id"));
        return token;
    }

    /** A fresh random signature that lets the file at this path be fetched. */
    String sign(String path) {
        String sig = randomText();
        signatures.put(sig, path);
        return sig;
    }

    boolean signed(String sig, String path) {
        return sig != null && path.equals(signatures.get(sig));
    }

    private String randomText() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** The user the token was issued to, or null for an unknown or empty token. */
    JsonObject user(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String id = tokens.get(token);
        return id != null ? find("users", "id", id) : find("users", "token", token);
    }

    int counter(String name) {
        JsonObject counters = db.has("counters") ? db.getAsJsonObject("counters") : new JsonObject();
        return counters.has(name) ? counters.get(name).getAsInt() : 0;
    }

    void setCounter(String name, int value) {
        if (!db.has("counters")) {
            db.add("counters", new JsonObject());
        }
        db.getAsJsonObject("counters").addProperty(name, value);
    }

    /** The next value of a counter that starts after start. */
    int next(String name, int start) {
        int next = Math.max(counter(name), start) + 1;
        setCounter(name, next);
        return next;
    }

    /**
     * A stored file: its content type and bytes ("text" or "base64" in the seed, or "same_as"
     * another file's), or null.
     */
    Reply file(String name) {
        JsonObject f = db.has("files") && db.getAsJsonObject("files").has(name) ? db.getAsJsonObject("files").getAsJsonObject(name) : null;
        if (f == null) {
            return null;
        }
        if (f.has("same_as")) {
            Reply same = file(str(f, "same_as"));
            return same == null ? null : new Reply(200, str(f, "type"), same.body);
        }
        byte[] bytes = f.has("base64") ? Base64.getDecoder().decode(str(f, "base64")) : str(f, "text").getBytes(StandardCharsets.UTF_8);
        return new Reply(200, str(f, "type"), bytes);
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }
}
