/*
 * Delivers one result of type T, or an exception on failure.
 */
package li.com.bobsonclinic.mobile.callbacks;

public interface OnCallback<T> {
    void onSuccess(T data);
    void onFailure(Exception e);
}
