/*
 * Lazily builds one app-wide Picasso instance that shares a single LRU memory cache created from
 * the application context. The first getInstance call builds both, and later calls return the same
 * object.
 */
package li.com.bobsonclinic.mobile.util;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import li.com.bobsonclinic.mobile.BOBApplication;

public class BOBPicasso {
    private static Picasso mPicasso = null;
    private static LruCache lruCache = null;
    protected static final int CONNECTION_TIMEOUT = 30 * 1000; // 30 seconds
    protected static final int READ_TIMEOUT = 30 * 1000; // 30 seconds

    public static Picasso getInstance() {
        if (mPicasso == null) {
            if (lruCache == null) {
                lruCache = new LruCache(BOBApplication.getAppContext());
            }
            Picasso.Builder builder = new Picasso.Builder(BOBApplication.getAppContext());
            builder.memoryCache(lruCache);
            mPicasso = builder.build();
        }
        return mPicasso;
    }
}
