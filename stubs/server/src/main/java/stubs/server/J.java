/*
* Backend stand-in for this project, not the real server: small JSON helpers (Gson) that the
* stand-in's handlers use to read request bodies and build the answers the app parses.
*/
package stubs.server;

import com.google.gson.*;

import java.util.Collection;
import java.util.Map;

final class J {
  static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

  private J() { }

  /** An object from key, value pairs; values may be JsonElement, String, Number, Boolean, null, Collection or Map. */
  static JsonObject o(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], v(kv[i + 1]));
    return o;
  }

  static JsonElement v(Object x) {
    if (x == null) return JsonNull.INSTANCE;
    if (x instanceof JsonElement) return (JsonElement) x;
    if (x instanceof String) return new JsonPrimitive((String) x);
    if (x instanceof Number) return new JsonPrimitive((Number) x);
    if (x instanceof Boolean) return new JsonPrimitive((Boolean) x);
    if (x instanceof Collection) {
      JsonArray a = new JsonArray();
      for (Object e : (Collection<?>) x) a.add(v(e));
      return a;
    }
    if (x instanceof Map) {
      JsonObject o = new JsonObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) x).entrySet()) o.add(String.valueOf(e.getKey()), v(e.getValue()));
      return o;
    }
    return GSON.toJsonTree(x);
  }

  static JsonArray a(Collection<?> c) { return (JsonArray) v(c); }

  static String str(JsonObject o, String k) {
    if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
    JsonElement e = o.get(k);
    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  static Long lng(JsonObject o, String k) {
    String s = str(o, k);
    try { return s == null ? null : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return null; }
  }

  static Boolean bool(JsonObject o, String k) {
    String s = str(o, k);
    return s == null ? null : (s.equals("true") || s.equals("1"));
  }

  static JsonObject obj(JsonObject o, String k) {
    return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
  }

  static JsonArray arr(JsonObject o, String k) {
    return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
  }
}
