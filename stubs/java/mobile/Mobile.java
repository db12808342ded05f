// Stand-in for the xray core (mobile.Mobile), which can't be had. run(configPath) reads the
// config GoManager writes and serves its http inbound on 127.0.0.1:<port> as a plain HTTP proxy
// (absolute-URI requests and CONNECT) that forwards straight to the target: the tunnel's far end
// is a remote server and is not rebuilt. run blocks until stop() is called; stop() closes the open
// connections and returns once run has ended.
package mobile;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Mobile {
    private static volatile ServerSocket server;
    private static volatile Thread runner;
    private static final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private Mobile() {
    }

    public static void run(String configPath) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8));
        JSONObject inbound = config.getJSONArray("inbounds").getJSONObject(0);
        ServerSocket socket = new ServerSocket(inbound.getInt("port"), 50, InetAddress.getByName(inbound.optString("listen", "127.0.0.1")));
        server = socket;
        runner = Thread.currentThread();
        try {
            while (!socket.isClosed()) {
                Socket client = socket.accept();
                clients.add(client);
                new Thread(() -> serve(client), "xray-stub-conn").start();
            }
        } catch (IOException e) {
            if (!socket.isClosed()) throw e;
        }
    }

    public static void stop() throws IOException, InterruptedException {
        ServerSocket socket = server;
        server = null;
        if (socket != null) socket.close();
        for (Socket client : clients) client.close();
        // The port is free once run has returned.
        Thread running = runner;
        if (running != null && running != Thread.currentThread()) running.join();
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            String[] requestLine = head.substring(0, head.indexOf("\r\n")).split(" ");
            String rest = head.substring(head.indexOf("\r\n"));
            if ("CONNECT".equals(requestLine[0])) {
                String[] hostPort = requestLine[1].split(":");
                try (Socket target = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    pipe(c, target);
                }
                return;
            }
            URI uri = URI.create(requestLine[1]);
            int port = uri.getPort() > 0 ? uri.getPort() : 80;
            String path = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
            try (Socket target = new Socket(uri.getHost(), port)) {
                target.getOutputStream().write((requestLine[0] + " " + path + " " + requestLine[2] + rest)
                        .getBytes(StandardCharsets.ISO_8859_1));
                pipe(c, target);
            }
        } catch (Exception ignored) {
            // The client sees the connection close.
        } finally {
            clients.remove(client);
        }
    }

    /** The request line and headers, up to and including the blank line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') break;
        }
        return head.toString(StandardCharsets.ISO_8859_1.name());
    }

    /** Copies target to client on this thread and client to target on another, until both end. */
    private static void pipe(Socket client, Socket target) throws Exception {
        Thread up = new Thread(() -> copy(client, target), "xray-stub-up");
        up.start();
        copy(target, client);
        up.join();
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // One side closed.
        }
    }
}
