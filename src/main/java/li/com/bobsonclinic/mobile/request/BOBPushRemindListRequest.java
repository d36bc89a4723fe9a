/*
 * Fetches the user's push reminders with the stored token. The parsed BOBRemindListResponse data
 * goes into DataKit's remind list, and then an update on URI_Alarm notifies observers. Observers
 * must read DataKit after that notification to see the new list.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.BOBApplication;
import li.com.bobsonclinic.mobile.data.server.response.BOBRemindListResponse;
import li.com.bobsonclinic.mobile.logic.BOBPreferenceLogic;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBPushRemindListRequest extends BOBRequest {
	public final String RequestName = BOBPushRemindListRequest.class
			.getSimpleName();
	StringBuffer response;

	public BOBPushRemindListRequest(long requestId, String url) {
		super(requestId, url);		
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		// The token comes from BOBPreferenceLogic when the request is built. A token that changes
		// later is not picked up.
		addEntity("token", BOBPreferenceLogic.getInstance().getUserToken());
		Log.d("BOBRequest", RequestName + " URL.." + url);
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
			JsonReader jsonReader = new JsonReader(new StringReader(
					response.toString()));
			Log.d("BOBRequest", RequestName + " onRequestFinished.."
					+ response.toString());
			BOBRemindListResponse data = gson.fromJson(jsonReader,
					BOBRemindListResponse.class);
			
			// This replaces the list in DataKit before any observer runs. An exception here or
			// earlier means neither the store nor the notification happens.
			DataKit.shared().setRemindList(data.getData());
			BOBApplication
					.getAppContext()
					.getContentResolver()
					.update(BOBProvider.URI_Alarm, null, null, null);

		} catch (Exception e) {
			// The failure is printed only. No onFail is raised and no notification is sent.
			e.printStackTrace();
		}
	}


	@Override
	protected void onRequestFail(RequestError cause) throws Exception {		 
		super.onRequestFail(cause);
	}
}
