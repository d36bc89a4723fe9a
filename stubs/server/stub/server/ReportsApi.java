/*
 * Stand-in server for the app's tests and start command: the examinee report host
 * (reports.example/api/). An examinee is the seed user with that ID card number and birth date;
 * files are handed out through signed addresses.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.server.Store.arr;
import static stub.server.Store.str;

final class ReportsApi {
    private final Store store;

    ReportsApi(Store store) {
        this.store = store;
    }

    Reply handle(Req req) {
        switch (req.path) {
            case "/api/reports":
                return reports(req);
            case "/api/reports/signed-url":
                return signedUrl(req);
            case "/api/reports/download":
                return download(req);
            default:
                break;
        }
        String path = req.below("/api/files/");
        if (path != null) {
            String query = req.exchange.getRequestURI().getQuery();
            String sig = query != null && query.startsWith("sig=") ? query.substring(4) : null;
            if (!store.signed(sig, path)) {
                return Reply.json(403, Json.obj("message", "簽章無效或已過期"));
            }
            return store.file(path);
        }
        return null;
    }

    /** The reports of the examinee at the clinic of the vcode sent. */
    private Reply reports(Req req) {
        JsonObject examinee = examinee(req);
        if (examinee == null) {
            return Json.fail("查無受檢人資料，請確認身分證字號與生日");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(examinee, "reports")) {
            if (str(e.getAsJsonObject(), "vcode").equals(req.param("vcode"))) {
                out.add(Json.plain(e.getAsJsonObject(), "vcode"));
            }
        }
        return Json.ok("ok", out);
    }

    private Reply signedUrl(Req req) {
        JsonObject report = report(req);
        if (report == null) {
            return Json.fail("查無此報告");
        }
        String path = str(report, "filepath");
        return Json.ok("ok", "https://" + req.host + "/api/files/" + path + "?sig=" + store.sign(path));
    }

    private Reply download(Req req) {
        JsonObject report = report(req);
        return report == null ? null : store.file(str(report, "filepath"));
    }

    /** The examinee's report with the filepath sent, or null. */
    private JsonObject report(Req req) {
        JsonObject examinee = examinee(req);
        return examinee == null ? null : Store.find(arr(examinee, "reports"), "filepath", req.param("filepath"));
    }

    /** Matches the ID card number whatever its case, and the birth date by its digits. */
    private JsonObject examinee(Req req) {
        String id = req.param("id").trim();
        String birth = digits(req.param("birthday"));
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!id.isEmpty() && str(u, "sid").equalsIgnoreCase(id) && digits(str(u, "birthday")).equals(birth)) {
                return u;
            }
        }
        return null;
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }
}
