// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database functions of one session, handed on to H2 on a connection of its own with
 * auto-commit off: SQL text runs as it is, a query id runs the SQL stored in the queries table.
 */
class DbFunctions {
    static final int INT = 3, CHAR = 5, CLOB = 112, BLOB = 113, NO_DATA_FOUND = 4;

    private final Session session;
    private Connection con;
    private final Map<Integer, Cursor> cursors = new HashMap<>();
    private int nextQid = 1;
    private SQLException lastError;

    /** An open query: its statement, result set, column types and the row last fetched. */
    private static class Cursor {
        PreparedStatement ps;
        ResultSet rs;
        int[] types;
        boolean more, started;
        Object[] row, ahead;
    }

    DbFunctions(Session session) {
        this.session = session;
    }

    private Connection con() throws SQLException {
        if (con == null) {
            con = DriverManager.getConnection(session.server.dbUrl);
            con.setAutoCommit(false);
        }
        return con;
    }

    void close() {
        try {
            if (con != null)
                con.close();
        } catch (SQLException e) {
        }
    }

    /** The values of the out-args, or null when func is not a database function. */
    Object[] answer(Wire.Rpc r) throws IOException, SQLException {
        try {
            return call(r);
        } catch (SQLException e) {
            lastError = e;
            Object[] outs = new Object[r.out.size()];
            outs[0] = -1;
            return outs;
        }
    }

    private Object[] call(Wire.Rpc r) throws IOException, SQLException {
        switch (r.func) {
        case 1: { // DBREADSTART
            Cursor c = open(r, 1, 3);
            int qid = nextQid++;
            cursors.put(qid, c);
            return new Object[] { qid, c.types.length, lengths(c), c.types, 0 };
        }
        case 2: { // fetch: a batch of rows, one at a time when the last column is a long one
            Cursor c = cursors.get(r.in(1).getInt());
            if (c == null)
                return new Object[] { NO_DATA_FOUND, 0, 0 };
            int last = c.types[c.types.length - 1];
            int batch = last == CLOB || last == BLOB ? 1 : Integer.parseInt(session.server.setting("fetch_rows"));
            List<Object[]> rows = fetch(c, batch);
            Object[] outs = new Object[r.out.size()];
            outs[0] = rows.isEmpty() ? NO_DATA_FOUND : 0;
            outs[1] = rows.size();
            outs[2] = c.more ? 1 : 0;
            for (int col = 0; col + 3 < outs.length; col++)
                outs[col + 3] = column(rows, col, c.types[col]);
            return outs;
        }
        case 3: { // DBCLOSE
            Cursor c = cursors.remove(r.in(1).getInt());
            if (c != null)
                c.ps.close();
            return new Object[] { 0 };
        }
        case 4: // DBCHECKCONNECTION
            return new Object[] { con().isValid(1) ? 0 : -1 };
        case 5: { // DBREADCHECK: 0 when rows exist
            Cursor c = open(r, 1, 3);
            boolean rows = c.rs.next();
            c.ps.close();
            return new Object[] { rows ? 0 : NO_DATA_FOUND };
        }
        case 6: // DBCOMMIT
            con().commit();
            return new Object[] { 0 };
        case 7: // DBROLLBACK
            con().rollback();
            return new Object[] { 0 };
        case 8: { // DBWRITE: the row count
            try (PreparedStatement ps = prepare(r.in(1), r, 3)) {
                return new Object[] { ps.executeUpdate() };
            }
        }
        case 9: { // DBREADLONG: a slice of the long column of the current row
            Cursor c = cursors.get(r.in(1).getInt());
            int col = r.in(3).getInt(), offset = r.in(4).getInt(), len = r.in(5).getInt() - 4;
            if (c == null || c.row == null || col < 1 || col > c.row.length)
                return new Object[] { -1, new byte[4] };
            Object v = c.row[col - 1];
            byte[] all = v == null ? new byte[0] : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
            int from = Math.min(Math.max(offset, 0), all.length), n = Math.min(len, all.length - from);
            byte[] slice = new byte[4 + n];
            Wire.writeInt(n, slice, 0);
            System.arraycopy(all, from, slice, 4, n);
            return new Object[] { 0, slice };
        }
        case 47: { // DBINFOSTRING
            String what = r.in(2).str();
            if (!what.equals("ERRORINFO"))
                return new Object[] { 0, "" };
            String info = lastError == null ? "0  (null)" : lastError.getErrorCode() + " " + lastError.getSQLState() + " " + lastError.getMessage();
            return new Object[] { 0, info };
        }
        case 91: { // DBREADSTARTSQEX: the SQML is the stand-in's SQL; all rows at once
            Cursor c = open(r, 3, 4);
            List<Object[]> rows = fetch(c, Integer.MAX_VALUE);
            int[] lengths = lengths(c);
            c.ps.close();
            Object[] outs = new Object[r.out.size()];
            outs[0] = 0;
            outs[1] = 0;
            outs[2] = rows.size();
            outs[3] = 0;
            outs[4] = nextQid++;
            outs[5] = c.types.length;
            outs[6] = lengths;
            outs[7] = c.types;
            outs[8] = new String[] { "0", "00000", rows.size() + " rows" };
            for (int col = 0; col + 9 < outs.length && col < c.types.length; col++)
                outs[col + 9] = column(rows, col, c.types[col]);
            return outs;
        }
        case 95: { // SAVEQUERY: store or replace, answer the uid
            int uid = r.in(0).getInt();
            if (uid <= 0)
                uid = ((Number) session.server.value("SELECT COALESCE(MAX(uid), 0) + 1 FROM super_queries")).intValue();
            session.server.update("MERGE INTO super_queries (uid, obj_type, is_public, title, sqml) KEY (uid) VALUES (?, ?, ?, ?, ?)",
                    uid, r.in(1).getInt(), r.in(2).getInt(), r.in(3).str(), r.in(4).str());
            return new Object[] { uid };
        }
        case 94: { // LOADQUERY: the saved text as tokens and their values
            String sqml = (String) session.server.value("SELECT sqml FROM super_queries WHERE uid = ?", r.in(0).getInt());
            List<Integer> tokens = new ArrayList<>();
            List<String> values = new ArrayList<>();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("'[^']*'|[0-9]+|[A-Za-z_][A-Za-z_0-9.]*|\\S").matcher(sqml == null ? "" : sqml);
            while (m.find()) {
                String t = m.group();
                tokens.add(t.startsWith("'") ? 3 : Character.isDigit(t.charAt(0)) ? 2 : Character.isLetter(t.charAt(0)) || t.startsWith("_") ? 1 : 4);
                values.add(t);
            }
            return new Object[] { tokens.stream().mapToInt(Integer::intValue).toArray(), values.toArray(new String[0]) };
        }
        case 84: { // SUPERQUERY: one string a row, its columns separated by '|'
            List<String> lines = new ArrayList<>();
            try (Statement st = con().createStatement(); ResultSet rs = st.executeQuery(r.in(0).str())) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 1; i <= n; i++)
                        sb.append(i > 1 ? "|" : "").append(rs.getString(i));
                    lines.add(sb.toString());
                }
            } catch (SQLException e) {
                session.error("DMN000201E Query failed: " + e.getMessage());
            }
            return new Object[] { lines.toArray(new String[0]) };
        }
        default:
            return null;
        }
    }

    /** Runs the query named by r.in(q) (a query id or SQL text) with the args after the count at r.in(n). */
    private Cursor open(Wire.Rpc r, int q, int n) throws SQLException {
        Cursor c = new Cursor();
        c.ps = prepare(r.in(q), r, n);
        c.rs = c.ps.executeQuery();
        ResultSetMetaData md = c.rs.getMetaData();
        c.types = new int[md.getColumnCount()];
        for (int i = 0; i < c.types.length; i++) {
            int t = md.getColumnType(i + 1);
            c.types[i] = t == Types.INTEGER || t == Types.SMALLINT || t == Types.TINYINT ? INT
                    : t == Types.CLOB || t == Types.NCLOB ? CLOB : t == Types.BLOB ? BLOB : CHAR;
        }
        return c;
    }

    private static int[] lengths(Cursor c) throws SQLException {
        ResultSetMetaData md = c.rs.getMetaData();
        int[] lengths = new int[c.types.length];
        for (int i = 0; i < lengths.length; i++)
            lengths[i] = Math.min(md.getColumnDisplaySize(i + 1), Short.MAX_VALUE);
        return lengths;
    }

    private PreparedStatement prepare(Arg query, Wire.Rpc r, int n) throws SQLException {
        String sql = query.base() == 2 ? (String) session.server.value("SELECT sql FROM queries WHERE id = ?", query.getInt()) : query.str();
        if (sql == null)
            throw new SQLException("No query with id " + query.getInt(), "42000", 1001);
        PreparedStatement ps = con().prepareStatement(sql);
        int count = r.in(n).getInt();
        for (int i = 0; i < count; i++) {
            Arg a = r.in(n + 1 + i);
            switch (a.base()) {
            case 2:
                ps.setInt(i + 1, a.getInt());
                break;
            case 8:
                ps.setString(i + 1, new String(a.bytes(), StandardCharsets.UTF_8));
                break;
            case 9:
                ps.setBytes(i + 1, a.bytes());
                break;
            default:
                ps.setString(i + 1, a.str());
            }
        }
        return ps;
    }

    private static List<Object[]> fetch(Cursor c, int batch) throws SQLException {
        if (!c.started) {
            c.ahead = readRow(c);
            c.started = true;
        }
        List<Object[]> rows = new ArrayList<>();
        while (rows.size() < batch && c.ahead != null) {
            rows.add(c.ahead);
            c.row = c.ahead;
            c.ahead = readRow(c);
        }
        c.more = c.ahead != null;
        return rows;
    }

    private static Object[] readRow(Cursor c) throws SQLException {
        if (!c.rs.next())
            return null;
        Object[] row = new Object[c.types.length];
        for (int i = 0; i < row.length; i++) {
            Object v = c.rs.getObject(i + 1);
            row[i] = v instanceof Clob ? c.rs.getString(i + 1) : v instanceof Blob ? c.rs.getBytes(i + 1) : v;
        }
        return row;
    }

    private static Object column(List<Object[]> rows, int col, int type) {
        if (type == INT) {
            int[] v = new int[rows.size()];
            for (int i = 0; i < v.length; i++)
                v[i] = rows.get(i)[col] == null ? 0 : ((Number) rows.get(i)[col]).intValue();
            return v;
        }
        String[] v = new String[rows.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = rows.get(i)[col] == null ? "" : rows.get(i)[col].toString();
        return v;
    }
}
