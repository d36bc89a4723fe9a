/*
 * Stand-in server for the app's tests and start command: the clinic app host (app.example, also
 * staging.example). JSON API under /api/, the older form endpoints, and the pages the app opens
 * in its web view.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import static stub.server.Store.arr;
import static stub.server.Store.str;

/**
 * Routes each request to a handler by its exact path. Paths not in that table go to VisionApi when
 * they start with /vision/, to the store's files when below /files/, and to Pages otherwise. The
 * handlers read and change the JSON objects held by the shared Store. Those that need a user look
 * it up by the token parameter and give a failure reply when none matches. Clinic lookups go by
 * the vcode parameter. Password changes, new reminders, removed reminders and new device tokens
 * are written into the user's object in place, so later requests see them.
 */
final class BobsonApi {
    private final Store store;

    BobsonApi(Store store) {
        this.store = store;
    }

    Reply handle(Req req) {
        switch (req.path) {
            case "/api/hospitals":
                return Json.ok("ok", Json.plainAll(store.list("clinics")));
            case "/api/user-data":
                return userData(req);
            case "/api/registration-note":
                return registrationNote(req);
            case "/api/reset-password":
                return resetPassword(req);
            case "/api/forgot-password":
                return forgotPassword(req);
            case "/api/line-oa":
                return lineOA(req);
            case "/api/cap-layouts":
                return capLayouts(req);
            case "/api/captures":
                return captures(req);
            case "/get-app-token":
                return login(req);
            case "/api/get-new-clinicdata":
                return clinicData(req);
            case "/api/get-month-clinictable":
                return monthTable(req);
            case "/get-live-stream":
                return liveStream(req);
            case "/get-stream-list":
                return streamList(req);
            case "/intro-list":
            case "/sub-intro-list":
                return introList(req);
            case "/get-mom-activities":
                return clinicList(req, "activities");
            case "/care-center-list":
                return clinicList(req, "centers");
            case "/get-reminddata":
                return reminders(req);
            case "/add-user-remind":
                return addReminder(req);
            case "/delete-user-remind":
                return deleteReminder(req);
            case "/updata-notify-token":
                return deviceToken(req);
            case "/get-baby-photos":
                return babyPhotos(req);
            default:
                break;
        }
        if (req.path.startsWith("/vision/")) {
            return new VisionApi(store).handle(req);
        }
        String rest = req.below("/files/");
        return rest != null ? store.file(rest) : new Pages(store).handle(req);
    }

    /* callback API (manager.API) */

    private Reply userData(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        JsonObject data = Json.plain(user, "password", "token");
        data.add("babies", Json.plainAll(arr(user, "babies")));
        return Json.ok("ok", data);
    }

    private Reply registrationNote(Req req) {
        JsonObject clinic = store.clinic(req.param("vcode"));
        if (clinic == null) {
            return Json.fail("查無此診所");
        }
        return Json.ok("ok", str(clinic, "register_note"));
    }

    /**
     * Changes the password (and the e-mail when one is sent). The old password, when sent, must
     * match.
     */
    private Reply resetPassword(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        String password = req.param("password");
        if (password.isEmpty()) {
            return Json.fail("請輸入新密碼");
        }
        if (req.params.containsKey("old_password") && !req.param("old_password").equals(str(user, "password"))) {
            return Json.fail("舊密碼錯誤");
        }
        user.addProperty("password", password);
        if (!req.param("email").isEmpty()) {
            user.addProperty("email", req.param("email"));
        }
        return Json.ok("密碼修改成功");
    }

    private Reply forgotPassword(Req req) {
        String account = req.param("account").trim();
        if (account.isEmpty()) {
            return Json.fail("請輸入身分證字號");
        }
        JsonObject user = store.find("users", "sid", account.toUpperCase());
        if (user == null) {
            return Json.fail("查無此帳號");
        }
        return Json.ok("密碼重設通知已寄至 " + mask(str(user, "email")));
    }

    private Reply lineOA(Req req) {
        JsonObject clinic = store.clinic(req.param("vcode"));
        if (clinic == null) {
            return Json.fail("查無此診所");
        }
        return Json.ok("ok", Json.plainAll(arr(clinic, "line_oa")));
    }

    private Reply capLayouts(Req req) {
        if (store.user(req.param("token")) == null) {
            return Json.fail("Auth Fail");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("cap_layouts")) {
            if (str(e.getAsJsonObject(), "parent_id").equals(req.param("parent_id"))) {
                out.add(e);
            }
        }
        return Json.ok("ok", out);
    }

    private Reply captures(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(user, "captures")) {
            if (str(e.getAsJsonObject(), "keyword").equals(req.param("keyword"))) {
                out.add(Json.plain(e.getAsJsonObject(), "keyword"));
            }
        }
        return Json.ok("ok", out);
    }

    /* form endpoints (request classes) */

    /**
     * Both BOBStreamListRequest and API.requestStreamList read this: the list is "stream_list",
     * beside status and message.
     */
    private Reply streamList(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        JsonObject o = Json.obj("status", "1", "message", "ok");
        o.add("stream_list", Json.plainAll(arr(user, "streams")));
        return Reply.json(o);
    }

    /** Account is the ID card number; a right password gets a fresh token. */
    private Reply login(Req req) {
        String account = req.param("account").trim();
        if (account.isEmpty() || req.param("password").isEmpty()) {
            return Json.fail("請輸入帳號與密碼");
        }
        JsonObject user = store.find("users", "sid", account.toUpperCase());
        if (user == null) {
            return Reply.json(Json.obj("status", "2", "message", "查無此帳號"));
        }
        if (!str(user, "password").equals(req.param("password"))) {
            return Reply.json(Json.obj("status", "3", "message", "密碼錯誤"));
        }
        return Reply.json(Json.obj("status", "1", "message", "登入成功", "token", store.issueToken(user)));
    }

    /** The clinic's consultation progress: each room's number, and the progress message. */
    private Reply clinicData(Req req) {
        JsonObject clinic = store.clinic(req.param("vcode"));
        if (clinic == null) {
            return Reply.text(404, "查無此診所");
        }
        JsonObject progress = clinic.getAsJsonObject("progress");
        return Json.ok(str(progress, "message"), arr(progress, "rooms"));
    }

    private Reply monthTable(Req req) {
        JsonObject clinic = store.clinic(req.param("vcode"));
        if (clinic == null) {
            return Json.fail("查無此診所");
        }
        return Json.ok("ok", new Timetable(store).month(clinic));
    }

    /** data is null when the user has no live stream. */
    private Reply liveStream(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        return Json.ok("ok", user.has("live") ? Json.plain(user.getAsJsonObject("live")) : null);
    }

    /**
     * The intro items of a type. The request names no clinic: a sent vcode or hospital_id picks
     * one, else the clinic of hospital_id 3 (BOBAPI.DEFAULT_HOSPITAL_ID) answers. A token, when
     * sent, must be valid.
     */
    private Reply introList(Req req) {
        if (!req.param("token").isEmpty() && store.user(req.param("token")) == null) {
            return Json.fail("Auth Fail");
        }
        JsonObject clinic = requestClinic(req);
        JsonObject intros = clinic == null ? null : clinic.getAsJsonObject("intros");
        if (intros == null || !intros.has(req.param("type"))) {
            return Json.ok("ok", new JsonArray());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : intros.getAsJsonArray(req.param("type"))) {
            JsonObject item = e.getAsJsonObject();
            JsonObject o = Json.obj("id", str(item, "id"), "title", str(item, "title"));
            if (req.path.equals("/sub-intro-list")) {
                o.addProperty("publish_at", str(item, "date"));
            }
            out.add(o);
        }
        return Json.ok("ok", out);
    }

    /**
     * A clinic list (activities, centres) for the vcode sent; open to all, so no token check. An
     * unknown clinic is not found (404), which the app takes as a failed request.
     */
    private Reply clinicList(Req req, String list) {
        JsonObject clinic = store.clinic(req.param("vcode"));
        if (clinic == null) {
            return Reply.text(404, "查無此診所");
        }
        return Json.ok("ok", Json.plainAll(arr(clinic, list), "about"));
    }

    private Reply reminders(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        return Json.ok("ok", arr(user, "reminders"));
    }

    private Reply addReminder(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        String number = req.param("number");
        for (JsonElement e : arr(user, "reminders")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "remind_num").equals(number) && str(r, "date").equals(req.param("date"))) {
                return Json.fail("此掛號已設定提醒");
            }
        }
        arr(user, "reminders").add(Json.obj("name", req.param("name"), "date", req.param("date"),
                "remind_num", number, "doctor", req.param("doctor")));
        return Json.ok("提醒設定成功");
    }

    private Reply deleteReminder(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        String number = req.param("number").trim();
        for (Iterator<JsonElement> it = arr(user, "reminders").iterator(); it.hasNext(); ) {
            if (str(it.next().getAsJsonObject(), "remind_num").equals(number)) {
                it.remove();
                return Json.ok("提醒已刪除");
            }
        }
        return Json.fail("查無此提醒");
    }

    private Reply deviceToken(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Error Token");
        }
        String devtoken = req.param("devtoken");
        if (devtoken.isEmpty()) {
            return Json.fail("缺少裝置代碼");
        }
        if (Store.find(arr(user, "device_tokens"), "devtoken", devtoken) == null) {
            arr(user, "device_tokens").add(Json.obj("devtoken", devtoken, "type", req.param("type")));
        }
        return Json.ok("更新成功");
    }

    /** Type "0" gives all the user's photos, another type only its own. */
    private Reply babyPhotos(Req req) {
        JsonObject user = store.user(req.param("token"));
        if (user == null) {
            return Json.fail("Auth Fail");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(user, "baby_photos")) {
            String type = req.param("type");
            if (type.isEmpty() || type.equals("0") || str(e.getAsJsonObject(), "type").equals(type)) {
                out.add(e);
            }
        }
        return Json.ok("ok", out);
    }

    private JsonObject requestClinic(Req req) {
        if (!req.param("vcode").isEmpty()) {
            return store.clinic(req.param("vcode"));
        }
        String hospital = req.param("hospital_id").isEmpty() ? "3" : req.param("hospital_id");
        return store.find("clinics", "hospital_id", hospital);
    }

    private static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }
}
