/*
* Backend stand-in for this project, not the real server. It serves the REST API and the websocket
* that the app's code calls, on one loopback host:port and one scheme, from its own in-memory state.
* This file holds the public API (start/stop/port/baseUrl/lastPin), the HTTP and websocket plumbing
* (NanoHTTPD + NanoWSD), the request parsing (query, form, multipart, JSON), the router, the per-user
* websocket event log with replay, and the command-line entry point.
*/
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public final class StubServer {

  /** Thrown by handlers: answered as {"code":..,"message":..} with that HTTP status. */
  static final class HttpError extends RuntimeException {
    final int code;
    HttpError(int code, String message) { super(message); this.code = code; }
  }

  static HttpError err(int code, String message) { return new HttpError(code, message); }

  /** A raw answer (status, content type, bytes, extra headers). */
  static final class Raw {
    final int status; final String type; final byte[] body; final Map<String, String> headers = new LinkedHashMap<>();
    Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
  }

  /** One uploaded multipart part. */
  static final class Part {
    String name, filename, contentType; byte[] data;
    String text() { return new String(data, StandardCharsets.UTF_8); }
  }

  /** One parsed request. */
  static final class Req {
    String method, path;
    final Map<String, String> headers = new HashMap<>();
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final Map<String, List<String>> form = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    final Map<String, String> vars = new HashMap<>();
    JsonElement json;
    Store.User user;

    String header(String n) { return headers.get(n.toLowerCase(Locale.ROOT)); }
    String q(String n) { List<String> l = query.get(n); return l == null || l.isEmpty() ? null : l.get(0); }
    String f(String n) { List<String> l = form.get(n); return l == null || l.isEmpty() ? null : l.get(l.size() - 1); }
    List<String> fAll(String n) { return form.getOrDefault(n, List.of()); }
    String need(String n) {
      String v = f(n);
      if (v == null) throw new HttpError(400, "missing_field_" + n);
      return v;
    }
    String var(String n) { return vars.get(n); }
    long varLong(String n) {
      try { return Long.parseLong(vars.get(n)); } catch (NumberFormatException e) { throw new HttpError(404, "not_found"); }
    }
    JsonObject body() { return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(); }
    Part file() {
      for (Part p : files) if (p.filename != null) return p;
      return files.isEmpty() ? null : files.get(0);
    }
  }

  interface Handler { Object handle(Req r) throws Exception; }

  private static final class Route {
    final String method; final String[] segs; final boolean auth; final Handler h;
    Route(String method, String path, boolean auth, Handler h) {
      this.method = method; this.segs = path.substring(1).split("/"); this.auth = auth; this.h = h;
    }
    boolean match(String m, String[] p, Map<String, String> vars) {
      if (!method.equals(m)) return false;
      return matchPath(p, vars);
    }
    boolean matchPath(String[] p, Map<String, String> vars) {
      if (p.length != segs.length) return false;
      for (int i = 0; i < segs.length; i++) {
        if (segs[i].startsWith("{")) vars.put(segs[i].substring(1, segs[i].length() - 1), p[i]);
        else if (!segs[i].equals(p[i])) { vars.clear(); return false; }
      }
      return true;
    }
  }

  final Store store;
  ChatRoutes chat;
  SocialRoutes social;
  private final List<Route> routes = new ArrayList<>();
  private final Map<Long, List<Socket>> sockets = new ConcurrentHashMap<>();
  private final ExecutorService pusher = Executors.newSingleThreadExecutor(r -> daemon(r, "stub-ws-push"));
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stub-ws-ping"));
  private final Http http;
  private String baseUrl;
  /** Seconds between server pings on each socket (sent to the app as time_between_ping). */
  volatile int pingSeconds = 20;
  volatile boolean quiet = false;

  private StubServer(int port) {
    store = new Store(this);
    http = new Http(port);
    (chat = new ChatRoutes(this)).register();
    (social = new SocialRoutes(this)).register();
  }

  private static Thread daemon(Runnable r, String name) { Thread t = new Thread(r, name); t.setDaemon(true); return t; }

  // ───────────────────────────── public API ─────────────────────────────

  /** Starts the stand-in on 127.0.0.1:port (0 = a free port). */
  public static StubServer start(int port) throws IOException {
    StubServer s = new StubServer(port);
    s.http.start(0, true);
    s.baseUrl = "http://127.0.0.1:" + s.http.getListeningPort();
    s.timer.scheduleWithFixedDelay(s::pingAll, 1, 1, TimeUnit.SECONDS);
    s.log("stub server listening on " + s.baseUrl + " (websocket " + s.wsUrl() + ")");
    return s;
  }

  public int port() { return http.getListeningPort(); }
  public String baseUrl() { return baseUrl; }
  /** The websocket endpoint that /v1/countries hands out (same host, port and scheme family). */
  public String wsUrl() { return "ws://127.0.0.1:" + port() + "/ws/"; }
  /** Makes the answers point at another address (e.g. an emulator's 10.0.2.2): http and ws alike. */
  public void setPublicBaseUrl(String url) { baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url; }
  String publicWsUrl() { return baseUrl.replaceFirst("^http", "ws") + "/ws/"; }

  public void stop() {
    for (List<Socket> l : sockets.values()) for (Socket s : new ArrayList<>(l)) s.quietClose();
    http.stop();
    pusher.shutdownNow();
    timer.shutdownNow();
  }

  /** The last PIN (login, msisdn or account-deletion code) issued for this phone number, or null. */
  public String lastPin(String phone) {
    synchronized (store) { return store.lastPins.get(Store.normalizePhone(phone)); }
  }

  /** Stops (or restarts) the request and PIN log lines on stdout. */
  public void setQuiet(boolean quiet) { this.quiet = quiet; }

  /** Seconds between server pings (sent to the app as time_between_ping; its watchdog waits 3 of them). */
  public void setPingSeconds(int seconds) { pingSeconds = Math.max(1, seconds); }

  /** clients.android in /v1/settings: the app locks itself when its version is below this. */
  public void setMinAndroidClientVersion(int v) { synchronized (store) { store.minAndroidClientVersion = v; } }

  /** When set, /v1/auth/pin asks for this beta access code. */
  public void setBetaAccessCode(String code) { synchronized (store) { store.betaAccessCode = code; } }

  /** Sets a server feature flag (/v1/settings features) and tells connected users by "feature-toggle". */
  public void setFeature(String handle, boolean state) {
    synchronized (store) {
      store.features.put(handle, state);
      for (Store.User u : store.users.values()) emit(u.id, "feature-toggle", J.o("handle", handle, "state", state));
    }
  }

  /** Creates (or finds) a user with a phone login and returns its auth token: for tests and the CLI. */
  public String loginToken(String phone, String nickname) {
    synchronized (store) {
      Store.User u = store.userForPhone(Store.normalizePhone(phone), true);
      if (nickname != null && !nickname.isBlank()) u.nickname = nickname;
      return store.newToken(u);
    }
  }

  /** Starts a competition in a community (the app itself has no call that creates one); returns its id. */
  public String createCompetition(String communityId, String name, String fileType, int stages) {
    synchronized (store) { return social.createCompetition(communityId, name, fileType, stages).get("id").getAsString(); }
  }

  /** Ends a competition's active stage: the better half by votes passes, the last stage issues certificates. */
  public void finishCompetitionStage(String competitionId) { synchronized (store) { social.finishStage(competitionId); } }

  /** Lets a story's 24 hours pass (time does not pass in a test): it leaves the feed for its author's archive. */
  public void expireStory(String storyId) { synchronized (store) { social.stories.get(storyId).createdAt -= 86400; } }

  /** The user id behind a phone number, or -1. */
  /** The reports users have sent (/v1/report), as a JSON array: for tests. */
  public String reports() { synchronized (store) { return store.reports.toString(); } }

  public long userId(String phone) {
    synchronized (store) { Store.User u = store.byPhone(Store.normalizePhone(phone)); return u == null ? -1 : u.id; }
  }

  // ───────────────────────────── routing ─────────────────────────────

  void route(String method, String path, Handler h) { routes.add(new Route(method, path, true, h)); }
  void open(String method, String path, Handler h) { routes.add(new Route(method, path, false, h)); }

  void log(String s) { if (!quiet) System.out.println("[stub-server] " + s); }

  private Raw dispatch(Req r) {
    String[] p = r.path.length() <= 1 ? new String[]{""} : r.path.substring(1).split("/");
    boolean pathKnown = false;
    for (Route rt : routes) {
      Map<String, String> vars = new HashMap<>();
      if (!rt.match(r.method, p, vars)) {
        if (rt.matchPath(p, new HashMap<>())) pathKnown = true;
        continue;
      }
      r.vars.putAll(vars);
      synchronized (store) {
        String token = r.header("Auth-Token");
        if (token != null) r.user = store.userForToken(token);
        if (rt.auth && r.user == null) return error(401, token == null ? "missing_auth_token" : "invalid_auth_token");
        if (r.user != null) r.user.lastSeen = Store.now();
        try {
          Object out = rt.h.handle(r);
          if (out instanceof Raw) return (Raw) out;
          String body = out == null ? "{\"success\":true}" : (out instanceof String ? (String) out : J.GSON.toJson(out));
          return new Raw(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
          return error(e.code, e.getMessage());
        } catch (Exception e) {
          e.printStackTrace();
          return error(500, String.valueOf(e));
        }
      }
    }
    return error(pathKnown ? 405 : 404, "no_route " + r.method + " " + r.path);
  }

  static Raw error(int code, String msg) {
    return new Raw(code, "application/json; charset=utf-8",
        J.GSON.toJson(J.o("code", code, "message", msg)).getBytes(StandardCharsets.UTF_8));
  }

  // ───────────────────────────── websocket events ─────────────────────────────

  /** Appends an action to the user's event log (it gets the user's next id) and pushes it to open sockets. */
  void emit(long userId, String action, JsonObject data) {
    Store.User u = store.users.get(userId);
    if (u == null) return;
    long id = u.nextEventId++;
    String frame = J.GSON.toJson(J.o("action", action, "id", id, "data", data));
    u.events.add(new Store.Event(id, frame));
    push(userId, frame);
  }

  /** Sends an action that is not logged and not replayed (presence). */
  void live(long userId, String action, JsonObject data) {
    push(userId, J.GSON.toJson(J.o("action", action, "data", data)));
  }

  boolean isOnline(long userId) { List<Socket> l = sockets.get(userId); return l != null && !l.isEmpty(); }

  private void push(long userId, String frame) {
    List<Socket> l = sockets.get(userId);
    if (l == null || l.isEmpty()) return;
    List<Socket> copy = new ArrayList<>(l);
    try { pusher.execute(() -> { for (Socket s : copy) s.sendText(frame); }); } catch (RejectedExecutionException ignored) { }
  }

  private void pingAll() {
    long now = System.currentTimeMillis();
    for (List<Socket> l : sockets.values()) for (Socket s : new ArrayList<>(l)) {
      if (now - s.lastPing >= pingSeconds * 1000L) {
        s.lastPing = now;
        String frame = J.GSON.toJson(J.o("action", "ping", "data", J.o("time", now, "time_between_ping", pingSeconds)));
        try { pusher.execute(() -> s.sendText(frame)); } catch (RejectedExecutionException ignored) { }
      }
    }
  }

  final class Socket extends NanoWSD.WebSocket {
    final long userId; final long from; volatile long lastPing = System.currentTimeMillis();
    Socket(NanoHTTPD.IHTTPSession s, long userId, long from) { super(s); this.userId = userId; this.from = from; }

    @Override protected void onOpen() {
      List<String> frames = new ArrayList<>();
      synchronized (store) {
        Store.User u = store.users.get(userId);
        if (u == null) return;
        long last = u.nextEventId - 1;
        // A client that has nothing (asks from 1) or that is ahead of this server's log (the
        // server restarted) is told to run a full sync; otherwise it gets what came after.
        boolean needSync = (from <= 1 && last > 0) || from - 1 > last;
        List<String> replay = new ArrayList<>();
        if (!needSync) for (Store.Event e : u.events) if (e.id >= from) replay.add(e.frame);
        frames.add(J.GSON.toJson(J.o("action", "socket_loaded", "data", J.o("need_sync", needSync, "package_count", replay.size()))));
        frames.addAll(replay);
        if (needSync) frames.add(J.GSON.toJson(J.o("action", "package_id_sync", "id", last, "data", J.o("id", last))));
        frames.add(J.GSON.toJson(J.o("action", "ping", "data", J.o("time", System.currentTimeMillis(), "time_between_ping", pingSeconds))));
        boolean wasOnline = isOnline(userId);
        sockets.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(this);
        u.lastSeen = Store.now();
        if (!wasOnline) store.broadcastPresence(u, "online", null);
        log("ws open user " + userId + " from id " + from + " (replay " + replay.size() + ", need_sync " + needSync + ")");
      }
      for (String f : frames) sendText(f);
    }

    @Override protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean byRemote) { detach(); }
    @Override protected void onException(IOException e) { detach(); }
    @Override protected void onPong(NanoWSD.WebSocketFrame f) { }

    @Override protected void onMessage(NanoWSD.WebSocketFrame f) {
      JsonObject m;
      try { m = JsonParser.parseString(f.getTextPayload()).getAsJsonObject(); } catch (Exception e) { return; }
      String action = J.str(m, "action");
      if (action == null) return;
      synchronized (store) {
        Store.User u = store.users.get(userId);
        if (u == null) return;
        u.lastSeen = Store.now();
        if (action.equals("presence") || action.equals("typing")) {
          JsonObject d = m.has("data") && m.get("data").isJsonObject() ? m.getAsJsonObject("data") : m;
          Long cid = J.lng(d, "conversation_id");
          String type = action.equals("typing") ? "typing" : Objects.requireNonNullElse(J.str(d, "type"), "typing");
          Store.Conv c = cid == null ? null : store.convs.get(cid);
          if (c != null && c.isMember(userId)) store.broadcastPresence(u, type, c);
        }
        // "pong" and "conversation_create_warmup" need no answer.
      }
    }

    void sendText(String s) {
      try { if (isOpen()) send(s); } catch (IOException e) { detach(); }
    }

    void quietClose() {
      try { close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "server stopping", false); } catch (Exception ignored) { }
    }

    private void detach() {
      List<Socket> l = sockets.get(userId);
      if (l != null && l.remove(this) && l.isEmpty()) {
        synchronized (store) {
          Store.User u = store.users.get(userId);
          if (u != null) u.lastSeen = Store.now();
        }
        log("ws closed user " + userId);
      }
    }
  }

  // ───────────────────────────── HTTP plumbing ─────────────────────────────

  private final class Http extends NanoWSD {
    Http(int port) { super("127.0.0.1", port); }

    @Override protected boolean useGzipWhenAccepted(Response r) { return false; }

    @Override protected WebSocket openWebSocket(IHTTPSession s) {
      Map<String, String> h = s.getHeaders();
      String token = h.get("auth-token");
      Map<String, List<String>> q = s.getParameters();
      if (token == null && q.containsKey("token")) token = q.get("token").get(0);
      // Path: {ws endpoint path}/{wsBaseUrl}/{last_ws_id + 1}/{protocol}
      String[] p = s.getUri().replaceAll("/+$", "").split("/");
      long from = 1;
      if (p.length >= 2) {
        try { from = Long.parseLong(p[p.length - 2]); } catch (NumberFormatException ignored) { }
      }
      Store.User u;
      synchronized (store) { u = token == null ? null : store.userForToken(token); }
      if (u == null) return null;
      return new Socket(s, u.id, Math.max(from, 1));
    }

    @Override public Response serve(IHTTPSession s) {
      if (isWebsocketRequested(s)) {
        Map<String, String> h = s.getHeaders();
        String token = h.get("auth-token");
        Map<String, List<String>> q = s.getParameters();
        if (token == null && q.containsKey("token")) token = q.get("token").get(0);
        boolean ok;
        synchronized (store) { ok = token != null && store.userForToken(token) != null; }
        if (!ok) return toResponse(error(401, "invalid_auth_token"));
        return super.serve(s);
      }
      return serveHttp(s);
    }

    @Override protected Response serveHttp(IHTTPSession s) {
      Req r = new Req();
      r.method = s.getMethod().name();
      r.path = s.getUri().length() > 1 ? s.getUri().replaceAll("/+$", "") : s.getUri();
      r.headers.putAll(s.getHeaders());
      String qs = s.getQueryParameterString();
      if (qs != null) parseUrlEncoded(qs, r.query);
      try {
        byte[] body = readBody(s);
        String ct = Objects.requireNonNullElse(r.header("content-type"), "").toLowerCase(Locale.ROOT);
        if (ct.startsWith("application/x-www-form-urlencoded")) parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
        else if (ct.startsWith("multipart/")) parseMultipart(body, r.header("content-type"), r);
        else if (body.length > 0) {
          try { r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        }
      } catch (IOException e) {
        return toResponse(error(400, "bad_body"));
      }
      Raw out = dispatch(r);
      if (!r.path.startsWith("/files/") && !r.path.startsWith("/static/")) log(r.method + " " + r.path + " -> " + out.status);
      return toResponse(out);
    }

    private Response toResponse(Raw raw) {
      final int code = raw.status;
      Response.IStatus st = new Response.IStatus() {
        @Override public String getDescription() { return code + " " + (code < 300 ? "OK" : code == 401 ? "Unauthorized" : code == 404 ? "Not Found" : "Error"); }
        @Override public int getRequestStatus() { return code; }
      };
      Response resp = newFixedLengthResponse(st, raw.type, new ByteArrayInputStream(raw.body), raw.body.length);
      raw.headers.forEach(resp::addHeader);
      return resp;
    }
  }

  private static byte[] readBody(NanoHTTPD.IHTTPSession s) throws IOException {
    String cl = s.getHeaders().get("content-length");
    if (cl == null) return new byte[0];
    int len = Integer.parseInt(cl.trim());
    byte[] buf = new byte[len];
    InputStream in = s.getInputStream();
    int off = 0;
    while (off < len) {
      int n = in.read(buf, off, len - off);
      if (n < 0) break;
      off += n;
    }
    return off == len ? buf : Arrays.copyOf(buf, off);
  }

  static void parseUrlEncoded(String s, Map<String, List<String>> into) {
    for (String kv : s.split("&")) {
      if (kv.isEmpty()) continue;
      int i = kv.indexOf('=');
      String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
      String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
      into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }
  }

  private static void parseMultipart(byte[] body, String contentType, Req r) {
    String boundary = null;
    for (String p : contentType.split(";")) {
      p = p.trim();
      if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
    }
    if (boundary == null) return;
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      start += 2; // CRLF
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (headEnd < 0) break;
      int next = indexOf(body, delim, headEnd + 4);
      if (next < 0) break;
      Part part = new Part();
      for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
        String low = line.toLowerCase(Locale.ROOT);
        if (low.startsWith("content-disposition:")) {
          part.name = headerParam(line, "name");
          part.filename = headerParam(line, "filename");
        } else if (low.startsWith("content-type:")) part.contentType = line.substring(13).trim();
      }
      part.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
      if (part.filename != null) r.files.add(part);
      else if (part.name != null) r.form.computeIfAbsent(part.name, x -> new ArrayList<>()).add(part.text());
      pos = next;
    }
  }

  private static String headerParam(String line, String name) {
    for (String p : line.split(";")) {
      p = p.trim();
      if (p.startsWith(name + "=")) {
        String v = p.substring(name.length() + 1);
        return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
      }
    }
    return null;
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }

  // ───────────────────────────── command line ─────────────────────────────

  /**
  * java stubs.server.StubServer [PORT]                      start on 127.0.0.1:PORT (default 8089)
  * java stubs.server.StubServer send --server URL --from PHONE --to CHAT_ID --text TEXT [--name NICK]
  *     log in as PHONE on a running stand-in (through its own PIN endpoints) and send TEXT to CHAT_ID
  * java stubs.server.StubServer chat --server URL --from PHONE --with PHONE2 [--text TEXT]
  *     open (or find) the one-to-one chat between the two numbers, print its id, and optionally send TEXT
  */
  public static void main(String[] args) throws Exception {
    if (args.length > 0 && (args[0].equals("send") || args[0].equals("chat"))) {
      Cli.run(args);
      return;
    }
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    StubServer s = start(port);
    System.out.println("PORT " + s.port());
    Thread.currentThread().join();
  }

  /** A second client: logs in through the stand-in's own endpoints and talks as another user. */
  static final class Cli {
    static void run(String[] args) throws Exception {
      Map<String, String> o = new HashMap<>();
      for (int i = 1; i + 1 < args.length; i += 2) o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
      String server = o.getOrDefault("server", "http://127.0.0.1:8089");
      String from = Objects.requireNonNull(o.get("from"), "--from PHONE");
      HttpClient hc = HttpClient.newHttpClient();
      post(hc, server + "/v1/auth/pin", null, "phone_nr=" + enc(from) + "&device_id=cli&referrer=cli");
      String pin = J.str(post(hc, server + "/stub/pin", null, "phone_nr=" + enc(from)), "pin");
      String token = J.str(post(hc, server + "/v1/auth/pin/confirm", null, "phone_nr=" + enc(from) + "&pin=" + pin), "token");
      if (o.containsKey("name")) put(hc, server + "/v2/me", token, "nickname=" + enc(o.get("name")));
      String chat = o.get("to");
      if (args[0].equals("chat")) {
        String with = Objects.requireNonNull(o.get("with"), "--with PHONE");
        JsonObject res = post(hc, server + "/v2/conversations", token,
            "member[0][type]=phone&member[0][value]=" + enc(with) + "&member[0][name]=" + enc(with));
        chat = String.valueOf(res.getAsJsonObject("conversation").get("id").getAsLong());
        System.out.println("CHAT " + chat);
      }
      if (o.containsKey("text")) {
        JsonObject res = post(hc, server + "/v1/conversations/" + Objects.requireNonNull(chat, "--to CHAT_ID") + "/messages", token,
            "message=" + enc(o.get("text")) + "&created_at=" + (System.currentTimeMillis() / 1000) + "&client_id=" + System.nanoTime() % 1000000000L);
        System.out.println("SENT " + res);
      }
    }

    private static String enc(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static JsonObject post(HttpClient hc, String url, String token, String form) throws Exception {
      return call(hc, "POST", url, token, form);
    }

    private static JsonObject put(HttpClient hc, String url, String token, String form) throws Exception {
      return call(hc, "PUT", url, token, form);
    }

    private static JsonObject call(HttpClient hc, String method, String url, String token, String form) throws Exception {
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
          .header("Content-Type", "application/x-www-form-urlencoded").header("Client-Token", "cli")
          .method(method, HttpRequest.BodyPublishers.ofString(form));
      if (token != null) b.header("Auth-Token", token);
      HttpResponse<String> r = hc.send(b.build(), HttpResponse.BodyHandlers.ofString());
      if (r.statusCode() >= 300) throw new IllegalStateException(method + " " + url + " -> " + r.statusCode() + " " + r.body());
      return JsonParser.parseString(r.body()).getAsJsonObject();
    }
  }
}
