/*
 * Delivers a list of T on success, or an exception on failure.
 */
package li.com.bobsonclinic.mobile.callbacks;

import java.util.List;

public interface OnListCallback<T> {
    void onSuccess(List<T> data);
    void onFailure(Exception e);
}
