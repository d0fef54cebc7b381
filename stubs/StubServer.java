/*
 * Stand-in for the two servers the app calls and that cannot be had: the schedule server
 * (http://schedule.example/v1/get/...) and the roster server (http://roster.example/v1/getroster.php).
 * One JDK HttpServer answers both from the timetable file beside it (stubs/timetable.txt). The app
 * reaches it through the JVM's http.proxyHost / http.proxyPort pointed at 127.0.0.1, so each request
 * line carries the absolute URL and the answer is chosen by its path.
 * Run: java stubs/StubServer.java [port, default 8080] [timetable file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Year;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class StubServer {

  private final List<String[]> sectors = new ArrayList<>();
  private final List<String[]> lessons = new ArrayList<>();
  private final HttpServer server;

  public StubServer(int port, Path timetable) throws IOException {
    for (String line : Files.readAllLines(timetable)) {
      String[] f = line.split("\\|", -1);
      if (f[0].equals("sector")) sectors.add(f);
      if (f[0].equals("lesson")) lessons.add(f);
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String[] path = exchange.getRequestURI().getPath().split("/");
    String body = null;
    if (path.length == 6 && path[3].equals("sectors") && path[4].equals("location")) {
      body = sectors(path[5]);
    } else if (path.length == 6 && path[3].equals("persons")) {
      body = persons(path[4], path[5]);
    } else if (path.length == 3 && path[2].equals("getroster.php")) {
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      try {
        body = roster(query.get("sectorid"), query.get("modus"), query.get("name"),
            Integer.parseInt(query.get("week")));
      } catch (NumberFormatException e) {
        // no or bad week: 404 below
      }
    }
    byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** {"items":[{"id","label","tel"}]}: the sectors at that location. */
  private String sectors(String location) {
    StringJoiner items = new StringJoiner(",");
    for (String[] s : sectors) {
      if (s[1].equals(location)) {
        items.add("{\"id\":" + q(s[2]) + ",\"label\":" + q(s[3]) + ",\"tel\":" + q(s[4]) + "}");
      }
    }
    return "{\"items\":[" + items + "]}";
  }

  /** {"items":[{"id","label"}]}: the sector's classes for Student, its teachers for Docent. */
  private String persons(String modus, String sector) {
    Set<String> names = new LinkedHashSet<>();
    for (String[] l : lessons) {
      if (l[1].equals(sector)) names.add(modus.equals("Docent") ? l[3] : l[2]);
    }
    StringJoiner items = new StringJoiner(",");
    for (String name : names) items.add("{\"id\":" + q(name) + ",\"label\":" + q(name) + "}");
    return "{\"items\":[" + items + "]}";
  }

  /**
   * {"days":[{"date","details":[{"hour","begin","end","description"}]}]}: Monday to Friday of that
   * ISO week of the current year, dates and times as Unix seconds of this machine's time zone. An
   * unknown sector, class or name gives no days.
   */
  private String roster(String sector, String modus, String name, int week) {
    boolean docent = "Docent".equals(modus);
    List<String[]> own = new ArrayList<>();
    for (String[] l : lessons) {
      if (l[1].equals(sector) && (docent ? l[3] : l[2]).equals(name)) own.add(l);
    }
    own.sort(Comparator.comparing((String[] l) -> l[6]));
    StringJoiner days = new StringJoiner(",");
    ZoneId zone = ZoneId.systemDefault();
    LocalDate monday = LocalDate.of(Year.now().getValue(), 1, 4).with(DayOfWeek.MONDAY).plusWeeks(week - 1);
    for (int d = 0; d < 5 && !own.isEmpty(); d++) {
      LocalDate date = monday.plusDays(d);
      StringJoiner details = new StringJoiner(",");
      for (String[] l : own) {
        if (Integer.parseInt(l[4]) != d + 1) continue;
        long begin = date.atTime(LocalTime.parse(l[6])).atZone(zone).toEpochSecond();
        long end = date.atTime(LocalTime.parse(l[7])).atZone(zone).toEpochSecond();
        String description = l[8] + " " + l[9] + " " + (docent ? l[2] : l[3]);
        details.add("{\"hour\":" + q(l[5]) + ",\"begin\":" + q("" + begin) + ",\"end\":" + q("" + end)
            + ",\"description\":" + q(description) + "}");
      }
      days.add("{\"date\":" + q("" + date.atStartOfDay(zone).toEpochSecond()) + ",\"details\":[" + details + "]}");
    }
    return "{\"days\":[" + days + "]}";
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> query = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return query;
  }

  private static String q(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path timetable = Paths.get(args.length > 1 ? args[1] : "stubs/timetable.txt");
    StubServer stub = new StubServer(port, timetable);
    System.out.println("Stub schedule and roster server on 127.0.0.1:" + stub.port());
  }
}
