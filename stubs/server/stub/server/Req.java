/*
 * Stand-in server for the app's tests and start command: one request as the handlers see it
 * (method, host, path with doubled slashes folded, and the query, form, multipart or JSON
 * parameters in one map).
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Req {
    final String method;
    final String host;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final HttpExchange exchange;

    Req(HttpExchange ex) throws Exception {
        exchange = ex;
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String h = ex.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase(Locale.ROOT);
        host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
        // The app writes some addresses with "//" after the host, which java.net.URI would read
        // as an authority: the path is cut from the raw request target instead.
        java.net.URI uri = ex.getRequestURI();
        String target = uri.isAbsolute() ? uri.getRawPath() : uri.toString();
        target = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        path = target.replaceAll("/{2,}", "/");
        parseForm(ex.getRequestURI().getRawQuery());

        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(text, type.substring(type.indexOf("boundary=") + 9));
        } else if (type.startsWith("application/json") || text.trim().startsWith("{")) {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                JsonObject o = json.getAsJsonObject();
                for (String key : o.keySet()) {
                    if (o.get(key).isJsonPrimitive()) {
                        params.put(key, o.get(key).getAsString());
                    }
                }
            }
        } else {
            parseForm(text);
        }
    }

    /** The value of the first of the names that was sent, or "" when none was. */
    String param(String... names) {
        for (String name : names) {
            String v = params.get(name);
            if (v != null) {
                return v;
            }
        }
        return "";
    }

    /** The path below prefix, e.g. "/intro/3" below "/intro/" gives "3"; null when outside it. */
    String below(String prefix) {
        return path.startsWith(prefix) ? URLDecoder.decode(path.substring(prefix.length()), StandardCharsets.UTF_8) : null;
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String text, String boundary) {
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            params.put(key, value);
        }
    }
}
