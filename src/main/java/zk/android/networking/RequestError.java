package zk.android.networking;

/**
 * Why a request failed. Transport failures carry only a type, the HTTP response code (-1 when
 * there was no response) and a message; errorCode stays null unless a parser sets the server's
 * own code.
 */
public class RequestError {
	public enum ErrorType {
		EXCEPTION, TIMEOUT, CONNECTION
	}

	private ErrorType mErrorType;
	private int mResponseCode = -1;
	private String mErrorCode;
	private String mErrorMsg;

	public RequestError(ErrorType type) {
		mErrorType = type;
	}

	public RequestError(ErrorType type, int responseCode) {
		mErrorType = type;
		mResponseCode = responseCode;
	}

	public RequestError(ErrorType type, int responseCode, String message) {
		mErrorType = type;
		mResponseCode = responseCode;
		mErrorMsg = message;
	}

	public ErrorType getErrorType() {
		return mErrorType;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(String errorCode) {
		mErrorCode = errorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		mErrorMsg = errorMsg;
	}
}
