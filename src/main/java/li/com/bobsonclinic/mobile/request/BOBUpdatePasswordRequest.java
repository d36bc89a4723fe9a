package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.server.response.BOBResponseB;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.request.HttpRequest;

/**
 * Sets a new password for the token's user. Status "1" goes to onSuccess as the BOBResponseB;
 * any other reply, "Auth Fail" included, as a RequestError with the status as its code.
 */
public class BOBUpdatePasswordRequest extends BOBRequest {
	public final String RequestName = BOBUpdatePasswordRequest.class.getSimpleName();

	public BOBUpdatePasswordRequest(long requestId, String url, String token, String password) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		addEntity("password", password);
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			Gson gson = new Gson();
			JsonReader jsonReader = new JsonReader(new StringReader(readResponse(result)));
			BOBResponseB data = gson.fromJson(jsonReader, BOBResponseB.class);
			if ("1".equals(data.getStatus())) {
				onSuccess(data);
			} else {
				onSuccess(error(data.getStatus(), data.getMessage()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
