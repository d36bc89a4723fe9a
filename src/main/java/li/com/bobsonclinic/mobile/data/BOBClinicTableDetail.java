/*
 * Holds one row of string fields, each with a plain getter and setter and with no checks,
 * conversion or constructor logic. Every value, including ids, times, the weekday and the
 * timestamps, is kept as a String, so parsing and validation fall to the code that reads it.
 * Accessor names keep the snake_case field spelling, for example getHospital_clinic_id and
 * getWeek_day.
 */
package li.com.bobsonclinic.mobile.data;

public class BOBClinicTableDetail {
    private String id;
    private String hospital_clinic_id;
    private String clinic_room_id;
    /**
     * There are two separate doctor id slots, each with its own accessor pair, and either stays
     * null if it is never set.
     */
    private String doctor_id_1;
    private String doctor_id_2;
    private String shift;
    /**
     * start_at and end_at are independent strings, and nothing here checks that one comes before
     * the other.
     */
    private String start_at;
    private String end_at;
    private String permission_id;
    private String created_at;
    private String updated_at;
    private String week_day;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHospital_clinic_id() {
        return hospital_clinic_id;
    }

    public void setHospital_clinic_id(String hospital_clinic_id) {
        this.hospital_clinic_id = hospital_clinic_id;
    }

    public String getClinic_room_id() {
        return clinic_room_id;
    }

    public void setClinic_room_id(String clinic_room_id) {
        this.clinic_room_id = clinic_room_id;
    }

    public String getDoctor_id_1() {
        return doctor_id_1;
    }

    public void setDoctor_id_1(String doctor_id_1) {
        this.doctor_id_1 = doctor_id_1;
    }

    public String getDoctor_id_2() {
        return doctor_id_2;
    }

    public void setDoctor_id_2(String doctor_id_2) {
        this.doctor_id_2 = doctor_id_2;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public String getPermission_id() {
        return permission_id;
    }

    public void setPermission_id(String permission_id) {
        this.permission_id = permission_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getWeek_day() {
        return week_day;
    }

    public void setWeek_day(String week_day) {
        this.week_day = week_day;
    }
}
