/*
 * Models a baby record built from a user-data JSON object, and starts the request that loads the
 * logged-in user's babies. ParseFromUserData copies the sid, name, birthday and phone keys into a
 * new instance. fetchBabies passes the stored user token and the listener to the API request,
 * which delivers the list.
 */
package li.com.bobsonclinic.mobile.data;

import com.google.gson.JsonObject;

import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.util.JsonUtil;
import lombok.Getter;
import lombok.Setter;

public class Baby {

    @Getter @Setter
    private int id;
    @Getter @Setter
    private int app_user_id;

    @Getter @Setter
    private String mom_sid;
    @Getter @Setter
    private String baby_sid;

    @Getter @Setter
    private String baby_name;

    @Getter @Setter
    private String baby_birthday;

    @Getter @Setter
    private String baby_phone;

    /**
     * Both sid fields are read from the same "sid" key, so they hold equal values after parsing.
     * id and app_user_id are left at 0.
     */
    public static Baby ParseFromUserData(JsonObject jsonObject) {
        Baby baby = new Baby();
        baby.baby_sid = JsonUtil.getAsString(jsonObject, "sid");
        baby.mom_sid = JsonUtil.getAsString(jsonObject, "sid");

        baby.baby_name = JsonUtil.getAsString(jsonObject, "name");
        baby.baby_birthday = JsonUtil.getAsString(jsonObject, "birthday");
        baby.baby_phone = JsonUtil.getAsString(jsonObject, "phone");

        return baby;
    }

    public static void fetchBabies(OnListCallback<Baby> listener) {
        String token = SystemKit.shared().getUserToken();
        API.shared().requestUserData(token, listener);
    }

}
