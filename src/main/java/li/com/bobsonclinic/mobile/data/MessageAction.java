/*
 * An immutable Parcelable value. The public constructor sets all five fields, writeToParcel writes
 * them in a fixed order, and the Parcel constructor reads them back in that same order through
 * CREATOR.
 */
package li.com.bobsonclinic.mobile.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a push message asks the app to do, carried in intents under "MessageAction.tag".
 */
public class MessageAction implements Parcelable {
    /**
     * Opens the monthly timetable (menu 3).
     */
    public static final int ACTIVITY_ID_SCHEDULE = 3;

    private final int activityId;
    private final String vcode;
    private final int itemId;
    private final int hospitalId;
    private final String message;

    public MessageAction(int activityId, String vcode, int itemId, int hospitalId, String message) {
        this.activityId = activityId;
        this.vcode = vcode;
        this.itemId = itemId;
        this.hospitalId = hospitalId;
        this.message = message;
    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping two ints or two strings would
     * silently mix up fields.
     */
    protected MessageAction(Parcel in) {
        activityId = in.readInt();
        vcode = in.readString();
        itemId = in.readInt();
        hospitalId = in.readInt();
        message = in.readString();
    }

    public int getActivityId() {
        return activityId;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activityId);
        dest.writeString(vcode);
        dest.writeInt(itemId);
        dest.writeInt(hospitalId);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable; getParcelableExtra uses it to rebuild the object from an intent.
     */
    public static final Creator<MessageAction> CREATOR = new Creator<MessageAction>() {
        @Override
        public MessageAction createFromParcel(Parcel in) {
            return new MessageAction(in);
        }

        @Override
        public MessageAction[] newArray(int size) {
            return new MessageAction[size];
        }
    };
}
