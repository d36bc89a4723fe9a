/*
 * POSTs a VCode and a DoctorId, then parses the reply into BOBDoctorScheduleResponse. Each
 * schedule's getSchedule and getDate values are written to the debug log. Nothing is stored and no
 * observer is notified, so callers see the result only through the log.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.server.BOBDoctorSchedule;
import li.com.bobsonclinic.mobile.data.server.response.BOBDoctorScheduleResponse;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBDoctorScheduleRequest extends BOBRequest {
	public final String RequestName = BOBDoctorScheduleRequest.class.getSimpleName();
	StringBuffer response;


	public BOBDoctorScheduleRequest(long requestId,
									String url,
									String VCode,
									String DoctorId) {
		super(requestId, url);		
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("VCode", VCode);
		addEntity("DoctorId", DoctorId);
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	/**
	 * Any exception while reading or parsing is only printed. Neither onFail nor a success
	 * callback is called from this method.
	 */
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
			BOBDoctorScheduleResponse data = gson.fromJson(jsonReader, BOBDoctorScheduleResponse.class);
			// If getData returns null, the loop throws NullPointerException, and the catch below
			// absorbs it.
			for(BOBDoctorSchedule schedule:data.getData())
			{
				Log.d("BOBRequest", RequestName + " Doctor ScheduleId: " + schedule.getSchedule() + ",Name: " + schedule.getDate());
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
