/*
 * Runs one HTTP exchange over HttpURLConnection as a queue item. execute builds the URL with
 * encoded query parameters, opens the connection, sets the method, timeouts and headers, writes
 * the body, calls onConnectionReady and connects. Responses below 400 go to onRequestFinished and
 * 400 or above to onRequestFail. The body is URL-encoded form data, or multipart/form-data when
 * file entities exist. The connection and response stream live in fields and are released by
 * stopRequest, which runs after every execute and when the queue item ends.
 */
package zk.android.networking.request;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

import zk.android.networking.Request;
import zk.android.networking.RequestError;
import zk.android.networking.RequestError.ErrorType;

public class HttpRequest extends Request {

	protected HttpURLConnection urlConnection = null;

	protected String mURL;

	protected InputStream mInputStream;
	
	/**
	 * 524288-byte copy buffer for file uploads.
	 */
	protected static final int BUFFER_SIZE = 1024*512;

	protected boolean mUseCaches = false;

	protected List<NameValuePair> mUrlParams;

	protected List<NameValuePair> mHeaders;

	protected List<NameValuePair> mEntities;

	protected List<NameValuePair> mFileEntities;

	protected RequestType mType;

	/**
	 * Used in both the Content-Type header and the multipart body, so it must not change between
	 * prepareHeaders and prepareEntities.
	 */
	protected String mBoundary = "===" + System.currentTimeMillis() + "===";

	protected String mCharset = "UTF-8";

	protected HttpRequest(long id, String request_URL) {
		super(id);
		mURL = request_URL;
	}

	protected void setRequestMethod(RequestType type) {
		mType = type;
	}

	/**
	 * The query is appended to mURL itself, so after this call the field holds the full URL.
	 * Parameters a=1 and b="x y" give "?a=1&b=x+y", since URLEncoder turns spaces into +.
	 */
	protected String getUrl() throws UnsupportedEncodingException {
		if (mUrlParams != null && mUrlParams.size() >= 1) {
			StringBuilder urlParametersBuilder = new StringBuilder();

			boolean flag = true;
			for (NameValuePair param : mUrlParams) {
				if (flag) {
					flag = false;
				} else {
					urlParametersBuilder.append("&");
				}
				urlParametersBuilder.append(URLEncoder.encode(param.getName(), mCharset)).append("=").append(URLEncoder.encode(param.getValue(), mCharset));
			}
			mURL = mURL + "?" + urlParametersBuilder.toString();
		}

		return mURL;
	}

	protected void prepareConnection() throws ProtocolException {
		// With no type set, the method is left at HttpURLConnection's default, GET. setDoOutput is
		// needed before a body can be written for POST and PUT.
		if (mType != null) {
			urlConnection.setRequestMethod(mType.name());
			if (mType == RequestType.POST || mType == RequestType.PUT) {
				urlConnection.setDoOutput(true);
			}
		}

		urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
		urlConnection.setReadTimeout(READ_TIMEOUT);
		urlConnection.setUseCaches(mUseCaches);
		urlConnection.setDoInput(true);
	}

	public RequestType getRequestType() {
		return mType;
	}

	public void setConnectionTimeout(int connectTimeout) {
		CONNECTION_TIMEOUT = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		READ_TIMEOUT = readTimeout;
	}

	/**
	 * The lists are created on first use. Duplicate names are kept and all sent.
	 */
	protected synchronized void addUrlParameter(String name, String value) {
		if (mUrlParams == null) {
			mUrlParams = new ArrayList<NameValuePair>();
		}
		mUrlParams.add(new BasicNameValuePair(name, value));
	}

	protected synchronized void addHeader(String name, String value) {
		if (mHeaders == null) {
			mHeaders = new ArrayList<NameValuePair>();
		}
		mHeaders.add(new BasicNameValuePair(name, value));
	}

	protected synchronized void addEntity(String key, String Value) {
		if (mEntities == null) {
			mEntities = new ArrayList<NameValuePair>();
		}
		mEntities.add(new BasicNameValuePair(key, Value));
	}

	protected synchronized void addFileEntity(String key, String Value) {
		if (mFileEntities == null) {
			mFileEntities = new ArrayList<NameValuePair>();
		}
		mFileEntities.add(new BasicNameValuePair(key, Value));
	}

	/**
	 * setRequestProperty replaces an earlier value with the same name. A duplicate header
	 * therefore keeps its last value, and the multipart Content-Type, set afterwards, overrides
	 * any custom one.
	 */
	protected void prepareHeaders() {
		if (mHeaders != null) {
			for (NameValuePair header : mHeaders) {
				urlConnection.setRequestProperty(header.getName(), header.getValue());
			}
		}

		if (mType == RequestType.POST || mType == RequestType.PUT) {
			if (mFileEntities != null && mFileEntities.size() > 0) {
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
				urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
			}
		}
	}

	protected void prepareEntities() throws Exception {
		// GET (also when no type is set) and DELETE send no body, so any entities added to them
		// are ignored.
		if (mType == null || mType == RequestType.GET || mType == RequestType.DELETE) {
			return;
		}

		DataOutputStream out = null;
		BufferedWriter mWriter = null;
		PrintWriter mMultiPartWriter = null;
		try {
			// getOutputStream connects implicitly, so the method and headers must already be set.
			out = new DataOutputStream(urlConnection.getOutputStream());

			if (mFileEntities != null && mFileEntities.size() > 0) {
				mMultiPartWriter = new PrintWriter(new OutputStreamWriter(out, mCharset), true);

				// Text fields come before file parts. Each is a boundary line, a disposition, a
				// text/plain type, a blank line, the value and a CRLF.
				if (mEntities != null && mEntities.size() > 0) {
					for (NameValuePair pair : mEntities) {
						mMultiPartWriter.append("--" + mBoundary);
						mMultiPartWriter.append("\r\n");
						mMultiPartWriter.append("Content-Disposition: form-data; name=\"" + pair.getName() + "\"");
						mMultiPartWriter.append("\r\n");
						mMultiPartWriter.append("Content-Type: text/plain; charset=" + mCharset);
						mMultiPartWriter.append("\r\n");
						mMultiPartWriter.append("\r\n");
						mMultiPartWriter.append(pair.getValue());
						mMultiPartWriter.append("\r\n");
						mMultiPartWriter.flush();
					}
				}

				String photo_path = "";
				FileInputStream in = null;
				byte[] buf = null;
				int bytesRead = 0;
				for (NameValuePair pair : mFileEntities) {
					photo_path = pair.getValue().replace("file://", "");
					File photo = new File(photo_path);
					if (!photo.exists()) {
						continue;
					}

					mMultiPartWriter.append("--" + mBoundary);
					mMultiPartWriter.append("\r\n");
					// The filename sent is the decimal hashCode of the local path, not the real
					// file name.
					mMultiPartWriter.append("Content-Disposition: form-data; name=\"" + pair.getName() + "\"; filename=\"" + photo_path.hashCode() + "\"");
					mMultiPartWriter.append("\r\n");
					mMultiPartWriter.append("Content-Type: application/octet-stream");
					mMultiPartWriter.append("\r\n");
					mMultiPartWriter.append("\r\n");
					// Flushing the writer first makes its part headers reach the stream before the
					// raw file bytes written directly to out.
					mMultiPartWriter.flush();

					in = new FileInputStream(photo);
					try {
						buf = new byte[BUFFER_SIZE];
						bytesRead = 0;
						while ((bytesRead = in.read(buf)) != -1) {
							out.write(buf, 0, bytesRead);
						}
						out.flush();
					} finally {
						in.close();
					}

					mMultiPartWriter.append("\r\n");
					mMultiPartWriter.flush();
				}

				// The multipart body ends with a blank line and the closing "--boundary--" line.
				mMultiPartWriter.append("\r\n");
				mMultiPartWriter.flush();
				mMultiPartWriter.append("--" + mBoundary + "--");
				mMultiPartWriter.append("\r\n");
				mMultiPartWriter.flush();
			} else {
				if (mEntities != null && mEntities.size() >= 1) {
					mWriter = new BufferedWriter(new OutputStreamWriter(out, mCharset));

					StringBuilder postDataBuilder = new StringBuilder();

					boolean flag = true;
					for (NameValuePair param : mEntities) {
						// Pairs with a null or empty name or value are dropped. Because flag is
						// cleared only when a pair is written, a=1, b="", c=2 gives "a=1&c=2" with
						// no stray "&".
						if (param.getName() == null || "".equals(param.getName()) || param.getValue() == null || "".equals(param.getValue())) {
							continue;
						}

						if (flag) {
							flag = false;
						} else {
							postDataBuilder.append("&");
						}
						postDataBuilder.append(URLEncoder.encode(param.getName(), mCharset)).append("=").append(URLEncoder.encode(param.getValue(), mCharset));
						if (DEBUG) {
							Log.e(TAG, "pair getName=" + param.getName());
						}
					}

					mWriter.write(postDataBuilder.toString());
					mWriter.flush();
				}
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if (mWriter != null) {
				mWriter.flush();
				mWriter.close();
			}

			if (mMultiPartWriter != null) {
				mMultiPartWriter.flush();
				mMultiPartWriter.close();
			}

			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	protected void execute() throws Exception {
		try {
			if (isStop) {
				return;
			}

			// The order matters: the URL, method, headers and body are all fixed before connect.
			// connect is ignored if getOutputStream already opened the connection.
			urlConnection = getHttpURLConnection(getUrl());
			
			prepareConnection();
			prepareHeaders();
			prepareEntities();
			
			onConnectionReady();
			
			urlConnection.connect();
			
			mStatusCode = urlConnection.getResponseCode();
			
			// A stop that arrives while the response code is awaited discards the result.
			if(isStop) {
				return;
			}
			
			if (mStatusCode == HttpURLConnection.HTTP_OK) {
				mInputStream = urlConnection.getInputStream();
				requestSuccess(mInputStream);
			} else if(mStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				mInputStream = urlConnection.getErrorStream();
				requestFail(new RequestError(ErrorType.EXCEPTION, mStatusCode));
			} else {
				mInputStream = urlConnection.getInputStream();
				requestSuccess(mInputStream);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			requestFail(new RequestError(ErrorType.TIMEOUT, mStatusCode, e.getMessage()));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			requestFail(new RequestError(ErrorType.CONNECTION, mStatusCode, e.getMessage()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			requestFail(new RequestError(ErrorType.CONNECTION, mStatusCode, e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			requestFail(new RequestError(ErrorType.EXCEPTION, mStatusCode, e.getMessage()));
		} finally {
			// The stream is closed and the connection dropped as soon as execute ends, so
			// onRequestFinished must read the stream before it returns.
			stopRequest();
		}
	}

	/**
	 * Subclasses can override this to supply a differently configured connection.
	 */
	protected HttpURLConnection getHttpURLConnection(String strUrl) throws Exception {
		return (HttpURLConnection) new URL(strUrl).openConnection();
	}

	@Override
	protected void stopRequest() throws Exception {
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
		} catch (Exception e1) {
		}

		try {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		mInputStream = null;
		urlConnection = null;
		if (DEBUG) {
			Log.e(TAG, "stopRequest");
		}
	}
	
	@Override
	protected void endQueueItem() throws Exception {
		super.endQueueItem();
		stopRequest();
	}

	private final void requestFail(RequestError error) throws Exception {
		if (isStop) {
			return;
		}
		onRequestFail(error);
	}

	private final void requestSuccess(final InputStream inputStream) {
		// The stream is stored even when stopped, so stopRequest still closes it.
		mInputStream = inputStream;
		if (isStop) {
			return;
		}
		onRequestFinished(inputStream);
	}

	/**
	 * Overrides that skip super must report the failure themselves, or no listener hears of it.
	 */
	protected void onRequestFail(RequestError error) throws Exception {
		onFail(error);
	}

	protected void onConnectionReady() {
	}

	/**
	 * By default the raw InputStream is the success result, and it is closed by stopRequest once
	 * execute finishes.
	 */
	protected void onRequestFinished(InputStream result) {
		onSuccess(result);
	}

	public enum RequestType {
		POST, GET, PUT, DELETE
	}
}
