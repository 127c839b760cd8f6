import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Build helper (java build/Unshade.java IN OUT): the Kotlin Maven plugin runs the plain kotlin-compiler, while the
 * parcelize compiler plugin on Maven Central is built for kotlin-compiler-embeddable, whose IntelliJ and other
 * bundled packages live under org.jetbrains.kotlin. This copies the plugin jar, turning those class references back
 * into the plain compiler's names, so that -Xplugin can load it. With further arguments FROM=TO (slashed package
 * prefixes) it renames those instead (build/AarRes.java so turns an AAR's old support library names into androidx's).
 */
public class Unshade {
  static final String[] MOVED = {"com/intellij/", "com/google/", "org/apache/", "org/jdom/", "org/picocontainer/",
      "it/unimi/dsi/fastutil/", "one/util/streamex/", "kotlinx/collections/immutable/", "gnu/trove/"};

  static String[][] renames;

  public static void main(String[] args) throws IOException {
    renames = new String[args.length > 2 ? args.length - 2 : MOVED.length][];
    for (int i = 0; i < renames.length; i++)
      renames[i] = args.length > 2 ? args[i + 2].split("=") : new String[] {"org/jetbrains/kotlin/" + MOVED[i], MOVED[i]};
    Path out = Paths.get(args[1]);
    Files.createDirectories(out.getParent());
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
         ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(out.toFile()))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] b = in.readAllBytes();
        if (e.getName().endsWith(".class")) b = rewrite(b);
        zo.putNextEntry(new ZipEntry(e.getName()));
        zo.write(b);
        zo.closeEntry();
      }
    }
  }

  static String fix(String s) {
    for (String[] r : renames) s = s.replace(r[0], r[1]).replace(r[0].replace('/', '.'), r[1].replace('/', '.'));
    return s;
  }

  /** Rewrites the Utf8 entries of a class file's constant pool; the rest of the file refers to it by index. */
  static byte[] rewrite(byte[] b) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
    DataOutputStream out = new DataOutputStream(bo);
    out.writeInt(in.readInt());
    out.writeShort(in.readUnsignedShort());
    out.writeShort(in.readUnsignedShort());
    int count = in.readUnsignedShort();
    out.writeShort(count);
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: {
          byte[] s = new byte[in.readUnsignedShort()];
          in.readFully(s);
          byte[] f = fix(new String(s, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
          out.writeShort(f.length);
          out.write(f);
          break;
        }
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        default: throw new IOException("constant pool tag " + tag);
      }
    }
    out.write(in.readAllBytes());
    out.flush();
    return bo.toByteArray();
  }
}
