/*
 * Fetches the stream list with a token POST and publishes it. onRequestFinished reads the body,
 * maps it with Gson to BOBStreamListResponse and branches on the message text. "Auth Fail" becomes
 * a RequestError sent through onSuccess with the status as its code. Any other message stores the
 * list in DataKit, signals the content provider and hands the list to onSuccess. Read and parse
 * exceptions go to onFail instead, with the base class's mStatusCode.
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
import li.com.bobsonclinic.mobile.data.server.response.BOBStreamListResponse;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBStreamListRequest extends BOBRequest {
	public final String RequestName = BOBStreamListRequest.class.getSimpleName();
	StringBuffer response;
	public BOBStreamListRequest(long requestId, String requestURL, String token) {
		super(requestId, requestURL);
		this.setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		this.setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("token", token);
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
			Log.d("BOBRequest", RequestName	+ " onRequestFinished..success "	+ response.toString());

			BOBStreamListResponse data = gson.fromJson(jsonReader, BOBStreamListResponse.class);
			// This is an exact, case-sensitive match. A reply with no message throws here and ends
			// in the catch below.
			if(data.getMessage().equals("Auth Fail")) {
				RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
				error.setErrorMsg(data.getMessage());
				error.setErrorCode(data.getStatus());
				this.onSuccess(error);
			} else {
				// The list is stored before the provider update with null values and selection on
				// URI_StreamList, so anything that update triggers reads the new list.
				DataKit.shared().setStreamList(data.getStream_list());
				BOBApplication.getAppContext().getContentResolver().update(BOBProvider.URI_StreamList, null, null, null);
				this.onSuccess(data.getStream_list());
			}
		} catch (Exception e) {
			e.printStackTrace();
			onFail(new RequestError(RequestError.ErrorType.EXCEPTION, mStatusCode, e.getMessage()));
		}
	}

	@Override
	protected void onRequestFail(RequestError error) throws Exception {
		super.onRequestFail(error);
	}
}
