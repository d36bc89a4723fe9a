/*
 * Registers this device's push token with the server. The constructor posts the user token, the
 * device token and the fixed type "android", and keeps devtoken for later. On a reply, only the
 * message "Error Token" produces a callback: an EXCEPTION RequestError through onSuccess. Any
 * other reply is only logged. A transport failure goes to onRequestFail, which starts a new update
 * through BOBCommunicationLogic.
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
import li.com.bobsonclinic.mobile.logic.BOBCommunicationLogic;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBUpdateDeviceTokenRequest extends BOBRequest {
	public final String RequestName = BOBUpdateDeviceTokenRequest.class.getSimpleName();
	StringBuffer response;
	/**
	 * Kept so that onRequestFail can resend the same device token.
	 */
	String devtoken;
	public BOBUpdateDeviceTokenRequest(long requestId, String requestURL, String token, String devtoken) {
		super(requestId, requestURL);
		this.setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		this.setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
		addEntity("devtoken", devtoken);
		addEntity("type", "android");
		this.devtoken = devtoken;
		Log.d("BOBRequest", RequestName+" url.."+requestURL);
	}

	@Override
	protected void onRequestFinished(InputStream inputStream) {
		super.onRequestFinished(inputStream);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = "";
			response = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			
			reader.close();
			Gson gson = new Gson();
			JsonReader jsonReader = new JsonReader(new StringReader(response.toString()));

            BOBResponseB data = gson.fromJson(jsonReader, BOBResponseB.class);
            // There is no else branch, so a successful reply calls no onSuccess here and the
            // caller gets no callback for it.
            if(data.getMessage().equals("Error Token")) {
                RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
                error.setErrorMsg(data.getMessage());
                error.setErrorCode(data.getStatus());
                this.onSuccess(error);
            }
            Log.d("BOBRequest", RequestName+" onRequestFinished.."+response.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestFail(RequestError error) throws Exception {
		super.onRequestFail(error);
		// retry the device token update on failure
        BOBCommunicationLogic.getInstance().updateDeviceToken(SystemKit.shared().getUserToken(), devtoken);
	}
	
}
