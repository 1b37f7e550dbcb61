// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;

/**
 * PCMSREMOTECMD: the stand-in's own command language. Each command calls back into the client's
 * work area and answers what the client returned (see the README).
 */
class Commands {
    private static final int CHUNK = 4096;
    private final Session session;

    /** A command that could not run, with the reason. */
    private static class Failed extends Exception {
        Failed(String message) {
            super(message);
        }
    }

    Commands(Session session) {
        this.session = session;
    }

    /** Answers rc, text, signature code, signature count and signature details. */
    Object[] run(Wire.Rpc r) throws IOException, SQLException {
        String[] w = r.in(0).str().trim().split("\\s+");
        String verb = w[0].toUpperCase();
        if (verb.equals("STORE")) { // needs a password signature
            int authType = r.in.size() > 1 ? r.in(1).getInt() : 0;
            if (authType == 0)
                return new Object[] { -1, "", 1, 1, new int[] { 1 } };
            Object pw = session.server.value("SELECT password FROM users WHERE name = ?", session.authUser);
            if (!r.in(2).str().equals(pw)) {
                session.error("DMN000601E The signature password is wrong");
                return new Object[] { -1, "", -1, 1, new int[] { 1 } };
            }
        }
        try {
            return new Object[] { 0, execute(verb, w), 0, 0, new int[0] };
        } catch (Failed | RuntimeException e) {
            session.error("DMN000602E " + verb + " failed: " + e.getMessage());
            return new Object[] { -1, "", 0, 0, new int[0] };
        }
    }

    private String execute(String verb, String[] w) throws Failed, IOException, SQLException {
        switch (verb) {
        case "FETCH": { // FETCH spec workfile [RFWRITE|OPENWRITECLOSE|WRITEEX]
            Object[] item = item(w[1]);
            String way = w.length > 3 ? w[3].toUpperCase() : "RFWRITE";
            byte[] content = (byte[]) item[5];
            progress(1, content.length);
            String answer = write(w[2], item, way);
            progress(4, 0);
            return "FETCH " + w[1] + " " + way + " " + w[2] + ": " + content.length + " bytes; " + answer;
        }
        case "FETCHMANY": { // FETCHMANY workdir spec... : one WRITEFILES call
            int n = w.length - 2;
            String[] dirs = new String[n], names = new String[n], empty = new String[n], mds = new String[n];
            int[] modes = new int[n], flags = new int[n], closes = new int[n], sizes = new int[n], lengths = new int[n], infoSizes = new int[n];
            ByteArrayOutputStream data = new ByteArrayOutputStream(), infos = new ByteArrayOutputStream();
            for (int i = 0; i < n; i++) {
                Object[] item = item(w[i + 2]);
                byte[] content = (byte[]) item[5];
                dirs[i] = w[1];
                names[i] = (String) item[0];
                empty[i] = "";
                mds[i] = metadata(item);
                flags[i] = 1 | 8;
                sizes[i] = CHUNK;
                lengths[i] = content.length;
                infoSizes[i] = 68;
                data.write(content);
                infos.write(FileFunctions.fileInfo(content.length, ((Timestamp) item[4]).getTime(), 0644));
            }
            progress(1, data.size());
            Wire.Rpc rep = call(61, Arrays.asList(Arg.list(dirs), Arg.list(names), Arg.list(empty), Arg.ints(modes), Arg.ints(flags),
                    Arg.ints(new int[n]), Arg.ints(closes), Arg.ints(sizes), Arg.list(empty), Arg.list(mds), Arg.ints(lengths),
                    Arg.ints(infoSizes), Arg.b4(infos.toByteArray())), Arrays.asList(Arg.OUT_INT, Arg.OUT_INT), data.toByteArray());
            progress(4, 0);
            return "FETCHMANY " + n + " files into " + w[1] + ": result " + rep.in(0).getInt() + ", per file " + Arrays.toString(rep.in(1).ints());
        }
        case "FETCHDIR": { // FETCHDIR folder workdir: the items under folder/ as a tar
            String prefix = w[1], name = prefix.substring(prefix.lastIndexOf('/') + 1);
            List<Object[]> items = session.server.query("SELECT i.filename, i.content FROM items i WHERE i.filename LIKE ? AND i.revision ="
                    + " (SELECT MAX(revision) FROM items j WHERE j.spec = i.spec) ORDER BY i.filename", prefix + "/%");
            ByteArrayOutputStream tar = new ByteArrayOutputStream();
            TarOutputStream t = new TarOutputStream(tar);
            t.setLongFileMode(TarOutputStream.LONGFILE_GNU);
            for (Object[] it : items) {
                byte[] content = (byte[]) it[1];
                TarEntry e = new TarEntry(name + ((String) it[0]).substring(prefix.length()));
                e.setSize(content.length);
                t.putNextEntry(e);
                t.write(content);
                t.closeEntry();
            }
            t.close();
            byte[] b = tar.toByteArray();
            String dir = w[2].endsWith("/") ? w[2] : w[2] + "/";
            int h = open(Arrays.asList(Arg.s(dir), Arg.s(name), Arg.v(""), Arg.i(0), Arg.i(1 | 4 | 8),
                    Arg.b4(FileFunctions.fileInfo(b.length, System.currentTimeMillis(), 0644)), Arg.s("")));
            writeChunks(h, b);
            return "FETCHDIR " + prefix + " " + w[2] + ": " + items.size() + " files; close " + close(h);
        }
        case "STORE": { // STORE workfile spec: a new revision from the text file, with LF line ends
            String[] dn = split(w[1]);
            Wire.Rpc o = call(12, Arrays.asList(Arg.s(dn[0]), Arg.s(dn[1]), Arg.v(""), Arg.i(1), Arg.i(2), Arg.b4(new byte[0]), Arg.s("")),
                    Arrays.asList(Arg.OUT_INT, Arg.out(4, 1, 68, 68)), null);
            int h = o.in(0).getInt();
            if (h <= 0)
                throw new Failed("the client could not open " + w[1] + " " + session.clientErrors);
            byte[] content = readAll(h);
            close(h);
            content = new String(content, StandardCharsets.ISO_8859_1).replace("\r\n", "\n").getBytes(StandardCharsets.ISO_8859_1);
            Object[] item = item(w[2]);
            int rev = (Integer) item[2] + 1;
            session.server.update("INSERT INTO items VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP, ?)", w[2], rev, item[1], item[0], item[3], content);
            return "STORE " + w[1] + " " + w[2] + ": revision " + rev + ", " + content.length + " bytes";
        }
        case "READDIR": { // READDIR workdir: the folder as a tar; answers its entries
            String dir = w[1].endsWith("/") ? w[1] : w[1] + "/";
            String name = new java.io.File(w[1]).getName();
            int h = open(Arrays.asList(Arg.s(dir), Arg.s(name), Arg.v(""), Arg.i(0), Arg.i(4), Arg.b4(new byte[0]), Arg.s("")));
            byte[] tar = readAll(h);
            close(h);
            List<String> entries = new ArrayList<>();
            TarInputStream t = new TarInputStream(new ByteArrayInputStream(tar));
            for (TarEntry e; (e = t.getNextEntry()) != null;)
                entries.add(e.getName() + " (" + e.getSize() + ")");
            t.close();
            return "READDIR " + w[1] + ": " + String.join(", ", entries);
        }
        case "REMOVE": { // REMOVE workfile
            String[] dn = split(w[1]);
            return "REMOVE " + w[1] + ": " + call(19, Arrays.asList(Arg.s(dn[0]), Arg.s(dn[1])), Arrays.asList(Arg.OUT_INT), null).in(0).getInt();
        }
        case "RMDIR": { // RMDIR workdir [RECURSIVE]
            int recursive = w.length > 2 && w[2].equalsIgnoreCase("RECURSIVE") ? 1 : 0;
            Wire.Rpc rep = call(18, Arrays.asList(Arg.s(w[1]), Arg.i(recursive)), Arrays.asList(Arg.OUT_INT), null);
            return "RMDIR " + w[1] + ": " + rep.in(0).getInt() + errors();
        }
        case "READMETA": { // READMETA workfile: the record's code and whether the file changed since
            Wire.Rpc rep = call(80, Arrays.asList(Arg.s(w[1])), Arrays.asList(Arg.OUT_INT, Arg.out(0x30000006, 0, 1, 1)), null);
            return "READMETA " + w[1] + ": " + describe(rep.in(0).getInt(), rep.in(1).str());
        }
        case "READMETAS": { // READMETAS workfile...: one READMETADATAEX call
            String[] names = Arrays.copyOfRange(w, 1, w.length);
            Wire.Rpc rep = call(85, Arrays.asList(Arg.list(names)), Arrays.asList(Arg.OUT_INT, Arg.OUT_INT, Arg.out(0x30000006, 0, 1, 1)), null);
            int[] codes = rep.in(1).ints();
            String[] mds = rep.in(2).strs();
            List<String> each = new ArrayList<>();
            for (int i = 0; i < codes.length; i++)
                each.add(describe(codes[i], i < mds.length ? mds[i] : ""));
            return "READMETAS " + rep.in(0).getInt() + ": " + String.join("; ", each);
        }
        case "WRITEMETA": { // WRITEMETA workfile spec: the record gets the item's latest fields
            Wire.Rpc rep = call(100, Arrays.asList(Arg.s(w[1]), Arg.s(metadata(item(w[2]))), Arg.i(0)), Arrays.asList(Arg.OUT_INT), null);
            return "WRITEMETA " + w[1] + ": " + rep.in(0).getInt() + errors();
        }
        case "DROPMETA": { // DROPMETA workfile: the record is removed
            Wire.Rpc rep = call(100, Arrays.asList(Arg.s(w[1]), Arg.s(""), Arg.i(1)), Arrays.asList(Arg.OUT_INT), null);
            return "DROPMETA " + w[1] + ": " + rep.in(0).getInt() + errors();
        }
        case "DIRECTCOPY": { // DIRECTCOPY library file workfile: the client copies from this stand-in as the library node
            List<Object[]> items = session.server.query("SELECT i.filename, i.uid, i.revision, i.status, i.modified, i.content, i.spec"
                    + " FROM items i JOIN library_files l ON l.user_file = i.filename WHERE l.library = ? AND l.file = ?"
                    + " ORDER BY i.revision DESC", w[1], w[2]);
            String md = items.isEmpty() ? "" : metadata(items.get(0));
            long time = items.isEmpty() ? System.currentTimeMillis() : ((Timestamp) items.get(0)[4]).getTime();
            List<Arg> ins = new ArrayList<>();
            for (String v : new String[] { "127.0.0.1", String.valueOf(session.server.getPort()), "", "", md, "", w[2], w[1], "1", "", w[3],
                    "", "", "0,0," + CHUNK + ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0" })
                ins.add(Arg.s(v));
            ins.add(Arg.b4(FileFunctions.fileInfo(0, time, 0644)));
            Wire.Rpc rep = call(83, ins, Arrays.asList(Arg.OUT_INT, Arg.OUT_INT, Arg.OUT_INT, Arg.out(4, 0, 0, 0)), null);
            return "DIRECTCOPY " + w[1] + " " + w[2] + " " + w[3] + ": " + rep.in(0).getInt() + ", crc " + rep.in(1).getInt() + ", length "
                    + rep.in(2).getInt() + errors();
        }
        case "OSTYPE":
            return "OSTYPE: " + call(20, new ArrayList<Arg>(), Arrays.asList(Arg.OUT_INT), null).in(0).getInt();
        case "SYMBOL": {
            Wire.Rpc rep = call(21, Arrays.asList(Arg.s(w[1])), Arrays.asList(Arg.OUT_INT, Arg.out(0x20000006, 0, 257, 1)), null);
            return "SYMBOL " + w[1] + ": " + rep.in(0).getInt() + " " + rep.in(1).str();
        }
        case "AUTH": {
            Arg s = Arg.out(6, 0, 33, 1);
            Wire.Rpc rep = call(26, new ArrayList<Arg>(), Arrays.asList(Arg.OUT_INT, s, s, s), null);
            return "AUTH: " + rep.in(0).getInt() + errors();
        }
        default:
            throw new Failed("unknown command " + w[0]);
        }
    }

    /** The latest revision of an item: filename, uid, revision, status, modified, content, spec. */
    private Object[] item(String spec) throws Failed, SQLException {
        List<Object[]> rows = session.server.query("SELECT filename, uid, revision, status, modified, content, spec FROM items WHERE spec = ?"
                + " ORDER BY revision DESC", spec);
        if (rows.isEmpty())
            throw new Failed("no item " + spec);
        return rows.get(0);
    }

    /** The item's record in the text form of the library's MetadataStrings. */
    static String metadata(Object[] item) {
        return "type=item\nextracted=false\nfile-version=" + item[2] + "\nitem-spec=" + item[6] + "\nitem-status=" + item[3]
                + "\nitem-uid=" + item[1] + "\n";
    }

    /** An MD_ code (0 record, 1 none, 2 no such file, 3 read error) and the record's modified flag. */
    private static String describe(int code, String md) {
        String[] names = { "record", "no record", "no such file", "read error", "write error" };
        String m = md.replaceAll("(?s).*modified=(-?\\d+).*", "$1");
        String state = m.equals("0") ? "unmodified" : m.equals("1") ? "modified" : m.equals("2") ? "no metadata" : "unknown";
        return (code >= 0 && code < names.length ? names[code] : "code " + code) + (code == 0 ? ", " + state : "");
    }

    /** dir and name of a client path. */
    private static String[] split(String path) {
        int at = path.lastIndexOf('/');
        return new String[] { path.substring(0, Math.max(at, 0)), path.substring(at + 1) };
    }

    /** Writes an item into a work file in one of the three ways; answers the client's codes. */
    private String write(String path, Object[] item, String way) throws Failed, IOException {
        String[] dn = split(path);
        byte[] content = (byte[]) item[5];
        Arg info = Arg.b4(FileFunctions.fileInfo(content.length, ((Timestamp) item[4]).getTime(), 0644));
        String md = metadata(item);
        switch (way) {
        case "OPENWRITECLOSE":
            return "OPENWRITECLOSE " + call(102, Arrays.asList(Arg.s(dn[0]), Arg.s(dn[1]), Arg.v(""), Arg.i(0), Arg.i(1 | 8), info, Arg.i(0),
                    Arg.i(CHUNK), Arg.s(""), Arg.i(1), Arg.s(md)), Arrays.asList(Arg.OUT_INT), content).in(0).getInt();
        case "WRITEEX": {
            int h = open(Arrays.asList(Arg.s(dn[0]), Arg.s(dn[1]), Arg.v(""), Arg.i(0), Arg.i(1 | 8 | 0x100), info, Arg.s(""), Arg.i(1),
                    Arg.s(md)));
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater())) {
                d.write(content);
            }
            int rc = call(62, Arrays.asList(Arg.i(h), Arg.i(CHUNK)), Arrays.asList(Arg.OUT_INT), z.toByteArray()).in(0).getInt();
            return "WRITEEX " + rc + ", close " + close(h);
        }
        default: {
            int h = open(Arrays.asList(Arg.s(dn[0]), Arg.s(dn[1]), Arg.v(""), Arg.i(0), Arg.i(1 | 8), info, Arg.s(""), Arg.i(1), Arg.s(md)));
            return "RFWRITE " + writeChunks(h, content) + ", close " + close(h);
        }
        }
    }

    private Wire.Rpc call(int func, List<Arg> ins, List<Arg> outs, byte[] stream) throws Failed, IOException {
        Wire.Rpc rep = session.call(func, ins, outs, stream);
        if (rep == null)
            throw new Failed("the client refused function " + func + " " + session.clientErrors);
        return rep;
    }

    private String errors() {
        return session.clientErrors.isEmpty() ? "" : " " + session.clientErrors;
    }

    /** RFOPEN: the handle, or Failed. */
    private int open(List<Arg> ins) throws Failed, IOException {
        int h = call(12, ins, Arrays.asList(Arg.OUT_INT, Arg.out(4, 1, 68, 68)), null).in(0).getInt();
        if (h <= 0)
            throw new Failed("the client could not open the file " + session.clientErrors);
        return h;
    }

    private int close(int h) throws Failed, IOException {
        return call(15, Arrays.asList(Arg.i(h), Arg.i(0)), Arrays.asList(Arg.OUT_INT), null).in(0).getInt();
    }

    /** RFWRITE in chunks; answers the bytes the client wrote. */
    private int writeChunks(int h, byte[] b) throws Failed, IOException {
        int written = 0;
        for (int off = 0; off < b.length; off += CHUNK) {
            Wire.Rpc rep = call(14, Arrays.asList(Arg.i(h), Arg.raw(Arrays.copyOfRange(b, off, Math.min(b.length, off + CHUNK)))),
                    Arrays.asList(Arg.OUT_INT, Arg.OUT_INT), null);
            if (rep.in(0).getInt() != 0)
                throw new Failed("the client could not write " + session.clientErrors);
            written += rep.in(1).getInt();
        }
        return written;
    }

    /** RFREAD until the client answers no more bytes. */
    private byte[] readAll(int h) throws Failed, IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (true) {
            Wire.Rpc rep = call(13, Arrays.asList(Arg.i(h)), Arrays.asList(Arg.OUT_INT, Arg.out(0x40000006, 0, CHUNK, 1)), null);
            if (rep.in(0).getInt() != 0)
                throw new Failed("the client could not read " + session.clientErrors);
            if (rep.in(1).data.length == 0)
                return b.toByteArray();
            b.write(rep.in(1).data);
        }
    }

    /** Download progress (117, function 0): stage 1 start with the total, 4 end. */
    private void progress(int stage, long total) throws IOException {
        Arg u = new Arg(11, 4, 4, 1, null);
        session.callAsync(0, Arrays.asList(Arg.i(1), Arg.i(stage), Arg.i(0), Arg.of((int) total, u), Arg.of((int) (total >>> 32), u),
                Arg.s(""), Arg.of(0, u), Arg.of(0, u), Arg.i(0)));
    }
}
