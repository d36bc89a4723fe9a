package li.com.bobsonclinic.mobile.logic;

import android.content.Context;
import android.content.SharedPreferences;

import li.com.bobsonclinic.mobile.BOBApplication;

/**
 * Values kept across runs: the login token and the last login's ID and password (to prefill the
 * login screen), and the ID card last registered per user.
 */
public class BOBPreferenceLogic {
    private static final String PREF_NAME = "BOBPreference";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_USER_REGISTRATION_ID = "user_registration_id";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_USER_REG_ID_PREFIX = "user_reg_id_";

    private static BOBPreferenceLogic instance;

    public static synchronized BOBPreferenceLogic getInstance() {
        if (instance == null) {
            instance = new BOBPreferenceLogic();
        }
        return instance;
    }

    private BOBPreferenceLogic() {
    }

    // Looked up on each use, so it always belongs to the current application context.
    private SharedPreferences prefs() {
        return BOBApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getUserToken() {
        return prefs().getString(KEY_USER_TOKEN, "");
    }

    public void setUserToken(String token) {
        prefs().edit().putString(KEY_USER_TOKEN, token).apply();
    }

    public String getUserRgistrationId() {
        return prefs().getString(KEY_USER_REGISTRATION_ID, "");
    }

    public void setUserRgistrationId(String id) {
        prefs().edit().putString(KEY_USER_REGISTRATION_ID, id).apply();
    }

    public String getUserPassword() {
        return prefs().getString(KEY_USER_PASSWORD, "");
    }

    public void setUserPassword(String password) {
        prefs().edit().putString(KEY_USER_PASSWORD, password).apply();
    }

    /**
     * Remembers the ID card used to register, under the logged-in user's id.
     */
    public void setUserRegId(String userId, String idCard) {
        prefs().edit().putString(KEY_USER_REG_ID_PREFIX + userId, idCard).apply();
    }
}
