/*
 * Holds seven lists of BOBClinicTableDetail under the fields WO and W1 through W6, each with a
 * plain getter and setter. Each getter returns the stored list itself and gives null until the
 * matching setter has run; nothing here checks or copies the lists.
 */
package li.com.bobsonclinic.mobile.data.server.response;

import java.util.List;

import li.com.bobsonclinic.mobile.data.BOBClinicTableDetail;

public class BOBClinicTableW6 {

    private List<BOBClinicTableDetail> WO;

    private List<BOBClinicTableDetail> W1;

    private List<BOBClinicTableDetail> W2;

    private List<BOBClinicTableDetail> W3;

    private List<BOBClinicTableDetail> W4;

    private List<BOBClinicTableDetail> W5;

    private List<BOBClinicTableDetail> W6;

    public List<BOBClinicTableDetail> getWO() {
        return WO;
    }

    /**
     * Like every setter here, this keeps the caller's list reference, so later changes to that
     * list show through the getter, and a null argument clears the field.
     */
    public void setWO(List<BOBClinicTableDetail> WO) {
        this.WO = WO;
    }

    public List<BOBClinicTableDetail> getW1() {
        return W1;
    }

    public void setW1(List<BOBClinicTableDetail> w1) {
        W1 = w1;
    }

    public List<BOBClinicTableDetail> getW2() {
        return W2;
    }

    public void setW2(List<BOBClinicTableDetail> w2) {
        W2 = w2;
    }

    public List<BOBClinicTableDetail> getW3() {
        return W3;
    }

    public void setW3(List<BOBClinicTableDetail> w3) {
        W3 = w3;
    }

    public List<BOBClinicTableDetail> getW4() {
        return W4;
    }

    public void setW4(List<BOBClinicTableDetail> w4) {
        W4 = w4;
    }

    public List<BOBClinicTableDetail> getW5() {
        return W5;
    }

    public void setW5(List<BOBClinicTableDetail> w5) {
        W5 = w5;
    }

    public List<BOBClinicTableDetail> getW6() {
        return W6;
    }

    public void setW6(List<BOBClinicTableDetail> w6) {
        W6 = w6;
    }
}
