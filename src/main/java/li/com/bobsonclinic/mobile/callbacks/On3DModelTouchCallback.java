/*
 * Receives the string key passed to onToouchAt when a touch happens.
 */
package li.com.bobsonclinic.mobile.callbacks;

public interface On3DModelTouchCallback {
    void onToouchAt(String key);
}
