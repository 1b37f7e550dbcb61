// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SERVICE (0x4D), the data requests: each request id (and query id, when the client sends one)
 * runs the SQL stored in drs_queries, whose :name placeholders take the client's named inputs
 * (a many-valued input becomes a list). Integer inputs are the names in drs_int_params. The
 * answer carries the outputs the client asked for that the SQL returns, integer columns first;
 * an update answers the number of rows it changed.
 */
class DrsFunctions {
    private static final Pattern NAME = Pattern.compile(":([A-Za-z_][A-Za-z_0-9]*)");
    private final Session session;

    DrsFunctions(Session session) {
        this.session = session;
    }

    Object[] answer(Wire.Rpc r) throws java.io.IOException, SQLException {
        String[] inNames = r.in(6).strs(), outNames = r.in(7).strs(), strValues = r.in(10).strs();
        int[] counts = r.in(8).ints(), intValues = r.in(9).ints();
        Map<String, List<Object>> inputs = new HashMap<>();
        int ni = 0, ns = 0;
        for (int i = 0; i < inNames.length && i < counts.length; i++) {
            boolean isInt = session.server.value("SELECT 1 FROM drs_int_params WHERE name = ?", inNames[i]) != null;
            List<Object> vals = new ArrayList<>();
            for (int k = 0; k < counts[i]; k++) {
                if (isInt ? ni >= intValues.length : ns >= strValues.length)
                    return failed();
                vals.add(isInt ? (Object) intValues[ni++] : strValues[ns++]);
            }
            inputs.put(inNames[i], vals);
        }
        List<Object> queryId = inputs.get("queryId");
        String sql = (String) session.server.value("SELECT sql FROM drs_queries WHERE request_id = ? AND query_id = ?", r.in(1).getInt(),
                queryId == null || queryId.isEmpty() ? "" : queryId.get(0));
        if (sql == null)
            return failed();

        List<Object> params = new ArrayList<>();
        Matcher m = NAME.matcher(sql);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            List<Object> vals = inputs.get(m.group(1));
            if (vals == null)
                return failed();
            params.addAll(vals);
            m.appendReplacement(text, vals.isEmpty() ? "NULL" : String.join(", ", java.util.Collections.nCopies(vals.size(), "?")));
        }
        m.appendTail(text);

        try (Connection con = DriverManager.getConnection(session.server.dbUrl); PreparedStatement ps = con.prepareStatement(text.toString())) {
            for (int i = 0; i < params.size(); i++)
                ps.setObject(i + 1, params.get(i));
            if (!ps.execute()) {
                int n = ps.getUpdateCount();
                return new Object[] { n, 0, 0, new String[0], new int[0], new int[0], new String[0] };
            }
            try (ResultSet rs = ps.getResultSet()) {
                return result(rs, outNames);
            }
        } catch (SQLException e) {
            session.error("DMN000701E Data request " + r.in(1).getInt() + " failed: " + e.getMessage());
            return failed();
        }
    }

    private static Object[] failed() {
        return new Object[] { -1, 0, 0, new String[0], new int[0], new int[0], new String[0] };
    }

    /** The requested outputs found among the columns, integer ones first, with a value per row each. */
    private static Object[] result(ResultSet rs, String[] outNames) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<Integer> intCols = new ArrayList<>(), strCols = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (String name : outNames) {
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    int t = md.getColumnType(c);
                    boolean isInt = t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT || t == Types.TINYINT;
                    if (md.getColumnLabel(c).equalsIgnoreCase(name) && isInt == (pass == 0)) {
                        (pass == 0 ? intCols : strCols).add(c);
                        names.add(name);
                    }
                }
            }
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[md.getColumnCount() + 1];
            for (int c = 1; c <= md.getColumnCount(); c++)
                row[c] = rs.getObject(c);
            rows.add(row);
        }
        int[] counts = new int[names.size()];
        java.util.Arrays.fill(counts, rows.size());
        int[] ints = new int[intCols.size() * rows.size()];
        String[] strs = new String[strCols.size() * rows.size()];
        for (int i = 0; i < intCols.size(); i++)
            for (int j = 0; j < rows.size(); j++) {
                Object v = rows.get(j)[intCols.get(i)];
                ints[i * rows.size() + j] = v == null ? 0 : ((Number) v).intValue();
            }
        for (int i = 0; i < strCols.size(); i++)
            for (int j = 0; j < rows.size(); j++) {
                Object v = rows.get(j)[strCols.get(i)];
                strs[i * rows.size() + j] = v == null ? "" : v.toString();
            }
        return new Object[] { rows.isEmpty() ? 0 : 1, intCols.size(), strCols.size(), names.toArray(new String[0]), counts, ints, strs };
    }
}
