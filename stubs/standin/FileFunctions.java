// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/**
 * The server node's files, in the folder the stand-in serves: open, read, write and close from the
 * client, temporary names, area scans, and moves into the library store.
 */
class FileFunctions {
    private final Session session;
    private final Map<Integer, Open> open = new HashMap<>();
    private int nextHandle = 1;
    private static int nextTemp = 1;

    /** An open file: its path, stream and flags. */
    private static class Open {
        File file;
        InputStream in;
        OutputStream out;
        boolean text, encrypt;
    }

    FileFunctions(Session session) {
        this.session = session;
    }

    void close() {
        for (Open o : open.values())
            closeStreams(o);
    }

    private static void closeStreams(Open o) {
        try {
            if (o.in != null)
                o.in.close();
            if (o.out != null)
                o.out.close();
        } catch (IOException e) {
        }
    }

    /** A path inside the served folder, or null when it would leave it. */
    File file(String dir, String name) throws IOException {
        File root = session.server.root.getCanonicalFile();
        File f = new File(new File(root, dir), name).getCanonicalFile();
        return f.toPath().startsWith(root.toPath()) ? f : null;
    }

    /** The 68-byte file info of the library's wire format: size in size_hi, the time in UTC, the mode. */
    static byte[] fileInfo(long size, long mtime, int mode) {
        byte[] b = new byte[68];
        Wire.writeInt(1, b, 8); // os: Unix
        Wire.writeInt((int) size, b, 16);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(mtime);
        int[] t = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND), mode };
        for (int i = 0; i < t.length; i++) {
            b[48 + 2 * i] = (byte) (t[i] >> 8);
            b[49 + 2 * i] = (byte) t[i];
        }
        return b;
    }

    /** The values of the out-args, or null when func is not one of these. */
    Object[] answer(Wire.Rpc r) throws IOException, SQLException {
        switch (r.func) {
        case 12: { // RFOPEN: 1 write, 2 encrypt, 8 overwrite; text mode stores LF line ends
            int mode = r.in(3).getInt(), flags = r.in(4).getInt();
            File f = file(r.in(0).str(), r.in(1).str());
            Open o = new Open();
            o.file = f;
            o.text = mode == 1;
            o.encrypt = (flags & 2) != 0;
            try {
                if (f == null)
                    throw new IOException("outside the served folder");
                if ((flags & 1) != 0) {
                    if (f.exists() && (flags & 8) == 0)
                        throw new IOException("the file exists");
                    f.getParentFile().mkdirs();
                    o.out = Files.newOutputStream(f.toPath());
                } else {
                    o.in = Files.newInputStream(f.toPath());
                }
            } catch (IOException e) {
                session.error("DMN000501E Cannot open " + r.in(0).str() + "/" + r.in(1).str() + ": " + e.getMessage());
                return new Object[] { -1, new byte[68] };
            }
            int handle = nextHandle++;
            open.put(handle, o);
            byte[] info = o.in != null ? fileInfo(f.length(), f.lastModified(), 0644) : new byte[68];
            return new Object[] { handle, info };
        }
        case 13: { // RFREAD: up to the requested length
            Open o = open.get(r.in(0).getInt());
            if (o == null || o.in == null)
                return new Object[] { -1, new byte[0] };
            byte[] b = o.in.readNBytes(Math.max(r.out.get(1).total - 1, 1));
            if (o.encrypt)
                Wire.crypt(b, session.seed);
            return new Object[] { 0, new Arg(0x40000006 | (o.encrypt ? Arg.ENCRYPTED : 0), 0, b.length, 1, b) };
        }
        case 14: { // RFWRITE
            Open o = open.get(r.in(0).getInt());
            if (o == null || o.out == null)
                return new Object[] { -1, 0 };
            byte[] b = r.in(1).data;
            o.out.write(o.text ? new String(b, "ISO-8859-1").replace("\r\n", "\n").getBytes("ISO-8859-1") : b);
            return new Object[] { 0, b.length };
        }
        case 15: { // RFCLOSE: 1 read-only, 2 delete
            Open o = open.remove(r.in(0).getInt());
            if (o == null)
                return new Object[] { -1 };
            closeStreams(o);
            int flags = r.in(1).getInt();
            if ((flags & 2) != 0)
                o.file.delete();
            else if ((flags & 1) != 0)
                o.file.setReadOnly();
            return new Object[] { 0 };
        }
        case 32: { // LIBOPENFILE: a handle on a file of the library store
            byte[] content = (byte[]) session.server.value("SELECT content FROM library_files WHERE library = ? AND file = ?",
                    r.in(0).str(), r.in(2).str());
            if (content == null) {
                session.error("DMN000503E No file " + r.in(2).str() + " in library " + r.in(0).str());
                return new Object[] { -1 };
            }
            Open o = new Open();
            o.in = new ByteArrayInputStream(content);
            int handle = nextHandle++;
            open.put(handle, o);
            return new Object[] { handle };
        }
        case 83: { // DIRECTCOPYBACK: writes the library file into the client's handle, then answers its CRC and length
            Open o = r.in.size() == 15 ? open.get(r.in(0).getInt()) : null;
            if (o == null || o.in == null)
                return null;
            byte[] content = o.in.readAllBytes();
            int handle = r.in(1).getInt(), chunk = Math.max(r.in(2).getInt(), 1);
            for (int off = 0; off < content.length; off += chunk) {
                Wire.Rpc rep = session.call(14, java.util.Arrays.asList(Arg.i(handle), Arg.raw(java.util.Arrays.copyOfRange(content, off,
                        Math.min(content.length, off + chunk)))), java.util.Arrays.asList(Arg.OUT_INT, Arg.OUT_INT), null);
                if (rep == null || rep.in(0).getInt() != 0)
                    return new Object[] { -1, 0, 0 };
            }
            CRC32 crc = new CRC32();
            crc.update(content);
            return new Object[] { 0, (int) crc.getValue(), content.length };
        }
        case 87: { // GETTEMPFILE: new unique names under tmp/
            String[] names = new String[Math.max(r.in(1).getInt(), 0)];
            for (int i = 0; i < names.length; i++) {
                do {
                    names[i] = "tmp/dm" + r.in(0).getInt() + "_" + nextTemp++ + ".tmp";
                } while (file("", names[i]).exists());
            }
            return new Object[] { 0, names };
        }
        case 82:
            return scan(r);
        case 67: { // MOVEARCHIVEFILE: the file into the library store
            File f = file("", r.in(2).str());
            if (f == null || !f.isFile()) {
                session.error("DMN000502E No file " + r.in(2).str() + " to archive");
                return new Object[] { -1 };
            }
            session.server.update("MERGE INTO library_files KEY (library, file) VALUES (?, ?, ?, ?)", r.in(1).str(), r.in(3).str(),
                    Files.readAllBytes(f.toPath()), r.in(4).str());
            f.delete();
            return new Object[] { 0 };
        }
        default:
            return null;
        }
    }

    /** RFSCAN_AREA: the requested attributes of each entry under the path, with glob patterns. */
    private Object[] scan(Wire.Rpc r) throws IOException {
        File base = file(r.in(0).str(), "");
        int flags = r.in(2).getInt();
        String[] incl = r.in(3).strs(), excl = r.in(4).strs();
        int[] attrs = r.in(5).ints();
        List<Path> found = new ArrayList<>();
        if (base != null && base.isDirectory()) {
            try (Stream<Path> walk = Files.walk(base.toPath(), (flags & 0x20) != 0 ? Integer.MAX_VALUE : 1)) {
                walk.filter(p -> !p.equals(base.toPath())).sorted().forEach(found::add);
            }
        }
        List<String[]> rows = new ArrayList<>();
        for (Path p : found) {
            boolean dir = Files.isDirectory(p);
            Path rel = base.toPath().relativize(p);
            if (dir ? (flags & 0x8) == 0 : (flags & 0x4) == 0)
                continue;
            if ((incl.length > 0 && !matches(incl, rel)) || matches(excl, rel))
                continue;
            File f = p.toFile();
            String[] row = new String[attrs.length];
            for (int i = 0; i < attrs.length; i++) {
                switch (attrs[i]) {
                case 0: row[i] = f.getName(); break;
                case 1: row[i] = rel.getParent() == null ? "" : rel.getParent().toString().replace(File.separatorChar, '/'); break;
                case 2: row[i] = String.valueOf(f.lastModified() / 1000); break;
                case 3: row[i] = new java.util.Date(f.lastModified()).toString(); break;
                case 4: row[i] = String.valueOf(f.length()); break;
                case 6: row[i] = dir ? "1" : "0"; break;
                case 11: row[i] = f.getPath(); break;
                default: row[i] = "";
                }
            }
            rows.add(row);
        }
        Object[] outs = new Object[attrs.length + 3];
        outs[0] = 0;
        for (int i = 0; i < attrs.length; i++) {
            String[] col = new String[rows.size()];
            for (int j = 0; j < col.length; j++)
                col[j] = rows.get(j)[i];
            outs[i + 1] = col;
        }
        outs[attrs.length + 1] = new int[rows.size()];
        String[] messages = new String[rows.size()];
        java.util.Arrays.fill(messages, "");
        outs[attrs.length + 2] = messages;
        return outs;
    }

    private static boolean matches(String[] patterns, Path rel) {
        for (String p : patterns) {
            PathMatcher m = FileSystems.getDefault().getPathMatcher("glob:" + p);
            if (!p.isEmpty() && (m.matches(rel) || m.matches(rel.getFileName())))
                return true;
        }
        return false;
    }
}
