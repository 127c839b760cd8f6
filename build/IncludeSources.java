import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * Build helper run in generate-sources (java build/IncludeSources.java SRC LIST OUT): copies every source under
 * SRC into OUT but those that LIST names (build/excluded-sources.txt: one path a line, relative to the project's
 * root; a line ending in "/" names a whole folder; '#' starts a comment). Kotlin and javac compile OUT.
 */
public class IncludeSources {
  public static void main(String[] args) throws IOException {
    Path src = Paths.get(args[0]), out = Paths.get(args[2]), root = Paths.get("").toAbsolutePath();
    Set<String> files = new HashSet<>();
    List<String> dirs = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(args[1]))) {
      String l = line.replaceFirst("#.*", "").trim();
      if (l.isEmpty()) continue;
      if (l.endsWith("/")) dirs.add(l); else files.add(l);
    }
    if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
    int n = 0;
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String rel = root.relativize(p.toAbsolutePath()).toString().replace('\\', '/');
        if (files.contains(rel) || dirs.stream().anyMatch(rel::startsWith)) continue;
        Path to = out.resolve(src.relativize(p));
        Files.createDirectories(to.getParent());
        Files.copy(p, to);
        n++;
      }
    }
    System.out.println("[IncludeSources] " + n + " sources -> " + out);
  }
}
