package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import li.com.bobsonclinic.mobile.request.base.BOBRequest;
import li.com.bobsonclinic.mobile.util.JsonUtil;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * Cancels one registration by its RegisId and the patient's birthdate. Whatever the server
 * answers goes to onSuccess as a RequestError carrying its Code and Desc, for the caller to show.
 */
public class BOBCancelRegistrationRequest extends BOBRequest {
	public final String RequestName = BOBCancelRegistrationRequest.class.getSimpleName();
	StringBuffer response;

	public BOBCancelRegistrationRequest(long requestId, String url, String vCode, String regisId, String birthday) {
		super(requestId, url);
		setConnectionTimeout(10000);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("VCode", vCode);
		addEntity("RegisId", regisId);
		addEntity("Birthdate", birthday);
		Log.d("BOBRequest", RequestName + ", " + vCode + ", " + regisId);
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
			RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
			error.setErrorCode(JsonUtil.getAsString(jsonObj, "Code"));
			error.setErrorMsg(JsonUtil.getAsString(jsonObj, "Desc"));
			onSuccess(error);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestFail(RequestError cause) throws Exception {
		super.onRequestFail(cause);
	}
}
