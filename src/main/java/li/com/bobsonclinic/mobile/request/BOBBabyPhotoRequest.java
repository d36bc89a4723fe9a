/*
 * Posts a token and a photo type and passes on the photo list from the reply. Nothing is kept in
 * DataKit, so observers woken through URI_BabyPhoto get the photos only from the onSuccess
 * payload, not from shared state. Observers are notified before onSuccess runs.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.BOBApplication;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * Fetches the user's baby photos of a type. The "data" list (each photo as its JSON fields) goes
 * to onSuccess and URI_BabyPhoto observers are notified; "Auth Fail" goes to onSuccess as a
 * RequestError.
 */
public class BOBBabyPhotoRequest extends BOBRequest {
	public final String RequestName = BOBBabyPhotoRequest.class.getSimpleName();

	public BOBBabyPhotoRequest(long requestId, String url, String token, String type) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		addEntity("type", type);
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
			// If "data" is missing or is not an array, this empty list still goes through the
			// notify and onSuccess.
			List list = new ArrayList();
			if (jsonObj.has("data") && jsonObj.get("data").isJsonArray()) {
				// Parsed as a raw List, so each photo object becomes Gson's map of its fields, and
				// any JSON number in it comes back as a Double.
				list = new Gson().fromJson(jsonObj.get("data"), List.class);
			}
			BOBApplication.getAppContext().getContentResolver().update(BOBProvider.URI_BabyPhoto, null, null, null);
			onSuccess(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
