/*
 * Adds optional lifecycle logging to a FragmentActivity. Each overridden callback first calls the
 * superclass and then, only when the shared DEBUG flag is set, logs the callback name under the
 * "ActivityState" tag, prefixed with the concrete subclass's name. onCreate also hands the
 * activity to MemoryLog.getInstance.
 */
package zk.android.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
	/**
	 * Static, so setting it switches logging on or off for every subclass at once.
	 */
	public static boolean DEBUG = false;

	protected String LOGTAG;

	public BaseActivity() {
		// getClass() is resolved at runtime, so a subclass named MainActivity logs as
		// "MainActivity onCreate", not as BaseActivity.
		LOGTAG = getClass().getSimpleName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, after super.onCreate and before the debug log.
		MemoryLog.getInstance(this);
		if (DEBUG) {
			Log.d("ActivityState", LOGTAG + " " + "onCreate");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DEBUG) {
			Log.d("ActivityState", LOGTAG + " " + "onResume");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (DEBUG) {
			Log.d("ActivityState", LOGTAG + " " + "onRestart");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (DEBUG) {
			Log.d("ActivityState", LOGTAG + " " + "onPause");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (DEBUG) {
			Log.d("ActivityState", LOGTAG + " " + "onStart");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (DEBUG) {
			Log.d("ActivityState", LOGTAG + " " + "onStop");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DEBUG) {
			Log.d("ActivityState", LOGTAG + " " + "onDestroy");
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (DEBUG) {
			Log.d("ActivityState", LOGTAG + " " + "onLowMemory");
		}
	}
}
