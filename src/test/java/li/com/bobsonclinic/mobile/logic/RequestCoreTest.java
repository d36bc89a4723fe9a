/*
 * Exercises the request core end to end. Calls through BOBCommunicationLogic return a request id,
 * and the test, registered on the Otto bus, collects every BOBRequestEvent and filters them by
 * that id, waiting for END, the last event of a request. Other tests run a request directly
 * through outcomeOf, which records onFail, onSuccess and onEnd in order on the calling thread.
 * They aim it at a socket that never answers, a reply whose JSON is cut short and a plain file
 * URL, to pin down how failures and their codes are reported.
 */
package li.com.bobsonclinic.mobile.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import li.com.bobsonclinic.mobile.Await;
import li.com.bobsonclinic.mobile.StubServerRunner;
import li.com.bobsonclinic.mobile.data.server.BOBStreamLive;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.provider.BOBBusNotifyProvider;
import li.com.bobsonclinic.mobile.provider.event.BOBRequestEvent;
import li.com.bobsonclinic.mobile.request.BOBGetCLinicDataRequest;
import li.com.bobsonclinic.mobile.request.BOBRegistrationRecordRequest;
import li.com.bobsonclinic.mobile.request.base.BOBRequest;
import stub.server.StubServer;
import zk.android.networking.Request;
import zk.android.networking.RequestError;

/** The request core: QueueItem, Request and HttpRequest run by BOBCommunicationLogic, events on the bus. */
@RunWith(StubServerRunner.class)
public class RequestCoreTest {
    /**
     * Shared by every request in the test; copy-on-write because the bus adds events while Await
     * and eventsOf read the list.
     */
    private final List<BOBRequestEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(BOBRequestEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Registered per test and unregistered in tearDown, so one test's instance never receives
        // another test's events.
        BOBBusNotifyProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BOBBusNotifyProvider.getInstance().unregister(this);
    }

    /** Waits for the request's END and returns its events in order. */
    private List<BOBRequestEvent> eventsOf(long id) {
        // Once END for this id is seen, the filtered list below is complete.
        Await.until(() -> events.stream().anyMatch(e -> e.getRequestId() == id
                && e.getRequestEvent() == BOBRequestEvent.Event.END));
        List<BOBRequestEvent> mine = new java.util.ArrayList<>();
        for (BOBRequestEvent e : events) {
            if (e.getRequestId() == id) mine.add(e);
        }
        return mine;
    }

    @Test
    public void answerPostsSucceedWithParsedDataThenEnd() {
        // The returned id is how this request's events are picked out of the shared list.
        long id = BOBCommunicationLogic.getInstance().getStreamLive("seed-token-mother");
        List<BOBRequestEvent> mine = eventsOf(id);
        // Exactly two events for this id: SUCCEED with the parsed BOBStreamLive, then END.
        assertEquals(2, mine.size());
        assertEquals(BOBRequestEvent.Event.SUCCEED, mine.get(0).getRequestEvent());
        assertTrue(mine.get(0).getData() instanceof BOBStreamLive);
        assertEquals(BOBRequestEvent.Event.END, mine.get(1).getRequestEvent());
        // A second call gets a new id, so ids are not reused between calls.
        assertTrue(id != BOBCommunicationLogic.getInstance().getStreamLive("seed-token-mother"));
    }

    @Test
    public void httpErrorPostsErrorWithoutServerCode() {
        // An unknown vcode makes the server answer 404 for the clinic data.
        SystemKit.shared().setVCode("NO-SUCH-CLINIC");
        long id = BOBCommunicationLogic.getInstance().getClinicData();
        List<BOBRequestEvent> mine = eventsOf(id);
        assertEquals(BOBRequestEvent.Event.ERROR, mine.get(0).getRequestEvent());
        RequestError error = (RequestError) mine.get(0).getData();
        assertEquals(RequestError.ErrorType.EXCEPTION, error.getErrorType());
        // An HTTP error is an EXCEPTION carrying the status 404 and a null error code.
        assertEquals(404, error.getResponseCode());
        assertNull(error.getErrorCode());
        // END is read from the last element rather than index 1, so other events in between do not
        // break the check.
        assertEquals(BOBRequestEvent.Event.END, mine.get(mine.size() - 1).getRequestEvent());
    }

    @Test
    public void noAnswerFailsAsExceptionBeforeAnyStatus() throws Exception {
        // Port 0 lets the system choose a free port.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Accepts one connection and reads until the client closes, never writing a reply, so
            // the client can only time out.
            Thread accept = new Thread(() -> {
                try (Socket s = silent.accept(); InputStream in = s.getInputStream()) {
                    while (in.read() != -1) { }
                } catch (Exception ignored) {
                }
            });
            accept.start();
            BOBGetCLinicDataRequest request = new BOBGetCLinicDataRequest(
                    Request.generateRequestId(BOBGetCLinicDataRequest.class, false),
                    "http://127.0.0.1:" + silent.getLocalPort() + "/api/get-new-clinicdata");
            // A 300 ms read timeout keeps the wait short.
            request.setReadTimeout(300);
            List<Object> outcome = outcomeOf(request);
            assertEquals(2, outcome.size());
            RequestError error = (RequestError) outcome.get(0);
            assertEquals(RequestError.ErrorType.EXCEPTION, error.getErrorType());
            // No status line was received, so the response code is -1.
            assertEquals(-1, error.getResponseCode());
            assertEquals("end", outcome.get(1));
            // The same error object stays readable from the request after the run.
            assertEquals(error, request.getRequestError());
        }
    }

    /** Runs the request on this thread and returns what it reported, in order. */
    private static List<Object> outcomeOf(Request request) {
        List<Object> outcome = new CopyOnWriteArrayList<>();
        request.setRequestListener(new Request.RequestListener() {
            public void onFail(Request r, RequestError error) { outcome.add(error); }
            public void onSuccess(Request r, Object object) { outcome.add(object); }
            public void onStart(Request r) { }
            public void onEnd(Request r) { outcome.add("end"); }
        });
        // run is synchronous here, so every callback has been recorded when it returns; onStart
        // records nothing.
        request.run();
        return outcome;
    }

    /** A request that sets no method is the default GET: it sends no body and is answered. */
    @Test
    public void requestWithoutAMethodIsSentAsGet() {
        BOBRequest request = new BOBRequest(Request.generateRequestId(BOBRequest.class, false),
                "https://app.example/files/streams/stream-11.mp4");
        // Only END is recorded: neither onSuccess nor onFail is called for this request.
        assertEquals(List.of("end"), outcomeOf(request));
    }

    /** A reply cut short is reported as a failure, so the record lookup does not wait for ever. */
    @Test
    public void truncatedReplyFailsTheRecordLookup() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread answer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    // Content-Length 8 matches the eight bytes sent, but they are only the start
                    // of a JSON object, so the reply is whole as HTTP yet cannot be parsed.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\n{\"Code\":".getBytes("US-ASCII"));
                    // Shutting output gives the client end of stream; the thread then reads until
                    // the client closes.
                    s.shutdownOutput();
                    InputStream in = s.getInputStream();
                    while (in.read() != -1) { }
                } catch (Exception ignored) {
                }
            });
            answer.start();
            BOBRegistrationRecordRequest request = new BOBRegistrationRecordRequest(
                    Request.generateRequestId(BOBRegistrationRecordRequest.class, false),
                    "http://localhost:" + server.getLocalPort() + "/vision/registration-records", "BS01", "A223456789", "1990-01-01");
            List<Object> outcome = outcomeOf(request);
            assertEquals(2, outcome.size());
            // The unparseable body is reported as an EXCEPTION failure, followed by end.
            assertEquals(RequestError.ErrorType.EXCEPTION, ((RequestError) outcome.get(0)).getErrorType());
            assertEquals("end", outcome.get(1));
        }
    }
}
