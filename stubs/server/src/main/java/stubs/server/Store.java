/*
* Backend stand-in for this project, not the real server: its in-memory state (users, tokens, PINs,
* conversations, members, messages, files, server settings) and the renderers that turn that state
* into the JSON shapes the app's parsers read (account, user, image, conversation, message, country).
* Everything here is guarded by synchronizing on the Store instance.
*/
package stubs.server;

import static stubs.server.StubServer.err;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.*;
import java.util.regex.Pattern;

final class Store {
  final StubServer srv;
  final SecureRandom rnd = new SecureRandom();

  Store(StubServer srv) {
    this.srv = srv;
    for (String f : DEFAULT_FEATURES) features.put(f, true);
  }

  static long now() { return System.currentTimeMillis() / 1000L; }
  static String iso(long seconds) { return Instant.ofEpochSecond(seconds).toString(); }

  // ───────────────────────────── server settings ─────────────────────────────

  int minAndroidClientVersion = 0;
  String betaAccessCode = null;
  final Map<String, Boolean> features = new TreeMap<>();
  static final String[] DEFAULT_FEATURES = {
      "android-allow-broadcast-groups", "android-allow-send-dlr-requests", "android-allow-receive-dlr-requests",
      "android-allow-dlr-ui", "android-allow-presence-ui", "android-allow-presence-requests", "android-allow-send-yo",
      "android-allow-send-video", "android-allow-send-audio", "android-allow-change-group-avatar-settings",
      "android-allow-add-group-avatar-creating", "android-allow-mute", "android-allow-admin-management",
      "android-allow-change-avatar", "android-easy-join", "android-suggested-groups", "android-allow-message-delete",
      "android-allow-pinning-conversations", "android-save-message", "android-allow-attachments-history",
      "android-allow-reply-to-message", "android-allow-pinning-messages", "android-allow-block-user-v2",
      "android-allow-location-share-v2", "android-allow-chat-creation-admins", "android-allow-png",
      "android-enable-group-description", "android-message-reactions", "android-enable-user-mentions",
      "android-allow-communities", "android-allow-get-message-from-push", "android-ai-personas"};

  /** iso, name, calling code, mcc, national significant number pattern, trunk prefix, language, timezone. */
  static final String[][] COUNTRIES = {
      {"SE", "Sweden", "46", "240", "7\\d{8}", "0", "sv", "Europe/Stockholm"},
      {"NO", "Norway", "47", "242", "[49]\\d{7}", "", "nb", "Europe/Oslo"},
      {"ID", "Indonesia", "62", "510", "8\\d{8,11}", "0", "id", "Asia/Jakarta"},
      {"DK", "Denmark", "45", "238", "[2-9]\\d{7}", "", "da", "Europe/Copenhagen"},
      {"FI", "Finland", "358", "244", "4\\d{7,9}|50\\d{6,8}", "0", "fi", "Europe/Helsinki"},
      {"DE", "Germany", "49", "262", "1[5-7]\\d{8,9}", "0", "de", "Europe/Berlin"},
      {"GB", "United Kingdom", "44", "234", "7\\d{9}", "0", "en", "Europe/London"},
      {"US", "United States", "1", "310", "[2-9]\\d{9}", "", "en", "America/New_York"},
  };
  static final int MAX_GROUP_MEMBERS = 256;

  static String[] countryFor(String e164) {
    if (e164 == null || !e164.startsWith("+")) return null;
    for (String[] c : COUNTRIES) if (Pattern.matches("\\+" + c[2] + "(?:" + c[4] + ")", e164)) return c;
    return null;
  }

  /** Digits with a leading '+', "00" read as '+'; a number without either is read against each country's code. */
  static String normalizePhone(String raw) {
    if (raw == null) return null;
    String s = raw.trim();
    boolean plus = s.startsWith("+");
    String digits = s.replaceAll("[^0-9]", "");
    if (!plus && digits.startsWith("00")) { digits = digits.substring(2); plus = true; }
    if (plus) return "+" + digits;
    if (countryFor("+" + digits) != null) return "+" + digits;
    return digits;
  }

  /** As normalizePhone, reading a national number (e.g. 070...) in the country of calling code defaultCc. */
  static String normalizePhone(String raw, String defaultCc) {
    String n = normalizePhone(raw);
    if (n == null || n.startsWith("+") || defaultCc == null) return n;
    for (String[] c : COUNTRIES) {
      if (!c[2].equals(defaultCc)) continue;
      String nat = !c[5].isEmpty() && n.startsWith(c[5]) ? n.substring(c[5].length()) : n;
      if (countryFor("+" + c[2] + nat) != null) return "+" + c[2] + nat;
    }
    return n;
  }

  JsonObject countryJson(String[] c) {
    String nat = "(" + c[4] + ")";
    String trunk = c[5];
    String anyPrefix = "^(?:(?:\\+|00)?" + c[2] + (trunk.isEmpty() ? "" : "|" + trunk) + ")?" + nat + "$";
    return J.o("name", c[1], "code", c[0], "cc", c[2], "mcc", c[3],
        "validation", "^" + (trunk.isEmpty() ? "" : trunk + "?") + nat + "$",
        "validation_abroad", "^(?:\\+|00)?" + c[2] + nat + "$",
        "max_group_members", MAX_GROUP_MEMBERS,
        "format_national", List.of(anyPrefix, trunk + "$1"),
        "format_international", List.of(anyPrefix, "+" + c[2] + "$1"),
        "endpoints", J.o("http", srv.baseUrl(), "ws", srv.publicWsUrl()));
  }

  JsonObject countrySettingsJson(String[] c) {
    JsonObject v = countryJson(c);
    return J.o("command_nr", "", "max_group_members", MAX_GROUP_MEMBERS,
        "validation", J.o("validation", v.get("validation"), "validator_abroad", v.get("validation_abroad")),
        "mms", false, "support", 1, "command_char", "#", "ping_pong", true, "call_code", Integer.parseInt(c[2]),
        "code", c[0], "language", c[6], "timezone", c[7], "name", c[1]);
  }

  // ───────────────────────────── model ─────────────────────────────

  static final class Event {
    final long id; final String frame;
    Event(long id, String frame) { this.id = id; this.frame = frame; }
  }

  static final class User {
    long id; String stid; String phone; String nickname = ""; String email = "";
    String imageId; List<String> interests = new ArrayList<>();
    String occupationId, occupationVariantId, birthday;
    boolean registered; boolean tos; Long unregisteredAt; long createdAt; long lastSeen;
    String deviceId; final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final LinkedHashMap<Long, Long> blocked = new LinkedHashMap<>();
    final LinkedHashMap<Long, Long> starred = new LinkedHashMap<>();
    final Set<String> ignoredSuggestions = new HashSet<>();
    JsonObject aiBot; String deleteCode;
    final List<Event> events = new ArrayList<>(); long nextEventId = 1;
    String countryCode() { String[] c = countryFor(phone); return c == null ? "0" : c[2]; }
  }

  static final class Member {
    long userId; boolean admin; String nickname; int mutedStart, mutedEnd, smsOnly;
    String muteType = "none"; long addedAt, addedBy; Long removedAt; Long pinnedAt;
    long readUpTo, deliveredUpTo, readAt, deliveredAt, hiddenUpTo;
  }

  static final class Conv {
    long id; String stid; String name; String description; boolean group; String groupType;
    long ownerId; long createdAt; String imageId; String code; String communityId;
    final LinkedHashMap<Long, Member> members = new LinkedHashMap<>();
    final JsonObject settings = J.o("all_invite", 1, "reply_to", 0, "show_numbers_to_all", 1,
        "user_notifications_to_all", 1, "max_size", MAX_GROUP_MEMBERS, "pin_message_rules", 0, "reactions_disabled", false);
    final List<Long> msgIds = new ArrayList<>();
    final LinkedHashMap<Long, long[]> pinned = new LinkedHashMap<>(); // message id -> {by, at}
    boolean isMember(long uid) { Member m = members.get(uid); return m != null && m.removedAt == null; }
    List<Long> active() {
      List<Long> l = new ArrayList<>();
      members.forEach((k, m) -> { if (m.removedAt == null) l.add(k); });
      return l;
    }
  }

  static final class Msg {
    long id; String stid; long convId; long userId; int channel; long createdAt, receivedAt;
    String text; Long clientId; JsonObject attachment; Long quotedId;
    final List<String> mentions = new ArrayList<>();
    final LinkedHashMap<String, LinkedHashMap<Long, Long>> reactions = new LinkedHashMap<>();
    final Set<Long> hiddenFor = new HashSet<>();
    boolean deleted;
  }

  static final class FileItem {
    String id; long owner; String name; String type; byte[] data; int width, height; long createdAt;
  }

  final Map<Long, User> users = new LinkedHashMap<>();
  final Map<String, Long> tokens = new HashMap<>();
  final Map<String, String> lastPins = new HashMap<>();
  final Map<String, String[]> pendingPins = new HashMap<>(); // phone -> {pin, tries, purpose}
  final Map<Long, Conv> convs = new LinkedHashMap<>();
  final Map<Long, Msg> msgs = new HashMap<>();
  final Map<String, FileItem> files = new HashMap<>();
  final List<JsonObject> reports = new ArrayList<>();
  final List<JsonObject> analytics = new ArrayList<>();
  long nextUser = 1001, nextConv = 5001, nextMsg = 100001, nextFile = 9001;

  // ───────────────────────────── users and tokens ─────────────────────────────

  User userForToken(String token) {
    Long id = tokens.get(token);
    User u = id == null ? null : users.get(id);
    return u == null || u.unregisteredAt != null ? null : u;
  }

  String newToken(User u) {
    String t = "st-" + u.id + "-" + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
    tokens.put(t, u.id);
    return t;
  }

  User byPhone(String phone) {
    for (User u : users.values()) if (phone != null && phone.equals(u.phone) && u.unregisteredAt == null) return u;
    return null;
  }

  User byStid(String stid) {
    for (User u : users.values()) if (u.stid.equals(stid)) return u;
    return null;
  }

  User newUser(String phone) {
    User u = new User();
    u.id = nextUser++;
    u.stid = "u" + Long.toString(u.id * 7919L, 36);
    u.phone = phone;
    u.createdAt = now();
    users.put(u.id, u);
    return u;
  }

  /** The account for a phone; create makes a registered one (an invited, not yet registered one is promoted). */
  User userForPhone(String phone, boolean create) {
    User u = byPhone(phone);
    if (u == null && create) u = newUser(phone);
    if (u != null && create) u.registered = true;
    return u;
  }

  String newPin(String phone) {
    String pin = String.format("%04d", rnd.nextInt(10000));
    pendingPins.put(phone, new String[]{pin, "0"});
    lastPins.put(phone, pin);
    srv.log("PIN for " + phone + ": " + pin);
    return pin;
  }

  /** True when the PIN matches (and is consumed); after 5 wrong tries the PIN is dropped. */
  boolean checkPin(String phone, String pin) {
    String[] p = pendingPins.get(phone);
    if (p == null) return false;
    if (p[0].equals(pin == null ? "" : pin.replaceAll("[^0-9]", ""))) { pendingPins.remove(phone); return true; }
    int tries = Integer.parseInt(p[1]) + 1;
    if (tries >= 5) pendingPins.remove(phone); else p[1] = String.valueOf(tries);
    return false;
  }

  boolean blocks(long a, long b) { User u = users.get(a); return u != null && u.blocked.containsKey(b); }

  /** Users that share an active conversation with u (u included). */
  Set<Long> contactsOf(long uid) {
    Set<Long> s = new LinkedHashSet<>();
    s.add(uid);
    for (Conv c : convs.values()) if (c.isMember(uid)) s.addAll(c.active());
    return s;
  }

  void broadcastPresence(User u, String type, Conv c) {
    JsonObject d = J.o("type", type, "user_id", u.id, "user_stid", u.stid, "timestamp", now(), "is_app", true,
        "conversation_id", c == null ? 0 : c.id);
    Collection<Long> to = c == null ? contactsOf(u.id) : c.active();
    for (long id : to) if (id != u.id) srv.live(id, "presence", d);
  }

  // ───────────────────────────── files and images ─────────────────────────────

  static final byte[] DEFAULT_AVATAR;
  static {
    BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
      int dx = x - 32, dy = y - 24; boolean head = dx * dx + dy * dy < 144; boolean body = y > 40 && Math.abs(dx) < 22 - (64 - y) / 3;
      img.setRGB(x, y, head || body ? 0xF2F2F2 : 0x9AA5B1);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try { ImageIO.write(img, "png", out); } catch (Exception e) { throw new IllegalStateException(e); }
    DEFAULT_AVATAR = out.toByteArray();
  }

  FileItem addFile(long owner, StubServer.Part p) {
    if (p == null || p.data == null) throw err(400, "missing_file");
    FileItem f = new FileItem();
    f.id = String.valueOf(nextFile++);
    f.owner = owner;
    f.name = p.filename == null || p.filename.isBlank() ? "file" : p.filename.replaceAll("[/\\\\]", "_");
    f.type = p.contentType == null ? guessType(f.name) : p.contentType;
    f.data = p.data;
    f.createdAt = now();
    if (f.type.startsWith("image/") || f.type.equals("application/octet-stream")) {
      try {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.data));
        if (img != null) { f.width = img.getWidth(); f.height = img.getHeight(); if (!f.type.startsWith("image/")) f.type = "image/" + ext(f.name, "jpeg"); }
      } catch (Exception ignored) { }
    }
    files.put(f.id, f);
    return f;
  }

  static String ext(String name, String def) {
    int i = name.lastIndexOf('.');
    return i < 0 ? def : name.substring(i + 1).toLowerCase(Locale.ROOT);
  }

  static String guessType(String name) {
    switch (ext(name, "")) {
      case "jpg": case "jpeg": return "image/jpeg";
      case "png": return "image/png";
      case "gif": return "image/gif";
      case "webp": return "image/webp";
      case "mp4": return "video/mp4";
      case "mp3": return "audio/mpeg";
      case "m4a": case "aac": return "audio/aac";
      case "ogg": case "opus": return "audio/ogg";
      case "vcf": return "text/vcard";
      case "pdf": return "application/pdf";
      default: return "application/octet-stream";
    }
  }

  String fileUrl(FileItem f) {
    return srv.baseUrl() + "/files/" + f.id + "/" + URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20");
  }

  String fileUrl(String id) { FileItem f = id == null ? null : files.get(id); return f == null ? defaultAvatarUrl() : fileUrl(f); }
  String defaultAvatarUrl() { return srv.baseUrl() + "/static/avatar.png"; }

  JsonObject dims(int w, int h) { return J.o("dimensions", J.o("width", w, "height", h)); }

  /** The ImageApi shape: {id, created_at, user_id, meta{is_default, type, url, thumbnail, file_info}}. */
  JsonObject imageJson(String fileId, long ownerId) {
    FileItem f = fileId == null ? null : files.get(fileId);
    String url = f == null ? defaultAvatarUrl() : fileUrl(f);
    int w = f == null ? 64 : f.width, h = f == null ? 64 : f.height;
    return J.o("id", f == null ? 0 : Long.parseLong(f.id), "created_at", iso(f == null ? 0 : f.createdAt), "user_id", String.valueOf(ownerId),
        "meta", J.o("is_default", f == null, "type", "image", "url", url, "thumbnail", url,
            "file_info", J.o("url", dims(w, h), "thumbnail", dims(w, h))));
  }

  FileItem requireImage(String id) {
    FileItem f = id == null ? null : files.get(id);
    if (f == null) throw err(400, "unknown_image_id");
    return f;
  }

  /** {thumbnail, url} as communities, channels and members carry them. */
  JsonObject thumbUrl(String fileId) { String u = fileUrl(fileId); return J.o("thumbnail", u, "url", u); }

  // ───────────────────────────── renderers ─────────────────────────────

  JsonObject accountJson(User u) {
    List<JsonObject> ints = new ArrayList<>();
    for (String i : u.interests) ints.add(J.o("id", i, "name", Catalog.interestName(i)));
    return J.o("id", u.id, "carrier", "", "stid", u.stid, "nickname", u.nickname, "email", u.email,
        "phone_nr", u.phone == null ? "" : u.phone, "msisdn", u.phone == null ? "" : u.phone.replace("+", ""),
        "image", imageJson(u.imageId, u.id), "country_code", u.countryCode(), "tags", u.interests, "interests", ints,
        "occupation_id", u.occupationId, "occupation_variant_id", u.occupationVariantId, "birthday", u.birthday,
        "created_at", iso(u.createdAt));
  }

  /** The UserApi shape, for a conversation member (or a bare user when c is null). */
  JsonObject userJson(User u, Conv c) {
    Member m = c == null ? null : c.members.get(u.id);
    boolean showNumber = c == null || !c.group || c.settings.get("show_numbers_to_all").getAsInt() == 1;
    return J.o("id", (c == null ? 0 : c.id) + "_" + u.id, "user_id", u.id, "user_stid", u.stid,
        "created_at", iso(m == null ? u.createdAt : m.addedAt), "created_by", String.valueOf(m == null ? u.id : m.addedBy),
        "deleted_at", m == null || m.removedAt == null ? 0 : m.removedAt,
        "unregistered_at", u.unregisteredAt == null ? null : iso(u.unregisteredAt),
        "sms_only", m == null ? 0 : m.smsOnly, "ai_bot", u.aiBot, "deleted_by", null, "service_nr", serviceNumber(c),
        "muted", J.o("start", m == null ? 0 : m.mutedStart, "end", m == null ? 0 : m.mutedEnd),
        "nickname", m != null && m.nickname != null ? m.nickname : u.nickname, "email", u.email,
        "phone_nr", u.phone == null || !showNumber ? "" : u.phone,
        "is_admin", m != null && (m.admin || c.ownerId == u.id), "is_pending", !u.registered, "is_bot", u.aiBot != null,
        "pending_timeout", 0, "username", u.stid, "image", imageJson(u.imageId, u.id));
  }

  /** A group reaches its SMS-only members from a number of its own (derived from its id); other chats have none ("0"). */
  static String serviceNumber(Conv c) {
    boolean sms = c != null && c.group && c.members.values().stream().anyMatch(x -> x.removedAt == null && x.smsOnly == 1);
    return sms ? String.format("+4676%07d", 5000000 + c.id % 1000000) : "0";
  }

  List<Msg> visible(Conv c, long viewer) {
    Member m = c.members.get(viewer);
    List<Msg> l = new ArrayList<>();
    for (long id : c.msgIds) {
      Msg x = msgs.get(id);
      if (x.deleted || x.hiddenFor.contains(viewer) || (m != null && x.id <= m.hiddenUpTo)) continue;
      l.add(x);
    }
    return l;
  }

  JsonArray reactionsJson(Msg m) {
    JsonArray a = new JsonArray();
    m.reactions.forEach((r, byUser) -> {
      if (byUser.isEmpty()) return;
      List<JsonObject> us = new ArrayList<>();
      byUser.forEach((uid, at) -> us.add(J.o("user_id", uid, "user_stid", users.get(uid).stid, "set_at", iso(at))));
      a.add(J.o("reaction", r, "users", us));
    });
    return a;
  }

  JsonObject msgJson(Msg m, boolean withQuote) {
    Conv c = convs.get(m.convId);
    User u = users.get(m.userId);
    long[] pin = c.pinned.get(m.id);
    JsonObject o = J.o("id", m.id, "message_id", m.id, "stid", m.stid, "conversation_id", m.convId, "conversation_stid", c.stid,
        "user_id", m.userId, "user_stid", u.stid, "channel_id", m.channel, "created_at", m.createdAt, "received_at", m.receivedAt,
        "client_id", m.clientId, "message", m.text, "rich_message", m.text == null ? "" : m.text,
        "attachment", m.attachment, "reactions", reactionsJson(m), "is_pinned", pin != null);
    if (pin != null) { o.addProperty("pinned_by", pin[0]); o.addProperty("pinned_at", pin[1]); }
    if (!m.mentions.isEmpty()) {
      List<JsonObject> md = new ArrayList<>();
      for (String s : m.mentions) {
        User mu = byStid(s);
        md.add(J.o("type", "mention", "mention", J.o("name", mu == null ? s : mu.nickname, "user_stid", s)));
      }
      o.add("metadata", J.a(md));
    }
    if (withQuote && m.quotedId != null) {
      Msg q = msgs.get(m.quotedId);
      if (q != null && !q.deleted) o.add("quoted", msgJson(q, false));
    }
    return o;
  }

  int unread(Conv c, long viewer) {
    Member m = c.members.get(viewer);
    int n = 0;
    for (Msg x : visible(c, viewer)) if (x.userId != viewer && x.id > (m == null ? 0 : m.readUpTo)) n++;
    return n;
  }

  /** The conversation shape ApiChat.createChat reads, as seen by viewer, with its last messageCount messages. */
  JsonObject convJson(Conv c, long viewer, int messageCount) {
    Member me = c.members.get(viewer);
    List<Msg> vis = visible(c, viewer);
    List<JsonObject> last = new ArrayList<>();
    for (Msg x : vis.subList(Math.max(0, vis.size() - Math.max(0, messageCount)), vis.size())) last.add(msgJson(x, true));
    List<JsonObject> us = new ArrayList<>();
    for (Member m : c.members.values()) us.add(J.o("user", userJson(users.get(m.userId), c)));
    User owner = users.get(c.ownerId);
    JsonObject o = J.o("id", c.id, "stid", c.stid, "name", c.name, "description", c.description, "is_group", c.group,
        "created_at", c.createdAt, "message_count", vis.size(), "unread_message_count", unread(c, viewer),
        "owner", J.o("id", c.ownerId), "owner_stid", c.communityId != null ? c.communityId : owner == null ? null : owner.stid,
        "image", imageJson(c.imageId, c.ownerId), "settings", c.settings.deepCopy(),
        "flags", J.o("global_username", false, "is_immutable_settings", false, "is_external", false, "dlr_not_supported", false),
        "users", us, "messages", last,
        "user_settings", J.o("mute", J.o("type", me == null ? "none" : me.muteType)),
        "pinned_at", me == null || me.pinnedAt == null ? "" : String.valueOf(me.pinnedAt),
        "code", c.code);
    if (c.groupType != null) o.addProperty("group_type", c.groupType);
    return o;
  }

  // ───────────────────────────── conversations and messages ─────────────────────────────

  Conv newConv(User owner, boolean group, String name) {
    Conv c = new Conv();
    c.id = nextConv++;
    c.stid = "c" + Long.toString(c.id * 104729L, 36);
    c.group = group;
    c.name = name;
    c.ownerId = owner.id;
    c.createdAt = now();
    convs.put(c.id, c);
    addMember(c, owner, owner.id, true);
    return c;
  }

  Member addMember(Conv c, User u, long by, boolean admin) {
    Member m = c.members.get(u.id);
    if (m == null) { m = new Member(); m.userId = u.id; c.members.put(u.id, m); }
    m.removedAt = null; m.admin = admin; m.addedAt = now(); m.addedBy = by;
    if (!c.msgIds.isEmpty()) m.readUpTo = m.deliveredUpTo = c.msgIds.get(c.msgIds.size() - 1);
    return m;
  }

  Conv oneToOne(long a, long b) {
    for (Conv c : convs.values()) {
      if (c.group || c.groupType != null) continue;
      if (c.members.size() == 2 && c.members.containsKey(a) && c.members.containsKey(b)) return c;
    }
    return null;
  }

  Msg newMsg(Conv c, User u, int channel) {
    Msg m = new Msg();
    m.id = nextMsg++;
    m.stid = "m" + Long.toString(m.id * 15485863L, 36);
    m.convId = c.id;
    m.userId = u.id;
    m.channel = channel;
    m.createdAt = m.receivedAt = now();
    msgs.put(m.id, m);
    c.msgIds.add(m.id);
    Member sm = c.members.get(u.id);
    if (sm != null) { sm.readUpTo = sm.deliveredUpTo = m.id; }
    return m;
  }

  /** Delivers a stored message to the active members (the author too when echo is set), skipping those who block the author. */
  void deliver(Conv c, Msg m, boolean echo) {
    for (long uid : c.active()) {
      if (uid == m.userId && !echo) continue;
      if (uid != m.userId && blocks(uid, m.userId)) { m.hiddenFor.add(uid); continue; }
      srv.emit(uid, "conversation_message", msgJson(m, true));
    }
  }

  /** A system message (attachment type "event") that the chat shows, e.g. user_added, conversation_renamed. */
  Msg eventMessage(Conv c, User actor, String eventType, JsonObject event) {
    Msg m = newMsg(c, actor, 0);
    JsonObject a = J.o("type", "event", "id", m.id, "event_type", eventType, "user_id", actor.id, "event", event);
    m.attachment = a;
    deliver(c, m, true);
    return m;
  }
}
