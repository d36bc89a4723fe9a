/*
 * Stand-in server for the app's tests and its start command (not part of the app). It plays the
 * app's fixed hosts, app.example (and staging.example), records.example and reports.example, over
 * HTTPS on port 443 of this machine, with its data in memory, seeded from stubs/server/seed.json.
 * The names reach it through -Djdk.net.hosts.file=target/stub/hosts, and the client trusts it
 * through -Djavax.net.ssl.trustStore=target/stub/stub.jks (both made by scripts/stub-setup.sh).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HttpsServer server;
    private static Store store;

    private StubServer() {
    }

    /**
     * Starts the one server of this JVM; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        store = new Store(System.getProperty("stub.seed", "stubs/server/seed.json"));
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/stub.jks"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread takes its daemon state from the thread that starts it:
        // started from a daemon thread, it does not keep a finished test JVM alive.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = s;
    }

    /**
     * Drops every change and issued token: the data is the seed's again.
     */
    public static synchronized void reset() throws Exception {
        if (store == null) {
            start();
        }
        store.reload();
    }

    /**
     * The stored record of the user with this token, as JSON text, or null: lets tests see what a
     * request changed.
     */
    public static String user(String token) {
        synchronized (store) {
            Object user = store.user(token);
            return user == null ? null : user.toString();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server listening on port 443");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (store) {
                reply = route(req);
            }
            if (reply == null) {
                reply = Reply.notFound();
            }
            System.err.println("stub: " + req.method + " " + req.host + req.path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "Server Error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Reply route(Req req) throws Exception {
        switch (req.host) {
            case "app.example":
            case "staging.example":
            case "localhost":
                return new BobsonApi(store).handle(req);
            case "records.example":
                return new RecordsApi(store).handle(req);
            case "reports.example":
                return new ReportsApi(store).handle(req);
            default:
                return null;
        }
    }

    /**
     * Empties one list of a clinic's data, e.g. ("BS01", "intros", "News"), until the next reset:
     * lets tests reach the app's empty-list branches.
     */
    public static void emptyList(String vcode, String... path) {
        synchronized (store) {
            JsonObject o = store.clinic(vcode);
            for (int i = 0; i < path.length - 1; i++) {
                o = o.getAsJsonObject(path[i]);
            }
            o.add(path[path.length - 1], new JsonArray());
        }
    }
}
