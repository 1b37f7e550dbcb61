// Stand-in for the configuration-management server, for tests and tries only; not part of the
// dmnet library.
package standin;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Project context, privileges, roles and users, remote execution, upload rules and builds, each
 * answered by a query on the tables of standin.sql with the arguments the client sent.
 */
class PcmsFunctions {
    private final Session session;

    PcmsFunctions(Session session) {
        this.session = session;
    }

    private static String[] strings(List<Object[]> rows, int col) {
        String[] v = new String[rows.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = rows.get(i)[col] == null ? "" : rows.get(i)[col].toString();
        return v;
    }

    private static int[] ints(List<Object[]> rows, int col) {
        int[] v = new int[rows.size()];
        for (int i = 0; i < v.length; i++)
            v[i] = rows.get(i)[col] == null ? 0 : ((Number) rows.get(i)[col]).intValue();
        return v;
    }

    private static String in(int[] uids) {
        StringBuilder sb = new StringBuilder("(0");
        for (int u : uids)
            sb.append(',').append(u);
        return sb.append(')').toString();
    }

    /** The values of the out-args, or null when func is not one of these. */
    Object[] answer(Wire.Rpc r) throws IOException, SQLException {
        switch (r.func) {
        case 101:
            return context(r, r.in(0).getInt());
        case 93: { // HASPRIVILEGE: 0 when a rule of the privilege names a role the user holds on the object
            Object granted = session.server.value("SELECT 1 FROM privilege_rules pr JOIN privileges p ON p.priv_no = pr.priv_no"
                    + " JOIN role_assignments ra ON ra.role = pr.role AND ra.pending = 0"
                    + " WHERE pr.priv_no = ? AND (? = '' OR p.product = ?) AND ra.obj_class = ? AND ra.obj_uid = ? AND ra.user_name = ?",
                    r.in(0).getInt(), r.in(1).str(), r.in(1).str(), r.in(2).getInt(), r.in(3).getInt(), r.in(4).str());
            return new Object[] { granted != null ? 0 : 1 };
        }
        case 88: { // GETPRIVILEGERULES of a product, for the user with that uid on the object
            int objClass = r.in(1).getInt(), objUid = r.in(2).getInt();
            String user = (String) session.server.value("SELECT name FROM users WHERE uid = ?", r.in(3).getInt());
            List<Object[]> privs = session.server.query("SELECT p.priv_no, p.name, p.description, p.short_desc,"
                    + " (SELECT COUNT(*) FROM privilege_rules pr WHERE pr.priv_no = p.priv_no),"
                    + " (SELECT COUNT(*) FROM privilege_rules pr JOIN role_assignments ra ON ra.role = pr.role AND ra.pending = 0"
                    + "  WHERE pr.priv_no = p.priv_no AND ra.obj_class = ? AND ra.obj_uid = ? AND ra.user_name = ?)"
                    + " FROM privileges p WHERE p.product = ? ORDER BY p.priv_no", objClass, objUid, user, r.in(0).str());
            List<Object[]> rules = session.server.query("SELECT pr.name, pr.description, pr.short_desc,"
                    + " (SELECT COUNT(*) FROM role_assignments ra WHERE ra.role = pr.role AND ra.pending = 0 AND ra.obj_class = ?"
                    + "  AND ra.obj_uid = ? AND ra.user_name = ?),"
                    + " (SELECT COUNT(*) FROM rule_scopes s WHERE s.rule_name = pr.name)"
                    + " FROM privilege_rules pr JOIN privileges p ON p.priv_no = pr.priv_no WHERE p.product = ?"
                    + " ORDER BY pr.priv_no, pr.name", objClass, objUid, user, r.in(0).str());
            List<Object[]> scopes = session.server.query("SELECT s.scope_name, s.scope_class FROM rule_scopes s"
                    + " JOIN privilege_rules pr ON pr.name = s.rule_name JOIN privileges p ON p.priv_no = pr.priv_no"
                    + " WHERE p.product = ? ORDER BY pr.priv_no, pr.name, s.scope_name", r.in(0).str());
            int[] enabled = ints(privs, 5), met = ints(rules, 3);
            for (int i = 0; i < enabled.length; i++)
                enabled[i] = enabled[i] > 0 ? 1 : 0;
            for (int i = 0; i < met.length; i++)
                met[i] = met[i] > 0 ? 1 : 0;
            return new Object[] { 0, privs.size(), strings(privs, 1), strings(privs, 2), strings(privs, 3), enabled, rules.size(),
                    ints(privs, 4), strings(rules, 0), strings(rules, 1), strings(rules, 2), met, scopes.size(), ints(rules, 4),
                    strings(scopes, 0), ints(scopes, 1) };
        }
        case 68: { // GETUSERROLES: each empty (or 0) argument matches all
            List<Object[]> rows = session.server.query("SELECT role, from_tree, capability FROM role_assignments WHERE pending = 0"
                    + " AND (? = '' OR assign_type = ?) AND (? = '' OR user_name = ?) AND (? = '' OR capability = ?)"
                    + " AND (? = '' OR CAST(obj_class AS VARCHAR) = ?) AND (? = 0 OR obj_uid = ?) AND (? = '' OR role = ?)"
                    + " ORDER BY role", r.in(0).str(), r.in(0).str(), r.in(1).str(), r.in(1).str(), r.in(2).str(), r.in(2).str(),
                    r.in(3).str(), r.in(3).str(), r.in(4).getInt(), r.in(4).getInt(), r.in(5).str(), r.in(5).str());
            return new Object[] { 0, rows.size(), strings(rows, 0), String.join("", strings(rows, 1)), String.join("", strings(rows, 2)) };
        }
        case 69: { // GETRSNAMES
            List<Object[]> rows = session.server.query("SELECT DISTINCT section FROM role_sections WHERE obj_uid = ? ORDER BY section", r.in(0).getInt());
            return new Object[] { 0, rows.size(), strings(rows, 0) };
        }
        case 70: { // GETRSATTRS: the section of a role the user holds, at a status
            Object holds = session.server.value("SELECT 1 FROM role_assignments WHERE role = ? AND user_name = ? AND pending = 0",
                    r.in(2).str(), r.in(4).str());
            List<Object[]> rows = session.server.query("SELECT section, attr_no FROM role_sections WHERE obj_uid IN (?, ?) AND role = ?"
                    + " AND status = ? ORDER BY attr_no", r.in(0).getInt(), r.in(1).getInt(), r.in(2).str(), r.in(3).str());
            if (holds == null || rows.isEmpty())
                return new Object[] { 1 };
            return new Object[] { 0, rows.get(0)[0], rows.size(), ints(rows, 1) };
        }
        case 71: { // EVALUATEATTRRULES: mandatory and updatable per attribute
            int[] attrs = r.in(7).ints();
            int[] mandatory = new int[attrs.length], updatable = new int[attrs.length];
            for (int i = 0; i < attrs.length; i++) {
                List<Object[]> rule = session.server.query("SELECT mandatory, updatable FROM attr_rules WHERE product = ? AND type_name = ?"
                        + " AND status = ? AND attr_no = ?", r.in(2).str(), r.in(3).str(), r.in(5).str(), attrs[i]);
                mandatory[i] = rule.isEmpty() ? 0 : ((Number) rule.get(0)[0]).intValue();
                updatable[i] = rule.isEmpty() ? 0 : ((Number) rule.get(0)[1]).intValue();
            }
            return new Object[] { 0, attrs.length, mandatory, updatable };
        }
        case 98: { // GETSHOWUSERS
            List<Object[]> rows = session.server.query("SELECT ra.user_name, ra.role, ra.capability, u.full_name, u.site, u.dept, u.phone"
                    + " FROM role_assignments ra JOIN users u ON u.name = ra.user_name WHERE ra.pending = 0 AND ra.obj_class = ?"
                    + " AND ra.obj_uid = ? ORDER BY ra.user_name, ra.role", r.in(0).getInt(), r.in(1).getInt());
            return userRows(rows);
        }
        case 99: { // GETPENDINGROLES
            List<Object[]> rows = session.server.query("SELECT ra.role, ra.user_name, ra.capability, u.full_name, ra.assign_type, ra.part,"
                    + " ra.from_tree FROM role_assignments ra JOIN users u ON u.name = ra.user_name WHERE ra.pending = 1"
                    + " AND ra.obj_class = ? AND ra.obj_uid = ? ORDER BY ra.role", r.in(0).getInt(), r.in(1).getInt());
            return userRows(rows);
        }
        case 74:
            return remoteExecution(r);
        case 66: { // DURULES: the attributes of the rules whose pattern matches the new file
            List<Object[]> rows = duRules(r.in(0).str(), r.in(2).str(), r.in(1).str());
            return new Object[] { 0, rows.size(), strings(rows, 0), strings(rows, 1) };
        }
        case 96:
        case 110: { // DURULES2: per file a count, then the names and values of all files
            String[] files = r.in(6).strs();
            String[] counts = new String[files.length];
            List<Object[]> all = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                List<Object[]> rows = duRules(r.in(0).str(), r.in(2).str(), files[i]);
                counts[i] = String.valueOf(rows.size());
                all.addAll(rows);
            }
            return new Object[] { 1, counts, strings(all, 0), strings(all, 1) };
        }
        case 97: { // COPYDURULES: the rows of one rule under a new rule id
            int n = session.server.update("INSERT INTO du_rules SELECT ?, product, pattern, attr_name, attr_value FROM du_rules WHERE rule_id = ?",
                    r.in(1).str(), r.in(0).str());
            return new Object[] { n > 0 ? 1 : 0 };
        }
        case 65: { // GETTARGETS of item revisions in a workset and stage
            int n = r.in(3).getInt();
            int[] items = n > 0 ? r.in(4).ints() : new int[0];
            List<Object[]> rows = session.server.query("SELECT DISTINCT target_uid FROM build_targets WHERE workset_uid = ? AND stage_uid = ?"
                    + " AND item_uid IN " + in(items) + " ORDER BY target_uid", r.in(0).getInt(), r.in(2).getInt());
            return new Object[] { 0, rows.size(), ints(rows, 0), strings(rows, 0) };
        }
        case 108: { // GETDEPENDENCIES of items, and the build targets of a configuration they feed
            int[] items = r.in(5).ints();
            List<Object[]> deps = session.server.query("SELECT depends_on_uid, depth FROM dependencies WHERE item_uid IN " + in(items)
                    + " ORDER BY depth, depends_on_uid");
            List<Object[]> targets = session.server.query("SELECT target_uid, reason, name, file_spec, config_spec FROM build_targets"
                    + " WHERE config_spec = ? AND item_uid IN " + in(items) + " ORDER BY target_uid", r.in(3).str());
            return new Object[] { 1, 0, 0, deps.size(), ints(deps, 0), ints(deps, 1), targets.size(), ints(targets, 0),
                    ints(targets, 1), strings(targets, 2), strings(targets, 3), strings(targets, 4) };
        }
        case 104: { // GETBUILDOBJECTS of a project, stage and configuration, by kind
            Object[] outs = new Object[7];
            outs[0] = 0;
            for (int kind = 1; kind <= 3; kind++) {
                List<Object[]> rows = session.server.query("SELECT name FROM build_objects WHERE project_uid = ? AND stage = ? AND config = ?"
                        + " AND kind = ? ORDER BY name", r.in(1).getInt(), r.in(4).str(), r.in(3).str(), kind);
                outs[2 * kind - 1] = strings(rows, 0);
                outs[2 * kind] = rows.size();
            }
            return outs;
        }
        case 103: { // PRESERVEBUILDERTARGETS: records each file and answers spec, target path and workset
            String[] specs = r.in(8).strs(), files = r.in(9).strs();
            String targetRel = r.in(7).str();
            String[][] rows = new String[files.length][];
            for (int i = 0; i < files.length; i++) {
                String path = targetRel.isEmpty() ? files[i] : targetRel + "/" + files[i];
                String spec = i < specs.length ? specs[i] : "";
                session.server.update("INSERT INTO preserved_targets VALUES (?, ?, ?, ?)", r.in(0).str(), spec, path, r.in(1).str());
                rows[i] = new String[] { spec, path, r.in(0).str() };
            }
            List<Object[]> l = new ArrayList<>(Arrays.asList((Object[][]) rows));
            return new Object[] { 0, strings(l, 0), strings(l, 1), strings(l, 2), files.length };
        }
        default:
            return null;
        }
    }

    /** rc 0, the seven columns of the rows as lists, and their count (GETSHOWUSERS, GETPENDINGROLES). */
    private static Object[] userRows(List<Object[]> rows) {
        Object[] outs = new Object[9];
        outs[0] = 0;
        for (int col = 0; col < 7; col++)
            outs[col + 1] = strings(rows, col);
        outs[8] = rows.size();
        return outs;
    }

    /** The attribute names and values of a rule's entries whose pattern matches the file. */
    private List<Object[]> duRules(String rule, String product, String file) throws SQLException {
        return session.server.query("SELECT attr_name, attr_value FROM du_rules WHERE rule_id = ? AND product = ? AND ? LIKE pattern"
                + " ORDER BY attr_name", rule, product, file);
    }

    /** REMOTEEXECUTION: the template's name, directory and parameters as job data, and a URL built from them. */
    private Object[] remoteExecution(Wire.Rpc r) throws IOException, SQLException {
        String template = r.in(1).str(), dir = r.in(2).str(), user = r.in(3).str();
        if (!user.isEmpty() && !r.in(4).str().equals(session.server.value("SELECT password FROM users WHERE name = ?", user))) {
            session.error("DMN000301E Wrong user name or password for the remote execution");
            return new Object[] { -1 };
        }
        String base = (String) session.server.value("SELECT url_base FROM templates WHERE name = ? AND directory = ?", template, dir);
        if (base == null) {
            session.error("DMN000302E No template " + template + " in " + dir);
            return new Object[] { -1 };
        }
        StringBuilder job = new StringBuilder("template=" + template + ";directory=" + dir);
        StringBuilder url = new StringBuilder(base + "?template=" + URLEncoder.encode(template, StandardCharsets.UTF_8));
        int pos = 6;
        int n = r.in(5).getInt();
        for (int i = 0; i < n; i++) {
            String name = r.in(pos++).str();
            int nVals = r.in(pos++).getInt();
            String[] vals = new String[nVals];
            for (int j = 0; j < nVals; j++)
                vals[j] = r.in(pos++).str();
            job.append(';').append(name).append('=').append(String.join(",", vals));
            url.append('&').append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.join(",", vals), StandardCharsets.UTF_8));
        }
        return new Object[] { 1, job.toString().getBytes(StandardCharsets.UTF_8), n, url.toString().getBytes(StandardCharsets.UTF_8) };
    }

    /**
     * PROJECT CONTEXT: 0 gets the session's context, 1 validates, 2 and 4 set it, 128 queries;
     * values come in by uid or by name as the mask says.
     */
    private Object[] context(Wire.Rpc r, int mode) throws IOException, SQLException {
        int project = 0, part = 0, request = 0, branch = 0, cache = 0;
        String workArea = null;
        if (mode == 0) {
            List<Object[]> rows = session.server.query("SELECT project_uid, part_uid, request_uid, branch_uid, cache_uid, work_area"
                    + " FROM session_contexts WHERE sid = ?", session.sid);
            if (!rows.isEmpty()) {
                int[] u = ints(rows, 0);
                project = u[0];
                part = ints(rows, 1)[0];
                request = ints(rows, 2)[0];
                branch = ints(rows, 3)[0];
                cache = ints(rows, 4)[0];
                workArea = (String) rows.get(0)[5];
            }
        } else {
            int mask = r.in(1).getInt();
            Integer p = lookup(mask, 0x1, 0x20, r.in(2).getInt(), "SELECT uid FROM projects WHERE uid = ?",
                    "SELECT uid FROM projects WHERE product = ? AND id = ?", r.in(8).str(), r.in(9).str());
            Integer pt = lookup(mask, 0x4, 0x100, r.in(4).getInt(), "SELECT uid FROM parts WHERE uid = ?",
                    "SELECT uid FROM parts WHERE product = ? AND id = ?", r.in(13).str(), r.in(14).str());
            Integer rq = lookup(mask, 0x8, 0x200, r.in(5).getInt(), "SELECT uid FROM change_requests WHERE uid = ?",
                    "SELECT uid FROM change_requests WHERE id = ?", r.in(17).str());
            Integer b = lookup(mask, 0x10, 0x400, r.in(6).getInt(), "SELECT uid FROM branches WHERE uid = ?",
                    "SELECT uid FROM branches WHERE name = ?", r.in(18).str());
            Integer c = lookup(mask, 0x800, 0x1000, r.in(7).getInt(), "SELECT uid FROM library_caches WHERE uid = ?",
                    "SELECT uid FROM library_caches WHERE name = ?", r.in(19).str());
            if (p == null || pt == null || rq == null || b == null || c == null) {
                session.error("DMN000401E The project context names an unknown " + (p == null ? "project" : pt == null ? "part"
                        : rq == null ? "request" : b == null ? "branch" : "library cache area"));
                Object[] unchanged = context(r, 0);
                unchanged[0] = -1;
                return unchanged;
            }
            project = p;
            part = pt;
            request = rq;
            branch = b;
            cache = c;
            if ((mask & 0x40) != 0)
                workArea = r.in(10).str();
            if ((mode & 0x7) == 2 || (mode & 0x7) == 4)
                session.server.update("MERGE INTO session_contexts KEY (sid) VALUES (?, ?, ?, ?, ?, ?, ?)", session.sid, project, part,
                        request, branch, cache, workArea);
        }
        List<Object[]> proj = session.server.query("SELECT p.product, p.id, p.work_area, r.uid, r.product, r.id FROM projects p"
                + " JOIN projects r ON r.uid = COALESCE(p.root_uid, p.uid) WHERE p.uid = ?", project);
        List<Object[]> pt = session.server.query("SELECT product, id, variant, revision FROM parts WHERE uid = ?", part);
        Object rq = session.server.value("SELECT id FROM change_requests WHERE uid = ?", request);
        Object b = session.server.value("SELECT name FROM branches WHERE uid = ?", branch);
        Object c = session.server.value("SELECT name FROM library_caches WHERE uid = ?", cache);
        int mask = (proj.isEmpty() ? 0 : 0x1 | 0x2 | 0x20 | 0x40 | 0x80) | (pt.isEmpty() ? 0 : 0x4 | 0x100)
                | (rq == null ? 0 : 0x8 | 0x200) | (b == null ? 0 : 0x10 | 0x400) | (c == null ? 0 : 0x800 | 0x1000);
        Object[] pr = proj.isEmpty() ? new Object[6] : proj.get(0);
        Object[] pa = pt.isEmpty() ? new Object[4] : pt.get(0);
        if (workArea == null)
            workArea = (String) pr[2];
        List<Object[]> roots = mode == 128 && !proj.isEmpty()
                ? session.server.query("SELECT uid, product, id FROM projects WHERE uid = ?", pr[3]) : new ArrayList<Object[]>();
        return new Object[] { 1, mask, project, pr[3] == null ? 0 : pr[3], part, request, branch, cache, pr[0], pr[1], workArea,
                pr[4], pr[5], pa[0], pa[1], pa[2], pa[3], rq, b, c, ints(roots, 0), strings(roots, 1), strings(roots, 2) };
    }

    /** The uid given (bit uidBit) or found by name (bit nameBit), 0 when neither is set, null when unknown. */
    private Integer lookup(int mask, int uidBit, int nameBit, int uid, String byUid, String byName, Object... names)
            throws SQLException {
        Object v = (mask & uidBit) != 0 ? session.server.value(byUid, uid) : (mask & nameBit) != 0 ? session.server.value(byName, names) : (Object) 0;
        return v == null ? null : ((Number) v).intValue();
    }
}
