/*
 * Reads a field from a Gson object, returning an empty string or 0 when the key is missing or JSON
 * null; a present value is converted by Gson's getAs methods.
 */
package li.com.bobsonclinic.mobile.util;

import com.google.gson.JsonObject;

public class JsonUtil {
    public static String getAsString(JsonObject object, String key) {
        String value = "";
        if (object.has(key) && !object.get(key).isJsonNull()) {
            value = object.get(key).getAsString();
        }
        return value;
    }

    public static Integer getAsInteger(JsonObject object, String key) {
        Integer value = 0;
        if (object.has(key) && !object.get(key).isJsonNull()) {
            value = object.get(key).getAsInt();
        }
        return value;
    }
}
