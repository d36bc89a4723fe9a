/*
 * Represents one capture file record, built either from explicit values or from a server JSON
 * object by reading its snake_case keys. It holds the file name and URL, the stream and app user
 * it belongs to, status and read flags, and timestamps. All of these are exposed through getters
 * only.
 */
package li.com.bobsonclinic.mobile.data.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import li.com.bobsonclinic.mobile.util.JsonUtil;
import lombok.Getter;

public class Capture {

    /**
     * The fields are package-private and have no setters, so code outside this package can only
     * read them.
     */
    @Getter Integer id;
    @Getter String streamId;
    @Getter String filename;
    @Getter String sid;
    @Getter String type;
    @Getter String fileUrl;
    @Getter String appUserId;
    @Getter Integer fileStatus;
    @Getter Integer canRead;
    @Getter String createdAt;
    @Getter String updatedAt;

    /**
     * fileStatus and canRead arrive as ints and are boxed, so this constructor never leaves them
     * null.
     */
    public Capture(int id, String stream_id, String filename, String sid, String type, String file_url,
                   String app_user_id, int file_status, int can_read, String created_at, String updated_at) {

        this.id = id;
        this.streamId = stream_id;
        this.filename = filename;
        this.sid = sid;
        this.type = type;

        this.fileUrl = file_url;
        this.appUserId = app_user_id;
        this.fileStatus = file_status;
        this.canRead = can_read;
        this.createdAt = created_at;
        this.updatedAt = updated_at;
    }

    public Capture(JsonElement jsonElement) {
        this(jsonElement.getAsJsonObject());
    }

    /**
     * The element constructor converts its argument through getAsJsonObject, which throws if the
     * element is not a JSON object.
     */
    public Capture(JsonObject json) {
        this.id = JsonUtil.getAsInteger(json, "id");
        this.streamId = JsonUtil.getAsString(json, "stream_id");
        this.filename = JsonUtil.getAsString(json, "filename");
        this.sid = JsonUtil.getAsString(json, "sid");
        this.type = JsonUtil.getAsString(json, "type");

        this.fileUrl = JsonUtil.getAsString(json, "file_url");
        this.appUserId = JsonUtil.getAsString(json, "app_user_id");
        this.fileStatus = JsonUtil.getAsInteger(json, "file_status");
        this.canRead = JsonUtil.getAsInteger(json, "can_read");
        this.createdAt = JsonUtil.getAsString(json, "created_at");
        this.updatedAt = JsonUtil.getAsString(json, "updated_at");
    }

}
