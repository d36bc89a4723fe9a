/*
 * Receives the phone, birth, call_name and user_id strings on confirm, or a cancel.
 */
package li.com.bobsonclinic.mobile.callbacks;

public interface OnRegistrationPersonCallback {
    void onConfirm(String phone, String birth, String call_name, String user_id);
    void onCancel();

}
