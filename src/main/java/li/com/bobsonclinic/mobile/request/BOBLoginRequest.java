package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.server.BOBLogin;
import li.com.bobsonclinic.mobile.logic.BOBPreferenceLogic;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.request.HttpRequest;

/**
 * Logs in with an ID card number and password. On status "1" the token is kept and the user is
 * logged in, and the BOBLogin goes to onSuccess; a refusal goes to onSuccess as a RequestError
 * with the server's status as its code.
 */
public class BOBLoginRequest extends BOBRequest {
	public final String RequestName = BOBLoginRequest.class.getSimpleName();
	String mAccount;
	String mPassword;

	public BOBLoginRequest(long requestId, String url, String account, String password, String hospitalId) {
		super(requestId, url);
		setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		setRequestMethod(HttpRequest.RequestType.POST);
		addEntity("account", account);
		addEntity("password", password);
		addEntity("hospital_id", hospitalId);
		mAccount = account;
		mPassword = password;
		Log.d("BOBRequest", RequestName + " url.." + url);
	}

	@Override
	protected void onRequestFinished(InputStream result) {
		super.onRequestFinished(result);
		try {
			Gson gson = new Gson();
			JsonReader jsonReader = new JsonReader(new StringReader(readResponse(result)));
			BOBLogin login = gson.fromJson(jsonReader, BOBLogin.class);
			if ("1".equals(login.getStatus()) && login.getToken() != null && !login.getToken().equals("")) {
				// SystemKit reads the token back from the preferences; both are set so either
				// holds it.
				SystemKit.shared().setUserToken(login.getToken());
				SystemKit.shared().setCurrentUserId(mAccount);
				SystemKit.shared().setLogin(true);
				BOBPreferenceLogic.getInstance().setUserToken(login.getToken());
				BOBPreferenceLogic.getInstance().setUserRgistrationId(mAccount);
				BOBPreferenceLogic.getInstance().setUserPassword(mPassword);
				onSuccess(login);
			} else {
				onSuccess(error(login.getStatus(), login.getMessage()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
