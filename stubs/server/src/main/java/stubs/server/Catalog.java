/*
* Backend stand-in for this project, not the real server: the stand-in's own configuration data
* (profile interests and occupations, the sticker packs it sells, the AI personas it hosts) and the
* pictures it draws for them. Answers built from this data still depend on each user's state
* (owned packs, joined chats), which lives in the Store.
*/
package stubs.server;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.*;

final class Catalog {
  private Catalog() { }

  static final String[][] INTERESTS = {{"1", "Music"}, {"2", "Sports"}, {"3", "Gaming"}, {"4", "Movies"}, {"5", "Travel"},
      {"6", "Food"}, {"7", "Technology"}, {"8", "Art"}, {"9", "Books"}, {"10", "Fashion"}};
  static final String[][] OCCUPATIONS = {{"student", "Student", "school:School,university:University"},
      {"working", "Working", "employed:Employed,self_employed:Self-employed"}, {"other", "Other", ""}};

  static String interestName(String id) {
    for (String[] i : INTERESTS) if (i[0].equals(id)) return i[1];
    return id;
  }

  static JsonObject profileSettings() {
    List<JsonObject> ints = new ArrayList<>(), occs = new ArrayList<>();
    for (String[] i : INTERESTS) ints.add(J.o("id", i[0], "name", i[1]));
    for (String[] o : OCCUPATIONS) {
      List<JsonObject> vs = new ArrayList<>();
      if (!o[2].isEmpty()) for (String v : o[2].split(",")) vs.add(J.o("id", v.split(":")[0], "name", v.split(":")[1]));
      occs.add(J.o("id", o[0], "name", o[1], "variants", vs));
    }
    return J.o("interests", ints, "occupations", occs);
  }

  // ───────────────────────────── stickers ─────────────────────────────

  /** id, name, handle, artist, price now, price before, hue, tags, given at install. Price 0 = free. The
   *  store's header features packs 1206, 195 and 500 (ids the app names). */
  static final Object[][] PACKS = {
      {1, "Basics", "basics", "Stub Studio", 0, 0, 0.58f, "free,basic", true},
      {2, "Shapes", "shapes", "Stub Studio", 10, 15, 0.08f, "shapes", false},
      {3, "Colors", "colors", "Stub Studio", 20, 20, 0.33f, "colors,art", false},
      {1206, "Glenn & Glennifer", "glennglennifer", "Stub Studio", 0, 0, 0.45f, "free,featured", false},
      {195, "Cat", "cat", "Stub Studio", 10, 10, 0.75f, "featured", false},
      {500, "Bobby", "bobby", "Stub Studio", 20, 25, 0.15f, "featured", false},
  };
  static final int STICKERS_PER_PACK = 4;
  private static final Map<String, byte[]> PICTURES = new HashMap<>();

  static Object[] pack(long id) {
    for (Object[] p : PACKS) if (((Integer) p[0]) == id) return p;
    return null;
  }

  static boolean free(Object[] p) { return (Integer) p[4] == 0; }

  static boolean atInstall(Object[] p) { return (Boolean) p[8]; }

  /** The PNG for /static/stickers/{pack}/{n}.png (n = 0 is the pack thumbnail), drawn on first use. */
  static synchronized byte[] picture(long packId, int n) {
    Object[] p = pack(packId);
    if (p == null || n < 0 || n > STICKERS_PER_PACK) return null;
    return PICTURES.computeIfAbsent(packId + "/" + n, k -> {
      int size = 128;
      BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
      int color = java.awt.Color.HSBtoRGB((Float) p[6] + n * 0.07f, 0.7f, 0.9f);
      for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) {
        int dx = x - 64, dy = y - 64;
        boolean in = switch (n % 4) {
          case 0 -> dx * dx + dy * dy < 56 * 56;
          case 1 -> Math.abs(dx) < 48 && Math.abs(dy) < 48;
          case 2 -> Math.abs(dx) + Math.abs(dy) < 58;
          default -> y > 20 && Math.abs(dx) < (y - 20) / 2 + 4 && y < 110;
        };
        img.setRGB(x, y, in ? 0xFF000000 | color : 0);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try { ImageIO.write(img, "png", out); } catch (Exception e) { throw new IllegalStateException(e); }
      return out.toByteArray();
    });
  }

  static String picUrl(Store st, long packId, int n) { return st.srv.baseUrl() + "/static/stickers/" + packId + "/" + n + ".png"; }

  static JsonObject packJson(Store st, Object[] p) {
    long id = (Integer) p[0];
    List<JsonObject> stickers = new ArrayList<>();
    for (int n = 1; n <= STICKERS_PER_PACK; n++) {
      String url = picUrl(st, id, n);
      stickers.add(J.o("url", url, "white_bg", url, "thumbnail", url, "type", "image", "id", String.valueOf(id * 100 + n)));
    }
    return J.o("id", String.valueOf(id), "name", p[1], "creator", p[3], "description", p[1] + " stickers",
        "give_to_user_at_install", atInstall(p), "timestamp", 1_700_000_000 + (int) id, "stickers", stickers, "thumbnail", picUrl(st, id, 0));
  }

  static JsonObject storeItemJson(Store st, Object[] p, boolean owned) {
    long id = (Integer) p[0];
    return J.o("id", id, "name", p[1], "handle", p[2], "thumbnail", picUrl(st, id, 0), "preview_url", picUrl(st, id, 1),
        "preview_url_hd", picUrl(st, id, 1), "artist", p[3], "description", p[1] + " stickers",
        "tags", Arrays.asList(((String) p[7]).split(",")), "price", J.o("now", p[4], "previously", p[5]), "owned_by_you", owned);
  }

  /** {url, thumbnail} of sticker id (pack * 100 + n), or null. */
  static JsonObject sticker(Store st, String id) {
    long sid;
    try { sid = Long.parseLong(id); } catch (Exception e) { return null; }
    long pack = sid / 100; int n = (int) (sid % 100);
    if (pack(pack) == null || n < 1 || n > STICKERS_PER_PACK) return null;
    return J.o("url", picUrl(st, pack, n), "thumbnail", picUrl(st, pack, n));
  }

  // ───────────────────────────── AI personas ─────────────────────────────

  /** stid, name, description: the personas this stand-in hosts as bot users. */
  static final String[][] PERSONAS = {
      {"ai-ada", "Ada", "Counts and sums what you write"},
      {"ai-echo", "Echo", "Says your message back, word by word reversed"},
  };

  /** The bot's answer to a message, computed from the message. */
  static String personaReply(String stid, String text) {
    if (text == null || text.isBlank()) return "I can only read text.";
    String[] words = text.trim().split("\\s+");
    if (stid.equals("ai-ada")) {
      long sum = 0; int numbers = 0;
      for (String w : words) if (w.matches("-?\\d{1,12}")) { sum += Long.parseLong(w); numbers++; }
      return words.length + " words, " + text.length() + " characters" + (numbers > 0 ? ", numbers add up to " + sum : "");
    }
    List<String> l = new ArrayList<>(Arrays.asList(words));
    Collections.reverse(l);
    return String.join(" ", l);
  }
}
