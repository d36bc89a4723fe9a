/*
 * Acts as a content provider that stores nothing and serves only as a change-notification hub for
 * the app's screens. Each public URI_ constant is a content URI under AUTHORITY whose last path
 * segment names a data set, and the static block registers that segment in a UriMatcher with a
 * matching integer code. Request classes write their results elsewhere and then call update on one
 * of these URIs through the ContentResolver. That call reaches update here, which notifies every
 * observer registered for the URI. The other operations return empty defaults.
 */
package li.com.bobsonclinic.mobile.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class BOBProvider extends ContentProvider {
    @SuppressWarnings("unused")
    private final static String TAG = BOBProvider.class.getSimpleName();

    public static final String AUTHORITY = "li.com.bobsonclinic.mobile.provider.BOBProvider";
    /**
     * Match codes are consecutive integers starting at 1, so each name maps to a distinct value.
     * UriMatcher.NO_MATCH (-1) can never collide with them.
     */
    private static final int News = 1;
    private static final int Center = News + 1;
    private static final int MomActivities = Center + 1;    
    private static final int StreamList = MomActivities + 1;
    private static final int DataSchedule = StreamList + 1;
    private static final int BabyPhoto = DataSchedule + 1;
    private static final int ClinicData = BabyPhoto + 1;
    private static final int TodayDataSchedule = ClinicData + 1;
    private static final int Doctors = TodayDataSchedule + 1;
    private static final int Alarm = Doctors + 1;
    private static final int AlarmMessage = Alarm + 1;
    private static final int UpdatePassword = AlarmMessage + 1;

    public static final Uri URI_News = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "News");
    public static final Uri URI_Center = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "Center");
    public static final Uri URI_MomActivities = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "MomActivities");
    public static final Uri URI_StreamList = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "StreamList");
    public static final Uri URI_DataSchedule = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "DataSchedule");
    public static final Uri URI_BabyPhoto = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "BabyPhoto");
    public static final Uri URI_ClinicData = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "ClinicData");
    public static final Uri URI_TodayDataSchedule = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "TodayDataSchedule");
    public static final Uri URI_Doctors = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "Doctors");
    public static final Uri URI_Alarm = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "Alarm");
    public static final Uri URI_UpdatePassword = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + "UpdatePassword");

    /**
     * Filled once in the static initializer, which runs after the URI constants above because Java
     * initializes statics in textual order.
     */
    private static final UriMatcher matcher;
    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, GetUriPath(URI_News), News);
        matcher.addURI(AUTHORITY, GetUriPath(URI_Center), Center);
        matcher.addURI(AUTHORITY, GetUriPath(URI_MomActivities), MomActivities);
        matcher.addURI(AUTHORITY, GetUriPath(URI_StreamList), StreamList);
        matcher.addURI(AUTHORITY, GetUriPath(URI_DataSchedule), DataSchedule);
        matcher.addURI(AUTHORITY, GetUriPath(URI_BabyPhoto), BabyPhoto);
        matcher.addURI(AUTHORITY, GetUriPath(URI_ClinicData), ClinicData);
        matcher.addURI(AUTHORITY, GetUriPath(URI_TodayDataSchedule), TodayDataSchedule);
        matcher.addURI(AUTHORITY, GetUriPath(URI_Doctors), Doctors);
        matcher.addURI(AUTHORITY, GetUriPath(URI_Alarm), Alarm);
        matcher.addURI(AUTHORITY, GetUriPath(URI_UpdatePassword), UpdatePassword);
    }
    
    protected static final String GetUriPath(Uri uri){
        String path = uri.toString();
        return path.substring(path.lastIndexOf("/")+1,  path.length());
    }
        
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {        
        // Nothing is stored, so no rows are reported as deleted.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // No setup is done when the provider is created.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Callers get no cursor. Data is read elsewhere after a change notification.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No storage behind this provider; update only notifies observers of the URI
        getContext().getContentResolver().notifyChange(uri, null);
        // Reports zero rows changed even though observers were notified. Callers use update only
        // to trigger that notification.
        return 0;
    }
}
