/*
 * Stand-in server for the app's tests and start command: small helpers that build the JSON
 * replies.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class Json {
    private Json() {
    }

    /** The envelope of the app's JSON API: {"status":"1","message":...,"data":...}. */
    static Reply ok(String message) {
        return ok(message, (JsonElement) null);
    }

    /** With data null, the reply has no "data". */
    static Reply ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }

    static Reply ok(String message, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("message", message);
        o.addProperty("data", data);
        return Reply.json(o);
    }

    static Reply fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("message", message);
        return Reply.json(o);
    }

    /** A copy of the item's plain values (no nested lists or objects), less the hidden keys. */
    static JsonObject plain(JsonObject item, String... hidden) {
        List<String> hide = Arrays.asList(hidden);
        JsonObject o = new JsonObject();
        for (String key : item.keySet()) {
            JsonElement v = item.get(key);
            if (!hide.contains(key) && (v.isJsonPrimitive() || v.isJsonNull())) {
                o.add(key, v);
            }
        }
        return o;
    }

    static JsonArray plainAll(JsonArray items, String... hidden) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(plain(e.getAsJsonObject(), hidden));
        }
        return a;
    }

    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }
}
