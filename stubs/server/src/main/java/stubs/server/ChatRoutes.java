/*
* Backend stand-in for this project, not the real server: the handlers that onboarding, home and
* chat need: countries and settings, PIN login, the account, devices, phone book, blocking, reports,
* conversations (list, get, create, edit, members, mute, pin, delete, join codes, suggestions, PNG
* groups), messages (send as form, multipart or JSON, history, receipts, delete, hide, reactions,
* pins, stars, attachment history, link previews from the linked page), uploads and downloads. Each answer is computed from the Store, and
* each change is told to the members concerned through their websocket event logs.
*/
package stubs.server;

import static stubs.server.StubServer.err;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.server.Store.Conv;
import stubs.server.Store.FileItem;
import stubs.server.Store.Member;
import stubs.server.Store.Msg;
import stubs.server.Store.User;
import stubs.server.StubServer.Raw;
import stubs.server.StubServer.Req;

import java.util.*;

/**
 * Every handler is registered in register() on the shared StubServer and works on that server's
 * Store. A typical handler resolves the conversation through conv(), which also checks membership,
 * then changes Store objects in place. It then tells the affected users through srv.emit, either
 * to each active member (toMembers) or to the caller alone.
 */
final class ChatRoutes {
  private final StubServer srv;
  private final Store st;

  /**
   * The Store is read once from the server here, so every handler of this instance works on the
   * same Store object the server holds.
   */
  ChatRoutes(StubServer srv) { this.srv = srv; this.st = srv.store; }

  // ───────────────────────────── helpers ─────────────────────────────

  private Conv conv(Req r, String var) {
    // Existence is checked before membership, so an unknown id gives 404 conversation_not_found
    // and an existing conversation the caller isn't in gives 403 not_a_member.
    Conv c = st.convs.get(r.varLong(var));
    if (c == null) throw err(404, "conversation_not_found");
    if (!c.isMember(r.user.id)) throw err(403, "not_a_member");
    return c;
  }

  private Msg msg(Conv c, long id) {
    Msg m = st.msgs.get(id);
    // A message of another conversation, or one deleted for everybody, fails the same way as a
    // missing id, so handlers that call this never act on those.
    if (m == null || m.convId != c.id || m.deleted) throw err(404, "message_not_found");
    return m;
  }

  private static int channel(Req r) {
    // A missing Client-Token header becomes "", so it falls through to channel 4 like any unknown
    // value; the comparison ignores case, e.g. "Android" gives 3 and "iOS" gives 1.
    String t = Objects.requireNonNullElse(r.header("Client-Token"), "").toLowerCase(Locale.ROOT);
    return t.equals("android") ? 3 : t.equals("ios") ? 1 : 4;
  }

  private static int count(Req r, String header, int def, int max) {
    // Clamps the header value to 0..max and falls back to def when the header is missing (trim on
    // null throws, which is caught) or not a number. For example, with def 20 and max 200: "500"
    // gives 200, "-3" gives 0, "abc" gives 20.
    try { return Math.max(0, Math.min(max, Integer.parseInt(r.header(header).trim()))); } catch (Exception e) { return def; }
  }

  private static boolean isAdmin(Conv c, long uid) {
    Member m = c.members.get(uid);
    // The owner counts as admin by id alone; any other user needs a member entry with the admin
    // flag and no removedAt, so a removed admin loses the right.
    return c.ownerId == uid || (m != null && m.admin && m.removedAt == null);
  }

  private void toMembers(Conv c, String action, JsonObject data) {
    // Sends to the ids that c.active() lists at this moment, so members removed before the call
    // are not told.
    for (long uid : c.active()) srv.emit(uid, action, data);
  }

  /**
   * Only "1" and "true" (any case) count as true; null, "0", "yes" and everything else are false.
   */
  private static boolean truthy(String s) { return s != null && (s.equals("1") || s.equalsIgnoreCase("true")); }

  private JsonObject wrap(Conv c, long viewer, int n) { return J.o("conversation", st.convJson(c, viewer, n)); }

  /**
   * Each message is rendered by st.msgJson with true, in the order of the given list.
   */
  private JsonObject messages(List<Msg> l) {
    List<JsonObject> out = new ArrayList<>();
    for (Msg m : l) out.add(st.msgJson(m, true));
    return J.o("messages", out);
  }

  /** member[i][type|value|name] form pairs, in index order. */
  private static List<String[]> memberFields(Req r) {
    // A TreeMap keyed by the numeric index, so entries come out in index order whatever order the
    // form keys have: member[10] follows member[2]. Gaps collapse, so the list position (which
    // addMembers reports as the error value) may differ from the form index: indexes 0 and 5 give
    // positions 0 and 1.
    TreeMap<Integer, String[]> byIndex = new TreeMap<>();
    for (String k : r.form.keySet()) {
      if (!k.startsWith("member[")) continue;
      // A key with no ']' gives -1 here, so the substring below throws and the catch skips the
      // key, as it does for a non-numeric index like member[x].
      int close = k.indexOf(']');
      int idx;
      // Index 7 is the length of "member[", so the digits between it and the first ']' are parsed.
      try { idx = Integer.parseInt(k.substring(7, close)); } catch (Exception e) { continue; }
      String[] f = byIndex.computeIfAbsent(idx, x -> new String[3]);
      // Whatever follows the index with its brackets removed, e.g. "[type]" gives "type"; field
      // names other than type, value and name are dropped.
      String field = k.substring(close + 1).replaceAll("[\\[\\]]", "");
      String v = r.f(k);
      if (field.equals("type")) f[0] = v; else if (field.equals("value")) f[1] = v; else if (field.equals("name")) f[2] = v;
    }
    return new ArrayList<>(byIndex.values());
  }

  /** Finds (or, for a valid unknown phone number, invites) the user named by a member entry. */
  private User resolve(String type, String value, User asker) {
    // A missing or blank value resolves to no user, which addMembers reports as user_not_found.
    if (value == null || value.isBlank()) return null;
    // With no type given the value is taken as a phone number.
    String t = type == null ? "phone" : type.toLowerCase(Locale.ROOT);
    if (t.equals("stid")) {
      User u = st.byStid(value);
      // An unknown stid that names one of Catalog.PERSONAS is turned into a user through
      // srv.social.persona; any other unknown stid stays null.
      for (String[] p : Catalog.PERSONAS) if (u == null && p[0].equals(value)) u = srv.social.persona(p);
      return u;
    }
    if (t.equals("user_id") || t.equals("id")) {
      // A non-numeric id gives null rather than an error.
      try { return st.users.get(Long.parseLong(value)); } catch (NumberFormatException e) { return null; }
    }
    // The number is normalized with the asker's own country code, so a local number is read as one
    // of the asker's country; a number whose country Store doesn't support resolves to nothing.
    String phone = Store.normalizePhone(value, asker.countryCode());
    if (Store.countryFor(phone) == null) return null;
    User u = st.byPhone(phone);
    return u != null ? u : st.newUser(phone); // invited: appears as pending until that number logs in
  }

  /** Adds members from the form; returns the errors list in the app's {type, value: index} form. */
  private List<JsonObject> addMembers(Conv c, User by, List<String[]> fields, List<User> added) {
    // Entries are checked one by one and a failing entry doesn't stop the others: the members
    // already added stay, and each error carries the entry's position in fields as its value.
    List<JsonObject> errors = new ArrayList<>();
    for (int i = 0; i < fields.size(); i++) {
      String[] f = fields.get(i);
      User u = resolve(f[0], f[1], by);
      String err = null;
      // The rules are tried in this order and the first that holds is reported, so an unregistered
      // (deleted) account is user_not_found even when it is also blocked. The chat_full test uses
      // the active count at the time of each entry.
      if (u == null || u.unregisteredAt != null) err = "user_not_found";
      else if (u.id == by.id) err = "added_self";
      else if (c.isMember(u.id)) err = "user_already_in_conversation";
      else if (st.blocks(u.id, by.id)) err = "inviter_is_blocked";
      else if (st.blocks(by.id, u.id)) err = "invitee_is_blocked";
      else if (c.active().size() >= Store.MAX_GROUP_MEMBERS) err = "chat_full";
      if (err != null) { errors.add(J.o("type", err, "value", i)); continue; }
      // The asker is recorded as the one who added the member; false is passed for the last flag
      // on every add in this class.
      Store.Member m = st.addMember(c, u, by.id, false);
      // An invited number has no nickname of its own yet: it goes by the name the inviter gave it.
      if (!u.registered && f[2] != null) m.nickname = f[2];
      added.add(u);
    }
    return errors;
  }

  private void applySettings(Conv c, Req r) {
    // Each settings[...] key is applied as it is read; a bad value fails with 400, and settings
    // applied before it in this loop stay on the conversation.
    for (String k : r.form.keySet()) {
      if (!k.startsWith("settings[")) continue;
      // Index 9 skips "settings[" and the last character drops the closing bracket, so
      // settings[max_size] gives "max_size".
      String key = k.substring(9, k.length() - 1);
      String v = r.f(k);
      // reactions_disabled is stored as a boolean, a blank max_size as JSON null, and every other
      // key must parse as an integer, e.g. settings[all_invite]=1 stores 1 and
      // settings[all_invite]=yes fails with 400 invalid_setting_all_invite.
      if (key.equals("reactions_disabled")) c.settings.addProperty(key, truthy(v));
      else if (key.equals("max_size") && (v == null || v.isBlank())) c.settings.add(key, null);
      else {
        try { c.settings.addProperty(key, Integer.parseInt(v)); } catch (NumberFormatException e) { throw err(400, "invalid_setting_" + key); }
      }
    }
  }

  // ───────────────────────────── routes ─────────────────────────────

  void register() {
    // --- configuration ---
    srv.open("GET", "/v1/countries", r -> {
      JsonObject o = new JsonObject();
      // One entry per Store.COUNTRIES row, keyed by its first column.
      for (String[] c : Store.COUNTRIES) o.add(c[0], st.countryJson(c));
      return o;
    });
    srv.open("GET", "/v1/settings", r -> {
      JsonObject countries = new JsonObject();
      for (String[] c : Store.COUNTRIES) countries.add(c[0], st.countrySettingsJson(c));
      // The attachment limit is 100 × 1024 × 1024 = 104,857,600 bytes, with at most 100
      // attachments per 3600-second interval; the Android client version is sent under two keys
      // with the same value.
      return J.o("settings", J.o("images", J.o("max_dimensions", 2048),
          "attachments", J.o("max_size", 100L * 1024 * 1024, "max_attachments_per_interval", 100, "interval", 3600),
          "clients", J.o("android", st.minAndroidClientVersion, "min_android_client_version", st.minAndroidClientVersion),
          "server", J.o("version", "stub-1", "hostname", "127.0.0.1", "env", 0),
          "countries", countries, "features", st.features));
    });
    srv.open("GET", "/v1/profile_settings", r -> Catalog.profileSettings());
    // Both analytics routes only append to st.analytics and always answer success.
    srv.open("POST", "/v1/analytics", r -> { st.analytics.add(J.o("referrer", r.f("referrer"))); return J.o("success", true); });
    srv.open("POST", "/v2/analytics/community", r -> { st.analytics.add(r.body()); return J.o("success", true); });

    // --- login ---
    srv.open("POST", "/v1/auth/pin", r -> {
      // The single-argument normalizePhone is used here, as the caller has no account yet to give
      // a country code.
      String phone = Store.normalizePhone(r.need("phone_nr"));
      if (Store.countryFor(phone) == null) throw err(400, "invalid_phone_number");
      // When a beta access code is set, a missing or wrong code still answers normally with an
      // empty token and a status, not an error; the code is compared trimmed and without case.
      if (st.betaAccessCode != null) {
        String code = r.f("beta_access_code");
        if (code == null) return J.o("token", "", "is_auth_token", false, "status", "beta_access_code_required");
        if (!code.trim().equalsIgnoreCase(st.betaAccessCode)) return J.o("token", "", "is_auth_token", false, "status", "invalid_beta_access_code");
      }
      st.newPin(phone);
      // This token is not an auth token (is_auth_token false): the random long is masked to be
      // non-negative before hex formatting, so it never carries a minus sign. The account token
      // only comes from /v1/auth/pin/confirm.
      return J.o("token", "pin-" + Long.toHexString(st.rnd.nextLong() & Long.MAX_VALUE), "is_auth_token", false, "status", "sent");
    });
    srv.open("POST", "/v1/auth/pin/confirm", r -> {
      String phone = Store.normalizePhone(r.need("phone_nr"));
      if (!st.checkPin(phone, r.f("pin"))) throw err(400, "invalid_pin");
      // Gets or creates the user for the confirmed number, then issues a token for it.
      User u = st.userForPhone(phone, true);
      return J.o("token", st.newToken(u), "lockout", "");
    });
    // Hands back the last code stored for the number in st.lastPins, or null if none; the account
    // deletion code is stored there too.
    srv.open("POST", "/stub/pin", r -> J.o("pin", st.lastPins.get(Store.normalizePhone(r.need("phone_nr")))));
    srv.open("POST", "/v1/auth/unregisteredID", r -> {
      // An account with no phone number, marked registered at once, so it can use the API before
      // any number is verified.
      User u = st.newUser(null);
      u.deviceId = r.f("device_id");
      u.registered = true;
      // user_id carries the string stid and backwards_id the numeric id.
      return J.o("user_id", u.stid, "backwards_id", u.id, "token", st.newToken(u));
    });
    // Automatic login always answers not_available with a null token.
    srv.open("POST", "/v1/auth/automatic", r -> J.o("token", null, "status", "not_available"));
    srv.route("POST", "/v1/me/msisdn", r -> {
      String phone = Store.normalizePhone(r.need("phone_nr"));
      if (Store.countryFor(phone) == null) throw err(400, "invalid_phone_number");
      User other = st.byPhone(phone);
      // Only another registered user blocks the number; an invited placeholder holding it is
      // merged into the caller on confirmation.
      if (other != null && other.id != r.user.id && other.registered) throw err(409, "phone_number_in_use");
      st.newPin(phone);
      return J.o("status", "sent");
    });
    srv.route("POST", "/v1/me/msisdn/confirm", r -> {
      String phone = Store.normalizePhone(r.need("phone_nr"));
      if (!st.checkPin(phone, r.f("pin"))) throw err(400, "invalid_pin");
      User other = st.byPhone(phone);
      if (other != null && other.id != r.user.id) {
        if (other.registered) throw err(409, "phone_number_in_use");
        // The placeholder's conversation memberships move to the caller before the number is taken
        // over.
        mergeInvited(other, r.user);
      }
      r.user.phone = phone;
      // Everyone in the caller's contacts except the caller is told of the new number.
      for (long uid : st.contactsOf(r.user.id)) if (uid != r.user.id)
        srv.emit(uid, "user_msisdn_verified", J.o("user_id", r.user.id, "user_stid", r.user.stid, "msisdn", phone));
      return J.o("user_id", r.user.stid);
    });

    // --- account ---
    srv.route("GET", "/v1/me", r -> J.o("account", st.accountJson(r.user)));
    srv.route("PUT", "/v2/me", r -> {
      User u = r.user;
      String nick = r.f("nickname");
      if (nick != null) {
        nick = nick.trim();
        // The length limit applies after trimming, so 50 characters plus surrounding spaces pass.
        if (nick.length() > 50) throw err(400, "nickname_too_long");
        u.nickname = nick;
      }
      String img = r.f("image_id");
      // A numeric value of zero or less clears the picture: "0" and "-1" give null. Any other
      // value must name an existing image through requireImage, e.g. "12", or a non-numeric value
      // such as "abc".
      if (img != null) u.imageId = img.matches("-?\\d+") && Long.parseLong(img) <= 0 ? null : st.requireImage(img).id;
      // The interests list is replaced only when the interests[] key is present in the form; the
      // fields below change only when sent.
      if (r.form.containsKey("interests[]")) u.interests = new ArrayList<>(r.fAll("interests[]"));
      if (r.f("occupation_id") != null) u.occupationId = r.f("occupation_id");
      if (r.f("occupation_variant_id") != null) u.occupationVariantId = r.f("occupation_variant_id");
      if (r.f("birthday") != null) u.birthday = r.f("birthday");
      JsonObject upd = J.o("user_id", u.id, "user_stid", u.stid, "nickname", u.nickname, "image", st.imageJson(u.imageId, u.id));
      // Contacts get the new nickname and image as user_updated.
      for (long uid : st.contactsOf(u.id)) srv.emit(uid, "user_updated", upd);
      return J.o("account", st.accountJson(u));
    });
    srv.route("POST", "/v1/me/devices", r -> {
      String id = r.need("device_id");
      // Devices are keyed by device_id, so registering the same id again replaces the entry,
      // including the Auth-Token it was sent with.
      r.user.devices.put(id, J.o("device_id", id, "device_type", r.f("device_type"), "push_type", r.f("push_type"),
          "android_id", r.f("android_id"), "token", r.header("Auth-Token")));
      return J.o("success", true);
    });
    srv.route("POST", "/v1/me/logout/device", r -> {
      r.user.devices.remove(r.f("device_id"));
      st.tokens.remove(r.header("Auth-Token"));
      // Last device means no other token in st.tokens still maps to this user; the answer sends it
      // as the string "true" or "false".
      boolean last = !st.tokens.containsValue(r.user.id);
      return J.o("was_last_device", String.valueOf(last), "status", true);
    });
    srv.route("POST", "/v2/me/tos-privacy", r -> { r.user.tos = true; return J.o("success", true); });
    srv.route("POST", "/v2/me/unregister", r -> {
      // An account with no phone number is removed at once, with no confirmation step.
      if (r.user.phone == null) { unregister(r.user); return J.o("confirmation_required", false, "confirmation_type", null); }
      // Four digits: the app's code view has four fields and sends codes of 4 characters or more.
      r.user.deleteCode = String.format("%04d", st.rnd.nextInt(10_000));
      // Stored under the phone number as well, so /stub/pin returns the deletion code too.
      st.lastPins.put(r.user.phone, r.user.deleteCode);
      srv.log("account deletion code for " + r.user.phone + ": " + r.user.deleteCode);
      return J.o("confirmation_required", true, "confirmation_type", "sms");
    });
    srv.route("POST", "/v2/me/unregister/confirm", r -> {
      // The code is read from a JSON body, not from the form.
      String code = J.str(r.body(), "confirmation_code");
      // As the app reads them: 404 no code pending (expired), 403 a wrong code.
      if (r.user.deleteCode == null) throw err(404, "confirmation_code_expired");
      if (!r.user.deleteCode.equals(code)) throw err(403, "invalid_confirmation_code");
      unregister(r.user);
      return J.o("success", true);
    });

    // --- contacts, blocking, reports ---
    srv.route("POST", "/v1/users/phonebook", r -> {
      List<JsonObject> out = new ArrayList<>();
      for (Map.Entry<String, List<String>> e : r.form.entrySet()) {
        if (!e.getKey().startsWith("nr")) continue;
        for (String raw : e.getValue()) {
          // Numbers are normalized with the caller's country code. An unsupported number gets
          // country_status 0, echoes the raw input as real_nr and is never looked up, so it is
          // never a user or blocked.
          String phone = Store.normalizePhone(raw, r.user.countryCode());
          boolean supported = Store.countryFor(phone) != null;
          User u = supported ? st.byPhone(phone) : null;
          // Only another registered account counts as a user; an invited placeholder or the
          // caller's own number does not, though is_blocked is still reported for any known user.
          boolean user = u != null && u.registered && u.id != r.user.id;
          out.add(J.o("country_status", supported ? 1 : 0, "input_nr", raw, "real_nr", supported ? phone : raw,
              "user_id", user ? u.stid : null, "is_supertext_user", user, "is_blocked", u != null && r.user.blocked.containsKey(u.id)));
        }
      }
      return J.o("phonebook", out);
    });
    srv.route("GET", "/v1/me/blocked", r -> {
      List<JsonObject> l = new ArrayList<>();
      r.user.blocked.forEach((id, at) -> l.add(blockedJson(id, at)));
      return J.o("blocked_users", l);
    });
    srv.route("PUT", "/v1/me/blocked/{user_id}", r -> {
      User other = st.users.get(r.varLong("user_id"));
      if (other == null) throw err(404, "user_not_found");
      if (other.id == r.user.id) throw err(400, "cannot_block_self");
      // putIfAbsent keeps the first block time when the same user is blocked again.
      r.user.blocked.putIfAbsent(other.id, Store.now());
      JsonObject b = blockedJson(other.id, r.user.blocked.get(other.id));
      // Only the caller's own event log hears of the block; the blocked user is not told.
      srv.emit(r.user.id, "user_blocked", J.o("user_id", r.user.id, "blocked_user_id", other.id, "blocked_user_msisdn", b.get("blocked_user_msisdn")));
      return J.o("blocked_user", b);
    });
    srv.route("DELETE", "/v1/me/blocked/{user_id}", r -> {
      long id = r.varLong("user_id");
      // Unblocking someone who isn't blocked fails with 404 not_blocked.
      if (r.user.blocked.remove(id) == null) throw err(404, "not_blocked");
      srv.emit(r.user.id, "user_unblocked", J.o("user_id", r.user.id, "blocked_user_id", id));
      return J.o("success", true);
    });
    srv.route("POST", "/v1/report", r -> {
      // The reported user must exist; chat_id and message_id are stored as sent, unchecked.
      long uid = Long.parseLong(r.need("user_id"));
      if (!st.users.containsKey(uid)) throw err(404, "user_not_found");
      st.reports.add(J.o("reporter", r.user.id, "user_id", uid, "chat_id", r.f("chat_id"), "message_id", r.f("message_id"), "at", Store.now()));
      return J.o("success", true);
    });

    // --- conversations ---
    srv.route("GET", "/v2/conversations", r -> {
      // One message per conversation by default, at most 200.
      int n = count(r, "Message-Count", 1, 200);
      List<JsonObject> l = new ArrayList<>();
      for (Conv c : st.convs.values()) {
        if (!c.isMember(r.user.id)) continue;
        Member m = c.members.get(r.user.id);
        // A conversation the user hid stays out of the list until a message newer than hiddenUpTo
        // arrives, e.g. hiddenUpTo 40 with last message 40 is skipped and a message 41 brings it
        // back. An empty conversation with hiddenUpTo above 0 stays hidden.
        if (m.hiddenUpTo > 0 && (c.msgIds.isEmpty() || c.msgIds.get(c.msgIds.size() - 1) <= m.hiddenUpTo)) continue;
        l.add(st.convJson(c, r.user.id, n));
      }
      return J.o("conversations", l);
    });
    // A single conversation comes with 20 messages by default, at most 200.
    srv.route("GET", "/v2/conversations/{id}", r -> wrap(conv(r, "id"), r.user.id, count(r, "Message-Count", 20, 200)));
    srv.route("POST", "/v2/conversations", r -> createConversation(r));
    srv.route("PUT", "/v2/conversations/{id}", r -> editConversation(r));
    srv.route("POST", "/v2/conversations/{id}/users", r -> {
      Conv c = conv(r, "id");
      if (!c.group) throw err(400, "add_in_pair");
      // With all_invite set to 1 any member may add people; otherwise only an admin (or the owner)
      // may.
      if (c.settings.get("all_invite").getAsInt() != 1 && !isAdmin(c, r.user.id)) throw err(403, "not_admin");
      List<User> added = new ArrayList<>();
      List<JsonObject> errors = addMembers(c, r.user, memberFields(r), added);
      announceAdded(c, r.user, added);
      // status is false when any entry failed, but the entries that passed are already added and
      // announced.
      return J.o("status", errors.isEmpty(), "errors", errors, "conversation", st.convJson(c, r.user.id, 1));
    });
    srv.route("DELETE", "/v1/conversations/{id}/users/{user_id}", r -> {
      Conv c = conv(r, "id");
      long target = r.varLong("user_id");
      if (!c.isMember(target)) throw err(404, "user_not_in_conversation");
      // Anyone may remove themselves; removing someone else takes admin rights, and the owner
      // can't be removed by others.
      if (target != r.user.id && !isAdmin(c, r.user.id)) throw err(403, "not_admin");
      if (target != r.user.id && target == c.ownerId) throw err(403, "cannot_remove_owner");
      removeMember(c, r.user, st.users.get(target));
      return J.o("success", true);
    });
    srv.route("PUT", "/v1/conversations/{id}/users/{user_id}", r -> {
      Conv c = conv(r, "id");
      long target = r.varLong("user_id");
      Member m = c.members.get(target);
      if (m == null || m.removedAt != null) throw err(404, "user_not_in_conversation");
      JsonObject ev = J.o("conversation_id", c.id, "user_id", target, "updated_at", Store.now(), "updated_by", r.user.id);
      boolean forAll = false;
      // Changing the admin flag takes admin rights and is told to all members.
      if (r.f("is_admin") != null) {
        if (!isAdmin(c, r.user.id)) throw err(403, "not_admin");
        m.admin = truthy(r.f("is_admin"));
        ev.addProperty("is_admin", m.admin ? 1 : 0);
        forAll = true;
      }
      // Only the member themselves may change their own mute start, nickname or SMS-only flag.
      if (target != r.user.id && (r.f("muted_start") != null || r.f("nickname") != null || r.f("sms_only") != null))
        throw err(403, "not_allowed");
      if (r.f("muted_start") != null) { m.mutedStart = Integer.parseInt(r.f("muted_start")); ev.addProperty("muted_start", m.mutedStart); }
      if (r.f("muted_end") != null) { m.mutedEnd = Integer.parseInt(r.f("muted_end")); ev.addProperty("muted_end", m.mutedEnd); }
      if (r.f("sms_only") != null) m.smsOnly = Integer.parseInt(r.f("sms_only"));
      if (r.f("nickname") != null) {
        String old = m.nickname != null ? m.nickname : st.users.get(target).nickname;
        // A blank nickname clears the member's own name, and the event then shows the account's
        // nickname instead; the old name is taken the same way, so the user_renamed event message
        // always has both names.
        m.nickname = r.f("nickname").trim().isEmpty() ? null : r.f("nickname").trim();
        ev.addProperty("nickname", m.nickname == null ? st.users.get(target).nickname : m.nickname);
        forAll = true;
        st.eventMessage(c, r.user, "user_renamed", J.o("user_id", target, "old_nickname", old, "new_nickname", ev.get("nickname").getAsString()));
      }
      // Admin and nickname changes go to every active member; a change of only mute or SMS
      // settings goes to the caller's own event log.
      if (forAll) toMembers(c, "conversation_edit_user", ev); else srv.emit(r.user.id, "conversation_edit_user", ev);
      return J.o("user", st.userJson(st.users.get(target), c));
    });
    srv.route("PUT", "/v2/conversations/{id}/mute", r -> {
      Conv c = conv(r, "id");
      String type = J.str(r.body(), "type");
      // The type comes from a JSON body and must be one of these six values; anything else, or no
      // type, is 400.
      if (type == null || !List.of("none", "night", "always", "one_day", "two_days", "one_week").contains(type))
        throw err(400, "invalid_mute_type");
      Member m = c.members.get(r.user.id);
      m.muteType = type;
      long now = Store.now();
      // Only the timed types set an end: with now = 1000, one_day gives 87,400, two_days 173,800
      // and one_week 605,800. none, night and always give 0.
      long until = type.equals("one_day") ? now + 86400 : type.equals("two_days") ? now + 2 * 86400 : type.equals("one_week") ? now + 7 * 86400 : 0;
      // Start and end are narrowed to int seconds; always ends at Integer.MAX_VALUE, while none
      // and night end at 0 and none also has start 0.
      m.mutedStart = type.equals("none") ? 0 : (int) now;
      m.mutedEnd = type.equals("always") ? Integer.MAX_VALUE : (int) until;
      JsonObject mute = J.o("type", type, "time_zone", J.str(r.body(), "time_zone"), "muted_until", until);
      // Mute settings are told to the caller only; the answer also carries the mute object beside
      // the conversation.
      srv.emit(r.user.id, "conversation_mute_setting", J.o("conversation_id", String.valueOf(c.id), "mute", mute));
      JsonObject out = wrap(c, r.user.id, 0);
      out.add("mute", mute);
      return out;
    });
    srv.route("PUT", "/v2/conversations/{id}/pin", r -> {
      Conv c = conv(r, "id");
      Member m = c.members.get(r.user.id);
      // Pinning again just moves pinnedAt to now; the pin is per member and is told only to the
      // caller.
      m.pinnedAt = Store.now();
      srv.emit(r.user.id, "pinned_conversation", J.o("conversation_id", c.id, "pinned_at", String.valueOf(m.pinnedAt)));
      return wrap(c, r.user.id, 1);
    });
    srv.route("DELETE", "/v2/conversations/{id}/pin", r -> {
      Conv c = conv(r, "id");
      c.members.get(r.user.id).pinnedAt = null;
      srv.emit(r.user.id, "unpinned_conversation", J.o("conversation_id", c.id));
      return wrap(c, r.user.id, 1);
    });
    srv.route("DELETE", "/v1/conversations/{id}", r -> {
      Conv c = conv(r, "id");
      // Deleting a group means leaving it; a one-to-one conversation is only hidden for the
      // caller.
      if (c.group) removeMember(c, r.user, r.user);
      else {
        Member m = c.members.get(r.user.id);
        // Hides up to the last message; an empty conversation gets 1 so hiddenUpTo is above 0 and
        // the conversation list treats it as hidden.
        m.hiddenUpTo = c.msgIds.isEmpty() ? 1 : c.msgIds.get(c.msgIds.size() - 1);
      }
      srv.emit(r.user.id, "deleted_conversation", J.o("conversation_id", c.id));
      return J.o("success", true);
    });
    srv.route("POST", "/v2/conversations/{id}/users/{user_id}/reinvite", r -> {
      Conv c = conv(r, "id");
      User u = st.users.get(r.varLong("user_id"));
      if (u == null || !c.isMember(u.id)) throw err(404, "user_not_in_conversation");
      // Nothing is sent; the answer only says whether the user is still a pending (unregistered)
      // account.
      return J.o("success", true, "conversation_id", c.id, "user_id", u.id, "is_pending", !u.registered, "pending_timeout", 0);
    });
    srv.route("GET", "/v2/conversations/{id}/presence", r -> {
      Conv c = conv(r, "id");
      List<JsonObject> l = new ArrayList<>();
      for (long uid : c.active()) {
        if (uid == r.user.id) continue;
        User u = st.users.get(uid);
        // An online user is reported as seen now; otherwise the stored lastSeen is given.
        l.add(J.o("user_id", uid, "last_online_at", srv.isOnline(uid) ? Store.now() : u.lastSeen, "is_app", srv.isOnline(uid)));
      }
      return J.o("presence", l);
    });
    srv.route("GET", "/v2/conversations/{id}/dlrs", r -> {
      Conv c = conv(r, "id");
      List<JsonObject> l = new ArrayList<>();
      // Every member but the caller and those removed; channel_id is fixed at 3 for both
      // positions.
      for (Member m : c.members.values()) {
        if (m.userId == r.user.id || m.removedAt != null) continue;
        // Both positions always (0 before the first receipt): the app's Dlr takes both parts.
        l.add(J.o("user_id", m.userId,
            "delivered", J.o("id", m.deliveredUpTo, "channel_id", 3, "timestamp", m.deliveredAt),
            "read", J.o("id", m.readUpTo, "channel_id", 3, "timestamp", m.readAt)));
      }
      return J.o("dlrs", l);
    });

    // --- join codes, suggestions, PNG groups ---
    srv.route("POST", "/v2/conversations/{id}/code", r -> {
      Conv c = conv(r, "id");
      if (!c.group) throw err(400, "not_a_group");
      // All_invite set to 1 lets any member get the code; a code that exists is returned unchanged
      // rather than replaced.
      if (!isAdmin(c, r.user.id) && c.settings.get("all_invite").getAsInt() != 1) throw err(403, "not_admin");
      if (c.code == null) c.code = newCode();
      // Members are told the code each time it is asked for, even when it didn't change.
      toMembers(c, "conversation_edit", J.o("conversation_id", c.id, "invitation_code", c.code));
      return J.o("code", c.code);
    });
    srv.route("DELETE", "/v2/conversations/{id}/code", r -> {
      Conv c = conv(r, "id");
      if (!isAdmin(c, r.user.id)) throw err(403, "not_admin");
      c.code = null;
      // Removing the code is told as an empty invitation_code.
      toMembers(c, "conversation_edit", J.o("conversation_id", c.id, "invitation_code", ""));
      return J.o("code", null);
    });
    srv.open("GET", "/v1/code/{code}", r -> {
      // byCode matches without case, so an upper-case copy of a code works too.
      Conv c = byCode(r.var("code"));
      if (c == null) throw err(404, "invitation_code_deleted");
      return J.o("id", c.id, "name", c.name == null ? "" : c.name);
    });
    srv.open("POST", "/v1/code", r -> {
      Conv c = byCode(r.need("code"));
      if (c == null) return J.o("success", false, "reason", "invitation_code_deleted");
      // The caller may have no auth: the user is then found by stid, or by phone number, where an
      // unknown number gets a new placeholder account.
      User u = r.user;
      if (u == null && r.f("stid") != null) u = st.byStid(r.f("stid"));
      if (u == null && r.f("phone_nr") != null && !r.f("phone_nr").isBlank()) {
        String phone = Store.normalizePhone(r.f("phone_nr"));
        if (Store.countryFor(phone) == null) throw err(400, "invalid_phone_number");
        u = st.byPhone(phone) != null ? st.byPhone(phone) : st.newUser(phone);
      }
      if (u == null) throw err(401, "missing_auth_token");
      // Joining a conversation one is already in still answers success, with the reason.
      if (c.isMember(u.id)) return J.o("success", true, "reason", "user_already_in_conversation");
      if (c.active().size() >= Store.MAX_GROUP_MEMBERS) return J.o("success", false, "reason", "chat_full");
      // The given name only fills an empty nickname; an existing one is kept.
      if (r.f("name") != null && !r.f("name").isBlank() && u.nickname.isBlank()) u.nickname = r.f("name").trim();
      // The user is recorded as having added themselves, and announceAdded tells all active
      // members, the newcomer included.
      st.addMember(c, u, u.id, false);
      announceAdded(c, u, List.of(u));
      return J.o("success", true, "reason", null);
    });
    srv.route("GET", "/v2/suggestions", r -> {
      List<JsonObject> l = new ArrayList<>();
      for (Conv c : st.convs.values()) {
        // Only PNG groups the user isn't in and hasn't ignored by name are suggested.
        if (!"png".equals(c.groupType) || c.isMember(r.user.id) || r.user.ignoredSuggestions.contains(c.name)) continue;
        // localized_name is the group name without its leading '#'.
        l.add(J.o("tag", c.name, "localized_name", c.name.substring(1), "status", "suggest", "image", st.imageJson(c.imageId, c.ownerId)));
      }
      return J.o("success", "true", "groups", l);
    });
    srv.route("POST", "/v2/suggestions/ignore", r -> { r.user.ignoredSuggestions.add(r.need("tag")); return J.o("success", true); });
    srv.route("GET", "/v2/png/lists/all", r -> {
      List<Conv> png = new ArrayList<>();
      for (Conv c : st.convs.values()) if ("png".equals(c.groupType)) png.add(c);
      long dayAgo = Store.now() - 86400;
      List<Conv> trending = new ArrayList<>(png);
      // Sorted by messages received in the last 86,400 seconds, most first (the count is negated);
      // List.sort is stable, so ties keep the st.convs order.
      trending.sort(Comparator.comparingLong((Conv c) -> -c.msgIds.stream().filter(id -> st.msgs.get(id).receivedAt >= dayAgo).count()));
      List<Conv> hot = new ArrayList<>(png);
      // Hot means most active members first.
      hot.sort(Comparator.comparingInt((Conv c) -> -c.active().size()));
      List<String> t = new ArrayList<>(), h = new ArrayList<>();
      for (Conv c : trending) t.add(c.name.substring(1));
      for (Conv c : hot) h.add(c.name.substring(1));
      return J.o("trending", t, "hot", h);
    });
    srv.route("POST", "/v2/png/join", r -> {
      // The name is trimmed, lowercased and given a leading '#', then must be 2 to 40 letters,
      // digits, underscores or hyphens after it: " Cats " becomes "#cats", while "#a" fails with
      // 400 invalid_group_name.
      String name = r.need("groupname").trim().toLowerCase(Locale.ROOT);
      if (!name.startsWith("#")) name = "#" + name;
      if (!name.matches("#[\\p{L}\\p{N}_-]{2,40}")) throw err(400, "invalid_group_name");
      Conv c = null;
      // When several PNG groups carry the name, the last one in st.convs order is used.
      for (Conv x : st.convs.values()) if ("png".equals(x.groupType) && name.equals(x.name)) c = x;
      if (c == null) {
        c = st.newConv(r.user, true, name);
        c.groupType = "png";
        // The creator's member entry loses its admin flag, so the group starts with no flagged
        // admin.
        c.members.get(r.user.id).admin = false;
      } else if (!c.isMember(r.user.id)) {
        st.addMember(c, r.user, r.user.id, false);
        announceAdded(c, r.user, List.of(r.user));
      }
      return J.o("status", true, "conversation", J.o("id", c.id));
    });

    // --- messages ---
    srv.route("POST", "/v1/conversations/{id}/messages", r -> sendMessage(r, conv(r, "id"), false));
    srv.route("POST", "/v2/conversations/{id}/messages", r -> sendMessage(r, conv(r, "id"), true));
    srv.route("GET", "/v2/conversations/{id}/messages", r -> {
      Conv c = conv(r, "id");
      // 20 messages by default, at most 500.
      int n = count(r, "Message-Count", 20, 500);
      long before = Long.MAX_VALUE;
      // Before is exclusive: only messages with a smaller id are returned; an unreadable value is
      // ignored.
      try { if (r.header("Before") != null) before = Long.parseLong(r.header("Before").trim()); } catch (NumberFormatException ignored) { }
      List<Msg> vis = new ArrayList<>();
      for (Msg m : st.visible(c, r.user.id)) if (m.id < before) vis.add(m);
      // The newest n of the visible messages, oldest first: with 50 visible and n = 20 the last 20
      // are returned and has_more is true.
      JsonObject out = messages(vis.subList(Math.max(0, vis.size() - n), vis.size()));
      out.addProperty("conversation_id", c.id);
      out.addProperty("has_more", vis.size() > n);
      return out;
    });
    srv.route("POST", "/v1/conversations/{id}/messages/{mid}", r -> {
      Conv c = conv(r, "id");
      Msg upTo = msg(c, r.varLong("mid"));
      // A read receipt also moves delivery; see receipt.
      receipt(c, r.user, upTo.id, truthy(r.f("read")));
      return J.o("success", true);
    });
    // The loop registers two routes sharing one handler, each capturing its own forAll: true for
    // delete for everybody, false for hide for me.
    for (boolean forAll : new boolean[]{true, false}) srv.route("POST", forAll ? "/v2/conversations/{id}/delete/messages" : "/v2/conversations/{id}/hide_messages", r -> {
      // Deleting (for everybody) takes the author or a group admin; hiding (for me) takes any member.
      Conv c = conv(r, "id");
      List<JsonObject> warnings = new ArrayList<>();
      List<String> done = new ArrayList<>();
      for (JsonElement e : J.arr(r.body(), "message_ids")) {
        String id = e.getAsString();
        Msg m = null;
        try { m = st.msgs.get(Long.parseLong(id)); } catch (NumberFormatException ignored) { }
        // Codes: 3 for a message that doesn't exist or is in another conversation, 1 for one
        // already deleted, 2 for deleting someone else's message without being a group admin, 0
        // for success. Hiding never gives 2.
        int code = m == null || m.convId != c.id ? 3 : m.deleted ? 1 : forAll && m.userId != r.user.id && !(c.group && isAdmin(c, r.user.id)) ? 2 : 0;
        if (code != 0) { warnings.add(J.o("message_id", id, "message", code == 3 ? "message does not exist" : code == 1 ? "already deleted" : "not allowed to delete", "error_code", code)); continue; }
        // Deleting also unpins the message; hiding only adds the caller to hiddenFor.
        if (forAll) { m.deleted = true; c.pinned.remove(m.id); } else m.hiddenFor.add(r.user.id);
        done.add(id);
      }
      JsonObject ev = J.o("conversation_id", c.id, "deleted_message_ids", done);
      // Deletions go to all active members and hides only to the caller, and nothing is sent when
      // no id succeeded.
      if (!done.isEmpty()) { if (forAll) toMembers(c, "conversation_message_delete", ev); else srv.emit(r.user.id, "conversation_message_delete", ev); }
      // success holds when every warning is code 1, so asking to delete a message already deleted
      // still counts as success.
      return J.o("success", warnings.stream().noneMatch(w -> w.get("error_code").getAsInt() != 1), "warnings", warnings);
    });
    srv.route("POST", "/v2/conversations/{id}/messages/{mid}/reactions", r -> react(r, true));
    srv.route("DELETE", "/v2/conversations/{id}/messages/{mid}/reactions", r -> react(r, false));
    srv.route("PUT", "/v2/conversations/{id}/pinned_messages", r -> pinMessages(r, true));
    srv.route("DELETE", "/v2/conversations/{id}/pinned_messages", r -> pinMessages(r, false));
    srv.route("GET", "/v2/conversations/{id}/pinned_messages", r -> {
      Conv c = conv(r, "id");
      List<Msg> l = new ArrayList<>();
      // Follows c.pinned key order and drops messages deleted or hidden for the caller.
      for (long id : c.pinned.keySet()) { Msg m = st.msgs.get(id); if (!m.deleted && !m.hiddenFor.contains(r.user.id)) l.add(m); }
      return messages(l);
    });
    srv.route("GET", "/v2/me/starred", r -> {
      List<JsonObject> l = new ArrayList<>();
      r.user.starred.forEach((id, at) -> {
        Msg m = st.msgs.get(id);
        // Stars of deleted messages, or of conversations the user has left, stay in the map but
        // aren't listed.
        if (m == null || m.deleted || !st.convs.get(m.convId).isMember(r.user.id)) return;
        JsonObject o = st.msgJson(m, true);
        o.addProperty("starred_at", at);
        l.add(o);
      });
      return J.o("messages", l);
    });
    srv.route("POST", "/v2/me/starred/{mid}", r -> {
      Msg m = st.msgs.get(r.varLong("mid"));
      // Only a live message of a conversation the caller is in can be starred; starring again
      // refreshes the time.
      if (m == null || m.deleted || !st.convs.get(m.convId).isMember(r.user.id)) throw err(404, "message_not_found");
      r.user.starred.put(m.id, Store.now());
      srv.emit(r.user.id, "starred_message", J.o("message_id", String.valueOf(m.id), "conversation_id", m.convId));
      return J.o("success", true);
    });
    srv.route("DELETE", "/v2/me/starred/{mid}", r -> {
      // Unstarring needs no check of the message itself, only an existing star.
      if (r.user.starred.remove(r.varLong("mid")) == null) throw err(404, "not_starred");
      srv.emit(r.user.id, "unstarred_message", J.o("message_id", r.var("mid")));
      return J.o("success", true);
    });
    srv.route("GET", "/v2/conversations/{id}/attachments", r -> {
      Conv c = conv(r, "id");
      Set<String> types = new HashSet<>();
      // Each category value widens the set through categoryTypes; with no category every type but
      // event is listed.
      for (String cat : r.query.getOrDefault("category", List.of())) types.addAll(categoryTypes(cat));
      // 20 attachments by default, at most 200, counted from the newest.
      int n = count(r, "Attachment-Count", 20, 200);
      long before = Long.MAX_VALUE;
      try { if (r.header("Before") != null) before = Long.parseLong(r.header("Before").trim()); } catch (NumberFormatException ignored) { }
      List<Msg> vis = st.visible(c, r.user.id);
      List<JsonObject> l = new ArrayList<>();
      // Walks visible messages from the newest back until n are found, skipping ids at or above
      // Before and event attachments.
      for (int i = vis.size() - 1; i >= 0 && l.size() < n; i--) {
        Msg m = vis.get(i);
        if (m.attachment == null || m.id >= before) continue;
        String t = J.str(m.attachment, "type");
        if ("event".equals(t) || (!types.isEmpty() && !types.contains(t))) continue;
        l.add(J.o("attachment", m.attachment, "conversation_id", String.valueOf(c.id), "created_at", String.valueOf(m.receivedAt),
            "message_id", String.valueOf(m.id), "user_id", String.valueOf(m.userId)));
      }
      return J.o("attachment_history", l, "metadata", J.o("count", l.size(), "limit", n));
    });

    // --- uploads and downloads ---
    srv.route("POST", "/v2/filestorage/file", r -> J.o("file", J.o("id", st.addFile(r.user.id, r.file()).id)));
    srv.route("POST", "/v2/stories/file", r -> J.o("file", J.o("id", st.addFile(r.user.id, r.file()).id)));
    srv.route("POST", "/v2/filestorage/image", r -> {
      FileItem f = image(r);
      String url = st.fileUrl(f);
      JsonObject b = J.o("height", f.height, "width", f.width);
      // The full image and its thumbnail are the same file, so URL and bounds are the same for
      // both.
      return J.o("image", J.o("file_name", f.name, "full_image_bounds", b, "full_image_url", url, "id", f.id,
          "thumb_image_bounds", b, "thumb_image_url", url));
    });
    srv.route("POST", "/v1/images", r -> st.imageJson(image(r).id, r.user.id));
    StubServer.Handler download = r -> {
      // Both download paths use this handler and look only at the id; the name segment is ignored.
      FileItem f = st.files.get(r.var("id"));
      if (f == null) throw err(404, "file_not_found");
      // The content type is the one stored with the upload.
      return new Raw(200, f.type, f.data);
    };
    srv.open("GET", "/files/{id}/{name}", download);
    srv.open("GET", "/files/{id}", download);
    // The default avatar is served without auth.
    srv.open("GET", "/static/avatar.png", r -> new Raw(200, "image/png", Store.DEFAULT_AVATAR));
  }

  // ───────────────────────────── conversation work ─────────────────────────────

  private Object createConversation(Req r) {
    List<String[]> fields = memberFields(r);
    String name = r.f("name") == null || r.f("name").isBlank() ? null : r.f("name").trim();
    // A conversation is a group when it has more than one member entry, a name, or a truthy
    // is_group. An empty form with none of these fails with empty_group and value -1.
    boolean group = fields.size() > 1 || name != null || truthy(r.f("is_group"));
    if (fields.isEmpty() && !group) return J.o("status", false, "errors", List.of(J.o("type", "empty_group", "value", -1)));
    if (!group) {
      // Here fields has exactly one entry, since a second one would have made this a group.
      User other = resolve(fields.get(0)[0], fields.get(0)[1], r.user);
      String err = other == null ? "user_not_found" : other.id == r.user.id ? "added_self"
          : st.blocks(other.id, r.user.id) ? "inviter_is_blocked" : st.blocks(r.user.id, other.id) ? "invitee_is_blocked" : null;
      if (err != null) return J.o("status", false, "errors", List.of(J.o("type", err, "value", 0)));
      // An existing one-to-one conversation is reused and unhidden for the caller only; a new one
      // adds the other user and tells only them.
      Conv c = st.oneToOne(r.user.id, other.id);
      if (c == null) {
        c = st.newConv(r.user, false, null);
        Store.Member m = st.addMember(c, other, r.user.id, false);
        // As in addMembers, an invited number goes by the name the inviter gave it.
        if (!other.registered && fields.get(0)[2] != null) m.nickname = fields.get(0)[2];
        srv.emit(other.id, "conversation_add_user", J.o("conversation_id", c.id, "user_id", other.id, "nickname", other.nickname));
      } else {
        c.members.get(r.user.id).hiddenUpTo = 0;
      }
      return J.o("status", true, "errors", List.of(), "conversation", st.convJson(c, r.user.id, 20));
    }
    // The group exists before its members are checked, so it is created and returned even when
    // every entry fails, and status is false when any entry failed.
    Conv c = st.newConv(r.user, true, name);
    c.description = r.f("description");
    if (r.f("image_id") != null) c.imageId = st.requireImage(r.f("image_id")).id;
    applySettings(c, r);
    List<User> added = new ArrayList<>();
    List<JsonObject> errors = addMembers(c, r.user, fields, added);
    // A number invited on creation that isn't on the app yet is reached by SMS: the group has a number of its own at once.
    for (User u : added) if (!u.registered) c.members.get(u.id).smsOnly = 1;
    // Only the added users are told; no user_added event messages are written for members added at
    // creation.
    for (User u : added) srv.emit(u.id, "conversation_add_user", J.o("conversation_id", c.id, "user_id", u.id, "nickname", u.nickname));
    return J.o("status", errors.isEmpty(), "errors", errors, "conversation", st.convJson(c, r.user.id, 20));
  }

  private Object editConversation(Req r) {
    Conv c = conv(r, "id");
    if (!c.group) throw err(400, "not_a_group");
    boolean admin = isAdmin(c, r.user.id);
    JsonObject ev = J.o("conversation_id", c.id);
    // A name equal to the current one after trimming (or empty when there is none) changes
    // nothing, so no event message is written. Renaming takes admin rights unless all_invite is 1.
    if (r.f("name") != null && !r.f("name").trim().equals(Objects.requireNonNullElse(c.name, ""))) {
      if (!admin && c.settings.get("all_invite").getAsInt() != 1) throw err(403, "not_admin");
      c.name = r.f("name").trim();
      ev.addProperty("name", c.name);
      st.eventMessage(c, r.user, "conversation_renamed", J.o("user_id", r.user.id, "name", c.name));
    }
    // The description is compared untrimmed and may only be changed by an admin.
    if (r.f("description") != null && !r.f("description").equals(Objects.requireNonNullElse(c.description, ""))) {
      if (!admin) throw err(403, "not_admin");
      c.description = r.f("description");
      ev.addProperty("description", c.description);
      st.eventMessage(c, r.user, "conversation_description_changed", J.o("user_id", r.user.id, "description", c.description));
    }
    if (r.f("image_id") != null) {
      // A blank or "0" image_id clears the picture. The event message then carries 0, otherwise
      // the image id parsed as a number.
      c.imageId = r.f("image_id").isBlank() || r.f("image_id").equals("0") ? null : st.requireImage(r.f("image_id")).id;
      ev.add("image", st.imageJson(c.imageId, c.ownerId));
      st.eventMessage(c, r.user, "conversation_picture_change", J.o("user_id", r.user.id, "image_id", c.imageId == null ? 0 : Long.parseLong(c.imageId)));
    }
    // Any settings[...] key requires admin rights and sends the settings along.
    boolean settings = r.form.keySet().stream().anyMatch(k -> k.startsWith("settings["));
    if (settings) {
      if (!admin) throw err(403, "not_admin");
      applySettings(c, r);
      // A deep copy, so later changes to c.settings don't alter the object handed to emit.
      ev.add("settings", c.settings.deepCopy());
    }
    // The conversation_edit event goes out even when nothing changed, carrying only the
    // conversation id then.
    toMembers(c, "conversation_edit", ev);
    return wrap(c, r.user.id, 1);
  }

  private void announceAdded(Conv c, User by, List<User> added) {
    for (User u : added) {
      // Every active member is told of each added user, the new members among them, and one
      // user_added event message is written per user.
      for (long uid : c.active()) srv.emit(uid, "conversation_add_user", J.o("conversation_id", c.id, "user_id", u.id, "nickname", u.nickname));
      st.eventMessage(c, by, "user_added", J.o("user_id", u.id, "displayed_user_name", u.nickname));
    }
  }

  private void removeMember(Conv c, User by, User target) {
    // The event message is written while the target is still active.
    st.eventMessage(c, by, "user_removed", J.o("user_id", target.id, "displayed_user_name", target.nickname));
    // The active list is taken before the removal so the removed user is told as well.
    List<Long> told = c.active();
    Member m = c.members.get(target.id);
    m.removedAt = Store.now();
    m.pinnedAt = null;
    if (c.ownerId == target.id) {
      List<Long> rest = c.active();
      // Ownership passes to the first member still active, who is made admin; if nobody is left
      // the owner id stays unchanged.
      if (!rest.isEmpty()) { c.ownerId = rest.get(0); c.members.get(c.ownerId).admin = true; }
    }
    for (long uid : told) srv.emit(uid, "conversation_removed_user", J.o("conversation_id", c.id, "user_id", target.id));
  }

  private void mergeInvited(User invited, User into) {
    for (Conv c : st.convs.values()) {
      Member m = c.members.remove(invited.id);
      // Where the caller is already in a conversation the placeholder's entry is dropped;
      // otherwise it is moved over, keeping its flags and receipt positions.
      if (m != null && !c.members.containsKey(into.id)) { m.userId = into.id; c.members.put(into.id, m); }
    }
    invited.unregisteredAt = Store.now();
    // The placeholder is marked unregistered and loses the number, so the number is now the
    // caller's alone.
    invited.phone = null;
  }

  private void unregister(User u) {
    // The user leaves every conversation they are in, as in a self-removal, and every token of
    // theirs is dropped; addMembers then rejects the account as user_not_found.
    for (Conv c : st.convs.values()) if (c.isMember(u.id)) removeMember(c, u, u);
    st.tokens.values().removeIf(id -> id == u.id);
    u.unregisteredAt = Store.now();
    srv.log("user " + u.id + " unregistered");
  }

  private JsonObject blockedJson(long id, long at) {
    User o = st.users.get(id);
    // An unknown user or one with no number gives an empty msisdn.
    return J.o("blocked_at", Store.iso(at), "blocked_user_id", id, "blocked_user_msisdn", o == null || o.phone == null ? "" : o.phone);
  }

  private Conv byCode(String code) {
    if (code == null) return null;
    // Conversations without a code never match, since equalsIgnoreCase(null) is false.
    for (Conv c : st.convs.values()) if (code.equalsIgnoreCase(c.code)) return c;
    return null;
  }

  private String newCode() {
    // 31 characters: the lowercase letters without i, l and o, and the digits 2 to 9.
    String abc = "abcdefghjkmnpqrstuvwxyz23456789";
    while (true) {
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < 8; i++) b.append(abc.charAt(st.rnd.nextInt(abc.length())));
      // Eight characters give 31^8, about 8.5 × 10^11, codes; a code already taken, in any case,
      // is drawn again.
      if (byCode(b.toString()) == null) return b.toString();
    }
  }

  // ───────────────────────────── message work ─────────────────────────────

  private Object sendMessage(Req r, Conv c, boolean jsonBody) {
    JsonObject b = r.body();
    // The form body uses message; a JSON body uses message, or text when message is absent.
    String text = !jsonBody ? r.f("message") : J.str(b, "message") != null ? J.str(b, "message") : J.str(b, "text");
    String clientId = jsonBody ? J.str(b, "client_id") : r.f("client_id");
    String createdAt = jsonBody ? J.str(b, "created_at") : r.f("created_at");
    String quoted = jsonBody ? J.str(b, "quoted_message_id") : r.f("quoted_message_id");
    // With reply_to set to 1, only admins may write.
    if (c.settings.get("reply_to").getAsInt() == 1 && !isAdmin(c, r.user.id)) throw err(403, "only_admins_can_write");
    Long cid = null;
    try { if (clientId != null && !clientId.isBlank()) cid = Long.parseLong(clientId.trim()); } catch (NumberFormatException ignored) { }
    // A non-zero numeric client_id already used by this sender in this conversation returns the
    // earlier message's answer and stores nothing, so a resent message is not doubled.
    if (cid != null && cid != 0) {
      for (int i = c.msgIds.size() - 1; i >= 0; i--) {
        Msg old = st.msgs.get(c.msgIds.get(i));
        if (old.userId == r.user.id && cid.equals(old.clientId)) return sendAnswer(old);
      }
    }
    JsonObject attachment = jsonBody ? jsonAttachment(r, b) : formAttachment(r, c);
    // A link preview is only looked for when the message has no other attachment; this fetches the
    // linked page before the answer is sent.
    if (attachment == null && text != null) attachment = linkPreview(text);
    if ((text == null || text.isBlank()) && attachment == null) throw err(400, "empty_message");
    Msg quotedMsg = null;
    // Blank or "0" means no quote; a quoted message must be in this conversation, while a deleted
    // one is still accepted.
    if (quoted != null && !quoted.isBlank() && !quoted.equals("0")) {
      try { quotedMsg = st.msgs.get(Long.parseLong(quoted.trim())); } catch (NumberFormatException ignored) { }
      if (quotedMsg == null || quotedMsg.convId != c.id) throw err(400, "quoted_message_not_found");
    }
    Msg m = st.newMsg(c, r.user, channel(r));
    // An empty text is stored as null; text of spaces only is kept as sent when an attachment is
    // there.
    m.text = text == null || text.isEmpty() ? null : text;
    m.clientId = cid;
    m.quotedId = quotedMsg == null ? null : quotedMsg.id;
    // The client's created_at is taken when it parses, and ignored otherwise.
    try { if (createdAt != null) m.createdAt = Long.parseLong(createdAt.trim()); } catch (NumberFormatException ignored) { }
    if (attachment != null) {
      // An attachment without an id takes the message id.
      if (!attachment.has("id")) attachment.addProperty("id", m.id);
      m.attachment = attachment;
    }
    // Form mentions come from metadata[mentions][]; JSON mentions come from both mentions and
    // metadata.mentions. Blanks and repeats are dropped.
    List<String> mentions = jsonBody ? new ArrayList<>() : r.fAll("metadata[mentions][]");
    if (jsonBody) for (JsonElement e : J.arr(b, "mentions")) mentions.add(e.getAsString());
    if (jsonBody) for (JsonElement e : J.arr(J.obj(b, "metadata"), "mentions")) mentions.add(e.getAsString());
    for (String s : mentions) if (!s.isBlank() && !m.mentions.contains(s)) m.mentions.add(s);
    st.deliver(c, m, false);
    for (long uid : c.active()) {
      User bot = st.users.get(uid);
      // Each AI bot in the conversation answers once, quoting the message, but never itself and
      // never a message sent by a bot, so bots don't answer one another.
      if (bot.aiBot == null || uid == r.user.id || r.user.aiBot != null) continue;
      Msg reply = st.newMsg(c, bot, 4);
      reply.text = Catalog.personaReply(bot.stid, m.text);
      reply.quotedId = m.id;
      st.deliver(c, reply, false);
    }
    // Other members, not the sender, get the attachment for their attachment history; event
    // attachments are left out.
    for (long uid : c.active()) if (uid != r.user.id && m.attachment != null && !"event".equals(J.str(m.attachment, "type")))
      srv.emit(uid, "added_attachment_history", J.o("attachment", m.attachment, "conversation_id", String.valueOf(c.id),
          "created_at", String.valueOf(m.receivedAt), "message_id", String.valueOf(m.id), "user_id", String.valueOf(m.userId)));
    return sendAnswer(m);
  }

  private JsonObject sendAnswer(Msg m) {
    return J.o("id", m.id, "message_id", m.id, "stid", m.stid, "received_at", m.receivedAt, "status", "sent", "async", false,
        "message", st.msgJson(m, true));
  }

  private JsonObject formAttachment(Req r, Conv c) {
    StubServer.Part file = r.file();
    // An uploaded file wins over any attachment[type] field.
    if (file != null) return fileAttachment(st.addFile(r.user.id, file), truthy(r.f("is_voice")));
    String type = r.f("attachment[type]");
    if (type == null) return null;
    switch (type) {
      case "location": return location(r.need("location[lat]"), r.need("location[lng]"));
      case "yo-ping": return J.o("type", "yo-ping");
      case "sticker_v2": case "sticker": return sticker(r.need("attachment[id]"));
      case "previous": {
        Msg prev = null;
        for (Msg m : st.msgs.values()) {
          // The newest attachment with that id wins, searched in every conversation the caller is
          // in; the copy keeps the new message's attachment separate from the old one.
          if (m.attachment == null || m.deleted || !st.convs.get(m.convId).isMember(r.user.id)) continue;
          if (r.need("attachment[id]").equals(J.str(m.attachment, "id"))) prev = m;
        }
        if (prev == null) throw err(400, "attachment_not_found");
        return prev.attachment.deepCopy();
      }
      default: throw err(400, "unsupported_attachment_type");
    }
  }

  /**
   * The link attachment of a text with a web link, as the backend computes it: the linked page is
   * fetched and its og:title, og:description and og:type (or its <title>) become the preview's
   * metadata. A page that can't be had, or has no title or description, gives no preview.
   */
  static JsonObject linkPreview(String text) {
    java.util.regex.Matcher u = java.util.regex.Pattern.compile("https?://\\S+").matcher(text);
    if (!u.find()) return null;
    String url = u.group(), html;
    try {
      java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
      // Each of connecting and reading may take up to 3 seconds; any IO or runtime failure gives
      // no preview.
      con.setConnectTimeout(3000); con.setReadTimeout(3000);
      if (con.getResponseCode() != 200) return null;
      // At most 200,000 bytes are read and decoded as UTF-8.
      try (java.io.InputStream in = con.getInputStream()) { html = new String(in.readNBytes(200_000), java.nio.charset.StandardCharsets.UTF_8); }
    } catch (java.io.IOException | RuntimeException e) { return null; }
    String title = meta(html, "og:title"), description = meta(html, "og:description"), type = meta(html, "og:type");
    if (title == null) {
      // Without og:title, the page's title element is used, across lines and in any case.
      java.util.regex.Matcher t = java.util.regex.Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
      if (t.find()) title = t.group(1).trim();
    }
    // A page with only <title>Hi</title> gives metadata type no_type and title Hi; a page with
    // neither title nor description gives none.
    if ((title == null || title.isEmpty()) && description == null) return null;
    JsonObject metadata = J.o("type", type == null ? "no_type" : type);
    if (title != null && !title.isEmpty()) metadata.addProperty("title", title);
    if (description != null) metadata.addProperty("description", description);
    return J.o("type", "link", "url", url, "metadata", metadata);
  }

  private static String meta(String html, String property) {
    // property must come before content in the tag: <meta property="og:title" content="X">
    // matches, while a tag with content first does not; a value may not contain quote marks.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)<meta[^>]+property=[\"']" + java.util.regex.Pattern.quote(property)
        + "[\"'][^>]*content=[\"']([^\"']*)[\"']").matcher(html);
    return m.find() ? m.group(1).trim() : null;
  }

  private static JsonObject location(String lat, String lng) {
    try {
      double la = Double.parseDouble(lat), ln = Double.parseDouble(lng);
      // A null, non-numeric or NaN value, or one out of range, ends in 400 invalid_location.
      if (Math.abs(la) <= 90 && Math.abs(ln) <= 180) return J.o("type", "location", "location", J.o("lat", la, "lng", ln));
    } catch (RuntimeException ignored) { }
    throw err(400, "invalid_location");
  }

  private JsonObject sticker(String id) {
    JsonObject s = Catalog.sticker(st, id);
    if (s == null) throw err(400, "unknown_sticker");
    // Catalog.sticker has already parsed the id, so this parse can't fail. The id is pack × 100 +
    // number, e.g. "19503" is sticker 3 of pack 195.
    return J.o("type", "sticker", "ref_id", Long.parseLong(id), "url", s.get("url"), "thumbnail", s.get("thumbnail"));
  }

  /** An attachment from a JSON body: file_id | receipt_id | attachment{files[], location{latitude, longitude}, sticker_id, type}. */
  JsonObject jsonAttachment(Req r, JsonObject b) {
    // The file is looked for in this order: file_id, receipt_id, the first of attachment.files,
    // then attachment.id unless the type is sticker_v2.
    String fileId = J.str(b, "file_id") != null ? J.str(b, "file_id") : J.str(b, "receipt_id");
    JsonObject a = J.obj(b, "attachment");
    if (fileId == null && a != null && J.arr(a, "files").size() > 0) fileId = J.arr(a, "files").get(0).getAsString();
    // v2 body (SendMessageV2RequestApi): attachment {type, id}, location {lat, lng} beside it.
    if (fileId == null && a != null && J.str(a, "id") != null && !"sticker_v2".equals(J.str(a, "type"))) fileId = J.str(a, "id");
    if (fileId != null) {
      FileItem f = st.files.get(fileId);
      if (f == null) throw err(400, "unknown_file_id");
      return fileAttachment(f, Boolean.TRUE.equals(J.bool(b, "is_voice")));
    }
    if (a == null) return null;
    String type = J.str(a, "type");
    JsonObject l = J.obj(a, "location");
    // A location inside the attachment (latitude, longitude) is tried before one beside it (lat,
    // lng).
    if (l != null) return location(J.str(l, "latitude"), J.str(l, "longitude"));
    JsonObject ll = J.obj(b, "location");
    if (ll != null) return location(J.str(ll, "lat"), J.str(ll, "lng"));
    if (J.str(a, "sticker_id") != null) return sticker(J.str(a, "sticker_id"));
    if ("sticker_v2".equals(type) && J.str(a, "id") != null) return sticker(J.str(a, "id"));
    if ("yo-ping".equals(type)) return J.o("type", "yo-ping");
    // An attachment object none of these match is 400; a body with no attachment gives null, a
    // text-only message.
    throw err(400, "unsupported_attachment_type");
  }

  /** The attachment JSON ApiAttachmentFactory reads, from an uploaded file's type. */
  JsonObject fileAttachment(FileItem f, boolean voice) {
    String url = st.fileUrl(f);
    String ext = Store.ext(f.name, "");
    // The attachment id is the file id parsed as a number.
    JsonObject base = J.o("id", Long.parseLong(f.id), "url", url, "name", f.name, "size", f.data.length);
    if (f.type.startsWith("image/")) {
      base.addProperty("type", "image");
      base.addProperty("thumbnail", url);
      base.add("file_info", J.o("url", st.dims(f.width, f.height), "thumbnail", st.dims(f.width, f.height)));
    } else if (f.type.startsWith("video/")) {
      base.addProperty("type", "video");
      // Videos get the default avatar as thumbnail and a duration of 0.
      base.addProperty("thumbnail", st.defaultAvatarUrl());
      base.add("file_info", J.o("url", J.o("duration", 0)));
    } else if (f.type.startsWith("audio/")) {
      base.addProperty("type", "audio");
      base.addProperty("mp3", url);
      base.addProperty("is_voice", voice);
      base.add("file_info", J.o("url", J.o("duration", 0)));
    } else if (f.type.contains("vcard") || ext.equals("vcf")) {
      base.addProperty("type", "vcard");
    } else {
      base.addProperty("type", "file");
      // file_type is the extension's place in the list: pdf 1 to pptx 7; an unknown or empty
      // extension gives 0.
      base.addProperty("file_type", List.of("", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx").indexOf(ext) < 1 ? 0
          : List.of("", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx").indexOf(ext));
    }
    return base;
  }

  private FileItem image(Req r) {
    FileItem f = st.addFile(r.user.id, r.file());
    // Only uploads whose content type starts with image/ are accepted.
    if (!f.type.startsWith("image/")) throw err(400, "not_an_image");
    return f;
  }

  private static List<String> categoryTypes(String cat) {
    switch (cat) {
      case "media": return List.of("image", "video", "gif", "doodle");
      case "links": return List.of("link");
      case "audio": return List.of("audio");
      case "document": return List.of("file", "vcard");
      // An unknown category is taken as a literal attachment type.
      default: return List.of(cat);
    }
  }

  /** Marks messages up to upTo delivered (or read) by user, and tells each author by message_dlr2. */
  private void receipt(Conv c, User user, long upTo, boolean read) {
    Member me = c.members.get(user.id);
    // The starting point is the read or the delivered position, so a receipt not past it changes
    // nothing and tells nobody.
    long from = read ? me.readUpTo : me.deliveredUpTo;
    if (upTo <= from) return;
    long now = Store.now();
    // Reading also moves delivery forward: with delivered 15 and read 10, reading to 12 leaves
    // delivered at 15, sets read to 12 and tells the authors of messages 11 to 12.
    if (upTo > me.deliveredUpTo) { me.deliveredUpTo = upTo; me.deliveredAt = now; }
    if (read) { me.readUpTo = upTo; me.readAt = now; }
    Set<Long> authors = new LinkedHashSet<>();
    for (long id : c.msgIds) {
      Msg m = st.msgs.get(id);
      boolean event = m.attachment != null && "event".equals(J.str(m.attachment, "type"));
      // Only others' live, non-event messages in the range count, and each author is told once.
      if (id > from && id <= upTo && m.userId != user.id && !m.deleted && !event) authors.add(m.userId);
    }
    JsonObject status = J.o("user_id", user.id, "delivered", J.o("channel_id", 3, "id", me.deliveredUpTo, "timestamp", me.deliveredAt));
    // The status carries the member's whole position, read as well (the app's Dlr takes both parts).
    status.add("read", J.o("channel_id", 3, "id", me.readUpTo, "timestamp", me.readAt));
    // Authors who have left are not told.
    for (long a : authors) if (c.isMember(a)) srv.emit(a, "message_dlr2", J.o("conversation_id", c.id, "user_id", user.id, "status", status));
  }

  private Object react(Req r, boolean add) {
    Conv c = conv(r, "id");
    Msg m = msg(c, r.varLong("mid"));
    // Reactions are checked against the setting before the body is read.
    if (c.settings.get("reactions_disabled").getAsBoolean()) throw err(403, "reactions_disabled");
    String reaction = J.str(r.body(), "reaction");
    // A reaction is 1 to 8 code points, so a single emoji built of several code points fits.
    if (reaction == null || reaction.isBlank() || reaction.codePointCount(0, reaction.length()) > 8) throw err(400, "invalid_reaction");
    // Reacting again with the same reaction just updates its time; removal drops the reaction key
    // once no user is left on it.
    if (add) m.reactions.computeIfAbsent(reaction, k -> new LinkedHashMap<>()).put(r.user.id, Store.now());
    else {
      LinkedHashMap<Long, Long> by = m.reactions.get(reaction);
      if (by == null || by.remove(r.user.id) == null) throw err(404, "reaction_not_found");
      if (by.isEmpty()) m.reactions.remove(reaction);
    }
    JsonObject ev = J.o("message_stid", m.stid, "conversation_stid", c.stid, "message_id", m.id, "conversation_id", c.id,
        "user_id", r.user.id, "reactions", st.reactionsJson(m));
    // All active members get the full new reaction set.
    toMembers(c, "reactions_changed", ev);
    return J.o("reactions", st.reactionsJson(m));
  }

  private Object pinMessages(Req r, boolean pin) {
    Conv c = conv(r, "id");
    // In a one-to-one conversation anyone may pin; in a group, only admins unless
    // pin_message_rules is 0.
    boolean allowed = !c.group || c.settings.get("pin_message_rules").getAsInt() == 0 || isAdmin(c, r.user.id);
    List<JsonObject> data = new ArrayList<>();
    for (JsonElement e : J.arr(r.body(), "message_ids")) {
      String id = e.getAsString();
      Msg m = null;
      try { m = st.msgs.get(Long.parseLong(id)); } catch (NumberFormatException ignored) { }
      String reason = null;
      // Reasons are tried in this order per id, and one failing id doesn't stop the rest.
      if (m == null || m.convId != c.id || m.deleted) reason = "message_not_found";
      else if (!allowed) reason = "not_allowed";
      else if (pin && c.pinned.containsKey(m.id)) reason = "already_pinned";
      else if (!pin && !c.pinned.containsKey(m.id)) reason = "not_pinned";
      // For a failed id the existing pin, if any, is still reported.
      long[] p = m == null ? null : c.pinned.get(m.id);
      if (reason == null) {
        long now = Store.now();
        if (pin) {
          p = new long[]{r.user.id, now};
          c.pinned.put(m.id, p);
          toMembers(c, "conversation_pinned_message", J.o("conversation_id", String.valueOf(c.id), "message_id", String.valueOf(m.id),
              "pinned_at", String.valueOf(now), "pinned_by", r.user.id, "message", st.msgJson(m, true)));
          // Each pin or unpin is told to all members and written as an event message.
          st.eventMessage(c, r.user, "conversation_pinned_message", J.o("user_id", r.user.id, "message_id", m.id));
        } else {
          c.pinned.remove(m.id);
          p = null;
          toMembers(c, "conversation_unpinned_message", J.o("conversation_id", String.valueOf(c.id), "message_id", String.valueOf(m.id),
              "message", st.msgJson(m, true)));
          st.eventMessage(c, r.user, "conversation_unpinned_message", J.o("user_id", r.user.id, "message_id", m.id));
        }
      }
      // The answer echoes each id as sent, with its pin time and pinner as strings, or null when
      // it is not pinned.
      data.add(J.o("pin_message_data", J.o("conversation_id", String.valueOf(c.id), "is_hidden", m != null && m.hiddenFor.contains(r.user.id),
          "message_id", id, "pinned_at", p == null ? null : String.valueOf(p[1]), "pinned_by_user_id", p == null ? null : String.valueOf(p[0])),
          "reason", reason, "success", reason == null));
    }
    return J.o("data", data);
  }
}
