// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One client connection: reads requests, answers them, and calls back into the client.
 */
class Session implements Runnable {
    private static final SecureRandom RANDOM = new SecureRandom();

    final StandInServer server;
    final int sid;
    final int timestamp = (int) (System.currentTimeMillis() / 1000);
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    int seed;
    private byte[] challenge;
    String authUser;
    volatile boolean live;
    String user = "", node = "", database = "", app = "";
    long started, dbSince;
    private final DbFunctions db = new DbFunctions(this);
    private final PcmsFunctions pcms = new PcmsFunctions(this);
    private final FileFunctions files = new FileFunctions(this);
    private final Commands commands = new Commands(this);
    private final DrsFunctions drs = new DrsFunctions(this);

    Session(StandInServer server, Socket socket, int sid) throws IOException {
        this.server = server;
        this.socket = socket;
        this.sid = sid;
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    public void run() {
        try {
            while (true) {
                Wire.Msg m = Wire.read(in);
                if (m.type == Wire.RPC_REQ) {
                    Wire.Rpc r = Wire.parse(m.body, seed);
                    Object[] outs;
                    try {
                        outs = answer(r);
                    } catch (SQLException | RuntimeException e) {
                        error("DMN9999E stand-in error: " + e);
                        outs = null;
                    }
                    if (outs == null)
                        Wire.write(out, Wire.RPC_FAIL, 0, new byte[0]);
                    else
                        reply(r, outs);
                } else if (m.type == Wire.DATA) {
                    Wire.write(out, Wire.DATA, 0, m.body); // the "TEST" probe
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close();
            server.ended(this);
        }
    }

    void close() {
        live = false;
        db.close();
        files.close();
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /** Error texts (108) the client sent with its last callback reply. */
    final List<String> clientErrors = new ArrayList<>();

    /**
     * Calls back into the client while its request is outstanding: the client's out-args (as
     * "in" args of the result), or null when it answers RPC_FAIL. stream, when not null, is sent
     * as data blocks after the request (functions 61, 62, 102).
     */
    Wire.Rpc call(int func, List<Arg> ins, List<Arg> outs, byte[] stream) throws IOException {
        clientErrors.clear();
        Wire.write(out, Wire.RPC_REQ, 0, Wire.build(func, 2, sid, timestamp, ins, outs));
        if (stream != null) {
            for (int off = 0; off < stream.length; off += Wire.BLOCK_BODY) {
                int n = Math.min(Wire.BLOCK_BODY, stream.length - off);
                out.write(Wire.header(Wire.DATA, true, 0, n));
                out.write(stream, off, n);
            }
            out.write(Wire.header(Wire.DATA, false, 0, 0));
            out.flush();
        }
        while (true) {
            Wire.Msg m = Wire.read(in);
            if (m.type == Wire.ERROR)
                clientErrors.add(new String(m.body, StandardCharsets.UTF_8).replace("\0", "").trim());
            else if (m.type == Wire.DATA)
                return Wire.parse(m.body, seed);
            else if (m.type == Wire.RPC_FAIL)
                return null;
        }
    }

    /** A one-way call (117): no reply. */
    void callAsync(int func, List<Arg> ins) throws IOException {
        Wire.write(out, Wire.ASYNC_RPC_REQ, 0, Wire.build(func, 2, sid, timestamp, ins, new ArrayList<Arg>()));
    }

    void error(String text) throws IOException {
        byte[] b = (text + "\0").getBytes(StandardCharsets.UTF_8);
        Wire.write(out, Wire.ERROR, 0, b);
    }

    private void reply(Wire.Rpc r, Object[] outs) throws IOException {
        List<Arg> args = new ArrayList<>();
        for (int i = 0; i < r.out.size(); i++)
            args.add(Arg.of(i < outs.length ? outs[i] : null, r.out.get(i)));
        Wire.write(out, Wire.DATA, 0, Wire.build(r.func, r.version, sid, timestamp, args, new ArrayList<Arg>()));
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (1 + RANDOM.nextInt(255));
        return b;
    }

    /** The values of the out-args, or null for RPC_FAIL. */
    private Object[] answer(Wire.Rpc r) throws IOException, SQLException {
        switch (r.func) {
        case 60: // SERVERHELLO: no SSL; the client's charset, region and language back
            return new Object[] { 0, 0, r.in(0).getInt(), r.in(1).getInt(), r.in(2).getInt() };
        case 33: // GET_ENCRYPT_CHALLENGE
            challenge = random(8);
            return new Object[] { 0, challenge };
        case 34: // GET_ENCRYPT_TOKEN: the client's seed from its response
            if (challenge == null)
                return new Object[] { -1, new byte[0] };
            seed = Wire.seedFromResponse(r.in(0).data, challenge);
            return new Object[] { 0, random(8) };
        case 27: { // AUTH_USER
            String name = r.in(1).str();
            if (!r.in(2).str().equals(server.value("SELECT password FROM users WHERE name = ?", name))) {
                error("DMN000101E Authentication failed for user " + name + ": wrong user name or password");
                return new Object[] { -1, new byte[0] };
            }
            authUser = name;
            return new Object[] { 0, random(16) };
        }
        case 35: { // START
            int serverType = r.in(0).getInt();
            int mode = r.in(1).getInt();
            String name = r.in(4).str();
            if (mode == 1 && !name.equals(authUser)) {
                error("DMN000102E User " + name + " has not been authenticated");
                return new Object[] { -1, 0 };
            }
            user = name;
            node = r.in(6).str();
            database = r.in(8).str();
            app = r.in(10).str();
            started = System.currentTimeMillis();
            dbSince = serverType == 3 ? started : 0;
            live = true;
            return new Object[] { Integer.parseInt(server.setting("os_type")), 0 }; // no licence granted
        }
        case 36: // STOP
            live = false;
            return new Object[] { 0 };
        case 46: // POOL_STATS
            return poolStats();
        case 24: // PCMSGETVERSION
            return new Object[] { 0, server.setting("version") };
        case 20: { // PCMSGETOSTYPE
            Object os = server.value("SELECT os_type FROM nodes WHERE name = ?", r.in(0).str());
            return new Object[] { os != null ? (Integer) os : Integer.parseInt(server.setting("os_type")) };
        }
        case 21: { // PCMSGETSYMBOL
            Object v = server.value("SELECT val FROM symbols WHERE name = ?", r.in(0).str());
            return new Object[] { v == null ? -1 : 0, v };
        }
        case 92: { // GETWSDEFCHDOC
            Object v = server.value("SELECT default_request FROM worksets WHERE name = ?", r.in(0).str());
            return new Object[] { v == null ? -1 : 0, v };
        }
        case 107: // GETRTMLOGON
            return new Object[] { server.setting("rtm_user"), server.setting("rtm_password") };
        case 43: // KEYGETINFOEX: licences are always refused
            error("DMN000103E No licence is available for product " + r.in(0).str());
            return new Object[] { -1 };
        case 89: // HASRTM: no
            return new Object[] { 0 };
        default:
            Object[] outs = pcms.answer(r);
            if (outs == null)
                outs = files.answer(r);
            if (outs == null && r.func == 23)
                outs = commands.run(r);
            if (outs == null && r.func == 0x4D)
                outs = drs.answer(r);
            return outs != null ? outs : db.answer(r);
        }
    }

    private Object[] poolStats() {
        List<Session> live = server.liveSessions();
        int n = live.size();
        String[] users = new String[n], nodes = new String[n], dbs = new String[n], dsns = new String[n], apps = new String[n];
        int[] connected = new int[n], withDb = new int[n], sids = new int[n], pids = new int[n];
        int active = 0;
        long now = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
            Session s = live.get(i);
            users[i] = s.user;
            nodes[i] = s.node;
            // "name/password@alias": the database without its password, and the alias
            String db = s.database.replaceAll("/[^@]*", "");
            dbs[i] = db;
            dsns[i] = db.indexOf('@') >= 0 ? db.substring(db.indexOf('@') + 1) : "";
            apps[i] = s.app;
            connected[i] = (int) ((now - s.started) / 1000);
            withDb[i] = s.dbSince == 0 ? 0 : (int) ((now - s.dbSince) / 1000);
            sids[i] = s.sid;
            pids[i] = (int) ProcessHandle.current().pid();
            if (s.dbSince != 0)
                active++;
        }
        return new Object[] { n, active, 1, users, nodes, dbs, dsns, apps, connected, withDb, sids, pids };
    }
}
