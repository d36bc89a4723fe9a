/*
 * Receives the account and car_num strings on confirm, or a cancel with no data.
 */
package li.com.bobsonclinic.mobile.callbacks;

public interface OnReportDialogCallback {
    void onConfirm(String account, String car_num);
    void onCancel();

}
