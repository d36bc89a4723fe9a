/*
 * Performs the clinic app's HTTP calls and reports each result through a callback. A public method
 * wraps its work in a Call and hands it to run, which executes it on a four-thread pool and gives
 * either the value or the thrown exception to the callback on that worker thread. Most Calls post
 * a URL-encoded form through post, which reads the reply, parses it as JSON and throws unless the
 * code is below 400 and status is "1"; the Call then picks an array or field out of the reply and
 * builds model objects from it. File calls stream the reply into a local file through download
 * instead. Addresses come from the app domain, the report service, or full BOBAPI addresses.
 */
package li.com.bobsonclinic.mobile.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import li.com.bobsonclinic.mobile.BOBApplication;
import li.com.bobsonclinic.mobile.callbacks.OnCallback;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.data.BOBHospital;
import li.com.bobsonclinic.mobile.data.Baby;
import li.com.bobsonclinic.mobile.data.LineOA;
import li.com.bobsonclinic.mobile.data.Report;
import li.com.bobsonclinic.mobile.data.User;
import li.com.bobsonclinic.mobile.data.server.BOBStreamList;
import li.com.bobsonclinic.mobile.data.server.CapLayout;
import li.com.bobsonclinic.mobile.data.server.Capture;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.util.JsonUtil;

/**
 * Callback-style server calls. Each call runs on a background thread and calls back from that
 * thread. JSON replies carry "status" ("1" on success), "message" and "data"; any other status,
 * or an HTTP error, ends in onFailure with the server's message.
 */
public class API {
    private static final String TAG = "API";
    /**
     * Reads may wait 30 000 ms, while connects use BOBAPI's request timeout.
     */
    private static final int READ_TIMEOUT = 30 * 1000;
    private static API instance;

    /**
     * At most four calls run at once; the rest wait in the pool's queue and start in submission
     * order.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static API shared() {
        synchronized (API.class) {
            if (instance == null) {
                instance = new API();
            }
        }
        return instance;
    }

    /* clinic app API */

    public void requestHospitals(OnListCallback<BOBHospital> callback) {
        runList(new Call<List<BOBHospital>>() {
            @Override
            public List<BOBHospital> call() throws Exception {
                List<BOBHospital> list = new ArrayList<>();
                // Through array, a reply whose data is missing or not an array gives an empty
                // list, not a failure.
                for (JsonElement e : array(post(appUrl("api/hospitals")), "data"))
                    list.add(new BOBHospital(e));
                return list;
            }
        }, callback);
    }

    /**
     * The babies of the user's data, for the registration person menu.
     */
    public void requestUserData(String token, OnListCallback<Baby> callback) {
        runList(new Call<List<Baby>>() {
            @Override
            public List<Baby> call() throws Exception {
                // getAsJsonObject gives null when data is absent, which the check below handles; a
                // data value that is not an object makes the cast throw, which run reports as
                // onFailure.
                JsonObject data = post(appUrl("api/user-data"), "token", token).getAsJsonObject("data");
                List<Baby> list = new ArrayList<>();
                // A user with no babies key succeeds with an empty list.
                if (data != null && data.has("babies"))
                    for (JsonElement e : data.getAsJsonArray("babies"))
                        list.add(Baby.ParseFromUserData(e.getAsJsonObject()));
                return list;
            }
        }, callback);
    }

    public void requestProfile(String token, OnCallback<User> callback) {
        run(new Call<User>() {
            @Override
            public User call() throws Exception {
                // Same endpoint and form as requestUserData, but the whole data element goes to
                // User, null if the reply has none.
                return new User(post(appUrl("api/user-data"), "token", token).get("data"));
            }
        }, callback);
    }

    /**
     * The clinic's registration note, shown in the registration confirm dialog.
     */
    public void requestNote(String vcode, OnCallback<String> callback) {
        run(new Call<String>() {
            @Override
            public String call() throws Exception {
                return JsonUtil.getAsString(post(appUrl("api/registration-note"), "vcode", vcode), "data");
            }
        }, callback);
    }

    /**
     * Gives the server's message on success.
     */
    public void updatePassword(String token, String password, String email, String oldPassword, OnCallback<String> callback) {
        run(new Call<String>() {
            @Override
            public String call() throws Exception {
                // This call uses BOBAPI's address rather than the app domain and returns message,
                // not data; since writeForm drops null values, email or oldPassword can be null to
                // leave that field out of the form.
                return JsonUtil.getAsString(post(BOBAPI.getUpdatePasswordURL(), "token", token, "password", password,
                        "email", email, "old_password", oldPassword), "message");
            }
        }, callback);
    }

    /**
     * Asks the server to reset the account's password; gives the server's message on success.
     */
    public void forgotPassword(String account, OnCallback<String> callback) {
        run(new Call<String>() {
            @Override
            public String call() throws Exception {
                return JsonUtil.getAsString(post(appUrl("api/forgot-password"), "account", account), "message");
            }
        }, callback);
    }

    public void fetchLineOA(String vcode, OnListCallback<LineOA> callback) {
        runList(new Call<List<LineOA>>() {
            @Override
            public List<LineOA> call() throws Exception {
                // Gson fills each LineOA by reflection, so its field names, or their annotations,
                // must match the JSON keys.
                Gson gson = new Gson();
                List<LineOA> list = new ArrayList<>();
                for (JsonElement e : array(post(appUrl("api/line-oa"), "vcode", vcode), "data"))
                    list.add(gson.fromJson(e, LineOA.class));
                return list;
            }
        }, callback);
    }

    public void requestStreamList(String token, OnListCallback<BOBStreamList> callback) {
        runList(new Call<List<BOBStreamList>>() {
            @Override
            public List<BOBStreamList> call() throws Exception {
                List<BOBStreamList> list = new ArrayList<>();
                // This reply keeps its entries under stream_list, not data.
                for (JsonElement e : array(post(BOBAPI.getPostStreamListURL(), "token", token), "stream_list"))
                    list.add(new BOBStreamList(e));
                return list;
            }
        }, callback);
    }

    public void requestCapLayout(String token, String parentId, OnListCallback<CapLayout> callback) {
        runList(new Call<List<CapLayout>>() {
            @Override
            public List<CapLayout> call() throws Exception {
                List<CapLayout> list = new ArrayList<>();
                // A null parentId leaves parent_id out of the form.
                for (JsonElement e : array(post(appUrl("api/cap-layouts"), "token", token, "parent_id", parentId), "data"))
                    list.add(new CapLayout(e));
                return list;
            }
        }, callback);
    }

    public void requestCapture(String token, String keyword, OnListCallback<Capture> callback) {
        runList(new Call<List<Capture>>() {
            @Override
            public List<Capture> call() throws Exception {
                List<Capture> list = new ArrayList<>();
                for (JsonElement e : array(post(appUrl("api/captures"), "token", token, "keyword", keyword), "data"))
                    list.add(new Capture(e));
                return list;
            }
        }, callback);
    }

    /* examinee reports API */

    /**
     * The reports of the examinee with this ID card number and birth date, at the selected clinic.
     */
    public void requestMyReports(String id, String birth, OnListCallback<Report> callback) {
        runList(new Call<List<Report>>() {
            @Override
            public List<Report> call() throws Exception {
                List<Report> list = new ArrayList<>();
                // vcode is not an argument: it is SystemKit's current clinic, read on the worker
                // when the call runs.
                for (JsonElement e : array(post(reportUrl("reports"), "id", id, "birthday", birth,
                        "vcode", SystemKit.shared().getVCode()), "data"))
                    list.add(new Report(e));
                return list;
            }
        }, callback);
    }

    /**
     * A signed address from which the report file can be downloaded.
     */
    public void requestSignedUrl(String filePath, String id, String birth, OnCallback<String> callback) {
        run(new Call<String>() {
            @Override
            public String call() throws Exception {
                // Unlike the reports query, this form sends no vcode.
                return JsonUtil.getAsString(post(reportUrl("reports/signed-url"), "filepath", filePath, "id", id,
                        "birthday", birth), "data");
            }
        }, callback);
    }

    public void requestDownloadPDF(String filePath, String id, String birth, OnCallback<File> callback) {
        run(new Call<File>() {
            @Override
            public File call() throws Exception {
                // Uses writeForm and download instead of post because the reply body is the file's
                // bytes, not a status JSON.
                HttpURLConnection conn = open(reportUrl("reports/download"));
                writeForm(conn, "filepath", filePath, "id", id, "birthday", birth);
                // The local name is the last segment of filePath, and an existing file of that
                // name in the folder is replaced.
                return download(conn, new File(downloadDir(), fileName(filePath)));
            }
        }, callback);
    }

    /* files */

    /**
     * Downloads into the app's download folder, named by the last segment of the address.
     */
    public void requestDownloadFile(String url, OnCallback<File> callback) {
        requestDownloadFile(url, null, callback);
    }

    public void requestDownloadFile(String url, File file, OnCallback<File> callback) {
        run(new Call<File>() {
            @Override
            public File call() throws Exception {
                // No method or form is set here, so the connection makes a plain GET; a given file
                // is used as is, its folder made if needed.
                return download(open(url), file != null ? file : new File(downloadDir(), fileName(url)));
            }
        }, callback);
    }

    /* plumbing */

    private interface Call<T> {
        /**
         * Lets each endpoint body throw any exception; run turns it into onFailure.
         */
        T call() throws Exception;
    }

    /**
     * onSuccess is called outside the try, so an exception thrown by the callback itself is not
     * turned into onFailure; it ends the pool task instead.
     */
    private <T> void run(Call<T> call, OnCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = call.call();
                } catch (Exception e) {
                    // The exception is logged and then given to the callback as is; for failures
                    // raised in post, its message is the server's message or the HTTP code.
                    Log.w(TAG, "request failed: " + e);
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Adapts an OnListCallback to the OnCallback that run takes, forwarding both outcomes
     * unchanged.
     */
    private <T> void runList(Call<List<T>> call, OnListCallback<T> callback) {
        run(call, new OnCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Plain concatenation: the domain must end with a slash for paths such as api/hospitals to
     * join correctly.
     */
    private static String appUrl(String path) {
        return BOBAPI.getBOBSONDomainURL() + path;
    }

    private static String reportUrl(String path) {
        return BOBAPI.getInspectReportURL() + path;
    }

    /**
     * Only creates the connection object; nothing is sent until the form is written or the
     * response code is read.
     */
    private static HttpURLConnection open(String url) throws IOException {
        Log.d(TAG, "url.." + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(BOBAPI.REQUEST_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    /**
     * Sends the name/value pairs as a form; null values are left out.
     */
    private static void writeForm(HttpURLConnection conn, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Names and values are read as pairs; a trailing name without a value is ignored. E.g. a,
        // 1, b, null, c, "x y" gives a=1&c=x+y.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null)
                continue;
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Set before getOutputStream, which connects; after that the method can no longer be
        // changed.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * POSTs the form and returns the reply when its status is "1".
     */
    private static JsonObject post(String url, String... params) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            writeForm(conn, params);
            int code = conn.getResponseCode();
            // Codes of 400 and above are read from the error stream, which may be null; readText
            // makes that an empty body.
            String text = readText(code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream());
            Log.d(TAG, "reply.." + code + " " + text);
            JsonObject reply;
            try {
                reply = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                // A body that is not a JSON object, empty included, gives "Bad reply from server"
                // below 400 and "HTTP <code>" otherwise; e.g. an empty 500 reply becomes "HTTP
                // 500".
                throw new IOException(code < HttpURLConnection.HTTP_BAD_REQUEST ? "Bad reply from server" : "HTTP " + code);
            }
            // A reply below 400 still fails unless status is "1"; the server's message becomes the
            // exception text, with "HTTP <code>" used when it is empty.
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST || !"1".equals(JsonUtil.getAsString(reply, "status"))) {
                String message = JsonUtil.getAsString(reply, "message");
                throw new IOException(message.isEmpty() ? "HTTP " + code : message);
            }
            return reply;
        } finally {
            // Disconnect runs whether the reply parses, fails its status check or throws,
            // releasing the connection on every path.
            conn.disconnect();
        }
    }

    /**
     * Writes the reply body to the file. On any failure the file is removed.
     */
    private static File download(HttpURLConnection conn, File file) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Error bodies are never written to the file; a JSON message in them becomes the
            // exception text, and any parse failure falls back to "HTTP <code>".
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                String message = "";
                try {
                    message = JsonUtil.getAsString(JsonParser.parseString(readText(conn.getErrorStream())).getAsJsonObject(), "message");
                } catch (RuntimeException ignore) {
                }
                throw new IOException(message.isEmpty() ? "HTTP " + code : message);
            }
            File dir = file.getParentFile();
            // If the folder cannot be made, opening the file below throws, which is caught and
            // still fails the call.
            if (dir != null && !dir.exists())
                dir.mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // Copied in 8 KiB chunks so a large file is never held in memory whole.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } catch (IOException e) {
                // Deleting the partial file keeps a broken download from looking like a finished
                // one; the error is rethrown unchanged.
                file.delete();
                throw e;
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A null stream reads as an empty string, so a missing error body is handled like an empty
     * one.
     */
    private static String readText(InputStream in) throws IOException {
        if (in == null)
            return "";
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
            // Decoded as UTF-8 whatever charset the reply declares.
            return bytes.toString("UTF-8");
        }
    }

    /**
     * The array under the key; an empty one when the key is missing or holds no array.
     */
    private static JsonArray array(JsonObject reply, String key) {
        // A JsonNull or an object under the key also gives an empty array, so callers loop zero
        // times.
        JsonElement data = reply.get(key);
        return data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
    }

    private static File downloadDir() {
        Context context = BOBApplication.getAppContext();
        // getExternalFilesDir returns null when external storage is unavailable; the cache folder
        // is used then.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir : context.getCacheDir();
    }

    private static String fileName(String address) {
        // Uri drops the query, so an address ending in /files/r1.pdf?x=1 gives r1.pdf; null, or an
        // address with no path, gives "download".
        String name = address != null ? Uri.parse(address).getLastPathSegment() : null;
        return name != null && !name.isEmpty() ? name : "download";
    }
}
