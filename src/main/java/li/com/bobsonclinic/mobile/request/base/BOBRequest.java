package li.com.bobsonclinic.mobile.request.base;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import li.com.bobsonclinic.mobile.util.JsonUtil;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

/**
 * Base of the app's requests. Subclasses set the method, timeout and form fields in their
 * constructor and parse the reply in onRequestFinished.
 */
public class BOBRequest extends HttpRequest {

	public BOBRequest(long id, String url) {
		super(id, url);
	}

	/**
	 * Each subclass reads the reply itself and passes on its own result, so the raw stream is not
	 * handed to the listener as a success.
	 */
	@Override
	protected void onRequestFinished(InputStream result) {
	}

	/**
	 * The whole reply read as UTF-8, its lines joined without line breaks, and logged.
	 */
	protected String readResponse(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder response = new StringBuilder();
		String currentLine;
		while ((currentLine = reader.readLine()) != null)
			response.append(currentLine);
		reader.close();
		Log.d("BOBRequest", getClass().getSimpleName() + " onRequestFinished.." + response);
		return response.toString();
	}

	/**
	 * The error a subclass passes to onSuccess for the caller to show.
	 */
	protected static RequestError error(String code, String message) {
		RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
		error.setErrorCode(code);
		error.setErrorMsg(message);
		return error;
	}

	/**
	 * A status/message reply whose message is "Auth Fail" as an error with its status as the code;
	 * null for any other reply.
	 */
	protected static RequestError authFail(JsonObject reply) {
		String message = JsonUtil.getAsString(reply, "message");
		return message.equals("Auth Fail") ? error(JsonUtil.getAsString(reply, "status"), message) : null;
	}
}
