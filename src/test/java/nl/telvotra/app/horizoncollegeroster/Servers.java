/*
 * Chooses what the app's HTTP calls reach by pointing the JVM-wide http.proxyHost and
 * http.proxyPort at a local port. The target is the StubServer over stubs/timetable.txt, a server
 * with one fixed body, or a closed port. A test calls stub, answer or down before starting an
 * activity, and stop afterwards. The static waits let a test line up with the app's AsyncTasks and
 * with the main looper.
 */
package nl.telvotra.app.horizoncollegeroster;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * Test support: what answers the app's fixed hosts through the http proxy settings (the stub
 * server of stubs/, a one-answer server, or nothing), and waiting for the app's AsyncTasks.
 */
class Servers {

  /** The query strings that the one-answer server received. */
  final List<String> requests = new ArrayList<>();
  /**
   * Both stay null until stub or answer runs, which is why stop checks them.
   */
  private StubServer stub;
  private HttpServer oneAnswer;

  void stub() throws IOException {
    stub = new StubServer(0, Paths.get("stubs/timetable.txt"));
    proxy(stub.port());
  }

  /** Answers every request with this body and status 200. */
  void answer(String body) throws IOException {
    // Port 0 lets the system pick a free port, which getAddress reads back for the proxy.
    oneAnswer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    oneAnswer.createContext("/", exchange -> {
      // The query is recorded before the answer is sent, so a test can check what the app asked
      // for.
      requests.add(exchange.getRequestURI().getRawQuery());
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    oneAnswer.start();
    proxy(oneAnswer.getAddress().getPort());
  }

  /** Points the proxy at a port where nothing listens. */
  void down() throws IOException {
    // The socket is closed when the try block ends, so the port is free again and connections to
    // it are refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      proxy(socket.getLocalPort());
    }
  }

  void stop() {
    if (stub != null) stub.stop();
    if (oneAnswer != null) oneAnswer.stop(0);
    // Clearing the properties keeps a later test from reaching a server that has stopped.
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  private static void proxy(int port) {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", Integer.toString(port));
  }

  /**
   * Waits for the AsyncTasks started so far (execute() runs them one after another on
   * SERIAL_EXECUTOR); what they post to the main looper has not run yet.
   */
  static void waitForTasks() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // SERIAL_EXECUTOR runs one task at a time in order, so this countdown runs only after every
    // task queued before it. The wait gives up after 10 seconds without failing.
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    done.await(10, TimeUnit.SECONDS);
  }

  /** Waits for the AsyncTasks started so far, then runs what they posted to the main looper. */
  static void finishTasks() throws InterruptedException {
    waitForTasks();
    // idle runs everything queued on the main looper, such as the results the tasks posted.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
