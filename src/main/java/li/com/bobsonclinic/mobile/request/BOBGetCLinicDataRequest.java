/*
 * Fetches clinic data for the VCode held by SystemKit. The reply is parsed into
 * BOBClinicDataRespone. The data list and the message both go into DataKit, and then observers of
 * URI_ClinicData are notified through the provider. Failures in onRequestFinished are printed and
 * nothing more, so observers get no notification in that case.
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
import li.com.bobsonclinic.mobile.data.server.response.BOBClinicDataRespone;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBGetCLinicDataRequest extends BOBRequest {
	public final String RequestName = BOBGetCLinicDataRequest.class
			.getSimpleName();
	StringBuffer response;

	public BOBGetCLinicDataRequest(long requestId, String url) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		// The VCode is read from SystemKit at construction time and sent under the lowercase key
		// "vcode", unlike the "VCode" key in other requests.
		addEntity("vcode", SystemKit.shared().getVCode());
		Log.d("BOBRequest", RequestName + " url.." + url+","+SystemKit.shared().getVCode());
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					result, "UTF-8"));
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
			BOBClinicDataRespone data = gson.fromJson(jsonReader,
					BOBClinicDataRespone.class);
			DataKit.shared().setClinicDataList(data.getData());
			// The server's message is kept next to the list, so a screen reacting to the
			// notification can show it.
			DataKit.shared().setProgressMessage(data.getMessage());
			// Runs only after both DataKit fields are set, so observers read a consistent pair.
			BOBApplication
					.getAppContext()
					.getContentResolver()
					.update(BOBProvider.URI_ClinicData, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestFail(RequestError cause) throws Exception {
		super.onRequestFail(cause);
	}
}
