package zk.android.queue;

import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One unit of work run on a worker thread. run() reports start, runs execute(), always ends the
 * item, then reports the end to the listener.
 */
public abstract class QueueItem implements Runnable {
	public static boolean DEBUG = false;

	protected final String TAG = getClass().getSimpleName();

	/**
	 * Shared by every item, so no two ids handed out in one process are equal, and none is 0.
	 */
	private static final AtomicLong sIdCounter = new AtomicLong();

	private final long mId;

	/**
	 * Set by stop(). Read by the running thread, hence volatile.
	 */
	protected volatile boolean isStop = false;

	private QueueItemListener mQueueItemListener;

	protected QueueItem(long id) {
		mId = id;
	}

	public long getId() {
		return mId;
	}

	@Override
	public void run() {
		if (mQueueItemListener != null) {
			mQueueItemListener.onStart(this);
		}
		try {
			execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			endQueueItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mQueueItemListener != null) {
			mQueueItemListener.onEnd(this);
		}
	}

	protected abstract void execute() throws Exception;

	protected abstract void stopQueueItem() throws Exception;

	protected void endQueueItem() throws Exception {
		if (DEBUG) {
			Log.d(TAG, "endQueueItem " + mId);
		}
	}

	/**
	 * Marks the item stopped and releases what it holds. Results that come after are dropped.
	 */
	public void stop() {
		isStop = true;
		try {
			stopQueueItem();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setQueueItemListener(QueueItemListener l) {
		mQueueItemListener = l;
	}

	protected void onSuccess(Object result) {
		if (mQueueItemListener != null) {
			mQueueItemListener.onSuccess(this, result);
		}
	}

	/**
	 * The low 32 bits are a process-wide counter, so ids never repeat. With append_parent_id the
	 * class name's hash goes into the high bits.
	 */
	public static long generateQueueItemId(Class<?> cls, boolean append_parent_id) {
		long id = sIdCounter.incrementAndGet();
		if (append_parent_id && cls != null) {
			id |= ((long) (cls.getName().hashCode() & 0x7fffffff)) << 32;
		}
		return id;
	}

	public interface QueueItemListener {
		public void onStart(QueueItem item);
		public void onSuccess(QueueItem item, Object result);
		public void onEnd(QueueItem item);
	}
}
