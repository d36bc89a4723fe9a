package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.BOBApplication;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;
import li.com.bobsonclinic.mobile.util.JsonUtil;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * Fetches the user's baby photos of a type. The "data" list (each photo as its JSON fields) goes
 * to onSuccess and URI_BabyPhoto observers are notified; "Auth Fail" goes to onSuccess as a
 * RequestError.
 */
public class BOBBabyPhotoRequest extends BOBRequest {
	public final String RequestName = BOBBabyPhotoRequest.class.getSimpleName();
	StringBuffer response;

	public BOBBabyPhotoRequest(long requestId, String url, String token, String type) {
		super(requestId, url);
		setConnectionTimeout(5000);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		addEntity("type", type);
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(result, "UTF-8"));
			response = new StringBuffer();
			String currentLine;
			while ((currentLine = reader.readLine()) != null)
				response.append(currentLine);
			reader.close();
			Log.d("BOBRequest", RequestName + " onRequestFinished.." + response.toString());

			JsonObject jsonObj = JsonParser.parseString(response.toString()).getAsJsonObject();
			String message = JsonUtil.getAsString(jsonObj, "message");
			if (message.equals("Auth Fail")) {
				RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
				error.setErrorMsg(message);
				error.setErrorCode(JsonUtil.getAsString(jsonObj, "status"));
				onSuccess(error);
				return;
			}
			List list = new ArrayList();
			if (jsonObj.has("data") && jsonObj.get("data").isJsonArray()) {
				list = new Gson().fromJson(jsonObj.get("data"), List.class);
			}
			BOBApplication.getAppContext().getContentResolver().update(BOBProvider.URI_BabyPhoto, null, null, null);
			onSuccess(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestFail(RequestError cause) throws Exception {
		super.onRequestFail(cause);
	}
}
