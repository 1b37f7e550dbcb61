// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * A plain stand-in for the server the library talks to, speaking its wire protocol on
 * 127.0.0.1. Its data lives in an in-memory H2 database loaded from standin.sql; the folder it is
 * given plays the server node's file system.
 *
 * Start: StandInServer PORT [FOLDER]
 */
public class StandInServer {
    final File root;
    final String dbUrl;
    private final ServerSocket listener;
    private final Connection db;
    private final List<Session> sessions = new ArrayList<>();
    private int nextSid = 1;

    public StandInServer(int port, File root) throws IOException, SQLException {
        this.root = root;
        dbUrl = "jdbc:h2:mem:standin" + System.identityHashCode(this) + ";DB_CLOSE_DELAY=-1";
        db = DriverManager.getConnection(dbUrl);
        RunScript.execute(db, new InputStreamReader(StandInServer.class.getResourceAsStream("/standin.sql"), StandardCharsets.UTF_8));
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public StandInServer start() {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = listener.accept();
                    Session session;
                    synchronized (this) {
                        session = new Session(this, s, nextSid++);
                        sessions.add(session);
                    }
                    Thread st = new Thread(session, "standin-session-" + session.sid);
                    st.setDaemon(true);
                    st.start();
                }
            } catch (IOException e) {
                // closed
            }
        }, "standin-listener");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        listener.close();
        synchronized (this) {
            for (Session s : sessions)
                s.close();
        }
        try {
            db.createStatement().execute("SHUTDOWN");
        } catch (SQLException e) {
        }
    }

    synchronized void ended(Session s) {
        sessions.remove(s);
    }

    synchronized List<Session> liveSessions() {
        List<Session> live = new ArrayList<>();
        for (Session s : sessions)
            if (s.live)
                live.add(s);
        return live;
    }

    /** Rows of a query on the shared data, each row an Object[]. */
    synchronized List<Object[]> query(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                        if (row[i] instanceof java.sql.Blob)
                            row[i] = rs.getBytes(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    synchronized int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        }
    }

    /** The first column of the first row, or null. */
    Object value(String sql, Object... params) throws SQLException {
        List<Object[]> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    String setting(String name) throws SQLException {
        return (String) value("SELECT val FROM settings WHERE name = ?", name);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandInServer PORT [FOLDER]");
            System.exit(2);
        }
        File root = new File(args.length > 1 ? args[1] : ".");
        root.mkdirs();
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), root).start();
        System.out.println("Stand-in server listening on 127.0.0.1:" + server.getPort() + ", serving " + root.getAbsolutePath());
        Thread.currentThread().join();
    }
}
