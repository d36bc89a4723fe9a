/*
 * Sends one visit-registration POST built from a BOBRegistrationData and turns the JSON reply into
 * a single onSuccess callback. The constructor fills in the form entities. It also saves the
 * identity card as the current user's registration id before any network call. onRequestFinished
 * reads the body, maps it with Gson to BOBRegistraionResponse, may queue a push reminder, then
 * picks one outcome. Callers get either a BOBRegistration or a RequestError through onSuccess, so
 * failures also arrive on the success path, while onRequestFail only logs.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.BOBRegistrationData;
import li.com.bobsonclinic.mobile.data.server.BOBRegistration;
import li.com.bobsonclinic.mobile.data.server.response.BOBRegistraionResponse;
import li.com.bobsonclinic.mobile.logic.BOBCommunicationLogic;
import li.com.bobsonclinic.mobile.logic.BOBPreferenceLogic;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;
import li.com.bobsonclinic.mobile.util.JsonUtil;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBRegistrationRequest extends BOBRequest {
	public final String RequestName = BOBRegistrationRequest.class.getSimpleName();

	/**
	 * Whole response body. readLine drops line terminators, so the lines are joined with no
	 * separator.
	 */
	StringBuffer response;

	/**
	 * When true and the reply carries data, a push reminder is added whatever the Code is.
	 */
	boolean mIsNotify;
	public BOBRegistrationRequest(long requestId, String requestURL,
                                  BOBRegistrationData registrationData, boolean isNotify ) {
		super(requestId, requestURL);
		this.setConnectionTimeout(BOBAPI.REQUEST_TIMEOUT);
		this.setRequestMethod(HttpRequest.RequestType.POST);
        addEntity("VCode", registrationData.getVCode());
        addEntity("ScheduleId", registrationData.getScheduleId());
		addEntity("IdentityCard", registrationData.getIdentityCard());
		addEntity("Name", registrationData.getName());
		addEntity("Birthdate", registrationData.getBirthdate());
		// A missing contact is sent as a single space rather than left out; the other fields are
		// passed as returned.
		addEntity("Contact", registrationData.getContact()==null ? " " : registrationData.getContact());
		addEntity("Remark", registrationData.getRemark());
        mIsNotify = isNotify;
        // This runs at construction time, so the identity card is saved for the current user id
        // even if the request is never sent or fails.
        BOBPreferenceLogic.getInstance().setUserRegId(SystemKit.shared().getCurrentUserId(), registrationData.getIdentityCard());
        Log.d("BOBRequest", RequestName+", ScheduleId.."+registrationData.getScheduleId());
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
	        Log.d("BOBRequest", RequestName + " onRequestFinished.., mIsNotify:"+mIsNotify);

			JsonParser parser = new JsonParser();
            // Code and Desc come from the raw JSON tree, apart from the Gson mapping. The branches
            // below test this code, not registrationResponse.getCode().
            JsonObject jsonObj = parser.parse(response.toString()).getAsJsonObject();
            String message = JsonUtil.getAsString(jsonObj, "Desc");
            String code = JsonUtil.getAsString(jsonObj, "Code");
	        Log.d("BOBRequest", RequestName + " Code.."+code+", message:"+message);
            // success code: 0000
            BOBRegistraionResponse registrationResponse = null;
            try {
                // A Gson mapping failure is only printed here, and registrationResponse stays null
                // for the steps below.
                registrationResponse = gson.fromJson(jsonReader, BOBRegistraionResponse.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This runs before the Code check, so a reminder can be added for a reply that then
            // takes an error branch.
            if(mIsNotify && registrationResponse.getData() != null) {//need push notify
                BOBCommunicationLogic.getInstance().addPushRemind(registrationResponse.getData());
            }
			RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
            // The default error code comes from the Gson field; only the 9999 branch replaces it
            // with the raw-tree code.
            error.setErrorCode(registrationResponse.getCode());
            // Outcomes are tested in order: 0000 is success, 9999 is a server error with Desc,
            // then a reply that still carries an appointment number, then the generic failure
            // text.
            if(code.equals("0000")) {


                BOBRegistration data = registrationResponse.getData();
                // The top-level message is copied onto the data object, so the caller receives it
                // with the BOBRegistration.
                data.setMessage(registrationResponse.getMessage());
                onSuccess(data);
                return;
            }
            if(code.equals("9999")) {
                error.setErrorCode(code);
                error.setErrorMsg(message);
                onSuccess(error);
                return;
            }
            // A non-success reply that still holds a number gets this text: the label, the number,
            // a newline, then the response message. For example, number 12 puts the label and 12
            // on the first line.
            if(registrationResponse.getData()!=null && registrationResponse.getData().getNumber() != null) {
				try {
					error.setErrorMsg("預約號碼: " + registrationResponse.getData().getNumber() + "\n" + registrationResponse.getMessage());
					onSuccess(error);
                    return;
				} catch (NullPointerException ex) {
					error.setErrorMsg(ex.getMessage());
					onSuccess(error);
                    return;
				}
			}
            try {
                // Generic failure: Desc and Failmessage joined by a newline. If this throws, a
                // fixed failure label takes the place of Desc.
                error.setErrorMsg(registrationResponse.getDesc() + "\n" + registrationResponse.getFailmessage());
            } catch (NullPointerException ex) {
                error.setErrorMsg("掛號失敗\n" + registrationResponse.getFailmessage());
            }
            onSuccess(error);
		} catch (Exception e) {
			e.printStackTrace();
			RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
			error.setErrorMsg(e.getMessage());
			this.onSuccess(error);
		}
	}

	@Override
	protected void onRequestFail(RequestError error) throws Exception {
		super.onRequestFail(error);
		Log.d("BOBRequest", RequestName + ", onRequestFail=" + error.getErrorMsg());
	}

}
