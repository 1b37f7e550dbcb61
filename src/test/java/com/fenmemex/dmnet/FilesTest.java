/*
 * Integration tests for file work on the server and in the work area. The server file calls (open,
 * write, read, close, scan, move) are checked against files under serverRoot. Item fetches run
 * through rpcPcmsRemoteCmd, with a download listener recording progress events. A pure test of
 * PVCSPath comes next, and the last test covers storing with a password, removing, and simple
 * query commands.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenmemex.dmfile.progress.DownloadProgressListener;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FilesTest extends StandInCase {

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  /**
   * Runs a command without authorization and fails with the command text unless the signature code
   * is 0. It returns the success text.
   */
  private String run(LCNetClnt c, String cmd) throws Exception {
    RemoteCmdRet ret = c.rpcPcmsRemoteCmd(cmd, null);
    assertEquals(cmd, 0, ret.getSignatureCode());
    return ret.getSuccess();
  }

  @Test
  public void worksOnServerNodeFiles() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    byte[] data = "first line\nsecond line\n".getBytes("UTF-8");
    // Flags 1|2 give a handle that rpcRFWrite accepts. Flag 1 alone succeeds for the missing
    // gone.txt but returns null for the existing a.txt, and flag 2 opens the file for reading.
    int h = c.rpcRFOpen("notes", "a.txt", 1 | 2, 0, null, "").getFileHandle();
    assertEquals(data.length, c.rpcRFWrite(h, 1, data));
    assertTrue(c.rpcRFClose(h, 0));
    assertEquals("first line\nsecond line\n", read(new File(serverRoot, "notes/a.txt")));
    assertNull(c.rpcRFOpen("notes", "a.txt", 1, 0, null, ""));

    LCNetClnt.RFOpenResults r = c.rpcRFOpen("notes", "a.txt", 2, 0, null, "");
    // The 23-byte size comes back in file_size_hi.
    assertEquals(data.length, r.getFileInfo().file_size_hi);
    byte[] buf = new byte[100];
    assertEquals(data.length, c.rpcRFRead(r.getFileHandle(), buf));
    // A second read at end of file returns 0, not -1.
    assertEquals(0, c.rpcRFRead(r.getFileHandle(), buf));
    assertTrue(c.rpcRFClose(r.getFileHandle(), 0));
    h = c.rpcRFOpen("notes", "gone.txt", 1, 0, null, "").getFileHandle();
    // Closing with 2 deletes the file, so gone.txt must not exist afterwards.
    assertTrue(c.rpcRFClose(h, 2));
    assertFalse(new File(serverRoot, "notes/gone.txt").exists());

    String[] temp = c.rpcRFGetTempFile(1, 2);
    assertTrue(temp[0].startsWith("tmp/") && !temp[0].equals(temp[1]));

    Files.write(new File(serverRoot, "notes/b.log").toPath(), new byte[3]);
    RFScanResult scan = c.rpcRFScanArea("notes", RFScan.RF_SCAN_AREA_FLAGS_INCLUDE_FILES | RFScan.RF_SCAN_AREA_FLAGS_RECURSIVE,
        new int[] { RFScan.RF_ATTR_FILENAME, RFScan.RF_ATTR_SIZE, RFScan.RF_ATTR_ISDIR }, new String[] { "*.txt" }, new String[0]);
    // b.log fails the *.txt pattern and gone.txt was deleted, so only a.txt is counted. Its
    // attributes follow the requested order: name, size 23, isdir 0.
    assertEquals(1, scan.numFiles);
    assertEquals("[a.txt, 23, 0]", Arrays.toString(scan.fileAttrs[0]));

    assertTrue(c.rpcMoveArchiveFile("node", "/lib/payroll", "notes/b.log", "b.log;1", "b.log"));
    assertFalse(new File(serverRoot, "notes/b.log").exists());
    c.close(true);
  }

  @Test
  public void fetchesItemsIntoTheWorkArea() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    final List events = new ArrayList();
    c.setDownloadProgressListener(new DownloadProgressListener() {
      public void start(long total) { events.add("start " + total); }
      public void end() { events.add("end"); }
      public void startFile(String path) { events.add("file " + new File(path).getName()); }
      public void processed(long bytes) { }
      public void endFile(String path, int status) { events.add("done " + new File(path).getName() + " " + status); }
    });
    File wa = tmp.newFolder("wa");
    // The last word of the command picks the write path, and all three must produce the same
    // content and modification time.
    String[] ways = { "RFWRITE", "OPENWRITECLOSE", "WRITEEX" };
    for (String way : ways) {
      File f = new File(wa, way + "/pay.c");
      assertTrue(run(c, "FETCH PAYROLL:PAY-SRC " + f + " " + way).startsWith("FETCH PAYROLL:PAY-SRC " + way));
      assertEquals("int pay(int hours) {\n  return hours * 20;\n}\n", read(f));
      assertEquals(Timestamp.valueOf("2024-03-01 10:00:00").getTime(), f.lastModified());
    }
    // The 44 is the item's size: 21 + 21 + 2 bytes for its three lines. Each fetch adds four
    // events, so three fetches give 12.
    assertEquals(Arrays.asList("start 44", "file pay.c", "done pay.c 0", "end"), events.subList(0, 4));
    assertEquals(12, events.size());

    events.clear();
    String many = run(c, "FETCHMANY " + wa + "/many PAYROLL:TAX-SRC PAYROLL:README-DOC");
    assertTrue(many, many.endsWith("result 0, per file [0, 0]"));
    assertEquals("int tax(int pay) { return pay / 5; }\n", read(new File(wa, "many/tax.c")));
    assertEquals("Payroll read me\n", read(new File(wa, "many/docs/readme.txt")));
    assertEquals(Timestamp.valueOf("2024-03-02 11:30:00").getTime(), new File(wa, "many/tax.c").lastModified());
    // A single start covers both files: 37 bytes for tax.c plus 16 for readme.txt gives 53.
    assertEquals(Arrays.asList("start 53", "file tax.c", "done tax.c 0", "file readme.txt", "done readme.txt 0", "end"), events);

    run(c, "FETCHDIR docs " + wa + "/docs");
    assertEquals("Introduction\n", read(new File(wa, "docs/guide/intro.txt")));
    String listing = run(c, "READDIR " + wa + "/docs");
    // The sizes match the fetched content, for example "Introduction\n" is 13 bytes.
    assertTrue(listing, listing.contains("docs/readme.txt (16)") && listing.contains("docs/guide/intro.txt (13)"));
    new File(wa, "empty").mkdir();
    assertEquals("READDIR " + wa + "/empty: ", run(c, "READDIR " + wa + "/empty"));
    // A dangling symbolic link makes READDIR fail. The success text is null, and the error handler
    // keeps the "Cannot archive" message.
    Files.createSymbolicLink(new File(wa, "docs/gone.txt").toPath(), new File(wa, "nowhere").toPath());
    assertNull(c.rpcPcmsRemoteCmd("READDIR " + wa + "/docs", null).getSuccess());
    assertTrue(c.getErrorHandler().get().contains("Cannot archive " + wa + "/docs/gone.txt"));
    c.close(true);
  }

  @Test
  public void pathsCompareCopyAppendAndSplit() {
    // Equality compares content, since the two strings are separate objects. append returns a new
    // path and leaves a unchanged.
    assertEquals(new PVCSPath("a/b", 10), new PVCSPath(new String("a/b"), 10));
    PVCSPath a = new PVCSPath("a", 10);
    assertEquals("a/b", a.append(new PVCSPath("b", 10), 0).getFullPath());
    assertEquals("a", a.getFullPath());
    PVCSPath win = new PVCSPath("c:\\x\\y", PVCSPath.OS_WIN);
    assertEquals("c:\\x\\y", ((PVCSPath) win.clone()).toOS(PVCSPath.OS_WIN));
    // A VMS-style "[.a.b]f.c" becomes slash form.
    assertEquals("a/b/f.c", new PVCSPath("[.a.b]f.c", PVCSPath.OS_VMS).getFullPath());
    assertEquals("/", new PVCSPath("/", 10).getPath(PVCSPath.PVCS_PATH_AT_FRONT));
  }

  @Test
  public void storesRemovesAndAnswersQuestions() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    File wa = tmp.newFolder("wa");
    File edited = new File(wa, "readme.txt");
    Files.write(edited.toPath(), "New read me\r\nline two\r\n".getBytes("UTF-8"));
    AuthPasswordData auth = new AuthPasswordData();
    auth.setPassword("nope");
    RemoteCmdRet refused = c.rpcPcmsRemoteCmd("STORE " + edited + " PAYROLL:README-DOC", auth);
    // A wrong password is reported through the signature code, with no success text.
    assertEquals(RemoteCmdRet.DM_SIG_INVALID, refused.getSignatureCode());
    assertNull(refused.getSuccess());
    auth.setPassword("alicepw");
    RemoteCmdRet stored = c.rpcPcmsRemoteCmd("STORE " + edited + " PAYROLL:README-DOC", auth);
    // The stored 21 bytes are the 23 written minus the two carriage returns, and fetching back
    // gives LF line ends.
    assertEquals("STORE " + edited + " PAYROLL:README-DOC: revision 2, 21 bytes", stored.getSuccess());
    run(c, "FETCH PAYROLL:README-DOC " + wa + "/back.txt");
    assertEquals("New read me\nline two\n", read(new File(wa, "back.txt")));

    // A fetch also writes a .metadata entry, and REMOVE must delete both files.
    assertTrue(new File(wa, ".metadata/back.txt.item").exists());
    assertEquals("REMOVE " + wa + "/back.txt: 0", run(c, "REMOVE " + wa + "/back.txt"));
    assertFalse(new File(wa, "back.txt").exists() || new File(wa, ".metadata/back.txt.item").exists());
    run(c, "FETCHDIR docs " + wa + "/docs");
    // RMDIR returns -1 for the non-empty directory unless RECURSIVE is given.
    assertTrue(run(c, "RMDIR " + wa + "/docs").startsWith("RMDIR " + wa + "/docs: -1"));
    assertEquals("RMDIR " + wa + "/docs: 0", run(c, "RMDIR " + wa + "/docs RECURSIVE"));
    assertFalse(new File(wa, "docs").exists());

    assertEquals("OSTYPE: " + new DmClntConnectionSpec().getLocalOSType(), run(c, "OSTYPE"));
    assertEquals("SYMBOL PCMS_DEFAULT_CODEPAGE: 0 819", run(c, "SYMBOL PCMS_DEFAULT_CODEPAGE"));
    // An unknown symbol gives -1 and an empty value, while a known one gives 0 and its value.
    assertEquals("SYMBOL DM_ROOT: -1 ", run(c, "SYMBOL DM_ROOT"));
    assertTrue(run(c, "AUTH").startsWith("AUTH: -1 [DMN451048E"));
    c.close(true);
  }
}
