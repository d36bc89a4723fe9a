package li.com.bobsonclinic.mobile.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import li.com.bobsonclinic.mobile.logic.BOBPreferenceLogic;

/**
 * Login state of the running app. The token is kept in the preferences so it outlives the
 * process; the login flag and the user id are for this run only.
 */
public class SystemKit {
    private static SystemKit instance;

    private boolean login;
    private String currentUserId;
    private String vCode;

    public static SystemKit shared() {
        synchronized (SystemKit.class) {
            if (instance == null) {
                instance = new SystemKit();
            }
        }
        return instance;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getUserToken() {
        return BOBPreferenceLogic.getInstance().getUserToken();
    }

    public void setUserToken(String token) {
        BOBPreferenceLogic.getInstance().setUserToken(token);
    }

    /**
     * The ID card number the user logged in with.
     */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * The selected clinic's vcode, set when the clinic is chosen.
     */
    public String getVCode() {
        return vCode;
    }

    public void setVCode(String vCode) {
        this.vCode = vCode;
    }

    /**
     * True when the device has a connected network.
     */
    public boolean checkNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
