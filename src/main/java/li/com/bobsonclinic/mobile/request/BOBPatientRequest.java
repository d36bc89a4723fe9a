/*
 * POSTs a CId and parses the reply into BOBPatientResponse. When the reply code is "0000", the
 * first patient's birthday, home phone and CId are written to the debug log. Nothing is stored and
 * no listener is called on any path through onRequestFinished.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.server.BOBPatient;
import li.com.bobsonclinic.mobile.data.server.response.BOBPatientResponse;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBPatientRequest extends BOBRequest {
	public final String RequestName = BOBPatientRequest.class.getSimpleName();
	StringBuffer response;

	public BOBPatientRequest(long requestId, String url,
			String CId) {
            super(requestId, url);		
        setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
        setRequestMethod(HttpRequest.RequestType.POST);
        addEntity("CId", CId);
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
			JsonReader jsonReader = new JsonReader(new StringReader(
					response.toString()));
			Log.d("BOBRequest", RequestName + " onRequestFinished.."
					+ response.toString());
			BOBPatientResponse data = gson.fromJson(jsonReader, BOBPatientResponse.class);
			// If getCode returns null, the equals call throws NullPointerException, which the
			// catch prints.
			if(data.getCode().equals("0000"))
			{
				// An empty data list makes get(0) throw IndexOutOfBoundsException. A patient with
				// no phone object makes getPhoneHome throw. Both are only printed.
				BOBPatient patient=data.getData().get(0);
				Log.d("BOBRequest", RequestName + " Birthday: " + patient.getBirthday()+ ", " + patient.getPhone().getPhoneHome() 
					+ ", " + patient.getCId());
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
