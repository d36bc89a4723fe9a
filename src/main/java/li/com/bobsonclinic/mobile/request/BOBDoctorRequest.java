/*
 * Fetches the doctor list for a VCode and publishes it to the rest of the app. The POST reply is
 * read, parsed into BOBDoctorResponse, and its data list is stored in the DataKit singleton. After
 * that, an update on BOBProvider.URI_Doctors wakes any content observers. Storing must come before
 * the update, because observers react by reading DataKit and would otherwise see the old list.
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
import li.com.bobsonclinic.mobile.data.server.response.BOBDoctorResponse;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBDoctorRequest extends BOBRequest {
	public final String RequestName = BOBDoctorRequest.class.getSimpleName();
	StringBuffer response;

	public BOBDoctorRequest(long requestId, String url,
			String VCode) {
		super(requestId, url);		
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		// The form key is "VCode" with a capital V and C, as the server expects it for this call.
		addEntity("VCode", VCode);
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		// Any exception while reading, parsing or storing is printed and reported as a failure.
		// The URI_Doctors notification is then skipped.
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
			BOBDoctorResponse data = gson.fromJson(jsonReader, BOBDoctorResponse.class);
			DataKit.shared().setDoctors(data.getData());
			// Goes through the ContentResolver to BOBProvider.update, whose only effect is
			// notifyChange on URI_Doctors.
			BOBApplication.getAppContext().getContentResolver().update(BOBProvider.URI_Doctors, null, null, null);			
		} catch (Exception e) {
			e.printStackTrace();
			// mStatusCode comes from BOBRequest and carries the HTTP status of this response into
			// the error.
			onFail(new RequestError(RequestError.ErrorType.EXCEPTION, mStatusCode, e.getMessage()));
		}
	}

	@Override
	protected void onRequestFail(RequestError cause) throws Exception {		 
		super.onRequestFail(cause);
	}
}
