/*
 * Stand-in server for the app's tests and start command: the clinics' timetables. A clinic's
 * seed holds a weekly pattern of slots (week code W0 Sunday .. W6 Saturday, shift, doctor,
 * capacity, open or closed with a message); the dated slots of the coming 28 days are computed
 * from it. A dated slot's schedule id is "<vcode>-<slot id>-<yyyyMMdd>".
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static stub.server.Store.arr;
import static stub.server.Store.str;

final class Timetable {
    static final int DAYS = 28;
    private static final DateTimeFormatter ID_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] SHIFTS = {"morning", "afternoon", "night"};

    private final Store store;

    Timetable(Store store) {
        this.store = store;
    }

    static String weekCode(LocalDate date) {
        return "W" + (date.getDayOfWeek().getValue() % 7);
    }

    /** 早, 午 or 晚, as the app's schedule rows and records show a shift. */
    static String duty(String shift) {
        return "morning".equals(shift) ? "早" : "afternoon".equals(shift) ? "午" : "晚";
    }

    static String scheduleId(JsonObject clinic, JsonObject slot, LocalDate date) {
        return str(clinic, "vcode") + "-" + str(slot, "id") + "-" + date.format(ID_DATE);
    }

    /** The date of a schedule id, or null when it has none. */
    static LocalDate date(String scheduleId) {
        try {
            return LocalDate.parse(scheduleId.substring(scheduleId.lastIndexOf('-') + 1), ID_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The clinic's slot a schedule id names, if its date is one the slot runs on; else null. */
    JsonObject slot(JsonObject clinic, String scheduleId) {
        LocalDate date = date(scheduleId);
        if (clinic == null || date == null) {
            return null;
        }
        for (JsonElement e : arr(clinic, "slots")) {
            JsonObject slot = e.getAsJsonObject();
            if (scheduleId(clinic, slot, date).equals(scheduleId) && str(slot, "week").equals(weekCode(date))) {
                return slot;
            }
        }
        return null;
    }

    JsonObject room(JsonObject clinic, JsonObject slot) {
        return Store.find(arr(clinic, "rooms"), "clinic_id", str(slot, "clinic_id"));
    }

    /** Why the dated slot takes no registration, or null when it is open. */
    String closedReason(JsonObject clinic, JsonObject slot, LocalDate date) {
        if (slot.has("open") && !slot.get("open").getAsBoolean()) {
            return str(slot, "message").isEmpty() ? "本時段不開放掛號" : str(slot, "message");
        }
        LocalDate today = LocalDate.now();
        if (date.isBefore(today) || date.isAfter(today.plusDays(DAYS - 1))) {
            return "本時段不開放掛號";
        }
        if (slot.has("capacity") && issued(scheduleId(clinic, slot, date)) >= slot.get("capacity").getAsInt()) {
            return "本診已額滿";
        }
        return null;
    }

    /** How many registrations the dated slot holds. */
    int issued(String scheduleId) {
        int n = 0;
        for (JsonElement e : store.list("registrations")) {
            if (str(e.getAsJsonObject(), "ScheduleId").equals(scheduleId)) {
                n++;
            }
        }
        return n;
    }

    /** The next number of the dated slot; numbers of cancelled registrations are not reused. */
    String nextNumber(String scheduleId) {
        int max = store.counter("number:" + scheduleId);
        for (JsonElement e : store.list("registrations")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "ScheduleId").equals(scheduleId)) {
                max = Math.max(max, Integer.parseInt(str(r, "Number")));
            }
        }
        store.setCounter("number:" + scheduleId, max + 1);
        return String.valueOf(max + 1);
    }

    /**
     * The month table: one entry per date and room from today on, each with the room's three
     * shifts (id, doctor, open flag, message; an empty id where the room has no such shift).
     */
    JsonArray month(JsonObject clinic) {
        JsonArray out = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < DAYS; i++) {
            LocalDate date = today.plusDays(i);
            for (JsonElement r : arr(clinic, "rooms")) {
                JsonObject room = r.getAsJsonObject();
                JsonObject entry = Json.obj("date", date.toString(), "clinic_id", str(room, "clinic_id"),
                        "week", weekCode(date), "room", str(room, "room"), "subject", str(room, "subject"));
                boolean any = false;
                for (String shift : SHIFTS) {
                    JsonObject slot = slotOn(clinic, room, date, shift);
                    String reason = slot == null ? null : closedReason(clinic, slot, date);
                    entry.addProperty(shift + "_id", slot == null ? "" : scheduleId(clinic, slot, date));
                    entry.addProperty(shift + "_name", slot == null ? "" : str(slot, "doctor"));
                    entry.addProperty(shift + "_open", slot != null && reason == null);
                    entry.addProperty(shift + "_message", reason == null ? "" : reason);
                    any |= slot != null;
                }
                if (any) {
                    out.add(entry);
                }
            }
        }
        return out;
    }

    /** The slots of one date, as vision/getDateSchedule lists them. */
    JsonArray day(JsonObject clinic, LocalDate date) {
        JsonArray out = new JsonArray();
        for (JsonElement r : arr(clinic, "rooms")) {
            JsonObject room = r.getAsJsonObject();
            for (String shift : SHIFTS) {
                JsonObject slot = slotOn(clinic, room, date, shift);
                if (slot != null) {
                    out.add(Json.obj("ScheduleId", scheduleId(clinic, slot, date), "Duty", duty(shift),
                            "Name", str(room, "room"), "Doctor", str(slot, "doctor")));
                }
            }
        }
        return out;
    }

    private JsonObject slotOn(JsonObject clinic, JsonObject room, LocalDate date, String shift) {
        for (JsonElement e : arr(clinic, "slots")) {
            JsonObject slot = e.getAsJsonObject();
            if (str(slot, "clinic_id").equals(str(room, "clinic_id")) && str(slot, "week").equals(weekCode(date))
                    && str(slot, "shift").equals(shift)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Gives each seeded registration that names a pattern slot ("slot") the slot's next date
     * after today, with the schedule id, date, shift, room and doctor that go with it.
     */
    void placeSeedRegistrations() {
        for (JsonElement e : store.list("registrations")) {
            JsonObject reg = e.getAsJsonObject();
            JsonObject clinic = store.clinic(str(reg, "vcode"));
            JsonObject slot = clinic == null ? null : Store.find(arr(clinic, "slots"), "id", str(reg, "slot"));
            if (slot == null || reg.has("ScheduleId")) {
                continue;
            }
            LocalDate date = LocalDate.now().plusDays(1);
            while (!weekCode(date).equals(str(slot, "week"))) {
                date = date.plusDays(1);
            }
            fill(reg, clinic, slot, date);
        }
    }

    /** Sets the registration's slot fields. */
    void fill(JsonObject reg, JsonObject clinic, JsonObject slot, LocalDate date) {
        reg.addProperty("ScheduleId", scheduleId(clinic, slot, date));
        reg.addProperty("Date", date.toString());
        reg.addProperty("Duty", duty(str(slot, "shift")));
        reg.addProperty("Name", str(room(clinic, slot), "room"));
        reg.addProperty("Doctor", str(slot, "doctor"));
    }
}
