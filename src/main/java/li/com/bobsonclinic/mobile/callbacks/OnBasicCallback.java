/*
 * Signals completion without a result: onSuccess, or onFailure with an exception.
 */
package li.com.bobsonclinic.mobile.callbacks;

public interface OnBasicCallback {
    void onSuccess();
    void onFailure(Exception e);
}
