/*
* Backend stand-in for this project, not the real server: the handlers of the later parts:
* communities and the community space, channels with their posts, comments and reactions, admins and
* permissions, competitions and submissions, stories with views, reactions and comments, stickers
* (the purchase endpoint checks what a server can check of a receipt), AI personas. State lives here
* (guarded, like the Store, by the Store's lock) and every answer is computed from it.
*/
package stubs.server;

import static stubs.server.StubServer.err;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.server.Store.User;
import stubs.server.StubServer.Req;

import java.util.*;

final class SocialRoutes {
  private final StubServer srv;
  private final Store st;

  SocialRoutes(StubServer srv) { this.srv = srv; this.st = srv.store; }

  // ───────────────────────────── model ─────────────────────────────

  static final String[] COMMUNITY_PERMS = {"delete_any_announcement", "manage_admins", "manage_community_info", "post_announcements", "delete_comments", "manage_channels"};
  static final String[] CHANNEL_PERMS = {"delete_any_posts", "manage_admins", "manage_info", "create_posts", "delete_comments"};

  static final class Role { boolean admin, owner; long addedAt; JsonObject perms; String mute = "none"; }

  static final class Community {
    String id, name, description = "", avatar, cover; long ownerId, createdAt, nameChangedAt, descriptionChangedAt;
    List<String> interests = new ArrayList<>(); Channel announcements;
    final LinkedHashMap<Long, Role> members = new LinkedHashMap<>();
    final List<JsonObject> adminActions = new ArrayList<>();
  }

  static final class Channel {
    long id; String stid, name, description = "", logo; long createdBy; Community community; boolean readOnly, announcement;
    Competition competition; long competitorId;
    final LinkedHashMap<Long, Role> members = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
  }

  static final class Post {
    long id; String stid; long userId; String text; JsonObject attachment; Long clientId; Long quotedId; long at;
    final LinkedHashMap<String, LinkedHashMap<Long, Long>> reactions = new LinkedHashMap<>();
    final List<Post> comments = new ArrayList<>(); Post parent; boolean deleted;
  }

  static final class Competition {
    String id, name, type; Community community; int stage = 1, stages; long startedAt; Long finishedAt;
    final LinkedHashMap<Long, Competitor> competitors = new LinkedHashMap<>();
  }

  static final class Competitor {
    long userId; String name; long joinedAt; Channel channel; int stageReached = 1;
    final List<JsonObject> submissions = new ArrayList<>();           // {id, stage, file, published_at, passed}
    final Map<String, Long> lastVote = new HashMap<>();              // voter:stage -> time
    final Map<Integer, Integer> votes = new HashMap<>();             // stage -> count
  }

  static final class Story {
    String id; long author; String fileId, privacy; List<String> allowed = new ArrayList<>(); JsonObject metadata; long createdAt; boolean deleted;
    final LinkedHashMap<Long, Long> views = new LinkedHashMap<>();
    final LinkedHashMap<Long, LinkedHashSet<String>> reactions = new LinkedHashMap<>();
  }

  final Map<String, Community> communities = new LinkedHashMap<>();
  final Map<Long, Channel> channels = new LinkedHashMap<>();
  final Map<String, Competition> competitions = new LinkedHashMap<>();
  final Map<String, Story> stories = new LinkedHashMap<>();
  final List<JsonObject> certificates = new ArrayList<>();
  final Map<Long, Set<Long>> ownedPacks = new HashMap<>();
  final Map<String, Long> receipts = new HashMap<>();
  final List<JsonObject> storyReports = new ArrayList<>();
  long nextCommunity = 301, nextStory = 7001, nextCompetition = 11, nextSubmission = 1;

  // ───────────────────────────── renderers ─────────────────────────────

  private JsonObject perms(String[] names, boolean all) {
    JsonObject o = new JsonObject();
    for (String n : names) o.addProperty(n, all);
    return o;
  }

  private JsonObject memberJson(User u, Role r, boolean community) {
    String masked = u.phone == null || u.phone.length() < 6 ? "" : u.phone.substring(0, 4) + "****" + u.phone.substring(u.phone.length() - 2);
    return J.o("added_at", Store.iso(r.addedAt), "user_avatar", st.thumbUrl(u.imageId), "is_admin", r.admin || r.owner, "is_owner", r.owner,
        "user_msisdn", null, "user_masked_msisdn", masked, "user_name", u.nickname, "user_stid", u.stid,
        "permissions", r.perms != null ? r.perms : perms(community ? COMMUNITY_PERMS : CHANNEL_PERMS, r.owner), "user_id", u.id,
        "user_has_app", u.registered);
  }

  private JsonObject communityJson(Community c, long viewer) {
    List<JsonObject> admins = new ArrayList<>();
    c.members.forEach((id, r) -> { if (r.admin || r.owner) admins.add(J.o("admin_stid", st.users.get(id).stid)); });
    Role me = c.members.get(viewer);
    Competition comp = null;
    for (Competition x : competitions.values()) if (x.community == c && x.finishedAt == null) comp = x;
    return J.o("announcements_channel_id", c.announcements.id, "avatar", st.thumbUrl(c.avatar), "cover", st.thumbUrl(c.cover),
        "description", c.description, "id", c.id, "is_member", me != null, "is_verified", false, "members_count", c.members.size(),
        "announcements_count", c.announcements.posts.stream().filter(p -> !p.deleted).count(),
        "comments_count", c.announcements.posts.stream().mapToLong(p -> p.comments.stream().filter(x -> !x.deleted).count()).sum(),
        "owner_id", st.users.get(c.ownerId).stid, "name", c.name, "admins", admins,
        "member", me == null ? null : memberJson(st.users.get(viewer), me, true), "is_system", false,
        "announcements_channel_stid", c.announcements.stid, "competition", comp == null ? null : competitionJson(comp, viewer),
        "share_link", srv.baseUrl() + "/c/" + c.id, "is_promoted", promoted().contains(c));
  }

  private List<Community> promoted() {
    List<Community> l = new ArrayList<>(communities.values());
    l.sort(Comparator.comparingInt((Community c) -> -c.members.size()));
    return l.subList(0, Math.min(3, l.size()));
  }

  private JsonObject channelJson(Channel ch, long viewer) {
    Role me = ch.members.get(viewer);
    return J.o("id", ch.id, "stid", ch.stid, "logo", st.thumbUrl(ch.logo), "name", ch.name, "description", ch.description,
        "created_by", st.users.get(ch.createdBy).stid, "members_count", ch.members.size(),
        "community_id", ch.community == null ? null : ch.community.id, "read_only", ch.readOnly,
        "member", me == null ? null : memberJson(st.users.get(viewer), me, false),
        "member_settings", me == null ? null : J.o("mute_settings", J.o("type", me.mute, "time_zone", null)),
        "is_competition", ch.competition != null, "is_community_announcements", ch.announcement,
        "competition_id", ch.competition == null ? null : ch.competition.id,
        "competition_community_id", ch.competition == null ? null : ch.competition.community.id,
        "share_link", srv.baseUrl() + "/ch/" + ch.stid);
  }

  private JsonObject channelApi(Channel ch, long viewer) {
    Competitor cp = ch.competition == null ? null : ch.competition.competitors.get(ch.competitorId);
    return J.o("channel", channelJson(ch, viewer), "competition", ch.competition == null ? null : competitionJson(ch.competition, viewer),
        "channel_competitor", cp == null ? null : competitorJson(ch.competition, cp, viewer));
  }

  private JsonObject reactions(LinkedHashMap<String, LinkedHashMap<Long, Long>> map) {
    List<JsonObject> l = new ArrayList<>();
    map.forEach((r, by) -> {
      List<JsonObject> us = new ArrayList<>();
      by.forEach((u, at) -> us.add(J.o("user_id", u, "user_stid", st.users.get(u).stid, "set_at", Store.iso(at))));
      if (!us.isEmpty()) l.add(J.o("reaction", r, "users", us));
    });
    return J.o("reactions", l);
  }

  /** A post or comment in the message shape MessageBuilder.fromApi reads (conversation_id = the channel's numeric id). */
  private JsonObject postJson(Channel ch, Post p) {
    User u = st.users.get(p.userId);
    JsonObject o = J.o("id", p.id, "message_id", p.id, "stid", p.stid, "conversation_id", ch.id, "conversation_stid", ch.stid,
        "user_id", p.userId, "user_stid", u.stid, "channel_id", 3, "created_at", p.at, "received_at", p.at,
        "client_id", p.clientId, "message", p.text, "rich_message", p.text == null ? "" : p.text, "attachment", p.attachment,
        "reactions", reactions(p.reactions).get("reactions"), "is_pinned", false);
    if (p.parent == null) o.add("discussion", J.o("comments_count", p.comments.stream().filter(c -> !c.deleted).count(), "id", p.id, "stid", p.stid));
    else o.addProperty("post_id", p.parent.id);
    if (p.quotedId != null) for (Post q : p.parent == null ? ch.posts : p.parent.comments) if (q.id == p.quotedId && !q.deleted) o.add("quoted", postJson(ch, q));
    return o;
  }

  private List<JsonObject> participants(Channel ch, Collection<Post> posts) {
    LinkedHashSet<Long> ids = new LinkedHashSet<>();
    for (Post p : posts) ids.add(p.userId);
    List<JsonObject> l = new ArrayList<>();
    for (long id : ids) {
      User u = st.users.get(id);
      Role r = ch.members.get(id);
      Role cr = ch.community == null ? null : ch.community.members.get(id);
      l.add(J.o("user", J.o("avatar", st.thumbUrl(u.imageId), "has_app", u.registered, "id", u.id, "masked_msisdn", "", "name", u.nickname, "stid", u.stid),
          "channel_member", r == null ? null : J.o("added_at", Store.iso(r.addedAt), "is_admin", r.admin || r.owner, "is_owner", r.owner,
              "permissions", r.perms != null ? r.perms : perms(CHANNEL_PERMS, r.owner), "user_id", u.id, "user_stid", u.stid, "channel_id", ch.stid),
          "community_member", cr == null ? null : J.o("added_at", Store.iso(cr.addedAt), "is_admin", cr.admin || cr.owner, "is_owner", cr.owner,
              "permissions", cr.perms != null ? cr.perms : perms(COMMUNITY_PERMS, cr.owner), "user_id", u.id, "user_stid", u.stid, "community_id", ch.community.id)));
    }
    return l;
  }

  private JsonObject competitionJson(Competition c, long viewer) {
    Competitor me = c.competitors.get(viewer);
    String type = c.type;
    return J.o("active_stage", c.stage, "competitor", me == null ? null : competitorJson(c, me, viewer), "competitors_count", c.competitors.size(),
        "finished_at", c.finishedAt == null ? null : Store.iso(c.finishedAt), "id", c.id, "name", c.name,
        "started_at", Store.iso(c.startedAt), "type", type, "stages", c.stages, "community_id", c.community.id);
  }

  private JsonObject competitorJson(Competition c, Competitor cp, long viewer) {
    List<JsonObject> subs = new ArrayList<>();
    for (JsonObject s : cp.submissions) {
      JsonObject o = s.deepCopy();
      int stage = s.get("stage").getAsInt();
      Long last = cp.lastVote.get(viewer + ":" + stage);
      int mine = (int) cp.lastVote.keySet().stream().filter(k -> k.equals(viewer + ":" + stage)).count();
      o.add("vote", last == null ? null : J.o("count", mine, "latest_vote_time", Store.iso(last), "next_vote_timeout", Math.max(0, last + 3600 - Store.now())));
      o.addProperty("votes", cp.votes.getOrDefault(stage, 0));
      subs.add(o);
    }
    return J.o("channel_id", cp.channel.stid, "joined_at", Store.iso(cp.joinedAt), "name", cp.name, "submissions", subs,
        "user_backwards_id", cp.userId, "user_id", st.users.get(cp.userId).stid);
  }

  private JsonObject storyJson(Story s, long viewer) {
    User a = st.users.get(s.author);
    Store.FileItem f = st.files.get(s.fileId);
    String url = st.fileUrl(s.fileId);
    Map<String, Integer> counts = new LinkedHashMap<>();
    for (Set<String> rs : s.reactions.values()) for (String r : rs) counts.merge(r, 1, Integer::sum);
    List<JsonObject> sum = new ArrayList<>();
    counts.forEach((r, n) -> sum.add(J.o("count", n, "reaction", r)));
    Long viewed = s.views.get(viewer);
    return J.o("active_till", Store.iso(s.createdAt + 86400), "author", J.o("avatar_url", st.fileUrl(a.imageId), "id", a.stid, "name", a.nickname),
        "content", J.o("type", f != null && f.type.startsWith("video/") ? "video" : "image", "url", url, "preview_url", url),
        "created_at", Store.iso(s.createdAt), "id", s.id, "privacy", s.privacy,
        "reactions", new ArrayList<>(s.reactions.getOrDefault(viewer, new LinkedHashSet<>())),
        "stats_summary", J.o("reactions", sum, "views_count", s.views.size()),
        "viewed_at", viewed == null ? null : Store.iso(viewed), "metadata", s.metadata);
  }

  // ───────────────────────────── lookups and checks ─────────────────────────────

  private Community community(Req r) {
    Community c = communities.get(r.var("cid"));
    if (c == null) throw err(404, "community_not_found");
    return c;
  }

  private Channel channel(Req r) {
    String key = r.var("chid");
    for (Channel ch : channels.values()) if (ch.stid.equals(key) || String.valueOf(ch.id).equals(key)) return ch;
    throw err(404, "channel_not_found");
  }

  private User member(String key) {
    User u = st.byStid(key);
    if (u == null) try { u = st.users.get(Long.parseLong(key)); } catch (NumberFormatException ignored) { }
    if (u == null) throw err(404, "user_not_found");
    return u;
  }

  private boolean can(Community c, long uid, String perm) {
    Role r = c.members.get(uid);
    return r != null && (r.owner || (r.admin && (r.perms == null || r.perms.has(perm) && r.perms.get(perm).getAsBoolean())));
  }

  private boolean can(Channel ch, long uid, String perm) {
    Role r = ch.members.get(uid);
    if (r != null && (r.owner || (r.admin && (r.perms == null || r.perms.has(perm) && r.perms.get(perm).getAsBoolean())))) return true;
    if (ch.community != null && can(ch.community, uid, perm.equals("create_posts") ? "post_announcements" : perm.equals("delete_any_posts")
        ? "delete_any_announcement" : perm.equals("manage_info") ? "manage_channels" : perm)) return true;
    return perm.equals("create_posts") && r != null && !ch.readOnly;
  }

  private void need(boolean ok, String why) { if (!ok) throw err(403, why); }

  private Role role(boolean owner, boolean admin) { Role r = new Role(); r.owner = owner; r.admin = admin; r.addedAt = Store.now(); return r; }

  private Channel newChannel(User by, Community c, String name, String description, String logo, boolean readOnly) {
    Channel ch = new Channel();
    ch.id = st.nextConv++;
    ch.stid = "ch" + Long.toString(ch.id * 7907L, 36);
    ch.name = name; ch.description = description == null ? "" : description; ch.logo = logo; ch.readOnly = readOnly;
    ch.createdBy = by.id; ch.community = c;
    ch.members.put(by.id, role(true, true));
    channels.put(ch.id, ch);
    return ch;
  }

  /** The announcements channel as a conversation in its members' inboxes (the app keeps the community's chat row and admins' log on it). */
  private Store.Conv inbox(Community c, User u) {
    Store.Conv cv = st.convs.get(c.announcements.id);
    if (cv == null) {
      cv = new Store.Conv(); cv.id = c.announcements.id; cv.stid = c.announcements.stid; cv.group = true; cv.name = c.name;
      cv.description = c.description; cv.ownerId = c.ownerId; cv.createdAt = c.createdAt; cv.communityId = c.id; st.convs.put(cv.id, cv);
    }
    st.addMember(cv, u, u.id, c.ownerId == u.id);
    srv.emit(u.id, "inbox_channel_added", J.o("conversation", st.convJson(cv, u.id, 1)));
    return cv;
  }

  private void toChannel(Channel ch, String action, JsonObject data) { for (long id : ch.members.keySet()) srv.emit(id, action, data); }
  private void toCommunity(Community c, String action, JsonObject data) { for (long id : c.members.keySet()) srv.emit(id, action, data); }

  private String image(String id) { return id == null || id.isBlank() ? null : st.requireImage(id).id; }

  private Post newPost(Req r, Post parent) {
    JsonObject b = r.body();
    Post p = new Post();
    p.id = st.nextMsg++;
    p.stid = "p" + Long.toString(p.id * 15485863L, 36);
    p.userId = r.user.id; p.at = Store.now(); p.parent = parent;
    p.text = J.str(b, "text");
    p.clientId = J.lng(b, "client_id");
    p.quotedId = J.lng(b, "quoted_message_id");
    p.attachment = J.obj(b, "attachment") == null ? null : srv.chat.jsonAttachment(r, J.o("attachment", J.obj(b, "attachment")));
    if ((p.text == null || p.text.isBlank()) && p.attachment == null) throw err(400, "empty_message");
    if (p.attachment != null && !p.attachment.has("id")) p.attachment.addProperty("id", p.id);
    return p;
  }

  private Post post(Channel ch, String id) {
    for (Post p : ch.posts) if (String.valueOf(p.id).equals(id) || p.stid.equals(id)) { if (p.deleted) break; return p; }
    throw err(404, "post_not_found");
  }

  private Post comment(Post p, String id) {
    for (Post c : p.comments) if ((String.valueOf(c.id).equals(id) || c.stid.equals(id)) && !c.deleted) return c;
    throw err(404, "comment_not_found");
  }

  private JsonObject page(Channel ch, List<Post> all, String key, Req r) {
    int limit = 30;
    try { if (r.q("limit") != null) limit = Math.max(1, Math.min(200, Integer.parseInt(r.q("limit")))); } catch (NumberFormatException ignored) { }
    String before = r.q("before");
    List<Post> l = new ArrayList<>();
    for (Post p : all) {
      if (p.deleted) continue;
      if (before != null && (String.valueOf(p.id).equals(before) || p.stid.equals(before))) break;
      l.add(p);
    }
    l = l.subList(Math.max(0, l.size() - limit), l.size());
    List<JsonObject> out = new ArrayList<>();
    for (Post p : l) out.add(postJson(ch, p));
    return J.o(key, out, "participants", participants(ch, l));
  }

  private boolean storyVisible(Story s, long viewer) {
    if (s.deleted) return false;
    if (s.author == viewer) return true;
    if (st.blocks(s.author, viewer)) return false;
    switch (s.privacy) {
      case "public": return true;
      case "private": return s.allowed.contains(st.users.get(viewer).phone);
      default: return st.contactsOf(s.author).contains(viewer);
    }
  }

  private Story story(Req r) {
    Story s = stories.get(r.var("sid"));
    if (s == null || !storyVisible(s, r.user.id)) throw err(404, "story_not_found");
    return s;
  }

  private JsonObject summary(Story s) { return storyJson(s, -1).getAsJsonObject("stats_summary"); }

  private JsonObject deleteResult(List<JsonObject> warnings) {
    return J.o("success", warnings.stream().noneMatch(w -> w.get("error_code").getAsInt() != 1), "warnings", warnings);
  }

  // ───────────────────────────── in-process API for tests ─────────────────────────────

  /** Starts a competition in a community (the app has no call that creates one). */
  JsonObject createCompetition(String communityId, String name, String fileType, int stages) {
    Community c = communities.get(communityId);
    if (c == null) throw new IllegalArgumentException("no community " + communityId);
    Competition comp = new Competition();
    comp.id = "cp" + nextCompetition++;
    comp.name = name; comp.type = fileType; comp.stages = Math.max(1, stages); comp.community = c; comp.startedAt = Store.now();
    competitions.put(comp.id, comp);
    return competitionJson(comp, -1);
  }

  /** Ends the active stage: the better half by votes passes; the last stage ends the competition and issues certificates. */
  void finishStage(String competitionId) {
    Competition comp = competitions.get(competitionId);
    List<Competitor> in = new ArrayList<>();
    for (Competitor cp : comp.competitors.values()) if (cp.stageReached == comp.stage) in.add(cp);
    in.sort(Comparator.comparingInt((Competitor cp) -> -cp.votes.getOrDefault(comp.stage, 0)));
    int pass = Math.max(1, (in.size() + 1) / 2);
    boolean last = comp.stage >= comp.stages;
    for (int i = 0; i < in.size(); i++) {
      Competitor cp = in.get(i);
      boolean passed = i < pass;
      for (JsonObject s : cp.submissions) if (s.get("stage").getAsInt() == comp.stage) { s.addProperty("passed", passed); s.addProperty("finished_at", Store.iso(Store.now())); }
      if (passed && !last) cp.stageReached++;
      if (passed) certificates.add(J.o("owner", cp.userId, "id", "cert" + (certificates.size() + 1), "competition_id", comp.id,
          "competition_name", comp.name, "stage", comp.stage, "total_stages", comp.stages, "type", last ? "winner" : "stage",
          "file", J.o("size", Store.DEFAULT_AVATAR.length, "url", st.defaultAvatarUrl()), "created_at", Store.iso(Store.now())));
      srv.emit(cp.userId, "competition_stage_finished", J.o("channel_id", cp.channel.stid, "channel_backward_id", cp.channel.id,
          "finished_stage", comp.stage, "passed", passed, "competition", competitionJson(comp, cp.userId)));
    }
    if (last) comp.finishedAt = Store.now(); else comp.stage++;
  }

  // ───────────────────────────── routes ─────────────────────────────

  void register() {
    // --- communities ---
    srv.route("GET", "/v1/communities", r -> {
      boolean joined = "true".equals(r.q("only_joined"));
      List<JsonObject> l = new ArrayList<>();
      for (Community c : communities.values()) if (!joined || c.members.containsKey(r.user.id)) l.add(communityJson(c, r.user.id));
      return J.o("communities", l);
    });
    srv.route("POST", "/v1/communities", r -> {
      JsonObject b = r.body();
      String name = J.str(b, "name");
      if (name == null || name.isBlank() || name.length() > 60) throw err(400, "invalid_name");
      for (Community x : communities.values()) if (x.name.equalsIgnoreCase(name.trim())) throw err(409, "name_taken");
      Community c = new Community();
      c.id = "cm" + nextCommunity++;
      c.name = name.trim(); c.description = Objects.requireNonNullElse(J.str(b, "description"), "");
      c.avatar = image(J.str(b, "logo_id")); c.cover = image(J.str(b, "cover_id"));
      c.ownerId = r.user.id; c.createdAt = Store.now();
      for (JsonElement e : J.arr(b, "interests")) c.interests.add(e.getAsString());
      c.members.put(r.user.id, role(true, true));
      c.announcements = newChannel(r.user, c, c.name, c.description, c.avatar, true);
      c.announcements.announcement = true;
      communities.put(c.id, c);
      inbox(c, r.user);
      srv.emit(r.user.id, "community_created", communityJson(c, r.user.id));
      return J.o("community", communityJson(c, r.user.id));
    });
    srv.route("POST", "/v1/communities/search", r -> {
      String q = Objects.requireNonNullElse(J.str(r.body(), "query"), "").toLowerCase(Locale.ROOT).trim();
      Set<String> ints = new HashSet<>();
      for (JsonElement e : J.arr(r.body(), "interests")) ints.add(e.getAsString());
      List<Community> l = new ArrayList<>();
      for (Community c : communities.values())
        if ((q.isEmpty() || c.name.toLowerCase(Locale.ROOT).contains(q) || c.description.toLowerCase(Locale.ROOT).contains(q))
            && (ints.isEmpty() || !Collections.disjoint(ints, c.interests))) l.add(c);
      if ("members".equals(J.str(r.body(), "sorting")) || "popular".equals(J.str(r.body(), "sorting"))) l.sort(Comparator.comparingInt((Community c) -> -c.members.size()));
      else if ("newest".equals(J.str(r.body(), "sorting"))) l.sort(Comparator.comparingLong((Community c) -> -c.createdAt));
      List<JsonObject> out = new ArrayList<>();
      for (Community c : l) out.add(J.o("id", c.id, "name", c.name, "description", c.description, "avatar", st.thumbUrl(c.avatar),
          "cover", st.thumbUrl(c.cover), "members_count", c.members.size(), "is_promoted", promoted().contains(c)));
      return J.o("search_results", out);
    });
    srv.route("GET", "/v1/communities/{cid}", r -> J.o("community", communityJson(community(r), r.user.id)));
    srv.route("DELETE", "/v1/communities/{cid}", r -> {
      Community c = community(r);
      need(c.ownerId == r.user.id, "not_owner");
      toCommunity(c, "community_deleted", J.o("community_id", c.id, "community_name", c.name));
      channels.values().removeIf(ch -> ch.community == c);
      st.convs.remove(c.announcements.id);
      communities.remove(c.id);
      return J.o("success", true);
    });
    srv.route("PUT", "/v1/communities/{cid}", r -> {
      Community c = community(r);
      need(can(c, r.user.id, "manage_community_info"), "not_allowed");
      for (StubServer.Part p : r.files) {
        String id = st.addFile(r.user.id, p).id;
        if ("cover".equals(p.name) || "cover_image".equals(p.name)) c.cover = id; else c.avatar = id;
      }
      long now = Store.now();
      if (r.f("name") != null && !r.f("name").trim().equals(c.name)) {
        if (now - c.nameChangedAt < 86400) throw err(429, "name_change_cooldown");
        c.name = r.f("name").trim(); c.nameChangedAt = now;
      }
      if (r.f("description") != null && !r.f("description").equals(c.description)) {
        c.description = r.f("description"); c.descriptionChangedAt = now;
      }
      c.adminActions.add(J.o("type", "community_updated", "user_id", r.user.id, "user_stid", r.user.stid, "at", now,
          "field", r.f("name") != null ? "name to " + c.name : r.f("description") != null ? "description" : "picture"));
      JsonObject cj = communityJson(c, r.user.id);
      toCommunity(c, "community_updated", J.o("announcements_channel_id", c.announcements.id, "announcements_channel_stid", c.announcements.stid,
          "avatar", cj.get("avatar"), "cover", cj.get("cover"), "description", c.description, "id", c.id, "owner_id", cj.get("owner_id"),
          "name", c.name, "share_link", cj.get("share_link"), "is_promoted", cj.get("is_promoted")));
      return J.o("community", cj);
    });
    srv.route("GET", "/v1/communities/{cid}/update_limits", r -> {
      Community c = community(r);
      long now = Store.now();
      boolean nameLocked = now - c.nameChangedAt < 86400;
      return J.o("limits", J.o("description", J.o("cooldown", null, "members", null, "reason", ""),
          "name", J.o("cooldown", nameLocked ? J.o("end_at", Store.iso(c.nameChangedAt + 86400)) : null, "members", null,
              "reason", nameLocked ? "cooldown" : "")));
    });
    srv.route("GET", "/v1/communities/{cid}/admins", r -> {
      Community c = community(r);
      List<JsonObject> l = new ArrayList<>();
      c.members.forEach((id, ro) -> { if (ro.admin || ro.owner) l.add(memberJson(st.users.get(id), ro, true)); });
      return J.o("admins", l);
    });
    StubServer.Handler setAdmin = r -> {
      Community c = community(r);
      need(can(c, r.user.id, "manage_admins"), "not_allowed");
      User u = member(r.var("mid"));
      Role ro = c.members.get(u.id);
      if (ro == null) throw err(404, "not_a_member");
      ro.admin = true;
      JsonObject p = J.obj(r.body(), "permissions");
      ro.perms = perms(COMMUNITY_PERMS, false);
      if (p != null) for (String k : COMMUNITY_PERMS) if (p.has(k)) ro.perms.addProperty(k, p.get(k).getAsBoolean());
      JsonObject m = memberJson(u, ro, true);
      c.adminActions.add(J.o("type", "admin_set", "user_id", r.user.id, "target_stid", u.stid, "at", Store.now()));
      toCommunity(c, "community_member_updated", J.o("community_id", c.id, "member", m));
      return J.o("admin", m);
    };
    srv.route("POST", "/v1/communities/{cid}/admins/{mid}", setAdmin);
    srv.route("POST", "/v1/communities/{cid}/admins/{mid}/permissions", setAdmin);
    srv.route("DELETE", "/v1/communities/{cid}/admins/{mid}", r -> {
      Community c = community(r);
      need(can(c, r.user.id, "manage_admins"), "not_allowed");
      User u = member(r.var("mid"));
      Role ro = c.members.get(u.id);
      if (ro == null || !ro.admin || ro.owner) throw err(400, "not_an_admin");
      ro.admin = false; ro.perms = null;
      c.adminActions.add(J.o("type", "admin_removed", "user_id", r.user.id, "target_stid", u.stid, "at", Store.now()));
      toCommunity(c, "community_member_updated", J.o("community_id", c.id, "member", memberJson(u, ro, true)));
      return "\"ok\"";
    });
    srv.route("GET", "/v1/communities/{cid}/admin_actions", r -> {
      Community c = community(r);
      need(can(c, r.user.id, "manage_admins") || can(c, r.user.id, "manage_community_info"), "not_allowed");
      // Each action in the message shape the app's MessageBuilder reads (its log is a message list), with who did it.
      List<JsonObject> l = new ArrayList<>();
      LinkedHashSet<Long> who = new LinkedHashSet<>();
      for (JsonObject a : c.adminActions) {
        long uid = a.get("user_id").getAsLong(), at = a.get("at").getAsLong(), id = a.has("id") ? a.get("id").getAsLong() : st.nextMsg++;
        a.addProperty("id", id);
        User by = st.users.get(uid), target = a.has("target_stid") ? st.byStid(a.get("target_stid").getAsString()) : null;
        String text = switch (a.get("type").getAsString()) {
          case "admin_set" -> by.nickname + " made " + target.nickname + " an admin";
          case "admin_removed" -> by.nickname + " removed " + target.nickname + " as admin";
          default -> by.nickname + " changed the community's " + (a.has("field") ? a.get("field").getAsString() : "details");
        };
        l.add(J.o("id", id, "message_id", id, "conversation_id", c.announcements.id, "user_id", uid, "user_stid", by.stid, "channel_id", 3,
            "created_at", at, "received_at", at, "message", text));
        who.add(uid);
      }
      List<JsonObject> participants = new ArrayList<>();
      for (long uid : who) if (c.members.containsKey(uid)) participants.add(memberJson(st.users.get(uid), c.members.get(uid), true));
      return J.o("actions", l, "community_id", c.id, "participants", participants);
    });
    srv.route("GET", "/v1/communities/{cid}/channels", r -> {
      Community c = community(r);
      List<JsonObject> l = new ArrayList<>();
      for (Channel ch : channels.values()) if (ch.community == c && ch.competition == null) l.add(channelJson(ch, r.user.id));
      return J.o("channels", l);
    });
    srv.route("POST", "/v1/communities/{cid}/channels", r -> {
      Community c = community(r);
      need(can(c, r.user.id, "manage_channels"), "not_allowed");
      String name = J.str(r.body(), "name");
      if (name == null || name.isBlank()) throw err(400, "invalid_name");
      Channel ch = newChannel(r.user, c, name.trim(), J.str(r.body(), "description"), image(J.str(r.body(), "logo_id")), Boolean.TRUE.equals(J.bool(r.body(), "read_only")));
      toCommunity(c, "channel_created", channelApi(ch, -1));
      return channelApi(ch, r.user.id);
    });
    StubServer.Handler joinCommunity = r -> {
      Community c = community(r);
      if (!c.members.containsKey(r.user.id)) {
        Role ro = role(false, false);
        c.members.put(r.user.id, ro);
        c.announcements.members.putIfAbsent(r.user.id, role(false, false));
        inbox(c, r.user);
        toCommunity(c, "community_member_added", J.o("community_id", c.id, "member", memberJson(r.user, ro, true), "join_source", J.str(r.body(), "join_source")));
      }
      return J.o("community", communityJson(c, r.user.id));
    };
    srv.route("POST", "/v1/communities/{cid}/join", joinCommunity);
    srv.route("POST", "/v1/communities/{cid}/leave", r -> {
      Community c = community(r);
      Role ro = c.members.get(r.user.id);
      if (ro == null) throw err(400, "not_a_member");
      if (ro.owner) throw err(400, "owner_cannot_leave");
      toCommunity(c, "community_member_removed", J.o("community_id", c.id, "member", memberJson(r.user, ro, true)));
      c.members.remove(r.user.id);
      st.convs.get(c.announcements.id).members.get(r.user.id).removedAt = Store.now();
      for (Channel ch : channels.values()) if (ch.community == c) ch.members.remove(r.user.id);
      return J.o("success", true);
    });
    srv.route("GET", "/v1/communities/{cid}/members", r -> {
      Community c = community(r);
      String q = Objects.requireNonNullElse(r.q("query"), "").toLowerCase(Locale.ROOT);
      List<JsonObject> l = new ArrayList<>();
      c.members.forEach((id, ro) -> { User u = st.users.get(id); if (u.nickname.toLowerCase(Locale.ROOT).contains(q)) l.add(memberJson(u, ro, true)); });
      return J.o("members", l);
    });
    srv.route("GET", "/v1/communities/{cid}/share_link", r -> J.o("share_link", srv.baseUrl() + "/c/" + community(r).id));
    srv.route("GET", "/v1/community_space", r -> {
      List<JsonObject> hi = new ArrayList<>(), cur = new ArrayList<>(), sug = new ArrayList<>();
      for (Community c : promoted()) hi.add(communityJson(c, r.user.id));
      List<Community> all = new ArrayList<>(communities.values());
      all.sort(Comparator.comparingLong((Community c) -> -c.announcements.posts.size()));
      for (Community c : all) {
        if (cur.size() < 10) cur.add(communityJson(c, r.user.id));
        if (!c.members.containsKey(r.user.id) && (r.user.interests.isEmpty() || !Collections.disjoint(r.user.interests, c.interests)))
          sug.add(communityJson(c, r.user.id));
      }
      return J.o("highlighted_communities", hi, "curated_communities", cur, "suggested_communities", sug);
    });
    srv.route("GET", "/v1/promoted_communities", r -> {
      List<JsonObject> l = new ArrayList<>();
      for (Community c : promoted()) l.add(communityJson(c, r.user.id));
      return J.o("communities", l);
    });

    // --- channels ---
    srv.route("GET", "/v1/channels/{chid}", r -> channelApi(channel(r), r.user.id));
    srv.route("POST", "/v1/channels/{chid}/update", r -> {
      Channel ch = channel(r);
      need(can(ch, r.user.id, "manage_info"), "not_allowed");
      JsonObject b = r.body();
      if (J.str(b, "name") != null && !J.str(b, "name").isBlank()) ch.name = J.str(b, "name").trim();
      if (J.str(b, "description") != null) ch.description = J.str(b, "description");
      if (J.str(b, "logo_id") != null) ch.logo = image(J.str(b, "logo_id"));
      toChannel(ch, "channel_updated", channelApi(ch, -1));
      return channelApi(ch, r.user.id);
    });
    srv.route("POST", "/v1/channels/{chid}/delete", r -> {
      Channel ch = channel(r);
      need(ch.createdBy == r.user.id || (ch.community != null && can(ch.community, r.user.id, "manage_channels")), "not_allowed");
      if (ch.announcement) throw err(400, "cannot_delete_announcements");
      toChannel(ch, "channel_deleted", J.o("channel", channelJson(ch, -1)));
      channels.remove(ch.id);
      return J.o("success", true);
    });
    srv.route("POST", "/v1/channels/{chid}/join", r -> {
      Channel ch = channel(r);
      if (ch.community != null && !ch.community.members.containsKey(r.user.id)) throw err(403, "join_community_first");
      // A member's permissions say what can() grants them: posting in a channel that is not read-only.
      Role ro = ch.members.computeIfAbsent(r.user.id, k -> { Role x = role(false, false); x.perms = perms(CHANNEL_PERMS, false); x.perms.addProperty("create_posts", !ch.readOnly); return x; });
      JsonObject m = memberJson(r.user, ro, false);
      toChannel(ch, "channel_member_added", J.o("channel_id", ch.stid, "member", m));
      return J.o("member", m);
    });
    srv.route("POST", "/v1/channels/{chid}/leave", r -> {
      Channel ch = channel(r);
      Role ro = ch.members.get(r.user.id);
      if (ro == null) throw err(400, "not_a_member");
      toChannel(ch, "channel_member_removed", J.o("channel_id", ch.stid, "member", memberJson(r.user, ro, false)));
      ch.members.remove(r.user.id);
      return J.o("success", true);
    });
    srv.route("GET", "/v1/channels/{chid}/members", r -> {
      Channel ch = channel(r);
      String q = Objects.requireNonNullElse(r.q("query"), "").toLowerCase(Locale.ROOT);
      List<JsonObject> l = new ArrayList<>();
      ch.members.forEach((id, ro) -> { User u = st.users.get(id); if (u.nickname.toLowerCase(Locale.ROOT).contains(q)) l.add(memberJson(u, ro, false)); });
      return J.o("members", l);
    });
    srv.route("GET", "/v1/channels/{chid}/admins", r -> {
      Channel ch = channel(r);
      List<JsonObject> l = new ArrayList<>();
      ch.members.forEach((id, ro) -> { if (ro.admin || ro.owner) l.add(memberJson(st.users.get(id), ro, false)); });
      return J.o("admins", l);
    });
    StubServer.Handler channelAdmin = r -> {
      Channel ch = channel(r);
      need(can(ch, r.user.id, "manage_admins"), "not_allowed");
      User u = member(Objects.requireNonNullElse(J.str(r.body(), "user_id"), ""));
      Role ro = ch.members.get(u.id);
      if (ro == null) throw err(404, "not_a_member");
      boolean demote = r.path.endsWith("/demote_admin");
      if (ro.owner && demote) throw err(400, "cannot_demote_owner");
      ro.admin = !demote;
      ro.perms = demote ? null : perms(CHANNEL_PERMS, false);
      JsonObject p = J.obj(r.body(), "permissions");
      if (!demote && p != null) for (String k : CHANNEL_PERMS) if (p.has(k)) ro.perms.addProperty(k, p.get(k).getAsBoolean());
      JsonObject m = memberJson(u, ro, false);
      toChannel(ch, demote ? "channel_admin_removed" : "channel_admin_updated", J.o("channel_id", ch.stid, "channel_name", ch.name, "member", m, "updated_by", memberJson(r.user, ch.members.getOrDefault(r.user.id, role(false, false)), false)));
      return J.o("member", m);
    };
    srv.route("POST", "/v1/channels/{chid}/promote_to_admin", channelAdmin);
    srv.route("POST", "/v1/channels/{chid}/update_admin_permissions", channelAdmin);
    srv.route("POST", "/v1/channels/{chid}/demote_admin", channelAdmin);
    srv.route("POST", "/v1/channels/{chid}/mute_settings", r -> {
      Channel ch = channel(r);
      Role ro = ch.members.get(r.user.id);
      if (ro == null) throw err(400, "not_a_member");
      String type = J.str(r.body(), "type");
      if (type == null || !List.of("none", "night", "always", "one_day", "two_days", "one_week").contains(type)) throw err(400, "invalid_mute_type");
      ro.mute = type;
      JsonObject ms = J.o("type", type, "time_zone", J.str(r.body(), "time_zone"));
      srv.emit(r.user.id, "channel_mute_settings_changed", J.o("id", ch.stid, "member", memberJson(r.user, ro, false), "mute_type", ms));
      return J.o("mute_settings", ms);
    });
    srv.route("GET", "/v1/channels/{chid}/share_link", r -> J.o("share_link", srv.baseUrl() + "/ch/" + channel(r).stid));
    srv.route("GET", "/v1/channels/{chid}/posts", r -> page(channel(r), channel(r).posts, "posts", r));
    srv.route("POST", "/v1/channels/{chid}/posts", r -> {
      Channel ch = channel(r);
      need(can(ch, r.user.id, "create_posts"), "not_allowed_to_post");
      Post p = newPost(r, null);
      ch.posts.add(p);
      toChannel(ch, "channel_post_created", J.o("post", postJson(ch, p), "channel_id", ch.stid, "participants", participants(ch, List.of(p))));
      return J.o("post", J.o("id", p.id, "message_id", p.stid, "received_at", p.at));
    });
    srv.route("GET", "/v1/channels/{chid}/post_comments", r -> {
      Channel ch = channel(r);
      return page(ch, post(ch, Objects.requireNonNullElse(r.q("post_id"), "")).comments, "comments", r);
    });
    srv.route("POST", "/v1/channels/{chid}/post_comments", r -> {
      Channel ch = channel(r);
      Post parent = post(ch, Objects.requireNonNullElse(J.str(r.body(), "post_id"), ""));
      need(ch.members.containsKey(r.user.id) || (ch.community != null && ch.community.members.containsKey(r.user.id)), "not_a_member");
      Post c = newPost(r, parent);
      parent.comments.add(c);
      JsonObject ev = J.o("comment", postJson(ch, c), "channel_id", ch.stid, "post_id", String.valueOf(parent.id), "channel_name", ch.name,
          "participants", participants(ch, List.of(c)));
      Set<Long> to = new LinkedHashSet<>(ch.members.keySet());
      to.add(parent.userId);
      for (Post x : parent.comments) to.add(x.userId);
      for (long id : to) srv.emit(id, "channel_post_comment_added", ev);
      return J.o("comment", J.o("id", c.id, "message_id", c.stid, "received_at", c.at));
    });
    srv.route("POST", "/v1/channels/{chid}/delete_posts", r -> {
      Channel ch = channel(r);
      List<JsonObject> w = new ArrayList<>();
      for (JsonElement e : J.arr(r.body(), "posts_ids")) {
        String id = e.getAsString();
        Post p = null;
        for (Post x : ch.posts) if (String.valueOf(x.id).equals(id) || x.stid.equals(id)) p = x;
        if (p == null) w.add(J.o("message_id", id, "message", "does not exist", "error_code", 3));
        else if (p.deleted) w.add(J.o("message_id", id, "message", "already deleted", "error_code", 1));
        else if (p.userId != r.user.id && !can(ch, r.user.id, "delete_any_posts")) w.add(J.o("message_id", id, "message", "not allowed", "error_code", 2));
        else p.deleted = true;
      }
      return deleteResult(w);
    });
    srv.route("POST", "/v1/channels/{chid}/delete_comments", r -> {
      Channel ch = channel(r);
      Post parent = post(ch, Objects.requireNonNullElse(J.str(r.body(), "post_id"), ""));
      List<JsonObject> w = new ArrayList<>();
      for (JsonElement e : J.arr(r.body(), "comments_ids")) {
        String id = e.getAsString();
        Post c = null;
        for (Post x : parent.comments) if (String.valueOf(x.id).equals(id) || x.stid.equals(id)) c = x;
        if (c == null) w.add(J.o("message_id", id, "message", "does not exist", "error_code", 3));
        else if (c.deleted) w.add(J.o("message_id", id, "message", "already deleted", "error_code", 1));
        else if (c.userId != r.user.id && !can(ch, r.user.id, "delete_comments")) w.add(J.o("message_id", id, "message", "not allowed", "error_code", 2));
        else c.deleted = true;
      }
      return deleteResult(w);
    });
    for (String verb : List.of("add", "delete")) {
      srv.route("POST", "/v1/channels/{chid}/" + verb + "_post_reaction", r -> {
        Channel ch = channel(r);
        return react(post(ch, Objects.requireNonNullElse(J.str(r.body(), "post_id"), "")), r, verb.equals("add"));
      });
      srv.route("POST", "/v1/channels/{chid}/" + verb + "_comment_reaction", r -> {
        Channel ch = channel(r);
        Post p = post(ch, Objects.requireNonNullElse(J.str(r.body(), "post_id"), ""));
        return react(comment(p, Objects.requireNonNullElse(J.str(r.body(), "comment_id"), "")), r, verb.equals("add"));
      });
    }

    // --- competitions ---
    srv.route("POST", "/v1/competitions/{id}/join", r -> joinCompetition(r, true));
    srv.route("POST", "/v1/competitions/{id}/add_submission", r -> joinCompetition(r, false));
    srv.route("POST", "/v1/competitions/{id}/upload", r -> {
      competition(r);
      return J.o("file", J.o("id", st.addFile(r.user.id, r.file()).id));
    });
    srv.route("POST", "/v1/competitions/{id}/leave", r -> {
      Competition c = competition(r);
      Competitor cp = c.competitors.remove(r.user.id);
      if (cp == null) throw err(400, "not_a_competitor");
      channels.remove(cp.channel.id);
      return J.o("success", true);
    });
    srv.route("GET", "/v1/competitions/{id}/competitors", r -> {
      Competition c = competition(r);
      int stage;
      try { stage = Integer.parseInt(Objects.requireNonNullElse(r.q("stage"), String.valueOf(c.stage))); } catch (NumberFormatException e) { throw err(400, "invalid_stage"); }
      List<JsonObject> cps = new ArrayList<>(), chs = new ArrayList<>();
      for (Competitor cp : c.competitors.values()) {
        if (cp.stageReached < stage) continue;
        // Entrants are listed once they have handed in for the stage (a competitor row always carries its submission).
        if (cp.submissions.stream().noneMatch(x -> x.get("stage").getAsInt() == stage)) continue;
        if (r.q("community_id") != null && !r.q("community_id").equals(c.community.id)) continue;
        cps.add(competitorJson(c, cp, r.user.id));
        chs.add(channelJson(cp.channel, r.user.id));
      }
      return J.o("competitors", cps, "channels", chs);
    });
    srv.route("POST", "/v1/competitions/{id}/vote", r -> {
      Competition c = competition(r);
      if (c.finishedAt != null) throw err(400, "competition_finished");
      User target = member(Objects.requireNonNullElse(J.str(r.body(), "user_id"), ""));
      Competitor cp = c.competitors.get(target.id);
      Long stageL = J.lng(r.body(), "stage");
      int stage = stageL == null ? c.stage : stageL.intValue();
      if (cp == null || cp.stageReached < stage) throw err(404, "competitor_not_found");
      if (stage != c.stage) throw err(400, "stage_not_active");
      if (target.id == r.user.id) throw err(400, "cannot_vote_for_self");
      String key = r.user.id + ":" + stage;
      Long last = cp.lastVote.get(key);
      long now = Store.now();
      if (last != null && now - last < 3600) throw err(429, "vote_timeout");
      cp.lastVote.put(key, now);
      int votes = cp.votes.merge(stage, 1, Integer::sum);
      // The event carries the voted submission whole (its file too), as the app stores it.
      JsonObject sub = cp.submissions.stream().filter(x -> x.get("stage").getAsInt() == stage).findFirst().map(JsonObject::deepCopy).orElse(J.o("stage", stage));
      sub.addProperty("votes", votes);
      srv.emit(cp.userId, "competition_submission_voted", J.o("competition_id", c.id, "user_id", target.stid, "name", cp.name,
          "channel_id", cp.channel.stid, "channel_backward_id", cp.channel.id, "submission", sub));
      return J.o("vote", J.o("count", 1, "latest_vote_time", Store.iso(now), "next_vote_timeout", 3600));
    });
    srv.route("GET", "/v1/competitions/certificates", r -> {
      List<JsonObject> l = new ArrayList<>();
      for (JsonObject c : certificates) if (c.get("owner").getAsLong() == r.user.id) { JsonObject o = c.deepCopy(); o.remove("owner"); l.add(o); }
      return J.o("certificates", l);
    });

    // --- stories ---
    srv.route("POST", "/v2/stories", r -> {
      JsonObject b = r.body();
      Story s = new Story();
      s.id = "s" + nextStory++;
      s.author = r.user.id;
      s.fileId = J.str(b, "file_id");
      Store.FileItem f = s.fileId == null ? null : st.files.get(s.fileId);
      if (f == null || !(f.type.startsWith("image/") || f.type.startsWith("video/"))) throw err(400, "invalid_file_id");
      s.privacy = Objects.requireNonNullElse(J.str(b, "privacy"), "contacts");
      if (!List.of("contacts", "public", "private").contains(s.privacy)) throw err(400, "invalid_privacy");
      // allowed_viewers: the chosen contacts' phone numbers (the app sends each Contact.displayName, its clean number).
      for (JsonElement e : J.arr(b, "allowed_viewers")) s.allowed.add(Store.normalizePhone(e.getAsString(), r.user.countryCode()));
      s.metadata = J.obj(b, "metadata");
      s.createdAt = Store.now();
      stories.put(s.id, s);
      for (User u : st.users.values()) if (u.id != s.author && storyVisible(s, u.id) && u.unregisteredAt == null && (!s.privacy.equals("public") || st.contactsOf(s.author).contains(u.id)))
        srv.emit(u.id, "story_added_to_feed", J.o("story", storyJson(s, u.id)));
      srv.emit(r.user.id, "story_created", J.o("story", storyJson(s, r.user.id)));
      return J.o("story", storyJson(s, r.user.id));
    });
    srv.route("GET", "/v2/stories/feed", r -> {
      long now = Store.now();
      List<JsonObject> l = new ArrayList<>();
      for (Story s : stories.values()) if (s.createdAt + 86400 > now && storyVisible(s, r.user.id)) l.add(storyJson(s, r.user.id));
      return J.o("stories", l);
    });
    srv.route("GET", "/v2/stories/archived", r -> {
      long now = Store.now();
      List<JsonObject> l = new ArrayList<>();
      for (Story s : stories.values()) if (s.author == r.user.id && !s.deleted && s.createdAt + 86400 <= now) l.add(storyJson(s, r.user.id));
      return J.o("stories", l);
    });
    srv.route("GET", "/v2/stories/{sid}", r -> J.o("story", storyJson(story(r), r.user.id)));
    srv.route("POST", "/v2/stories/{sid}/mark_as_viewed", r -> {
      Story s = story(r);
      if (s.author != r.user.id && !s.views.containsKey(r.user.id)) {
        s.views.put(r.user.id, Store.now());
        srv.emit(s.author, "story_viewed", J.o("story_id", s.id, "story_stats_summary", summary(s), "user_id", r.user.stid, "viewed_at", Store.iso(Store.now())));
      }
      return J.o("success", true);
    });
    for (String verb : List.of("add", "delete")) srv.route("POST", "/v2/stories/{sid}/" + verb + "_reaction", r -> {
      Story s = story(r);
      String reaction = J.str(r.body(), "reaction");
      if (reaction == null || reaction.isBlank()) throw err(400, "invalid_reaction");
      boolean add = verb.equals("add");
      LinkedHashSet<String> mine = s.reactions.computeIfAbsent(r.user.id, k -> new LinkedHashSet<>());
      if (add ? !mine.add(reaction) : !mine.remove(reaction)) throw err(add ? 409 : 404, add ? "already_reacted" : "reaction_not_found");
      s.views.putIfAbsent(r.user.id, Store.now());
      if (s.author != r.user.id) srv.emit(s.author, add ? "story_reaction_added" : "story_reaction_removed", J.o("story_id", s.id, "user_id", r.user.stid,
          "reaction", reaction, "story_stats_summary", summary(s), "added_at", Store.iso(Store.now()),
          "user", J.o("avatar_url", st.fileUrl(r.user.imageId), "id", r.user.stid, "name", r.user.nickname)));
      return J.o("success", true);
    });
    srv.route("POST", "/v2/stories/{sid}/add_comment", r -> {
      Story s = story(r);
      String text = J.str(r.body(), "text");
      if (text == null || text.isBlank()) throw err(400, "empty_comment");
      if (s.author == r.user.id) throw err(400, "cannot_comment_own_story");
      User author = st.users.get(s.author);
      Store.Conv c = st.oneToOne(r.user.id, author.id);
      if (c == null) { c = st.newConv(r.user, false, null); st.addMember(c, author, r.user.id, false); }
      Store.Msg m = st.newMsg(c, r.user, 3);
      m.text = text.trim();
      m.attachment = J.o("type", "story", "id", m.id, "story_id", s.id, "active_till", Store.iso(s.createdAt + 86400), "author_id", author.stid,
          "url", st.fileUrl(s.fileId), "thumbnail", st.fileUrl(s.fileId));
      st.deliver(c, m, false);
      return J.o("message", st.msgJson(m, true), "conversation_id", c.id);
    });
    srv.route("POST", "/v2/stories/{sid}/delete", r -> {
      Story s = story(r);
      need(s.author == r.user.id, "not_author");
      for (User u : st.users.values()) if (storyVisible(s, u.id)) srv.emit(u.id, "story_deleted", J.o("story_id", s.id));
      s.deleted = true;
      return J.o("success", true);
    });
    srv.route("GET", "/v2/stories/{sid}/stats", r -> {
      Story s = story(r);
      need(s.author == r.user.id, "not_author");
      List<JsonObject> l = new ArrayList<>();
      s.views.forEach((uid, at) -> {
        User u = st.users.get(uid);
        l.add(J.o("reactions", new ArrayList<>(s.reactions.getOrDefault(uid, new LinkedHashSet<>())),
            "user", J.o("avatar_url", st.fileUrl(u.imageId), "id", u.stid, "name", u.nickname), "viewed_at", Store.iso(at)));
      });
      return J.o("summary", summary(s), "user_stats", l);
    });
    srv.route("POST", "/v2/reports/stories", r -> {
      String id = J.str(r.body(), "story_id");
      if (id == null || !stories.containsKey(id)) throw err(404, "story_not_found");
      storyReports.add(J.o("story_id", id, "reporter", r.user.id, "at", Store.now()));
      return J.o("success", true);
    });

    // --- stickers ---
    srv.route("GET", "/v1/stickers", r -> {
      List<JsonObject> l = new ArrayList<>();
      for (Object[] p : Catalog.PACKS) if (owns(r.user.id, p)) l.add(J.o("pack", Catalog.packJson(st, p)));
      return J.o("stickers", l);
    });
    srv.route("GET", "/v1/stickers/store", r -> {
      List<JsonObject> l = new ArrayList<>();
      List<Long> ids = new ArrayList<>();
      for (Object[] p : Catalog.PACKS) { l.add(Catalog.storeItemJson(st, p, owns(r.user.id, p))); ids.add((long) (Integer) p[0]); }
      return J.o("items", l, "categories", J.o("all", ids));
    });
    srv.route("GET", "/v1/stickers/sticker_get_pack_details/{pid}", r -> {
      Object[] p = Catalog.pack(r.varLong("pid"));
      if (p == null) throw err(404, "pack_not_found");
      return Catalog.storeItemJson(st, p, owns(r.user.id, p));
    });
    srv.route("POST", "/v1/stickers/buy", r -> {
      Object[] p;
      try { p = Catalog.pack(Long.parseLong(r.need("pack_id"))); } catch (NumberFormatException e) { p = null; }
      if (p == null) throw err(404, "pack_not_found");
      long id = (Integer) p[0];
      if (owns(r.user.id, p)) return J.o("success", true, "error", null, "pack", Catalog.packJson(st, p));
      // A free pack is had for the asking.
      if (Catalog.free(p)) {
        ownedPacks.computeIfAbsent(r.user.id, k -> new HashSet<>()).add(id);
        return J.o("success", true, "error", null, "pack", Catalog.packJson(st, p));
      }
      String receipt = r.f("receipt");
      if (receipt == null || receipt.isBlank()) return buyError(402, "receipt_required");
      receipt = receipt.trim();
      // What a server can check without the store: shape of a purchase token, one use per token.
      if (receipt.length() < 20 || receipt.length() > 4096 || !receipt.matches("[A-Za-z0-9._\\-]+") || receipt.chars().distinct().count() < 8)
        return buyError(400, "invalid_receipt");
      Long usedBy = receipts.get(receipt);
      if (usedBy != null && usedBy != r.user.id) return buyError(409, "receipt_already_used");
      receipts.put(receipt, r.user.id);
      ownedPacks.computeIfAbsent(r.user.id, k -> new HashSet<>()).add(id);
      return J.o("success", true, "error", null, "pack", Catalog.packJson(st, p));
    });
    srv.open("GET", "/static/stickers/{pid}/{file}", r -> {
      byte[] png = null;
      try { png = Catalog.picture(r.varLong("pid"), Integer.parseInt(r.var("file").replace(".png", ""))); } catch (NumberFormatException ignored) { }
      if (png == null) throw err(404, "not_found");
      return new StubServer.Raw(200, "image/png", png);
    });

    // --- AI personas ---
    srv.route("GET", "/v1/ai_bots", r -> {
      List<JsonObject> l = new ArrayList<>();
      for (String[] p : Catalog.PERSONAS) {
        User bot = persona(p);
        l.add(J.o("id", bot.stid, "name", bot.nickname, "description", p[2], "avatar", J.o("url", st.fileUrl(bot.imageId), "thumb_url", st.fileUrl(bot.imageId)),
            "join_link", srv.baseUrl() + "/ai/" + bot.stid));
      }
      return J.o("bots", l);
    });
  }

  private boolean owns(long uid, Object[] p) {
    return Catalog.atInstall(p) || ownedPacks.getOrDefault(uid, Set.of()).contains((long) (Integer) p[0]);
  }

  private StubServer.Raw buyError(int code, String error) {
    return new StubServer.Raw(code, "application/json; charset=utf-8",
        J.GSON.toJson(J.o("code", code, "message", error, "success", false, "error", error, "pack", null)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  private JsonObject react(Post p, Req r, boolean add) {
    String reaction = J.str(r.body(), "reaction");
    if (reaction == null || reaction.isBlank()) throw err(400, "invalid_reaction");
    if (add) p.reactions.computeIfAbsent(reaction, k -> new LinkedHashMap<>()).put(r.user.id, Store.now());
    else {
      LinkedHashMap<Long, Long> by = p.reactions.get(reaction);
      if (by == null || by.remove(r.user.id) == null) throw err(404, "reaction_not_found");
    }
    JsonObject out = reactions(p.reactions);
    srv.emit(p.userId, "reactions_changed", J.o("message_stid", p.stid, "conversation_stid", "", "reactions", out.get("reactions")));
    return out;
  }

  private Competition competition(Req r) {
    Competition c = competitions.get(r.var("id"));
    if (c == null) throw err(404, "competition_not_found");
    return c;
  }

  private Object joinCompetition(Req r, boolean join) {
    Competition c = competition(r);
    if (c.finishedAt != null) throw err(400, "competition_finished");
    if (!c.community.members.containsKey(r.user.id)) throw err(403, "join_community_first");
    JsonObject b = r.body();
    Competitor cp = c.competitors.get(r.user.id);
    if (join) {
      if (cp != null) throw err(409, "already_joined");
      cp = new Competitor();
      cp.userId = r.user.id; cp.joinedAt = Store.now();
      cp.name = Objects.requireNonNullElse(J.str(b, "competitor_name"), r.user.nickname);
      cp.stageReached = c.stage;
      cp.channel = newChannel(r.user, c.community, cp.name, c.name, r.user.imageId, true);
      cp.channel.competition = c; cp.channel.competitorId = r.user.id;
      c.competitors.put(r.user.id, cp);
    } else if (cp == null) throw err(400, "not_a_competitor");
    String fileId = J.str(b, "submission_file_id");
    if (fileId != null) {
      Store.FileItem f = st.files.get(fileId);
      if (f == null) throw err(400, "unknown_file_id");
      if (cp.stageReached != c.stage) throw err(400, "not_in_active_stage");
      cp.submissions.removeIf(s -> s.get("stage").getAsInt() == c.stage);
      JsonObject sub = J.o("file", J.o("size", f.data.length, "url", st.fileUrl(f), "preview_url", f.type.startsWith("image/") ? st.fileUrl(f) : st.defaultAvatarUrl()),
          "finished_at", null, "id", "sub" + nextSubmission++, "published_at", Store.iso(Store.now()), "passed", false, "stage", c.stage);
      cp.submissions.add(sub);
      for (long uid : c.community.members.keySet()) srv.emit(uid, "competition_submission_added", J.o("competition_id", c.id, "user_id", r.user.stid,
          "channel_id", cp.channel.stid, "channel_backward_id", cp.channel.id, "submission", sub));
    }
    return J.o("channel", channelJson(cp.channel, r.user.id), "competitor", competitorJson(c, cp, r.user.id));
  }

  /** The bot user behind an AI persona, made on first use. */
  User persona(String[] p) {
    User u = st.byStid(p[0]);
    if (u == null) {
      u = st.newUser(null);
      u.stid = p[0]; u.nickname = p[1]; u.registered = true;
      u.aiBot = J.o("description", p[2], "join_link", srv.baseUrl() + "/ai/" + p[0], "is_disabled", false);
    }
    return u;
  }
}
