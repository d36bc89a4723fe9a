package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;

import li.com.bobsonclinic.mobile.request.base.BOBRequest;
import li.com.bobsonclinic.mobile.util.JsonUtil;

import zk.android.networking.request.HttpRequest;

/**
 * Cancels one registration by its RegisId and the patient's birthdate. Whatever the server
 * answers goes to onSuccess as a RequestError carrying its Code and Desc, for the caller to show.
 */
public class BOBCancelRegistrationRequest extends BOBRequest {
	public final String RequestName = BOBCancelRegistrationRequest.class.getSimpleName();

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
			JsonObject jsonObj = JsonParser.parseString(readResponse(result)).getAsJsonObject();
			onSuccess(error(JsonUtil.getAsString(jsonObj, "Code"), JsonUtil.getAsString(jsonObj, "Desc")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
