/*
 * Adapts the queue item base to network requests. setRequestListener registers the request as its
 * own QueueItemListener, so the start, success and end events are forwarded to a RequestListener
 * with the request as argument. Failures come through onFail instead, which records the error.
 * Stopping the queue item delegates to the subclass's stopRequest.
 */
package zk.android.networking;

import zk.android.queue.QueueItem;

public abstract class Request extends QueueItem implements Runnable, QueueItem.QueueItemListener {
	protected RequestListener mRequestListener;
	
	/**
	 * Timeouts in milliseconds (30 s). HttpRequest passes them to HttpURLConnection.
	 */
	protected int CONNECTION_TIMEOUT = 30000;
	protected int SOCKET_TIMEOUT = 30000;
	protected int READ_TIMEOUT = 30000;

	private RequestError mRequestError;
	
	/**
	 * Stays -1 until a response code has been read.
	 */
	protected int mStatusCode = -1;

	protected Request(long id) {
		super(id);
	}

	@Override
	protected void stopQueueItem() throws Exception {
		stopRequest();
	}

	protected abstract void stopRequest() throws Exception;
	
	@Override
	protected abstract void execute() throws Exception;

	@Override
	public void onSuccess(QueueItem item, Object result) {
		if(mRequestListener != null) {
			mRequestListener.onSuccess(this, result);
		}
	}

	@Override
	public void onStart(QueueItem item) {
		if(mRequestListener != null) {
			mRequestListener.onStart(this);
		}
	}

	@Override
	public void onEnd(QueueItem item) {
		if(mRequestListener != null) {
			mRequestListener.onEnd(this);
		}
	}

	protected void onFail(RequestError error) {
		// Once the item is stopped, failures are neither recorded nor reported.
		if(isStop) {
			return;
		}
		mRequestError = error;
		if(mRequestListener != null) {
			try {
				mRequestListener.onFail(this, error);
			} catch (Exception e) {
				// A listener exception is printed, not propagated, so it cannot break the
				// request's own flow.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registering this object as the queue item listener is what routes the base events through
	 * the forwarding methods above.
	 */
	public final void setRequestListener(RequestListener l) {
		mRequestListener = l;
		super.setQueueItemListener(this);
	}
	
	public int getStatusCode() {
		return mStatusCode;
	}
	
	public RequestError getRequestError() {
		return mRequestError;
	}

	public final static long generateRequestId(Class<?> cls, boolean append_parent_id) {
		return generateQueueItemId(cls, append_parent_id);
	}

	public interface RequestListener {
		public void onFail(Request request, RequestError error);
		public void onSuccess(Request request, Object object);
		public void onStart(Request request);
		public void onEnd(Request request);
	}
}
