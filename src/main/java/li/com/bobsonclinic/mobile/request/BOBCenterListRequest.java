/*
 * Loads the centre list for the clinic whose vcode SystemKit holds, so a clinic must be chosen
 * before this request is built. On success the list replaces DataKit's centre list before
 * URI_Center observers are woken, so they read the new list from DataKit; the same list object
 * also goes to onSuccess. On an auth failure DataKit keeps its earlier list and no observers are
 * notified.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.BOBApplication;
import li.com.bobsonclinic.mobile.data.BOBCenter;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * Fetches the postpartum care centres, stores them in DataKit, then notifies URI_Center
 * observers. "Auth Fail" goes to onSuccess as a RequestError instead.
 */
public class BOBCenterListRequest extends BOBRequest {
	public final String RequestName = BOBCenterListRequest.class.getSimpleName();

	public BOBCenterListRequest(long requestId, String url, String token) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		// Read when the request is built; changing the clinic afterwards does not change this
		// request.
		addEntity("vcode", SystemKit.shared().getVCode());
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			JsonObject jsonObj = JsonParser.parseString(readResponse(result)).getAsJsonObject();
			RequestError error = authFail(jsonObj);
			if (error != null) {
				onSuccess(error);
				return;
			}
			// Without a "data" array this empty list is stored, which clears the centres fetched
			// earlier.
			List<BOBCenter> list = new ArrayList<>();
			if (jsonObj.has("data") && jsonObj.get("data").isJsonArray()) {
				list = new Gson().fromJson(jsonObj.get("data"), new TypeToken<List<BOBCenter>>() {}.getType());
			}
			DataKit.shared().setCenterList(list);
			BOBApplication.getAppContext().getContentResolver().update(BOBProvider.URI_Center, null, null, null);
			onSuccess(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
