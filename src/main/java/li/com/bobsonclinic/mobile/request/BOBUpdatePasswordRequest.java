package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.server.response.BOBResponseB;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * Sets a new password for the token's user. Status "1" goes to onSuccess as the BOBResponseB;
 * any other reply, "Auth Fail" included, as a RequestError with the status as its code.
 */
public class BOBUpdatePasswordRequest extends BOBRequest {
	public final String RequestName = BOBUpdatePasswordRequest.class.getSimpleName();
	StringBuffer response;

	public BOBUpdatePasswordRequest(long requestId, String url, String token, String password) {
		super(requestId, url);
		setConnectionTimeout(5000);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		addEntity("password", password);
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
			Gson gson = new Gson();
			JsonReader jsonReader = new JsonReader(new StringReader(response.toString()));
			Log.d("BOBRequest", RequestName + " onRequestFinished.." + response.toString());
			BOBResponseB data = gson.fromJson(jsonReader, BOBResponseB.class);
			if ("1".equals(data.getStatus())) {
				onSuccess(data);
			} else {
				RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
				error.setErrorCode(data.getStatus());
				error.setErrorMsg(data.getMessage());
				onSuccess(error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestFail(RequestError cause) throws Exception {
		super.onRequestFail(cause);
	}
}
