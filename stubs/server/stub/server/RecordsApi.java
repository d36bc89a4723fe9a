/*
 * Stand-in server for the app's tests and start command: the records host (records.example):
 * patients and inspection reports by ID card number (CId), and the report files.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stub.server.Store.str;

final class RecordsApi {
    private final Store store;

    RecordsApi(Store store) {
        this.store = store;
    }

    Reply handle(Req req) {
        switch (req.path) {
            case "/DataKit/InspectionReport/GetPatient":
                return patient(req);
            case "/DataKit/InspectionReport/GetInspectionReport":
                return VisionApi.inspectionReports(req.param("CId").isEmpty() ? store.user(req.param("token"))
                        : store.find("users", "sid", req.param("CId").trim().toUpperCase()));
            default:
                break;
        }
        String rest = req.below("/files/");
        return rest != null ? store.file(rest) : null;
    }

    /** The patient with this ID card number: the user's data with the record fields of the seed. */
    private Reply patient(Req req) {
        JsonObject user = store.find("users", "sid", req.param("CId").trim().toUpperCase());
        if (user == null) {
            return VisionApi.reply("0001", "查無病患資料", new JsonArray());
        }
        JsonObject p = user.has("patient") ? user.getAsJsonObject("patient").deepCopy() : new JsonObject();
        p.addProperty("Name", str(user, "name"));
        p.addProperty("Birthday", str(user, "birthday"));
        p.addProperty("Id", str(user, "id"));
        p.addProperty("CId", str(user, "sid"));
        JsonArray data = new JsonArray();
        data.add(p);
        return VisionApi.reply("0000", "", data);
    }
}
