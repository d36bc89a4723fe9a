package li.com.bobsonclinic.mobile;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A media address on this machine that counts the connections players open to it. It either
 * never answers (a slow source) or closes each connection at once (a failing one).
 */
public final class LocalSource implements AutoCloseable {
    public final AtomicInteger connections = new AtomicInteger();
    private final ServerSocket server = new ServerSocket(0);
    private final List<Socket> held = new ArrayList<>();

    public LocalSource(boolean failing) throws IOException {
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    connections.incrementAndGet();
                    if (failing) socket.close();
                    else held.add(socket);
                }
            } catch (IOException closed) {
                // the source was closed
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getLocalPort() + path;
    }

    /** Waits up to a second for the count to pass n; returns the count. */
    public int after(int n) throws InterruptedException {
        for (int i = 0; i < 50 && connections.get() <= n; i++) Thread.sleep(20);
        return connections.get();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket socket : held) socket.close();
    }
}
