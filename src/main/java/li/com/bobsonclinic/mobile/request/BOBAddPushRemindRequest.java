/*
 * Sends one reminder request built from a BOBRegistration and passes the parsed reply straight on.
 * The constructor fixes the whole POST body, so the token is read from the preferences when the
 * request is built, not when it is sent, and a login after that point does not change it. The
 * handler never looks at the status itself, so the caller has to check it.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.server.BOBRegistration;
import li.com.bobsonclinic.mobile.data.server.response.BOBResponseB;
import li.com.bobsonclinic.mobile.logic.BOBPreferenceLogic;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.request.HttpRequest;

/**
 * Adds a visit reminder for a registration, under the stored user token. The BOBResponseB reply
 * goes to onSuccess; status "1" means it was added.
 */
public class BOBAddPushRemindRequest extends BOBRequest {
	public final String RequestName = BOBAddPushRemindRequest.class.getSimpleName();

	public BOBAddPushRemindRequest(long requestId, String url, BOBRegistration data) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", BOBPreferenceLogic.getInstance().getUserToken());
		addEntity("number", data.getNumber());
		addEntity("name", data.getName());
		addEntity("date", data.getDate());
		addEntity("doctor", data.getDoctor());
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			Gson gson = new Gson();
			// The whole body is read into one string and parsed in one go; a read or parse failure
			// is printed and onSuccess is not reached.
			JsonReader jsonReader = new JsonReader(new StringReader(readResponse(result)));
			BOBResponseB data = gson.fromJson(jsonReader, BOBResponseB.class);
			onSuccess(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
