// Stands in for the school's web services and file host, for tests only; this is not the real service.
package school;

import com.sun.net.httpserver.*;
import org.json.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Answers the app's .svc calls from an editable JSON data file; any other path is a file under filesDir. */
public class SchoolServer {
  private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
  /**
   * Prefix of the photo links built by photo; it stays fixed whatever ports start is given.
   */
  private static final String UPLOADS = "http://www.portal.example/uploads/";
  /**
   * Stamps new messages. Zero-padded year-first text sorts in time order, which newest and thread
   * rely on when they compare dates as strings.
   */
  private static final DateTimeFormatter NOW = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
  /**
   * Keyed by lower-case file extension; any other extension is served as application/octet-stream.
   */
  private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
      "pdf", "application/pdf", "txt", TEXT, "apk", "application/vnd.android.package-archive", "json", JSON);

  /**
   * filesDir is made absolute and normalized once, so file can test with startsWith whether a
   * resolved path stays inside it.
   */
  private final Path dataFile, filesDir, keyStore;
  /**
   * Cloned, so later changes to the caller's array do not alter the password used by start.
   */
  private final char[] password;
  /**
   * The whole mutable database. Requests read and edit this one tree while holding this object's
   * monitor.
   */
  private JSONObject data;
  private HttpServer http, https;
  /**
   * One pool serves both servers and is shut down by stop.
   */
  private ExecutorService pool;

  public SchoolServer(Path dataFile, Path filesDir, Path keyStoreP12, char[] password) {
    this.dataFile = dataFile;
    this.filesDir = filesDir.toAbsolutePath().normalize();
    this.keyStore = keyStoreP12;
    this.password = password.clone();
    try {
      // The data file is read before any server starts, so a missing or malformed file fails
      // construction as an UncheckedIOException.
      reload();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** http on httpPort, https (the key store's key) on httpsPort, both on 127.0.0.1. */
  public void start(int httpPort, int httpsPort) throws IOException {
    // The key store is loaded first, so a wrong password or bad file throws before either port is
    // bound. The same password opens both the PKCS#12 store and its key.
    try {
      KeyStore ks = KeyStore.getInstance(keyStore.toFile(), password);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, password);
      SSLContext ssl = SSLContext.getInstance("TLS");
      // Null trust managers and random source select the defaults; the server asks for no client
      // certificate.
      ssl.init(kmf.getKeyManagers(), null, null);
      https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
      ((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl));
    } catch (GeneralSecurityException e) {
      throw new IOException("cannot use key store " + keyStore + ": " + e, e);
    }
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
    // Four threads serve both ports. Service calls take the monitor one at a time, so only file
    // reads and network I/O run in parallel.
    pool = Executors.newFixedThreadPool(4);
    for (HttpServer server : List.of(http, https)) {
      // Both servers route every path to handle, so http and https answer identically.
      server.createContext("/", this::handle);
      server.setExecutor(pool);
      server.start();
    }
  }

  /**
   * Stops at once without waiting for open exchanges. The null checks let stop run before start or
   * twice.
   */
  public void stop() {
    if (http != null) http.stop(0);
    if (https != null) https.stop(0);
    if (pool != null) pool.shutdownNow();
    http = https = null;
    pool = null;
  }

  /** Re-reads the data file, dropping every change made by requests. */
  public synchronized void reload() throws IOException {
    // Replaces the tree wholesale, so a JSONObject obtained earlier, including one returned by
    // data(), no longer reflects the live state.
    try {
      data = new JSONObject(Files.readString(dataFile, UTF_8));
    } catch (JSONException e) {
      throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
    }
  }

  /** The live state: saved tokens, added messages and visit counts show up here. */
  public synchronized JSONObject data() {
    // Returns the live object, not a copy, so a caller's edits change what later requests see; the
    // tests use this to set latestVersion.
    return data;
  }

  private void handle(HttpExchange ex) throws IOException {
    // try-with-resources closes the exchange on every path, including when reply throws.
    try (ex) {
      URI uri = ex.getRequestURI();
      // Lower-cased only for matching the ping route and extensions; files are still looked up
      // with the path's own case.
      String name = uri.getPath().toLowerCase(Locale.ROOT);
      try {
        JSONObject answer;
        synchronized (this) {
          // The raw path is passed on, so an encoded slash stays inside one segment until service
          // decodes the segments.
          answer = service(uri.getRawPath(), query(uri.getRawQuery()));
        }
        // A file is read only when no service answered and the path contains no ".svc", so an
        // unknown .svc method gets 404. Example: /uploads/app/schoolapp-11.apk splits into service
        // name "uploads/app", which is unknown, and is then read from filesDir/uploads/app.
        byte[] file = answer != null || name.contains(".svc") ? null : file(uri.getPath());
        if (answer != null) reply(ex, 200, JSON, answer.toString());
        else if (name.equals("/home/ping")) {
          synchronized (this) { data.put("pings", data.optInt("pings") + 1); }
          reply(ex, 200, TEXT, "pong");
        }
        else if (file == null) reply(ex, 404, TEXT, "not found");
        else reply(ex, 200, TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"), file);
      } catch (JSONException | RuntimeException e) {
        // Bad data or a failing service becomes a 500 carrying the exception text. IOExceptions
        // from writing the reply still propagate to the HTTP server.
        reply(ex, 500, TEXT, e.toString());
      }
    }
  }

  private static void reply(HttpExchange ex, int code, String type, Object body) throws IOException {
    byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(UTF_8);
    boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
    ex.getResponseHeaders().set("Content-Type", type);
    // HEAD sends no body, so the length it would have is set in the header by hand.
    if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
    // For HttpExchange, -1 means no body and 0 would mean a chunked body, so empty bodies also use
    // -1.
    ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
    if (!head) ex.getResponseBody().write(bytes);
  }

  private byte[] file(String path) throws IOException {
    try {
      // Stripping leading slashes makes resolve treat the path as relative. normalize then folds
      // ".." segments, and the startsWith test gives null outside filesDir. Example: /../data.json
      // resolves to a sibling of filesDir and yields null.
      Path file = filesDir.resolve(path.replaceFirst("^/+", "")).normalize();
      return file.startsWith(filesDir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    } catch (InvalidPathException e) {
      return null;
    }
  }

  /** Query names in lower case, values URL-decoded (UTF-8). */
  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    // A URL without a query gives an empty map.
    for (String part : raw == null ? new String[0] : raw.split("&")) {
      int eq = part.indexOf('=');
      String value = eq < 0 ? "" : part.substring(eq + 1);
      // putIfAbsent keeps the first of repeated names, and a part without "=" gets the value "".
      // Example: ?Key=a%20b&key=c yields key → "a b".
      q.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq), true).toLowerCase(Locale.ROOT), decode(value, true));
    }
    return q;
  }

  private static String decode(String s, boolean plusIsSpace) {
    try {
      // With plusIsSpace false, "+" is escaped first so it decodes as a literal plus, as path
      // segments need. A malformed % escape leaves the text undecoded.
      return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), UTF_8);
    } catch (IllegalArgumentException e) {
      return s;
    }
  }

  private static int num(Map<String, String> q, String name, int fallback) {
    try {
      // Missing, blank or non-numeric values, and numbers outside int range, give the fallback.
      return Integer.parseInt(q.getOrDefault(name, "").trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  /** The answer of a service path, or null when it is no known service. A wrong key gives {"<result>": null}. */
  private JSONObject service(String rawPath, Map<String, String> q) throws JSONException {
    // Example: /User.svc/StudentLogin/k/ali/pw splits into "", "User.svc", "StudentLogin", k, ali,
    // pw. The first three pieces name the service "user.svc/studentlogin" and the rest become
    // parts; fewer than three pieces means no method.
    String[] seg = rawPath.split("/");
    if (seg.length < 3) return null;
    String[] parts = Arrays.stream(seg).skip(3).map(s -> decode(s, false)).toArray(String[]::new);
    String name = (seg[1] + "/" + seg[2]).toLowerCase(Locale.ROOT), key = data.optString("key");
    // User.svc methods carry the key as their first path argument; every other service takes it
    // from the key query parameter. Query names are lower-cased, so "Key" works too.
    boolean ok = name.startsWith("user.svc/") ? parts.length > 0 && parts[0].equals(key) : key.equals(q.get("key"));
    // Both default to -1 when absent. The student lookup also requires SchoolId to equal scid, so
    // a stid from another school leaves student null.
    int sc = num(q, "scid", -1), st = num(q, "stid", -1);
    JSONObject school = first(where("schools", "Id", sc)), student = first(where(where("students", "Id", st), "SchoolId", sc));
    // Each known service answers an object under its result key, and a wrong key gives JSON null.
    // There are two exceptions: studentlogin answers an invalid login instead, and assignmentslist
    // ignores the key.
    return switch (name) {
      case "user.svc/studentlogin" -> one("StudentLoginResult", login(ok, parts));
      case "user.svc/imagepath" -> one("GetImagePathResult", ok ? photo(parts.length > 1 ? parts[1] : "") : null);
      case "notification.svc/addtoken" -> one("AddTokenResult", ok ? addToken(student, q.get("token")) : null);
      case "studentassignment.svc/assignmentslist" -> one("GetListResult", // the app sends no key here
          page(mine(student, "assignments", "InsertDateTime", "Id", "InsertDateTime", "Date", "Description"), q));
      // Type 1, which is also the default, gives the school's Contact text. Any other type or an
      // unknown school gives an empty string.
      case "websitepage.svc/content" ->
          one("GetContentResult", !ok ? null : school != null && num(q, "type", 1) == 1 ? str(school, "Contact") : "");
      // The only service that adds a second key: the school's message categories, next to its
      // result.
      case "messages.svc/receivedmessageslist" -> !ok ? one("GetReceivedMessagesResult", null)
          : one("GetReceivedMessagesResult", received(student, num(q, "ci", 0), q))
              .put("GetCategoriesListResult", array(rows(objects(school, "Categories"), "Id", "Title")));
      case "messages.svc/detailmessageslist" -> one("GetDetailMessagesResult", ok ? thread(student, num(q, "di", -1)) : null);
      case "messages.svc/receiverslist" -> one("GetReceiversListResult", ok ? receivers(school) : null);
      case "messages.svc/addmessage" -> one("AddMessageResult", ok ? addMessage(school, student, q) : null);
      case "news.svc/newslist" -> one("GetNewsListResult", !ok ? null
          : page(rows(newest(where("news", "SchoolId", sc), "DateTime"), "Id", "DateTime", "Title", "VisitNumber"), q));
      case "news.svc/newsdetail" -> one("GetNewsDetailResult", ok ? newsDetail(sc, num(q, "id", -1)) : null);
      case "studentpoint.svc/pointslist" -> one("GetPointsListResult", !ok ? null
          : page(mine(student, "points", "QuizDate", "Id", "QuizDate", "LessonName", "PointType", "Point"), q));
      case "selectedstudents.svc/list" -> one("GetListResult", !ok ? null
          : array(rows(where("selectedStudents", "SchoolId", sc), "Title", "StudentName", "ImagePath")));
      case "commuter.svc/getlist" -> one("GetListResult", !ok ? null
          : page(mine(student, "attendance", "Date", "Date", "ArrivalTime", "ExitTime", "DelayedArrivalTime"), q));
      // Without vc the app counts as version 0, so any positive latest version is reported as
      // newer.
      case "versionupdate.svc/checkupdate" -> one("CheckUpdateResult", ok ? checkUpdate(num(q, "vc", 0)) : null);
      case "weeklyschedule.svc/getlist" -> one("GetListResult", !ok ? null // the periods of the student's class
          : array(rows(student == null ? List.of() : where(where("periods", "SchoolId", sc), "ClassName",
              student.optString("ClassName")), "DaySort", "DayName", "LessonName", "TeacherName", "TimeName")));
      default -> null;
    };
  }

  private static JSONObject one(String name, Object value) throws JSONException {
    // Java null is turned into JSONObject.NULL because org.json's put with a null value removes
    // the key instead of writing it.
    return new JSONObject().put(name, value == null ? JSONObject.NULL : value);
  }

  private JSONObject login(boolean ok, String[] parts) throws JSONException {
    // Starts as the failed answer, which is replaced for each student whose username and password
    // both match. With a wrong key, or not exactly three path arguments, the loop runs over
    // nothing.
    JSONObject r = new JSONObject().put("LoginIsValid", false).put("Message", "نام کاربری یا رمز عبور اشتباه است");
    for (JSONObject s : ok && parts.length == 3 ? where("students", "Username", parts[1]) : List.<JSONObject>of()) {
      if (!s.optString("Password").equals(parts[2])) continue;
      JSONObject school = first(where("schools", "Id", s.optInt("SchoolId")));
      r = new JSONObject().put("LoginIsValid", true).put("UserId", s.optInt("Id")).put("SchoolId", s.optInt("SchoolId"))
          .put("UserTitle", str(s, "Title")).put("SchoolTitle", school == null ? "" : str(school, "Title"))
          .put("UserMeliCode", str(s, "MeliCode"));
    }
    return r;
  }

  private String photo(String userId) throws JSONException {
    // userId arrives as path text, and where compares as text, so "7" matches a numeric Id 7.
    JSONObject s = first(where("students", "Id", userId));
    // Only a Photo value of JSON true gives a link, built from the student's MeliCode; a string
    // "true" does not count.
    return s != null && Boolean.TRUE.equals(s.opt("Photo")) ? UPLOADS + "photos/" + str(s, "MeliCode") : "";
  }

  private boolean addToken(JSONObject student, String token) throws JSONException {
    if (student == null || token == null || token.isEmpty()) return false;
    // Replaces any earlier token on the live student record; reload discards it.
    student.put("Token", token);
    return true;
  }

  private JSONArray receivers(JSONObject school) throws JSONException {
    JSONArray out = new JSONArray();
    // Each receiver becomes a Text (title) and Value (id) pair.
    for (JSONObject r : objects(school, "Receivers"))
      out.put(new JSONObject().put("Text", str(r, "Title")).put("Value", r.optInt("Id")));
    return out;
  }

  /** Top-level messages the student received, newest first, of one category when category > 0. */
  private JSONArray received(JSONObject student, int category, Map<String, String> q) throws JSONException {
    List<JSONObject> rows = new ArrayList<>();
    // With no student, where compares against "null", which matches messages without a ReceiverId,
    // but isMine then drops them all.
    for (JSONObject m : newest(where("messages", "ReceiverId", student == null ? null : student.opt("Id")), "DateTime"))
      if (isMine(m, student) && m.optInt("ParentId") == 0 && (category <= 0 || m.optInt("CategoryId") == category))
        rows.add(message(m, false));
    return page(rows, q);
  }

  /** The message and its replies, oldest first; empty unless the student sent or received it. */
  private JSONArray thread(JSONObject student, int id) throws JSONException {
    JSONArray out = new JSONArray();
    JSONObject top = first(where("messages", "Id", id));
    // A missing message, or one the student neither sent nor received, gives an empty array, not
    // null.
    if (!isMine(top, student)) return out;
    List<JSONObject> replies = where("messages", "ParentId", id);
    // Replies run oldest first, and equal dates go by ascending Id, the reverse of newest.
    replies.sort(Comparator.comparing((JSONObject m) -> m.optString("DateTime")).thenComparingInt(m -> m.optInt("Id")));
    out.put(message(top, true));
    for (JSONObject m : replies) out.put(message(m, true));
    return out;
  }

  /** Stores a new message or reply; answers "" when stored, else the error text the app shows. */
  private String addMessage(JSONObject school, JSONObject student, Map<String, String> q) throws JSONException {
    if (school == null || student == null) return "دانش آموز یافت نشد";
    // ui is the receiver, cc the category and pmi the parent of a reply. parent stays 0 for a
    // top-level message.
    int to = num(q, "ui", -1), category = num(q, "cc", 0), parent = 0, id = 0;
    // && binds tighter than ||. The receiver is known if it is one of the school's Receivers, or
    // if it has sent a message in this school and is no student's id.
    boolean known = !where(objects(school, "Receivers"), "Id", to).isEmpty()  // a receiver, or a staff sender
        || !where(where("messages", "SenderId", to), "SchoolId", school.opt("Id")).isEmpty()
        && where("students", "Id", to).isEmpty();
    if (!known) return "گیرنده پیام یافت نشد";
    String title = q.getOrDefault("title", "").trim(), text = q.getOrDefault("text", "").trim();
    // A reply needs a parent message the student belongs to and non-empty text, and it inherits
    // the parent's category and title when these are not given. A new message needs a title but
    // may have empty text.
    if (q.containsKey("pmi")) {
      JSONObject p = first(where("messages", "Id", num(q, "pmi", -1)));
      if (!isMine(p, student)) return "پیام اصلی یافت نشد";
      if (text.isEmpty()) return "متن پاسخ خالی است";
      parent = p.optInt("Id");
      if (category <= 0) category = p.optInt("CategoryId");
      if (title.isEmpty()) title = str(p, "Title");
    } else if (title.isEmpty()) {
      return "موضوع پیام خالی است";
    }
    // The new Id is one above the highest present. Example: ids 3, 7 and 5 give 8; with no
    // messages the first gets 1.
    for (JSONObject m : where("messages", null, null)) id = Math.max(id, m.optInt("Id"));
    if (!data.has("messages")) data.put("messages", new JSONArray());
    // Sender, school and time come from the server side, not the query, and attachment names are
    // always empty.
    data.getJSONArray("messages").put(new JSONObject().put("Id", id + 1).put("SchoolId", school.optInt("Id"))
        .put("SenderId", student.optInt("Id")).put("ReceiverId", to).put("CategoryId", category)
        .put("ParentId", parent).put("DateTime", LocalDateTime.now().format(NOW)).put("Title", title).put("Text", text)
        .put("AttachedFileName", "").put("AttachedImageName", ""));
    return "";
  }

  private Object newsDetail(int school, int id) throws JSONException {
    JSONObject n = first(where(where("news", "Id", id), "SchoolId", school));
    if (n == null) return JSONObject.NULL;
    // The stored count rises before answering, so the answer includes this visit. Example: a
    // stored 4 is answered and kept as 5.
    n.put("VisitNumber", n.optInt("VisitNumber") + 1);
    return pick(n, "Title", "VisitNumber", "DateTime", "Description");
  }

  private Object checkUpdate(int versionCode) throws JSONException {
    // Without a latestVersion entry the answer is JSON null, not UpdateIsAvailable false.
    if (!data.has("latestVersion")) return JSONObject.NULL;
    JSONObject latest = data.getJSONObject("latestVersion");
    return new JSONObject().put("UpdateIsAvailable", latest.optInt("versionCode") > versionCode)
        .put("CurrentVersionFilePath", str(latest, "file"));
  }

  private JSONObject message(JSONObject m, boolean detail) throws JSONException {
    String category = "";
    // The category title is looked up in the message's own school; an unknown category leaves it
    // empty.
    for (JSONObject c : objects(first(where("schools", "Id", m.optInt("SchoolId"))), "Categories"))
      if (c.optInt("Id") == m.optInt("CategoryId")) category = str(c, "Title");
    JSONObject o = new JSONObject().put("Id", m.optInt("Id")).put("CategoryTitle", category).put("DateTime", str(m, "DateTime"))
        .put("SenderTitle", person(m.optInt("SenderId"))).put("Title", str(m, "Title"));
    // List rows carry the sender id. Detail rows instead add the text, receiver title and
    // attachment names.
    if (!detail) return o.put("UserIdAsSender", m.optInt("SenderId"));
    return o.put("Text", str(m, "Text")).put("ReceiverTitle", person(m.optInt("ReceiverId")))
        .put("AttachedFileName", str(m, "AttachedFileName")).put("AttachedImageName", str(m, "AttachedImageName"));
  }

  /** The title of a student, or of staff (Receivers, OtherStaff) of any school. */
  private String person(int id) throws JSONException {
    // Searched in order: students, then each school's Receivers and OtherStaff. The first match
    // wins, so a staff id equal to a student id shows the student's title. The list is fresh, so
    // addAll leaves the data untouched.
    List<JSONObject> people = where("students", null, null);
    for (JSONObject school : where("schools", null, null)) {
      people.addAll(objects(school, "Receivers"));
      people.addAll(objects(school, "OtherStaff"));
    }
    JSONObject p = first(where(people, "Id", id));
    return p == null ? "" : str(p, "Title");
  }

  private static boolean isMine(JSONObject message, JSONObject student) {
    // True for the same school with the student as sender or receiver. The null checks let callers
    // pass lookups that found nothing.
    return message != null && student != null && message.optInt("SchoolId") == student.optInt("SchoolId")
        && (message.optInt("SenderId") == student.optInt("Id") || message.optInt("ReceiverId") == student.optInt("Id"));
  }

  private static List<JSONObject> objects(JSONObject o, String array) throws JSONException {
    // A null object, or a missing or non-array field, gives an empty list; an item that is not an
    // object throws JSONException.
    JSONArray a = o == null ? null : o.optJSONArray(array);
    List<JSONObject> out = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
    return out;
  }

  /** Items of a data array whose field equals value (compared as text); all of them when field is null. */
  private List<JSONObject> where(String array, String field, Object value) throws JSONException {
    // The list is new, but its objects are the live data, so edits such as VisitNumber or Token
    // persist.
    return where(objects(data, array), field, value);
  }

  private static List<JSONObject> where(List<JSONObject> items, String field, Object value) {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject o : items)
      if (field == null || String.valueOf(o.opt(field)).equals(String.valueOf(value))) out.add(o);
    return out;
  }

  private static JSONObject first(List<JSONObject> items) {
    return items.isEmpty() ? null : items.get(0);
  }

  private static String str(JSONObject o, String name) {
    // JSON null and missing fields both give "", and other values give their text, so the number 3
    // gives "3".
    return o.isNull(name) ? "" : o.optString(name);
  }

  /** A copy with just these fields; missing ones become JSON null. */
  private static JSONObject pick(JSONObject src, String... names) throws JSONException {
    JSONObject o = new JSONObject();
    // isNull is also true for a missing name, so every requested name appears in the result.
    for (String n : names) o.put(n, src.isNull(n) ? JSONObject.NULL : src.opt(n));
    return o;
  }

  private static List<JSONObject> rows(List<JSONObject> items, String... names) throws JSONException {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject o : items) out.add(pick(o, names));
    return out;
  }

  private List<JSONObject> mine(JSONObject student, String array, String date, String... names) throws JSONException {
    // A null student gives an empty list without sorting; otherwise the student's items are
    // returned newest first as rows of the named fields.
    return student == null ? List.of() : rows(newest(where(array, "StudentId", student.opt("Id")), date), names);
  }

  /** Newest first: by the date field (text like 1403/08/01), then by Id. */
  private static List<JSONObject> newest(List<JSONObject> items, String date) {
    // Sorts the given list in place and returns it, so callers must pass a mutable list. reversed
    // flips the whole comparator, so on equal dates the higher Id comes first. Example:
    // (1403/08/02, id 3), (1403/08/01, id 9), (1403/08/01, id 4) come out in that order.
    items.sort(Comparator.comparing((JSONObject o) -> o.optString(date)).thenComparingInt(o -> o.optInt("Id")).reversed());
    return items;
  }

  private static JSONArray array(List<JSONObject> rows) {
    JSONArray a = new JSONArray();
    rows.forEach(a::put);
    return a;
  }

  /** Page PN (from 1) of PL rows; all rows without PL; empty past the end. */
  private static JSONArray page(List<JSONObject> rows, Map<String, String> q) {
    // A pn below 1 counts as 1. Example: 25 rows with pn=3 and pl=10 give rows 21–25, and pn=4
    // gives an empty array. The long product keeps a large pn from wrapping into a negative start.
    int pn = Math.max(1, num(q, "pn", 1)), pl = num(q, "pl", 0);
    if (pl <= 0) return array(rows);
    int from = (int) Math.min(rows.size(), (long) (pn - 1) * pl);
    return array(rows.subList(from, Math.min(rows.size(), from + pl)));
  }

  /** By hand: SchoolServer dataFile filesDir keyStore.p12 password [httpPort httpsPort] */
  public static void main(String[] args) throws Exception {
    SchoolServer server = new SchoolServer(Path.of(args[0]), Path.of(args[1]), Path.of(args[2]), args[3].toCharArray());
    // Ports missing from the arguments default to the standard 80 and 443.
    int httpPort = args.length > 4 ? Integer.parseInt(args[4]) : 80, httpsPort = args.length > 5 ? Integer.parseInt(args[5]) : 443;
    server.start(httpPort, httpsPort);
    // On JVM exit, for example Ctrl+C, the hook closes both servers and the pool.
    Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    System.out.println("school server: http://127.0.0.1:" + httpPort + " https://127.0.0.1:" + httpsPort);
    // Joining its own thread blocks main forever, so the process runs until it is killed.
    Thread.currentThread().join();
  }
}
