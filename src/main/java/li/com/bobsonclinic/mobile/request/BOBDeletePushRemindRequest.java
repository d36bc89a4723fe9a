/*
 * Sends a POST with a token and a number, then reads the reply as JSON. The constructor fixes the
 * method, the timeout and both form fields. onRequestFinished reads the whole body and parses it.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.server.response.BOBResponseB;
import li.com.bobsonclinic.mobile.logic.BOBPreferenceLogic;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * POSTs the stored user token and the given number. No observer is notified when this request
 * finishes.
 */
public class BOBDeletePushRemindRequest extends BOBRequest {
	public final String RequestName = BOBDeletePushRemindRequest.class
			.getSimpleName();
	StringBuffer response;

	/**
	 * The token is read from BOBPreferenceLogic when the object is built, not when it is sent.
	 */
	public BOBDeletePushRemindRequest(long requestId, String url,
			String number) {
		super(requestId, url);		
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", BOBPreferenceLogic.getInstance().getUserToken());
		addEntity("number", number);		
	}

	/**
	 * Joins the body line by line into one string. readLine drops line terminators, so the JSON
	 * arrives without newlines. That string is logged and then parsed into BOBResponseB. Any read
	 * or parse exception is only printed, and no failure callback follows.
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
			BOBResponseB data = gson.fromJson(jsonReader, BOBResponseB.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onRequestFail(RequestError cause) throws Exception {		 
		// Failure handling is left entirely to BOBRequest.
		super.onRequestFail(cause);
	}
}
