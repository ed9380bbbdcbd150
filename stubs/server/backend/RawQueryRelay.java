package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * The public port of the stand-in server. The app appends queries without url-encoding them, and
 * the JDK HttpServer answers "400 Bad Request" to a request line holding raw UTF-8 bytes (some of
 * them are control characters in Latin-1). So this relay reads the head of each request,
 * percent-encodes what a URI may not hold, asks for "Connection: close", and then pipes the rest of
 * the request and the whole answer between the client and the HttpServer's internal port.
 */
final class RawQueryRelay {
    private static final String URI_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~!$&'()*+,;=:@/?";

    private final ServerSocket listener;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-relay");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private int targetPort;

    /** Binds the public port at once, so a busy port fails before anything else starts. */
    RawQueryRelay(int port) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    void start(int targetPort) {
        this.targetPort = targetPort;
        Thread acceptor = new Thread(this::acceptLoop, "backend-relay-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    void close() {
        closeQuietly(listener);
        for (Socket socket : open) {
            closeQuietly(socket);
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                open.add(client);
                workers.execute(() -> relay(client));
            } catch (IOException | RejectedExecutionException e) {
                // the listener was closed
            }
        }
    }

    private void relay(Socket client) {
        Socket backend = null;
        try {
            InputStream fromClient = new BufferedInputStream(client.getInputStream());
            byte[] head = readHead(fromClient);
            if (head == null) {
                return;
            }
            backend = new Socket(InetAddress.getLoopbackAddress(), targetPort);
            open.add(backend);
            OutputStream toBackend = backend.getOutputStream();
            toBackend.write(rewriteHead(head));
            toBackend.flush();
            workers.execute(() -> copy(fromClient, toBackend));     // the request body, if any
            copy(backend.getInputStream(), client.getOutputStream());
        } catch (IOException | RejectedExecutionException e) {
            // the client or the server went away
        } finally {
            closeQuietly(client);
            open.remove(client);
            if (backend != null) {
                closeQuietly(backend);
                open.remove(backend);
            }
        }
    }

    /** Reads up to and including the blank line after the headers; null if the client leaves first. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int newlines = 0;
        while (newlines < 2) {
            int b = in.read();
            if (b < 0 || head.size() > 65536) {
                return null;
            }
            head.write(b);
            if (b == '\n') {
                newlines++;
            } else if (b != '\r') {
                newlines = 0;
            }
        }
        return head.toByteArray();
    }

    /** Percent-encodes the request target and replaces any Connection header by "close". */
    static byte[] rewriteHead(byte[] head) {
        String[] lines = new String(head, StandardCharsets.ISO_8859_1).split("\r?\n");
        StringBuilder out = new StringBuilder();
        String requestLine = lines[0];
        int first = requestLine.indexOf(' ');
        int last = requestLine.lastIndexOf(' ');
        if (first > 0 && last > first) {
            out.append(requestLine, 0, first + 1)
                    .append(encodeTarget(requestLine.substring(first + 1, last)))
                    .append(requestLine.substring(last));
        } else {
            out.append(requestLine);
        }
        out.append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String name = lines[i].split(":", 2)[0].trim().toLowerCase();
            if (!lines[i].isEmpty() && !name.equals("connection") && !name.equals("keep-alive")) {
                out.append(lines[i]).append("\r\n");
            }
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String encodeTarget(String target) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);       // one byte each, read as Latin-1
            boolean escape = c == '%' && i + 2 < target.length()
                    && Character.digit(target.charAt(i + 1), 16) >= 0
                    && Character.digit(target.charAt(i + 2), 16) >= 0;
            if (escape || URI_CHARS.indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", (int) c & 0xff));
            }
        }
        return out.toString();
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // already closed
        }
    }
}
