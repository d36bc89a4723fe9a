/*
 * Looks up registration records by VCode, identity card number and birth date. onRequestFinished
 * parses BOBRegistraionRecordsResponse. A success code hands the data list to onSuccess. Any other
 * code hands a RequestError to onSuccess as well, so receivers must check which type they got.
 * Read or parse exceptions and transport failures reach onFail instead.
 */
package li.com.bobsonclinic.mobile.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import li.com.bobsonclinic.mobile.data.server.response.BOBRegistraionRecordsResponse;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;

import zk.android.networking.RequestError;
import zk.android.networking.request.HttpRequest;

public class BOBRegistrationRecordRequest extends BOBRequest {
    public final String RequestName = BOBRegistrationRecordRequest.class.getSimpleName();
    StringBuffer response;
    String mCid;

    /**
     * The method is set before the timeout here, which is the literal 10000 instead of
     * BOBAPI.REQUEST_TIMEOUT. The three values go out as form fields VCode, IdentityCard and
     * Birthdate.
     */
    public BOBRegistrationRecordRequest(long requestId, String url, String vCode, String idCard, String birthday) {
        super(requestId, url);
        setRequestMethod(HttpRequest.RequestType.POST);
        setConnectionTimeout(10000);
        addEntity("VCode", vCode);
        addEntity("IdentityCard", idCard);
        addEntity("Birthdate", birthday);
        // Only the VCode is logged, not the identity card or the birth date.
        Log.d("BOBRequest", RequestName + ", " + vCode);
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
            BOBRegistraionRecordsResponse data = gson.fromJson(jsonReader, BOBRegistraionRecordsResponse.class);
            // Code "0000" means success. Any other code is turned into a RequestError carrying the
            // server's code and desc. A missing code makes equals throw, and the catch below
            // reports it as a failure.
            if (data.getCode().equals("0000"))
                onSuccess(data.getData());
            else {
                // Server error code is passed on as a RequestError
                RequestError error = new RequestError(RequestError.ErrorType.EXCEPTION);
                error.setErrorCode(data.getCode());
                error.setErrorMsg(data.getDesc());
                // The error travels through onSuccess, not onFail. A server-side rejection reaches
                // the same callback as real data, marked only by its RequestError type.
                onSuccess(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // mStatusCode from BOBRequest is attached so the receiver can tell an HTTP status
            // apart from a parse problem.
            onFail(new RequestError(RequestError.ErrorType.EXCEPTION, mStatusCode, e.getMessage()));
        }
    }

    /**
     * After the base handling and a debug log of the response code and error type, onFail receives
     * the original cause. Both branches of the mInputStream check make the same call. If that call
     * throws, the catch calls onFail with the same cause once more.
     */
    @Override
    protected void onRequestFail(RequestError cause) throws Exception {
        super.onRequestFail(cause);
        Log.d("BOBRequest", RequestName + " onRequestFail " + cause.getResponseCode() +
                ",getErrorType " + cause.getErrorType());
        try {
            if (mInputStream != null) {
                onFail(cause);
            } else {
                onFail(cause);
            }
        } catch (Exception e) {
            onFail(cause);
        }
    }

}
