/*
 * Turns app actions into asynchronous server requests and reports each outcome through the event
 * bus. A public method builds one request with an id made from its class and the matching BOBAPI
 * address, then hands it to execute, which attaches the shared listener, submits it to the daemon
 * pool and returns the id. The listener turns each callback into a BOBRequestEvent tagged with
 * that id, and post moves it onto the main looper before it reaches BOBBusNotifyProvider. All
 * calls share one instance, pool and listener, so their events reach the same bus and are told
 * apart only by id.
 */
package li.com.bobsonclinic.mobile.logic;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import li.com.bobsonclinic.mobile.data.BOBRegistrationData;
import li.com.bobsonclinic.mobile.data.server.BOBRegistration;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import li.com.bobsonclinic.mobile.request.BOBAddPushRemindRequest;
import li.com.bobsonclinic.mobile.request.BOBBabyPhotoRequest;
import li.com.bobsonclinic.mobile.request.BOBCancelRegistrationRequest;
import li.com.bobsonclinic.mobile.request.BOBCenterListRequest;
import li.com.bobsonclinic.mobile.request.BOBDateScheduleRequest;
import li.com.bobsonclinic.mobile.request.BOBDeletePushRemindRequest;
import li.com.bobsonclinic.mobile.request.BOBDoctorRequest;
import li.com.bobsonclinic.mobile.request.BOBGetCLinicDataRequest;
import li.com.bobsonclinic.mobile.request.BOBInspectionReportRequest;
import li.com.bobsonclinic.mobile.request.BOBIntroListRequest;
import li.com.bobsonclinic.mobile.request.BOBLoginRequest;
import li.com.bobsonclinic.mobile.request.BOBMomActivitiesRequest;
import li.com.bobsonclinic.mobile.request.BOBMonthClinicTableRequest;
import li.com.bobsonclinic.mobile.request.BOBPushRemindListRequest;
import li.com.bobsonclinic.mobile.request.BOBRegistrationRecordRequest;
import li.com.bobsonclinic.mobile.request.BOBRegistrationRequest;
import li.com.bobsonclinic.mobile.request.BOBStreamListRequest;
import li.com.bobsonclinic.mobile.request.BOBStreamLiveRequest;
import li.com.bobsonclinic.mobile.request.BOBUpdateDeviceTokenRequest;
import li.com.bobsonclinic.mobile.request.BOBUpdatePasswordRequest;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;

import zk.android.networking.Request;
import zk.android.networking.RequestError;

/**
 * Starts the app's requests. Each call builds its request, runs it on a worker thread and returns
 * its id at once; the request's progress comes back as BOBRequestEvents with that id on
 * BOBBusNotifyProvider, posted on the main thread, so a caller there has stored the id before any
 * event of it arrives.
 */
public class BOBCommunicationLogic {
    /**
     * Built on the first getInstance call and kept afterwards; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static BOBCommunicationLogic instance;

    // Daemon threads, so pending requests never keep the process alive.
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        // A cached pool starts a new thread whenever none is idle, so a slow request never holds
        // back the next one; idle threads are later reclaimed.
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BOBRequest");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * onSuccess → SUCCEED with whatever the request passed (server refusals come as a
     * RequestError here); onFail → TIMEOUT or ERROR with the RequestError; onEnd → END.
     */
    private final Request.RequestListener mListener = new Request.RequestListener() {
        @Override
        public void onFail(Request request, RequestError error) {
            // Only an error whose type is TIMEOUT becomes TIMEOUT; a null error or any other type
            // becomes ERROR, and the null test keeps getErrorType from being called on null.
            BOBRequestEvent.Event event = (error != null && error.getErrorType() == RequestError.ErrorType.TIMEOUT)
                    ? BOBRequestEvent.Event.TIMEOUT : BOBRequestEvent.Event.ERROR;
            // The RequestError itself is the payload, so subscribers can read its type and
            // details; it may be null.
            post(new BOBRequestEvent(request.getId(), event, error));
        }

        @Override
        public void onSuccess(Request request, Object object) {
            // The object is passed on as the request gave it, with no cast or check, so
            // subscribers must know what type each request yields.
            post(new BOBRequestEvent(request.getId(), BOBRequestEvent.Event.SUCCEED, object));
        }

        // Start is dropped, so subscribers never see a start event and must treat a request as
        // running once they hold its id.
        @Override
        public void onStart(Request request) {
        }

        @Override
        public void onEnd(Request request) {
            // END has no payload; a subscriber takes the result from the SUCCEED, TIMEOUT or ERROR
            // event with the same id.
            post(new BOBRequestEvent(request.getId(), BOBRequestEvent.Event.END, null));
        }
    };

    /**
     * Wrapping the bus post in a main-looper Handler makes delivery happen on the UI thread
     * whichever worker thread the listener ran on; a new Handler each time means none is kept as a
     * field.
     */
    private static void post(final BOBRequestEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BOBBusNotifyProvider.getInstance().post(event);
            }
        });
    }

    /**
     * synchronized stops two threads from both seeing null and building two instances, each with
     * its own pool and listener.
     */
    public static synchronized BOBCommunicationLogic getInstance() {
        if (instance == null) {
            instance = new BOBCommunicationLogic();
        }
        return instance;
    }

    private BOBCommunicationLogic() {
    }

    /**
     * The listener is set before submission, so it is in place from the worker's first callback;
     * the returned id is the request's own, which is the id its events carry.
     */
    private long execute(Request request) {
        request.setRequestListener(mListener);
        mExecutor.execute(request);
        return request.getId();
    }

    private static long newId(Class<?> cls) {
        return Request.generateRequestId(cls, false);
    }

    /**
     * Each public method from here on only builds its request and calls execute; none waits for
     * the network, and its arguments go to the request unchanged.
     */
    public long postUserLogin(String account, String password, String hospitalId) {
        return execute(new BOBLoginRequest(newId(BOBLoginRequest.class), BOBAPI.getPostLoginURL(), account, password, hospitalId));
    }

    public long getClinicData() {
        return execute(new BOBGetCLinicDataRequest(newId(BOBGetCLinicDataRequest.class), BOBAPI.getClinicDataURL()));
    }

    public long getMonthClinicTable() {
        return execute(new BOBMonthClinicTableRequest(newId(BOBMonthClinicTableRequest.class), BOBAPI.getGetMonthClinictableURL()));
    }

    public long getDateSchedule(String vCode, String date) {
        return execute(new BOBDateScheduleRequest(newId(BOBDateScheduleRequest.class), BOBAPI.getGetDateScheduleURL(), vCode, date));
    }

    public long getDoctor(String vCode) {
        return execute(new BOBDoctorRequest(newId(BOBDoctorRequest.class), BOBAPI.getGetDoctorsURL(), vCode));
    }

    public long getRegistration(BOBRegistrationData data, boolean isSend) {
        return execute(new BOBRegistrationRequest(newId(BOBRegistrationRequest.class), BOBAPI.getGetRegistrationURL(), data, isSend));
    }

    public long getRegistrationRecord(String vCode, String idCard, String birthday) {
        return execute(new BOBRegistrationRecordRequest(newId(BOBRegistrationRecordRequest.class), BOBAPI.getGetRecordRegistrationURL(), vCode, idCard, birthday));
    }

    public long getRegistrationCancel(String vCode, String regisId, String birthday) {
        return execute(new BOBCancelRegistrationRequest(newId(BOBCancelRegistrationRequest.class), BOBAPI.getGetCancelRegistrationURL(), vCode, regisId, birthday));
    }

    public long getStreamList(String token) {
        return execute(new BOBStreamListRequest(newId(BOBStreamListRequest.class), BOBAPI.getPostStreamListURL(), token));
    }

    public long getStreamLive(String token) {
        return execute(new BOBStreamLiveRequest(newId(BOBStreamLiveRequest.class), BOBAPI.getPostStreamLiveURL(), token));
    }

    public long getInspectionReport(String token) {
        return execute(new BOBInspectionReportRequest(newId(BOBInspectionReportRequest.class), BOBAPI.getPOSTInspectReportsURL(), token));
    }

    /**
     * This method and the next two take no token argument: they read SystemKit's user token at
     * call time, so they send whatever token is stored when called.
     */
    public long postMomActivities() {
        return execute(new BOBMomActivitiesRequest(newId(BOBMomActivitiesRequest.class), BOBAPI.getMomAtivitiesURL(), SystemKit.shared().getUserToken()));
    }

    public long getCenterList() {
        return execute(new BOBCenterListRequest(newId(BOBCenterListRequest.class), BOBAPI.getCenterListURL(), SystemKit.shared().getUserToken()));
    }

    public long getBabyPhotoList(String type) {
        return execute(new BOBBabyPhotoRequest(newId(BOBBabyPhotoRequest.class), BOBAPI.getBabyPhotoURL(), SystemKit.shared().getUserToken(), type));
    }

    /**
     * "News" items are sub-intros, so they come from the sub-intro list; other types from the
     * intro list.
     */
    public long postIntroList(String token, String type) {
        // Comparing from the constant side means a null type takes the intro list instead of
        // throwing; the type is sent in the request either way. E.g. TYPE_NEWS goes to the
        // sub-intro list, any other value to the intro list.
        String url = BOBIntroListRequest.TYPE_NEWS.equals(type) ? BOBAPI.getSubIntroListURL() : BOBAPI.getIntroListURL();
        return execute(new BOBIntroListRequest(newId(BOBIntroListRequest.class), url, token, type));
    }

    public long getPushRemindList() {
        return execute(new BOBPushRemindListRequest(newId(BOBPushRemindListRequest.class), BOBAPI.getPushRemindListURL()));
    }

    public long addPushRemind(BOBRegistration data) {
        return execute(new BOBAddPushRemindRequest(newId(BOBAddPushRemindRequest.class), BOBAPI.getAddUserRemindURL(), data));
    }

    public long deletePushRemind(String number) {
        return execute(new BOBDeletePushRemindRequest(newId(BOBDeletePushRemindRequest.class), BOBAPI.getDeleteUserRemindURL(), number));
    }

    public long updatePassword(String token, String password) {
        return execute(new BOBUpdatePasswordRequest(newId(BOBUpdatePasswordRequest.class), BOBAPI.getUpdatePasswordURL(), token, password));
    }

    public long updateDeviceToken(String token, String devtoken) {
        return execute(new BOBUpdateDeviceTokenRequest(newId(BOBUpdateDeviceTokenRequest.class), BOBAPI.getUpdateDeviceTokenURL(), token, devtoken));
    }
}
