/*
 * Sends the token as a POST form field, then reads the reply as one JSON object. An "Auth Fail"
 * reply reaches onSuccess as an error; any other reply has its "data" object mapped onto
 * BOBStreamLive. If parsing throws, for example on a reply that is not a JSON object, the
 * exception is printed and onSuccess is not called.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;

import li.com.bobsonclinic.mobile.data.server.BOBStreamLive;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * Fetches the live stream for a token. "Auth Fail" goes to onSuccess as a RequestError; otherwise
 * the BOBStreamLive from "data" does, an empty one when there is none.
 */
public class BOBStreamLiveRequest extends BOBRequest {
	public final String RequestName = BOBStreamLiveRequest.class.getSimpleName();

	public BOBStreamLiveRequest(long requestId, String requestURL, String token) {
		super(requestId, requestURL);
		this.setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		this.setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		Log.d("BOBRequest", RequestName + " url.." + requestURL);
	}

	@Override
	protected void onRequestFinished(InputStream inputStream) {
		super.onRequestFinished(inputStream);
		try {
			// readResponse reads the stream to its end and closes it, so this is the one read of
			// the reply.
			JsonObject jsonObj = JsonParser.parseString(readResponse(inputStream)).getAsJsonObject();
			RequestError error = authFail(jsonObj);
			if (error != null) {
				this.onSuccess(error);
				return;
			}
			BOBStreamLive live = null;
			if (jsonObj.has("data") && jsonObj.get("data").isJsonObject()) {
				live = new Gson().fromJson(jsonObj.get("data"), BOBStreamLive.class);
			}
			// A reply whose "data" is missing, null or an array still gives listeners a default
			// BOBStreamLive, so they never receive null here.
			this.onSuccess(live != null ? live : new BOBStreamLive());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
