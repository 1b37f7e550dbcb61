// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One RPC argument as it travels: the descriptor (type, len, total, nvals) and its data bytes.
 */
class Arg {
    static final int ENCRYPTED = 0x80000000;
    static final int NOTRANSLATE = 0x40000000;

    int type;
    int len;
    int total;
    int nvals;
    byte[] data;

    Arg(int type, int len, int total, int nvals, byte[] data) {
        this.type = type;
        this.len = len;
        this.total = total;
        this.nvals = nvals;
        this.data = data;
    }

    int base() {
        return type & 0x0FFFFFFF;
    }

    int size() {
        return base() == 1 || base() == 10 ? 2 : 4;
    }

    int getInt(int i) {
        return size() == 2 ? (short) (((data[2 * i] & 0xFF) << 8) | (data[2 * i + 1] & 0xFF)) : Wire.readInt(data, 4 * i);
    }

    int getInt() {
        return getInt(0);
    }

    int[] ints() {
        int[] v = new int[data.length / size()];
        for (int i = 0; i < v.length; i++)
            v[i] = getInt(i);
        return v;
    }

    /** The bytes of a C8/C9 argument (after their length prefix), or all bytes otherwise. */
    byte[] bytes() {
        if (base() == 8 || base() == 9)
            return java.util.Arrays.copyOfRange(data, 4, 4 + Wire.readInt(data, 0));
        return data;
    }

    /** The NUL-terminated strings in the data. */
    String[] strs() {
        List<String> v = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] == 0) {
                if (i < data.length || i > start)
                    v.add(new String(data, start, i - start, StandardCharsets.UTF_8));
                start = i + 1;
            }
        }
        return v.toArray(new String[0]);
    }

    String str() {
        String[] s = strs();
        return s.length == 0 ? "" : s[0];
    }

    /** A value for the client: an int or int list, a string or string list, or bytes. */
    static Arg of(Object v, Arg desc) {
        if (v instanceof Arg)
            return (Arg) v;
        int base = desc.base();
        if (v == null)
            v = base == 6 || base == 7 ? "" : base == 4 ? new byte[0] : (Object) 0;
        if (v instanceof Integer || v instanceof int[]) {
            int[] ints = v instanceof Integer ? new int[] { (Integer) v } : (int[]) v;
            int size = base == 1 || base == 10 ? 2 : 4;
            byte[] d = new byte[size * ints.length];
            for (int i = 0; i < ints.length; i++) {
                if (size == 2) {
                    d[2 * i] = (byte) (ints[i] >> 8);
                    d[2 * i + 1] = (byte) ints[i];
                } else {
                    Wire.writeInt(ints[i], d, 4 * i);
                }
            }
            return new Arg(v instanceof Integer ? base : 0x30000000 | base, size, d.length, ints.length, d);
        }
        if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            return base == 4 ? new Arg(0x20000004, 1, b.length, b.length, b) : new Arg(0x40000006, 0, b.length, 1, b);
        }
        String[] s = v instanceof String ? new String[] { (String) v } : (String[]) v;
        byte[] d = joined(s);
        return new Arg(0x30000006, 0, d.length, s.length, d);
    }

    /** In-args of a callback, as the client's decoder reads them. */
    static Arg i(int v) {
        return of(v, new Arg(2, 4, 4, 1, null));
    }

    static Arg ints(int[] v) {
        byte[] d = new byte[4 * v.length];
        for (int k = 0; k < v.length; k++)
            Wire.writeInt(v[k], d, 4 * k);
        return new Arg(2, 4, d.length, v.length, d);
    }

    static Arg s(String v) {
        byte[] d = joined(new String[] { v });
        return new Arg(7, 0, d.length, 0, d);
    }

    static Arg v(String v) {
        byte[] d = joined(new String[] { v });
        return new Arg(6, 0, d.length, 0, d);
    }

    static Arg list(String[] v) {
        byte[] d = joined(v);
        return new Arg(0x20000006, 0, d.length, v.length, d);
    }

    static Arg b4(byte[] v) {
        return new Arg(4, 1, v.length, v.length, v);
    }

    static Arg raw(byte[] v) {
        return new Arg(7, 0, v.length, 0, v);
    }

    /** An out-arg descriptor. */
    static Arg out(int type, int len, int total, int nvals) {
        return new Arg(type, len, total, nvals, new byte[0]);
    }

    static final Arg OUT_INT = out(2, 4, 4, 1);

    /** Strings each followed by a NUL. */
    static byte[] joined(String[] s) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        for (String x : s) {
            byte[] b = (x == null ? "" : x).getBytes(StandardCharsets.UTF_8);
            o.write(b, 0, b.length);
            o.write(0);
        }
        return o.toByteArray();
    }
}
