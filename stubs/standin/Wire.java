// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The wire protocol: 20-byte block headers, the 64-byte RPC header, argument lists, and the
 * server half of the library's RPCCrypt scheme.
 */
class Wire {
    static final int DATA = 104, EOF = 106, ERROR = 108, TICK = 109, RPC_REQ = 111, RPC_FAIL = 115, ASYNC_RPC_REQ = 117;
    static final int BLOCK_BODY = 9196;

    /** A whole message: its type, status and body. */
    static class Msg {
        int type;
        int status;
        byte[] body;

        Msg(int type, int status, byte[] body) {
            this.type = type;
            this.status = status;
            this.body = body;
        }
    }

    /** An RPC buffer: the header fields, the in-args and the out-arg descriptors. */
    static class Rpc {
        int func, version;
        List<Arg> in = new ArrayList<>();
        List<Arg> out = new ArrayList<>();

        Arg in(int i) {
            return in.get(i);
        }
    }

    static int readInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    static void writeInt(int v, byte[] b, int off) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0)
                throw new EOFException();
            off += n;
            len -= n;
        }
    }

    /** Reads blocks up to the last one; stray OOB bytes (0x00, 0x74) before a header are skipped. */
    static Msg read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] hdr = new byte[20];
        while (true) {
            int first;
            do {
                first = in.read();
                if (first < 0)
                    throw new EOFException();
            } while (first == 0 || first == 0x74);
            hdr[0] = (byte) first;
            readFully(in, hdr, 1, 19);
            int len = hdr[14] == 0 ? readInt(hdr, 15) : Integer.parseInt(new String(hdr, 15, 4).trim());
            if (len > 0) {
                byte[] b = new byte[len];
                readFully(in, b, 0, len);
                body.write(b, 0, len);
            }
            if (len < 1 || hdr[1] == '0')
                return new Msg(hdr[0] & 0xFF, Integer.parseInt(new String(hdr, 3, 11).trim()), body.toByteArray());
        }
    }

    static void write(OutputStream out, int type, int status, byte[] body) throws IOException {
        int off = 0;
        do {
            int n = Math.min(BLOCK_BODY, body.length - off);
            out.write(header(type, off + n < body.length, status, n));
            out.write(body, off, n);
            off += n;
        } while (off < body.length);
        out.flush();
    }

    static byte[] header(int type, boolean more, int status, int len) {
        byte[] hdr = new byte[20];
        hdr[0] = (byte) type;
        hdr[1] = (byte) (more ? '1' : '0');
        hdr[2] = ' ';
        byte[] st = String.format("%11d", status).getBytes();
        System.arraycopy(st, 0, hdr, 3, 11);
        writeInt(len, hdr, 15);
        return hdr;
    }

    /** Parses a request (or a callback reply, whose args are all "in" args); ENCRYPTED data is decrypted with seed. */
    static Rpc parse(byte[] b, int seed) {
        Rpc r = new Rpc();
        r.func = readInt(b, 0);
        r.version = readInt(b, 4);
        int nIn = readInt(b, 8);
        int nOut = readInt(b, 12);
        int pos = 64;
        for (int i = 0; i < nIn; i++) {
            Arg a = new Arg(readInt(b, pos), readInt(b, pos + 4), readInt(b, pos + 8), readInt(b, pos + 12), null);
            pos += 16;
            int n = a.base() == 1 || a.base() == 10 ? 2 * a.nvals : a.base() == 2 || a.base() == 11 ? 4 * a.nvals : a.total;
            a.data = java.util.Arrays.copyOfRange(b, pos, pos + n);
            pos += n;
            if ((a.type & Arg.ENCRYPTED) != 0)
                crypt(a.data, seed);
            r.in.add(a);
        }
        for (int i = 0; i < nOut && pos + 16 <= b.length; i++, pos += 16)
            r.out.add(new Arg(readInt(b, pos), readInt(b, pos + 4), readInt(b, pos + 8), readInt(b, pos + 12), null));
        return r;
    }

    /** An RPC buffer with the given args (with data) and out-arg descriptors (without). */
    static byte[] build(int func, int version, int sid, int timestamp, List<Arg> args, List<Arg> outs) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] h = new byte[64];
        writeInt(func, h, 0);
        writeInt(version, h, 4);
        writeInt(args.size(), h, 8);
        writeInt(outs.size(), h, 12);
        writeInt(819, h, 24);
        writeInt(0x4000, h, 28);
        writeInt(sid, h, 32);
        writeInt(timestamp, h, 36);
        o.write(h, 0, 64);
        for (Arg a : args) {
            o.write(descriptor(a), 0, 16);
            o.write(a.data, 0, a.data.length);
        }
        for (Arg a : outs)
            o.write(descriptor(a), 0, 16);
        return o.toByteArray();
    }

    private static byte[] descriptor(Arg a) {
        byte[] d = new byte[16];
        writeInt(a.type, d, 0);
        writeInt(a.len, d, 4);
        writeInt(a.total, d, 8);
        writeInt(a.nvals, d, 12);
        return d;
    }

    /**
     * The library's RPCCrypt: XOR with xorshift32 states started at seed ^ 0x9E3779B9 (1 when 0),
     * one state per byte; its own inverse.
     */
    static void crypt(byte[] d, int seed) {
        int x = seed ^ 0x9E3779B9;
        if (x == 0)
            x = 1;
        for (int i = 0; i < d.length; i++) {
            x ^= x << 13;
            x ^= x >>> 17;
            x ^= x << 5;
            d[i] ^= (byte) x;
        }
    }

    /** The client's seed from its response to a challenge: the response XOR the challenge folded to 4 bytes. */
    static int seedFromResponse(byte[] response, byte[] challenge) {
        byte[] r = java.util.Arrays.copyOf(response, 4);
        for (int j = 0; j < challenge.length; j++)
            r[j % 4] ^= challenge[j];
        return readInt(r, 0);
    }
}
