/*
 * Integration tests for the SQL calls on LCNetClnt. A query starts with rpcDBreadStart, returns
 * rows through rpcDBread until it stops returning 1, and exposes columns through the Qid. Errors
 * land in the SQLState passed to every call. The tests cover bound arguments, writes with commit
 * and rollback, reads of CLOB and BLOB columns, the SqEx variant with output descriptors, error
 * reporting, and saving and running super queries.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DatabaseTest extends StandInCase {

  /**
   * An Integer becomes an ARG_INT_L input and any other value is cast to String as ARG_STRINGLIT,
   * so a Long throws ClassCastException.
   */
  private List args(LCNetClnt c, Object... vals) {
    List l = new ArrayList();
    for (Object v : vals)
      l.add(v instanceof Integer ? c.newInput(RPC.ARG_INT_L, (Integer) v) : c.newInput(RPC.ARG_STRINGLIT, (String) v));
    return l;
  }

  private List rows(LCNetClnt c, LCNetClnt.Qid q, LCNetClnt.SQLState st) throws Exception {
    List rows = new ArrayList();
    // Columns are numbered from 1 to getColumnCount. Any return other than 1 ends the loop, so an
    // error and the end of the rows both just stop reading.
    while (c.rpcDBread(q, 0, st) == 1) {
      List row = new ArrayList();
      for (int col = 1; col <= q.getColumnCount(); col++)
        row.add(q.getObject(col));
      rows.add(row);
    }
    return rows;
  }

  @Test
  public void readsWritesAndCommits() throws Exception {
    LCNetClnt c = open("dmsys", "dmsys");
    LCNetClnt.SQLState st = new LCNetClnt.SQLState();
    LCNetClnt.Qid q = c.rpcDBreadStart("SELECT id, title FROM requests WHERE priority >= ? ORDER BY id", 0, args(c, 2), st);
    assertEquals("[[1, Fix the payroll rounding], [2, Add the tax table], [4, Speed up the report]]", rows(c, q, st).toString());
    // The int overload takes a number in place of SQL text, and its rows have a third column.
    q = c.rpcDBreadStart(1001, 0, args(c, 3), st);
    assertEquals("[[2, Add the tax table, WORK], [4, Speed up the report, OPEN]]", rows(c, q, st).toString());

    String insert = "INSERT INTO requests VALUES (?, ?, ?, ?)";
    String check = "SELECT id FROM requests WHERE id = ?";
    assertEquals(1, c.rpcDBwrite(insert, 0, args(c, 5, "Rolled back", "OPEN", 1), st));
    // rpcDBreadCheck returns 0 while the uncommitted row is visible. After the rollback it returns
    // 4, because row 5 is gone.
    assertEquals(0, c.rpcDBreadCheck(check, 0, args(c, 5), st));
    assertEquals(0, c.rpcDBrollback(st));
    assertEquals(4, c.rpcDBreadCheck(check, 0, args(c, 5), st));
    assertEquals(1, c.rpcDBwrite(insert, 0, args(c, 6, "Kept", "OPEN", 1), st));
    assertEquals(0, c.rpcDBcommit(st));
    // A rollback after the commit still returns 0, and row 6 stays, as the next read shows.
    assertEquals(0, c.rpcDBrollback(st));
    q = c.rpcDBreadStart("SELECT title FROM requests WHERE id = ?", 0, args(c, 6), st);
    assertEquals("[[Kept]]", rows(c, q, st).toString());
    assertEquals(0, c.rpcDBcheckConnection(st));

    q = c.rpcDBreadStart("SELECT id, body FROM documents WHERE id = ?", 0, args(c, 1), st);
    assertEquals(1, c.rpcDBread(q, 0, st));
    assertEquals("Payroll system: read me first.", c.rpcDBreadClob(q, 0, 2, 0, 100, st));
    // Offset 8 skips "Payroll " (8 characters), and a length of 6 yields "system". Asking for 100
    // characters above returns only the 30 stored.
    assertEquals("system", new String(c.rpcDBreadClobBytes(q, 0, 2, 8, 6, st), "UTF-8"));
    c.rpcDBclose(q, 0, st);
    q = c.rpcDBreadStart("SELECT id, image FROM documents WHERE id = ?", 0, args(c, 1), st);
    assertEquals(1, c.rpcDBread(q, 0, st));
    assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 }, c.rpcDBreadBlobBytes(q, 0, 2, 0, 100, st));
    c.rpcDBclose(q, 0, st);
    c.rpcDBwrite("INSERT INTO documents (id, body) VALUES (?, ?), (?, ?)", 0, args(c, 2, "two", 3, "three"), st);
    q = c.rpcDBreadStart("SELECT id, body FROM documents ORDER BY id", 0, new ArrayList(), st);
    List bodies = new ArrayList();
    while (c.rpcDBread(q, 0, st) == 1)
      bodies.add(c.rpcDBreadClob(q, 0, 2, 0, 100, st));
    assertEquals("[Payroll system: read me first., two, three]", bodies.toString());
    q = c.rpcDBreadStart("SELECT id FROM documents ORDER BY id", 0, new ArrayList(), st);
    // Only one rpcDBread is made with DB_IGNORE_REST, and it still returns the first id.
    assertEquals(1, c.rpcDBread(q, LCNetClnt.Qid.DB_IGNORE_REST, st));
    assertEquals(1, q.getInt(1));

    List outs = new ArrayList();
    outs.add(c.newOutput(RPC.ARG_DYNAMIC_INT_L));
    outs.add(c.newOutput(RPC.ARG_DYNAMIC_VARCHAR));
    List info = new ArrayList();
    q = c.rpcDBReadStartSqEx("SELECT id, status FROM requests WHERE priority = ? ORDER BY id", 0, args(c, 3), outs, info, st);
    // Reflection reads the private len field of the second column's descriptor. The dynamic
    // varchar output must get length 32, and renaming that field breaks this test.
    Object field = q.fields.get(1);
    java.lang.reflect.Field len = field.getClass().getDeclaredField("len");
    len.setAccessible(true);
    assertEquals(32, len.getInt(field));
    assertEquals("[[2, WORK], [4, OPEN]]", rows(c, q, st).toString());
    c.close(true);
  }

  @Test
  public void badStatementReportsTheSqlError() throws Exception {
    LCNetClnt c = open("dmsys", "dmsys");
    LCNetClnt.SQLState st = new LCNetClnt.SQLState();
    // A failed start returns null and fills the SQLState. The message holds the table name in
    // upper case.
    assertNull(c.rpcDBreadStart("SELECT nothing FROM nowhere", 0, new ArrayList(), st));
    assertEquals("42S02", st.getSQLState());
    assertTrue(st.getSQLMessage().contains("NOWHERE"));
    assertTrue(c.rpcDBwrite("UPDATE nowhere SET x = 1", 0, new ArrayList(), st) < 0);
    assertTrue(st.getSQLCode() != 0);
    c.close(true);

    // Only DBINFOSTRING is intercepted, and its first output value is forced to -1. Every other
    // call goes to the real rpcExecute, so the fallback error text is all that changes.
    LCNetClnt noInfo = new LCNetClnt(spec("dmsys", "dmsys")) {
      synchronized boolean rpcExecute(int func, int version, List in, List out) throws IOException {
        if (func != RPC.DBINFOSTRING)
          return super.rpcExecute(func, version, in, out);
        ((RPCArg) out.get(0)).getVals().set(0, -1);
        return true;
      }
    };
    LCNetClnt.SQLState unknown = new LCNetClnt.SQLState();
    assertNull(noInfo.rpcDBreadStart("SELECT nothing FROM nowhere", 0, new ArrayList(), unknown));
    assertEquals("DBIO: Unable to return error information", unknown.getSQLMessage());
    noInfo.close(true);
  }

  @Test
  public void savesLoadsAndRunsSuperQueries() throws Exception {
    LCNetClnt c = open("dmsys", "dmsys");
    String sqml = "SELECT id, title FROM requests WHERE status = 'OPEN' ORDER BY id";
    // Uid 0 saves a new query and returns its uid. Saving again with that uid returns the same
    // uid.
    int uid = c.rpcSaveSuperQuery(0, 1, true, "Open requests", "SELECT 1");
    assertTrue(uid > 0);
    assertEquals(uid, c.rpcSaveSuperQuery(uid, 1, true, "Open requests", sqml));
    List tokens = new ArrayList(), values = new ArrayList();
    assertTrue(c.rpcLoadSuperQuery(uid, tokens, values));
    // tokens and values are filled as parallel lists. The words get code 1 and the comma gets 4.
    assertEquals(Arrays.asList("SELECT", "id", ",", "title"), values.subList(0, 4));
    assertEquals(Arrays.asList(1, 1, 4, 1), tokens.subList(0, 4));
    assertTrue(values.contains("'OPEN'"));
    // Each row comes back as one string with its columns joined by "|".
    assertEquals(Arrays.asList("1|Fix the payroll rounding", "4|Speed up the report"), Arrays.asList(c.rpcSuperQuery(sqml)));
    c.close(true);
  }
}
