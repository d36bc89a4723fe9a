package li.com.bobsonclinic.mobile.data;

import com.google.gson.JsonElement;

import li.com.bobsonclinic.mobile.callbacks.OnCallback;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.util.JsonUtil;
import lombok.Getter;

/**
 * The logged-in user's profile.
 */
public class User {
    @Getter
    private String email;

    public User(JsonElement jsonElement) {
        this.email = JsonUtil.getAsString(jsonElement.getAsJsonObject(), "email");
    }

    /**
     * Uses the stored user token; the profile arrives through the listener.
     */
    public static void fetchProfile(OnCallback<User> listener) {
        String token = SystemKit.shared().getUserToken();
        API.shared().requestProfile(token, listener);
    }
}
