/*
 * Asks the server for one date's slots by VCode and Date and reports only through onSuccess.
 * Unlike the month table, nothing here goes into DataKit and no observers are notified, so the
 * caller must keep the list it receives.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import li.com.bobsonclinic.mobile.data.server.BOBDataSchedule;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;
import li.com.bobsonclinic.mobile.util.JsonUtil;

import zk.android.networking.request.HttpRequest;

/**
 * Fetches the schedule slots of one date. On Code "0000" the list goes to onSuccess; another code
 * goes to onSuccess as a RequestError with the server's code and Desc.
 */
public class BOBDateScheduleRequest extends BOBRequest {
	public final String RequestName = BOBDateScheduleRequest.class.getSimpleName();

	public BOBDateScheduleRequest(long requestId, String url, String VCode, String date) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		// The keys here are capitalised, and the reply is read from "Code", "Data" and "Desc",
		// unlike the lowercase token requests.
		addEntity("VCode", VCode);
		addEntity("Date", date);
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			JsonObject jsonObj = JsonParser.parseString(readResponse(result)).getAsJsonObject();
			String code = JsonUtil.getAsString(jsonObj, "Code");
			if (code.equals("0000")) {
				// Gson gives null for a missing "Data", and that null goes to onSuccess as it is.
				List<BOBDataSchedule> list = new Gson().fromJson(jsonObj.get("Data"),
						new TypeToken<List<BOBDataSchedule>>() {}.getType());
				onSuccess(list);
			} else {
				onSuccess(error(code, JsonUtil.getAsString(jsonObj, "Desc")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
