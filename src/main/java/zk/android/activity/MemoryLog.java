package zk.android.activity;

import android.content.Context;
import android.util.Log;

/**
 * Logs the heap use when an activity is created, only while DEBUG is true.
 */
public class MemoryLog {
	public static boolean DEBUG = false;

	private static MemoryLog sInstance;

	private MemoryLog() {
	}

	public static synchronized MemoryLog getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MemoryLog();
		}
		if (DEBUG) {
			Runtime rt = Runtime.getRuntime();
			Log.d("MemoryLog", context.getClass().getSimpleName() + " used="
					+ (rt.totalMemory() - rt.freeMemory()) / 1024 + "KB max=" + rt.maxMemory() / 1024 + "KB");
		}
		return sInstance;
	}
}
