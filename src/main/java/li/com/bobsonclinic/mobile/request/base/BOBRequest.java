package li.com.bobsonclinic.mobile.request.base;

import java.io.InputStream;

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
}
