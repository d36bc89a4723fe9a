/*
 * Represents one stream record from the server, built field by field from a JSON object, and
 * issues the requests that list streams and download a recording. fetchStreamList sends the stored
 * user token together with the listener. download fetches the file at replay_uri through the plain
 * file download request. Most fields have both getters and setters, but the last four are
 * read-only and set only by the constructor.
 */
package li.com.bobsonclinic.mobile.data.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

import li.com.bobsonclinic.mobile.callbacks.OnCallback;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.util.JsonUtil;
import lombok.Getter;
import lombok.Setter;

public class BOBStreamList {

    @Getter @Setter
    private int id;
    @Getter @Setter
    private String device_id;
    @Getter @Setter
    private String stream_file_name;
    @Getter @Setter
    private String status;
    @Getter @Setter
    private String created_at;
    @Getter @Setter
    private String updated_at;
    @Getter @Setter
    private String deleted_at;
    @Getter @Setter
    private String play_uri;
    @Getter @Setter
    private String file_path;
    @Getter @Setter
    private String end_user_id;
    @Getter @Setter
    private String file_status;
    @Getter @Setter
    private String connect_status;
    @Getter @Setter
    private String record_status;
    @Getter @Setter
    private String replay_uri;
    @Getter @Setter
    private String thumbnail_img;
    /**
     * From here on only getters are generated, so these four values change only by building a new
     * instance from JSON.
     */
    @Getter
    private String rtmp_play_uri;
    @Getter
    private String hospital_id;
    @Getter
    private String upload_status;
    @Getter
    private String can_replay;


    public BOBStreamList(JsonElement jsonElement) {
        this(jsonElement.getAsJsonObject());
    }

    /**
     * Each field reads its own snake_case key. Because id is a primitive int, the Integer returned
     * by getAsInteger is unboxed on assignment.
     */
    public BOBStreamList(JsonObject json) {
        this.id = JsonUtil.getAsInteger(json, "id");
        this.device_id = JsonUtil.getAsString(json, "device_id");
        this.stream_file_name = JsonUtil.getAsString(json, "stream_file_name");
        this.status = JsonUtil.getAsString(json, "status");
        this.created_at = JsonUtil.getAsString(json, "created_at");
        this.updated_at = JsonUtil.getAsString(json, "updated_at");
        this.deleted_at = JsonUtil.getAsString(json, "deleted_at");
        this.play_uri = JsonUtil.getAsString(json, "play_uri");
        this.file_path = JsonUtil.getAsString(json, "file_path");

        this.end_user_id     = JsonUtil.getAsString(json, "end_user_id");
        this.file_status     = JsonUtil.getAsString(json, "file_status");
        this.connect_status  = JsonUtil.getAsString(json, "connect_status");
        this.record_status   = JsonUtil.getAsString(json, "record_status");
        this.replay_uri      = JsonUtil.getAsString(json, "replay_uri");
        this.thumbnail_img   = JsonUtil.getAsString(json, "thumbnail_img");

        this.rtmp_play_uri   = JsonUtil.getAsString(json, "rtmp_play_uri");
        this.hospital_id     = JsonUtil.getAsString(json, "hospital_id");
        this.upload_status   = JsonUtil.getAsString(json, "upload_status");
        this.can_replay      = JsonUtil.getAsString(json, "can_replay");
    }

    /**
     * The token is read at call time, so SystemKit must already hold it when this runs for the
     * request to carry it.
     */
    public static void fetchStreamList(final OnListCallback<BOBStreamList> listener) {
        String userToken = SystemKit.shared().getUserToken();
        API.shared().requestStreamList(userToken, listener);
    }

    /**
     * Downloads from replay_uri, not from file_path or play_uri, and delivers the File result
     * through the listener.
     */
    public void download(final OnCallback<File> listener) {
        API.shared().requestDownloadFile(this.replay_uri, listener);
    }
}
