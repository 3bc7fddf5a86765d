/*
 * Tests create one instance per test that needs the service, await the state they expect and read
 * events back from ShadowLog. The serviceUrl each instance sets is static, so the most recent
 * instance wins.
 */
package app.live.stream;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/**
 * Serves the stream service stand-in, the files under stubs/service, on 127.0.0.1, counts the
 * requests per path and points StreamRequester at it. Also reads what reached the analytics
 * stand-in.
 */
final class StubService {
    final HttpServer server;
    final Map<String, Integer> hits = new ConcurrentHashMap<>();

    StubService() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for serviceUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Every request is counted, found or not, so tests can check that a path was asked for
            // even when it gave a 404.
            hits.merge(path, 1, Integer::sum);
            // The request path starts with a slash but is joined under stubs/service, relative to
            // the working directory.
            File file = new File("stubs/service", path);
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        StreamRequester.serviceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    void stop() {
        server.stop(0);
    }

    /** The events of that name that reached the analytics stand-in, oldest first. */
    static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpiderAgent")) {
            // Matching the name with its trailing space keeps one event name from picking up
            // another that merely starts with it.
            if (item.msg.startsWith(name + " ")) {
                events.add(new JSONObject(item.msg.substring(name.length() + 1)));
            }
        }
        return events;
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds of real time. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Running queued main-looper tasks on each round lets callbacks posted from background
            // work complete; the sleep gives that work real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
