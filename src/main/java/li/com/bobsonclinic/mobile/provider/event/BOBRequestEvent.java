package li.com.bobsonclinic.mobile.provider.event;

/**
 * Posted on BOBBusNotifyProvider for each step of a request, tagged with the id that
 * BOBCommunicationLogic returned for it.
 */
public class BOBRequestEvent {
    public enum Event {
        SUCCEED, TIMEOUT, ERROR, END
    }

    private final long mRequestId;
    private final Event mEvent;
    private final Object mData;

    public BOBRequestEvent(long requestId, Event event, Object data) {
        mRequestId = requestId;
        mEvent = event;
        mData = data;
    }

    public long getRequestId() {
        return mRequestId;
    }

    public Event getRequestEvent() {
        return mEvent;
    }

    /**
     * SUCCEED: the object the request passed on; ERROR and TIMEOUT: the RequestError; END: null.
     */
    public Object getData() {
        return mData;
    }
}
