package li.com.bobsonclinic.mobile.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One date of the month timetable: its rooms, keyed by clinic id in the order the reply lists
 * them.
 */
public class BOBScheduleList {
    private final String date;
    private final Map<String, BOBSchedule> clinicIdMap = new LinkedHashMap<>();

    public BOBScheduleList(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public Map<String, BOBSchedule> getClinicIdMap() {
        return clinicIdMap;
    }
}
