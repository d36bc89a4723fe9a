package li.com.bobsonclinic.mobile.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import li.com.bobsonclinic.mobile.data.BOBActivities;
import li.com.bobsonclinic.mobile.data.BOBCenter;
import li.com.bobsonclinic.mobile.data.BOBHospital;
import li.com.bobsonclinic.mobile.data.BOBIntroList;
import li.com.bobsonclinic.mobile.data.BOBRemind;
import li.com.bobsonclinic.mobile.data.BOBScheduleList;
import li.com.bobsonclinic.mobile.data.BOBSubIntroList;
import li.com.bobsonclinic.mobile.data.BOBWeeklySchedule;
import li.com.bobsonclinic.mobile.data.Baby;
import li.com.bobsonclinic.mobile.data.DisplayInspectReport;
import li.com.bobsonclinic.mobile.data.server.BOBClinicData;
import li.com.bobsonclinic.mobile.data.server.BOBRegistrationRecords;
import li.com.bobsonclinic.mobile.data.server.BOBStreamList;
import li.com.bobsonclinic.mobile.data.server.Capture;
import lombok.Getter;
import lombok.Setter;

/**
 * The app's in-memory state: the selected clinic and the data last fetched for it. Requests
 * store their replies here before they notify the screens.
 */
@Getter
@Setter
public class DataKit {
    private static DataKit instance;

    private BOBHospital selectedHospital;
    private String hospitalName;
    /** The selected clinic's phone, set when the clinic is chosen. */
    private String phone;

    // Per-clinic data, renewed by resetData() and clearDataByHostipal().
    private List<BOBClinicData> clinicDataList;
    private String progressMessage;
    private List<Map<String, String>> doctors;
    private List<BOBCenter> centerList;
    private List<BOBRemind> remindList;
    private List<BOBStreamList> streamList;
    private List<BOBRegistrationRecords> registrationRecordList;
    private List<DisplayInspectReport> inspectionReportList;
    private Map<String, List<BOBIntroList>> introListMap;
    private Map<String, List<BOBSubIntroList>> subIntroListMap;
    @Getter(lombok.AccessLevel.NONE) @Setter(lombok.AccessLevel.NONE)
    private List<BOBScheduleList> scheduleList;
    private BOBWeeklySchedule weeklyScheduleWomen;
    private BOBWeeklySchedule weeklyScheduleKid;
    private List<BOBActivities> momActList;
    private List<Baby> babies;
    private List<Capture> captures;

    private DataKit() {
        resetData();
    }

    public static DataKit shared() {
        synchronized (DataKit.class) {
            if (instance == null) {
                instance = new DataKit();
            }
        }
        return instance;
    }

    /**
     * Month timetable rows, one per date.
     */
    public List<BOBScheduleList> getBOBScheduleList() {
        return scheduleList;
    }

    public void setBOBScheduleList(List<BOBScheduleList> scheduleList) {
        this.scheduleList = scheduleList;
    }

    /**
     * Starts the clinic's data afresh: empty lists, maps and weekly tables.
     */
    public void resetData() {
        clinicDataList = new ArrayList();
        progressMessage = null;
        doctors = new ArrayList();
        centerList = new ArrayList();
        remindList = new ArrayList<>();
        streamList = new ArrayList<>();
        registrationRecordList = new ArrayList<>();
        inspectionReportList = new ArrayList<>();
        introListMap = new HashMap<>();
        subIntroListMap = new HashMap<>();
        scheduleList = new ArrayList<>();
        weeklyScheduleWomen = new BOBWeeklySchedule();
        weeklyScheduleKid = new BOBWeeklySchedule();
        momActList = new ArrayList<>();
        babies = new ArrayList<>();
        captures = new ArrayList<>();
    }

    /**
     * Drops the data fetched for the clinic being left. The selected clinic and its name stay
     * until another clinic is chosen.
     */
    public void clearDataByHostipal() {
        resetData();
    }
}
