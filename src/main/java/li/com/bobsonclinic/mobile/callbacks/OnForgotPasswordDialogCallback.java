/*
 * Receives the entered account on confirm, or a cancel with no data.
 */
package li.com.bobsonclinic.mobile.callbacks;

public interface OnForgotPasswordDialogCallback {
    void onConfirm(String account);
    void onCancel();
}
