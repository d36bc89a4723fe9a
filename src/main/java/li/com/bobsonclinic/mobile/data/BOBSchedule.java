/*
 * Holds one schedule entry: a week label, a subject name, a room, and for each of three shifts
 * (morning, afternoon, night) an id, a name, a should-register flag and a message. Every member is
 * a plain getter or setter with no checks, and every field starts null until it is set.
 */
package li.com.bobsonclinic.mobile.data;

public class BOBSchedule {
    private String week;

    /**
     * The three shifts are kept in parallel fields rather than in a list, so code that handles a
     * shift by index must pick the matching id, name, flag and message fields itself.
     */
    private String morningId;

    private String afternoonId;

    private String nightId;

    private String morningName;

    private String afternoonName;

    private String nightName;

    private String subjectName;
    private String room;

    /**
     * The flags are boxed Booleans and stay null until set. Testing one directly in an if, or with
     * !, unboxes it and throws NullPointerException, so compare with Boolean.TRUE.equals or check
     * for null first.
     */
    private Boolean shouldRegiMorning;
    /**
     * Accessor names keep the field spelling, such as getRegiMessgeMorning and
     * getRegiMessgeAfterNoon, so callers must use exactly the same letters.
     */
    private String regiMessgeMorning;
    private Boolean shouldRegiAfternoon;
    private String regiMessgeAfterNoon;
    private Boolean shouldRegiNight;
    private String regiMessgeNight;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getMorningName() {
        return morningName;
    }

    public void setMorningName(String morningName) {
        this.morningName = morningName;
    }

    public String getAfternoonName() {
        return afternoonName;
    }

    public void setAfternoonName(String afternoonName) {
        this.afternoonName = afternoonName;
    }

    public String getNightName() {
        return nightName;
    }

    public void setNightName(String nightName) {
        this.nightName = nightName;
    }

    public String getMorningId() {
        return morningId;
    }

    public void setMorningId(String morningId) {
        this.morningId = morningId;
    }

    public String getAfternoonId() {
        return afternoonId;
    }

    public void setAfternoonId(String afternoonId) {
        this.afternoonId = afternoonId;
    }

    public String getNightId() {
        return nightId;
    }

    public void setNightId(String nightId) {
        this.nightId = nightId;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }


    public Boolean getShouldRegiMorning() {
        return shouldRegiMorning;
    }

    public void setShouldRegiMorning(Boolean shouldRegiMorning) {
        this.shouldRegiMorning = shouldRegiMorning;
    }

    public String getRegiMessgeMorning() {
        return regiMessgeMorning;
    }

    public void setRegiMessgeMorning(String regiMessgeMorning) {
        this.regiMessgeMorning = regiMessgeMorning;
    }

    public Boolean getShouldRegiAfternoon() {
        return shouldRegiAfternoon;
    }

    public void setShouldRegiAfternoon(Boolean shouldRegiAfternoon) {
        this.shouldRegiAfternoon = shouldRegiAfternoon;
    }

    public String getRegiMessgeAfterNoon() {
        return regiMessgeAfterNoon;
    }

    public void setRegiMessgeAfterNoon(String regiMessgeAfterNoon) {
        this.regiMessgeAfterNoon = regiMessgeAfterNoon;
    }

    public Boolean getShouldRegiNight() {
        return shouldRegiNight;
    }

    public void setShouldRegiNight(Boolean shouldRegiNight) {
        this.shouldRegiNight = shouldRegiNight;
    }

    public String getRegiMessgeNight() {
        return regiMessgeNight;
    }

    public void setRegiMessgeNight(String regiMessgeNight) {
        this.regiMessgeNight = regiMessgeNight;
    }
}
