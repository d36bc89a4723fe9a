/*
 * Represents one layer in a hierarchy, where each layer has a parent id and a level. It also
 * fetches a layer's child layers and the captures listed under it. fetchFirstLayer asks for the
 * top layers with parent "0", and fetchNextLayer asks for this layer's children by its id.
 * fetchCaptures requests captures by this layer's keyword, and each of the three fetch methods
 * reads the stored user token first. The static constants hold fixed tags, .obj file names and
 * layer ids shared with other code.
 */
package li.com.bobsonclinic.mobile.data.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.util.JsonUtil;
import lombok.Getter;

public class CapLayout {
    @Getter private Integer id;
    @Getter private String typeName;
    /* key word to be used for fetching captures */
    @Getter private String keyword;
    /* parent layer id */
    @Getter private Integer parentId;
    /* layer level */
    @Getter private Integer level;
    @Getter private String createdAt;
    @Getter private String updatedAt;

    /**
     * Takes primitive ints, so every Integer field is non-null when a layer is built this way.
     */
    public CapLayout(int id, String type_name, String keyword, int parent_id, int level, String created_at, String updated_at) {
        this.id = id;
        this.typeName = type_name;
        this.keyword = keyword;
        this.parentId = parent_id;
        this.level = level;
        this.createdAt = created_at;
        this.updatedAt = updated_at;
    }

    public CapLayout(JsonElement jsonElement) {
        this(jsonElement.getAsJsonObject());
    }

    public CapLayout(JsonObject json) {
        this.id         = JsonUtil.getAsInteger(json, "id");
        this.typeName   = JsonUtil.getAsString(json, "type_name");
        this.keyword    = JsonUtil.getAsString(json, "keyword");
        this.parentId   = JsonUtil.getAsInteger(json, "parent_id");
        this.level      = JsonUtil.getAsInteger(json, "level");
        this.createdAt  = JsonUtil.getAsString(json, "created_at");
        this.updatedAt  = JsonUtil.getAsString(json, "updated_at");
    }

    /**
     * The layer ids below are Integers, so compare them with getId() using equals: == on boxed
     * values compares references, not numbers.
     */
    public final static String HEAD_TAG = "G_head";
    public final static String BODY_TAG = "G_body";
    public final static String LIMBS_TAG = "G_Limbs";
    public final static String HAND_R_TAG = "G_handR";
    public final static String HAND_L_TAG = "G_handL";
    public final static String FOOT_R_TAG = "G_footR";
    public final static String B_HEAD = "B_head.obj";
    public final static String B_BODY = "B_body.obj";
    public final static String BGJ001 = "BGJ001.obj";
    public final static String BBJ001 = "BBJ_001.obj";
    public final static String HAND_R_OBJ = "hand_R.obj";
    public final static String HAND_L_OBJ = "hand_L.obj";
    public final static String FOOT_R_OBJ = "foot_R.obj";
    public final static String FOOT_L_OBJ = "foot_L.obj";
    public final static Integer HEAD_LAYER_ID = 1;
    public final static Integer BODY_LAYER_ID = 2;
    public final static Integer LIMBS_LAYER_ID = 3;

    /* top layer is requested with parent id "0" */
    public static void fetchFirstLayer(final OnListCallback<CapLayout>listener) {
        String userToken = SystemKit.shared().getUserToken();
        API.shared().requestCapLayout(userToken, "0", listener);
    }

    public void fetchNextLayer(final OnListCallback<CapLayout>listener) {
        String userToken = SystemKit.shared().getUserToken();
        // Passes the id as text. Since id is an Integer, a null id becomes the string "null".
        API.shared().requestCapLayout(userToken, String.valueOf(this.id), listener);
    }

    public void fetchCaptures(final OnListCallback<Capture>listener) {
        String userToken = SystemKit.shared().getUserToken();
        API.shared().requestCapture(userToken, this.keyword, listener);
    }
}
