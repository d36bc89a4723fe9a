/*
 * Holds one list of BOBSchedule entries for each weekday, Monday through Sunday. Each list starts
 * empty, so a getter returns a non-null list unless a setter was given null.
 */
package li.com.bobsonclinic.mobile.data;

import java.util.ArrayList;
import java.util.List;

public class BOBWeeklySchedule {
    /**
     * The days are separate fields rather than keys, so code that picks a day from a number or a
     * name must map it to the matching getter itself.
     */
    private List<BOBSchedule> monSchedule = new ArrayList<>();

    private List<BOBSchedule> tueSchedule = new ArrayList<>();

    private List<BOBSchedule> wedSchedule = new ArrayList<>();

    private List<BOBSchedule> thuSchedule = new ArrayList<>();

    private List<BOBSchedule> friSchedule = new ArrayList<>();

    private List<BOBSchedule> satSchedule = new ArrayList<>();

    private List<BOBSchedule> sunSchedule = new ArrayList<>();

    /**
     * Getters return the stored list itself, so adding to the result changes this object. Setters
     * store the given list without copying it, so it stays shared with the caller.
     */
    public List<BOBSchedule> getMonSchedule() {
        return monSchedule;
    }

    public void setMonSchedule(List<BOBSchedule> monSchedule) {
        this.monSchedule = monSchedule;
    }

    public List<BOBSchedule> getTueSchedule() {
        return tueSchedule;
    }

    public void setTueSchedule(List<BOBSchedule> tueSchedule) {
        this.tueSchedule = tueSchedule;
    }

    public List<BOBSchedule> getWedSchedule() {
        return wedSchedule;
    }

    public void setWedSchedule(List<BOBSchedule> wedSchedule) {
        this.wedSchedule = wedSchedule;
    }

    public List<BOBSchedule> getThuSchedule() {
        return thuSchedule;
    }

    public void setThuSchedule(List<BOBSchedule> thuSchedule) {
        this.thuSchedule = thuSchedule;
    }

    public List<BOBSchedule> getFriSchedule() {
        return friSchedule;
    }

    public void setFriSchedule(List<BOBSchedule> friSchedule) {
        this.friSchedule = friSchedule;
    }

    public List<BOBSchedule> getSatSchedule() {
        return satSchedule;
    }

    public void setSatSchedule(List<BOBSchedule> satSchedule) {
        this.satSchedule = satSchedule;
    }

    public List<BOBSchedule> getSunSchedule() {
        return sunSchedule;
    }

    public void setSunSchedule(List<BOBSchedule> sunSchedule) {
        this.sunSchedule = sunSchedule;
    }
}
