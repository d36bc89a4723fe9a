/*
 * Stand-in server for the app's tests and start command: the registration endpoints under
 * app.example/vision/ and the inspection reports. Their replies use the keys Code ("0000" is
 * success), Desc and Data.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stub.server.Store.arr;
import static stub.server.Store.str;

final class VisionApi {
    private final Store store;
    private final Timetable table;

    VisionApi(Store store) {
        this.store = store;
        this.table = new Timetable(store);
    }

    Reply handle(Req req) {
        switch (req.path) {
            case "/vision/getDateSchedule":
                return dateSchedule(req);
            case "/vision/getVisionDoctors":
                return doctors(req);
            case "/vision/getVisionDoctorSchedule":
                return doctorSchedule(req);
            case "/vision/doVisionRegistration":
                return register(req);
            case "/vision/getVisionRegistration":
                return records(req);
            case "/vision/cancelVisionRegistration":
                return cancel(req);
            case "/vision/getPatinetReport":
                return inspectionReports(store.user(req.param("token")));
            default:
                return null;
        }
    }

    static Reply reply(String code, String desc, JsonElement data) {
        JsonObject o = Json.obj("Code", code, "Desc", desc);
        o.add("Data", data == null ? JsonNull.INSTANCE : data);
        return Reply.json(o);
    }

    private Reply dateSchedule(Req req) {
        JsonObject clinic = store.clinic(req.param("VCode"));
        LocalDate date = parseDate(req.param("Date"));
        if (clinic == null || date == null) {
            return reply("0002", clinic == null ? "查無此診所" : "日期格式錯誤", null);
        }
        return reply("0000", "", table.day(clinic, date));
    }

    private Reply doctors(Req req) {
        JsonObject clinic = store.clinic(req.param("VCode"));
        if (clinic == null) {
            return reply("0002", "查無此診所", null);
        }
        Map<String, JsonObject> doctors = new TreeMap<>();
        for (JsonElement e : arr(clinic, "slots")) {
            String name = str(e.getAsJsonObject(), "doctor");
            doctors.put(name, Json.obj("DoctorId", name, "Name", name));
        }
        JsonArray out = new JsonArray();
        doctors.values().forEach(out::add);
        return reply("0000", "", out);
    }

    /** The doctor's dated slots (DoctorId is the doctor's name, as getVisionDoctors gives it). */
    private Reply doctorSchedule(Req req) {
        JsonObject clinic = store.clinic(req.param("VCode"));
        if (clinic == null) {
            return reply("0002", "查無此診所", null);
        }
        JsonArray out = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < Timetable.DAYS; i++) {
            LocalDate date = today.plusDays(i);
            for (JsonElement e : arr(clinic, "slots")) {
                JsonObject slot = e.getAsJsonObject();
                if (str(slot, "doctor").equals(req.param("DoctorId")) && str(slot, "week").equals(Timetable.weekCode(date))) {
                    out.add(Json.obj("Schedule", Timetable.scheduleId(clinic, slot, date), "Date", date.toString()));
                }
            }
        }
        return reply("0000", "", out);
    }

    /**
     * Stores a registration and gives it the slot's next number. A person already registered in
     * the slot gets "0001" with that number; a closed or full slot "9999"; an unknown slot or
     * missing ID card "0002" with a Failmessage; an unknown clinic HTTP 404.
     */
    private Reply register(Req req) {
        JsonObject clinic = store.clinic(req.param("VCode"));
        if (clinic == null) {
            return Reply.text(404, "查無此診所");
        }
        String scheduleId = req.param("ScheduleId");
        String idCard = req.param("IdentityCard").trim().toUpperCase();
        JsonObject slot = table.slot(clinic, scheduleId);
        if (slot == null || idCard.isEmpty()) {
            JsonObject o = Json.obj("Code", "0002", "Desc", slot == null ? "查無此門診時段" : "請填寫身分證字號",
                    "Message", "", "Failmessage", "請重新選擇掛號時段");
            o.add("Data", JsonNull.INSTANCE);
            return Reply.json(o);
        }
        for (JsonElement e : store.list("registrations")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "ScheduleId").equals(scheduleId) && str(r, "IdentityCard").equals(idCard)) {
                JsonObject o = Json.obj("Code", "0001", "Desc", "重複掛號", "Message", "您已掛過此時段", "Failmessage", "");
                o.add("Data", result(r));
                return Reply.json(o);
            }
        }
        LocalDate date = Timetable.date(scheduleId);
        String reason = table.closedReason(clinic, slot, date);
        if (reason != null) {
            JsonObject o = Json.obj("Code", "9999", "Desc", reason, "Message", "", "Failmessage", "");
            o.add("Data", JsonNull.INSTANCE);
            return Reply.json(o);
        }
        JsonObject person = person(idCard);
        JsonObject reg = Json.obj("vcode", str(clinic, "vcode"), "IdentityCard", idCard,
                "PatientName", person != null ? str(person, "name") : req.param("Name").trim(),
                "Birthdate", req.param("Birthdate"), "KnownBirthdate", person != null ? str(person, "birthday") : "",
                "Contact", req.param("Contact").trim(), "Remark", req.param("Remark"),
                "Number", table.nextNumber(scheduleId), "RegisId", "R" + store.next("regis", lastRegisId()));
        table.fill(reg, clinic, slot, date);
        store.list("registrations").add(reg);
        JsonObject o = Json.obj("Code", "0000", "Desc", "掛號成功", "Message", str(clinic, "register_note"), "Failmessage", "");
        o.add("Data", result(reg));
        return Reply.json(o);
    }

    /**
     * The person's registrations at the clinic, by date. Data is null when there are none (the
     * app then shows its no-data dialog).
     */
    private Reply records(Req req) {
        String idCard = req.param("IdentityCard").trim();
        if (idCard.isEmpty() || digits(req.param("Birthdate")).isEmpty()) {
            return reply("0003", "請輸入身分證字號與生日", null);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("registrations")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "vcode").equals(req.param("VCode")) && str(r, "IdentityCard").equalsIgnoreCase(idCard)
                    && bornOn(r, req.param("Birthdate"))) {
                found.add(r);
            }
        }
        if (found.isEmpty()) {
            return reply("0000", "查無掛號紀錄", null);
        }
        found.sort(Comparator.comparing((JsonObject r) -> str(r, "Date")).thenComparing(r -> str(r, "ScheduleId")));
        JsonArray out = new JsonArray();
        for (JsonObject r : found) {
            JsonObject o = Json.obj("RegisId", str(r, "RegisId"), "Number", str(r, "Number"), "Date", str(r, "Date"),
                    "Duty", str(r, "Duty"), "Name", str(r, "Name"), "Doctor", str(r, "Doctor"));
            out.add(o);
        }
        return reply("0000", "", out);
    }

    /** Removes the registration when the birth date matches the one it was made for. */
    private Reply cancel(Req req) {
        Iterator<JsonElement> it = store.list("registrations").iterator();
        while (it.hasNext()) {
            JsonObject r = it.next().getAsJsonObject();
            if (str(r, "RegisId").equals(req.param("RegisId")) && str(r, "vcode").equals(req.param("VCode"))) {
                if (!bornOn(r, req.param("Birthdate"))) {
                    return reply("9999", "生日與掛號資料不符", null);
                }
                it.remove();
                return reply("0000", "已取消 " + str(r, "Date") + " " + str(r, "Name") + " 第 " + str(r, "Number") + " 號的掛號", null);
            }
        }
        return reply("9999", "查無此掛號紀錄", null);
    }

    /** The user's inspection reports; "Auth Fail" for an unknown token. */
    static Reply inspectionReports(JsonObject user) {
        if (user == null) {
            return reply("9999", "Auth Fail", null);
        }
        return reply("0000", "", arr(user, "inspections"));
    }

    /**
     * Whether the birth date (compared by its digits) is the one the registration was sent with,
     * or the known one of the person with its ID card number (the app sends a placeholder date
     * when the mother registers herself).
     */
    private static boolean bornOn(JsonObject reg, String birthdate) {
        String d = digits(birthdate);
        return !d.isEmpty() && (d.equals(digits(str(reg, "Birthdate"))) || d.equals(digits(str(reg, "KnownBirthdate"))));
    }

    /** The highest number among the stored RegisIds ("R" and digits), at least 1000. */
    private int lastRegisId() {
        int max = 1000;
        for (JsonElement e : store.list("registrations")) {
            String d = digits(str(e.getAsJsonObject(), "RegisId"));
            max = d.isEmpty() ? max : Math.max(max, Integer.parseInt(d));
        }
        return max;
    }

    private static JsonObject result(JsonObject reg) {
        JsonObject o = Json.obj("Number", str(reg, "Number"), "Date", str(reg, "Date"), "Name", str(reg, "Name"),
                "Doctor", str(reg, "Doctor"));
        o.add("Message", JsonNull.INSTANCE);
        return o;
    }

    /** The user or baby with this ID card number, as {name, birthday}, or null. */
    private JsonObject person(String idCard) {
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "sid").equalsIgnoreCase(idCard)) {
                return u;
            }
            JsonObject baby = Store.find(arr(u, "babies"), "sid", idCard);
            if (baby != null) {
                return baby;
            }
        }
        return null;
    }

    private static LocalDate parseDate(String text) {
        String d = digits(text);
        try {
            return d.length() == 8 ? LocalDate.of(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)),
                    Integer.parseInt(d.substring(6))) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }
}
