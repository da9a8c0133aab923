/*
 * Stand-in for the real game server, for running and testing the client: its own tiny
 * protocol-buffer writer (Pb.W) and reader (Pb), independent of the client's classes.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A parsed message: each field number maps to its values (Long for varints, byte[] for length-delimited). */
public final class Pb {

  private final Map<Integer, List<Object>> fields = new LinkedHashMap<>();

  public Pb(byte[] b) throws IOException {
    int[] p = {0};
    while (p[0] < b.length) {
      long tag = varint(b, p);
      int f = (int) (tag >>> 3);
      Object v;
      switch ((int) tag & 7) {
        case 0: v = varint(b, p); break;
        // Fixed64 and fixed32 values are dropped here, so has(), all() and numbers() never show
        // them; protobuf keeps them.
        case 1: p[0] += 8; continue;
        case 5: p[0] += 4; continue;
        case 2:
          int n = (int) varint(b, p);
          if (n < 0 || p[0] + n > b.length) throw new IOException("truncated");
          byte[] d = new byte[n];
          System.arraycopy(b, p[0], d, 0, n);
          p[0] += n;
          v = d;
          break;
        default: throw new IOException("bad wire type " + (tag & 7));
      }
      fields.computeIfAbsent(f, k -> new ArrayList<>()).add(v);
    }
    if (p[0] > b.length) throw new IOException("truncated");
  }

  private static long varint(byte[] b, int[] p) throws IOException {
    long r = 0;
    for (int s = 0; s < 64; s += 7) {
      if (p[0] >= b.length) throw new IOException("truncated varint");
      int x = b[p[0]++];
      r |= (long) (x & 0x7f) << s;
      if (x >= 0) return r;
    }
    throw new IOException("long varint");
  }

  /** The field numbers present, in the order first seen. */
  public java.util.Set<Integer> numbers() { return fields.keySet(); }

  public boolean has(int f) { return fields.containsKey(f); }

  public List<Object> all(int f) {
    List<Object> l = fields.get(f);
    return l == null ? Collections.emptyList() : l;
  }

  private Object last(int f) {
    List<Object> l = fields.get(f);
    return l == null ? null : l.get(l.size() - 1);
  }

  public long num(int f, long dflt) {
    Object v = last(f);
    return v instanceof Long ? (Long) v : dflt;
  }

  public int int32(int f, int dflt) { return (int) num(f, dflt); }

  public int sint32(int f, int dflt) {
    if (!has(f)) return dflt;
    int n = (int) num(f, 0);
    return (n >>> 1) ^ -(n & 1);
  }

  public boolean bool(int f) { return num(f, 0) != 0; }

  public byte[] bytes(int f) {
    Object v = last(f);
    return v instanceof byte[] ? (byte[]) v : null;
  }

  public String str(int f) {
    byte[] b = bytes(f);
    return b == null ? null : new String(b, StandardCharsets.UTF_8);
  }

  /** The embedded message in field f (an empty one if absent). */
  public Pb msg(int f) throws IOException {
    // Only the last occurrence of the field is read; protobuf merges all occurrences of an
    // embedded message field.
    byte[] b = bytes(f);
    return new Pb(b == null ? new byte[0] : b);
  }

  /** A message writer. */
  public static final class W {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void varint(long v) {
      while ((v & ~0x7fL) != 0) {
        out.write((int) (v & 0x7f) | 0x80);
        v >>>= 7;
      }
      out.write((int) v);
    }

    /** int32/int64/uint32 varint (negative int32 as 10 bytes, as protobuf does). */
    public W num(int f, long v) { varint(f << 3); varint(v); return this; }

    public W sint32(int f, int v) { return num(f, ((v << 1) ^ (v >> 31)) & 0xffffffffL); }

    public W bool(int f, boolean v) { return num(f, v ? 1 : 0); }

    public W bytes(int f, byte[] b) {
      varint(f << 3 | 2);
      varint(b.length);
      out.write(b, 0, b.length);
      return this;
    }

    /** Writes nothing for a null string. */
    public W str(int f, String s) { return s == null ? this : bytes(f, s.getBytes(StandardCharsets.UTF_8)); }

    public W msg(int f, W m) { return bytes(f, m.toBytes()); }

    public byte[] toBytes() { return out.toByteArray(); }
  }
}
