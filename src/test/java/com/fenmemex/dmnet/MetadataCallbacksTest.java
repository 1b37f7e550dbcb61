/*
 * Drives the client's metadata callbacks through remote command lines: the server has the client
 * read, write and drop the record kept beside a work file, and copy a file from the library node.
 * Each test then compares the answer text and the record on disk.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmemex.dmfile.BaseMetadata;
import com.fenmemex.dmfile.ItemMetadata;
import com.fenmemex.dmfile.MetadataFiles;
import com.fenmemex.dmfile.metadata.MetadataRecord;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class MetadataCallbacksTest extends StandInCase {

  /**
   * Every command carries a password signature; in the shown server code only STORE checks it,
   * against the user's stored password.
   */
  private String run(LCNetClnt c, String cmd) throws Exception {
    AuthPasswordData auth = new AuthPasswordData();
    auth.setPassword("alicepw");
    return c.rpcPcmsRemoteCmd(cmd, auth).getSuccess();
  }

  private ItemMetadata record(File f) throws Exception {
    // The record lives in a separate file whose name makeItemMetadataFilename derives from the
    // work file path.
    try (FileInputStream in = new FileInputStream(MetadataRecord.makeItemMetadataFilename(f.getPath()))) {
      return (ItemMetadata) MetadataFiles.read(in);
    }
  }

  @Test
  public void readsWritesAndDropsRecords() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    File wa = tmp.newFolder("wa");
    File pay = new File(wa, "pay.c");
    run(c, "FETCH PAYROLL:PAY-SRC " + pay);
    assertEquals("READMETA " + pay + ": record, unmodified", run(c, "READMETA " + pay));
    // Appending makes the file differ from what was fetched, so READMETA should now report it as
    // modified.
    Files.write(pay.toPath(), "// changed\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
    assertEquals("READMETA " + pay + ": record, modified", run(c, "READMETA " + pay));

    File plain = new File(wa, "plain.c");
    Files.write(plain.toPath(), new byte[1]);
    // One answer per path, in order: the changed file, a file with no record, and a path that does
    // not exist.
    assertEquals("READMETAS 1: record, modified; no record; no such file",
        run(c, "READMETAS " + pay + " " + plain + " " + new File(wa, "missing.c")));

    String checksum = record(pay).get("checksum");
    assertTrue(run(c, "STORE " + pay + " PAYROLL:PAY-SRC").contains("revision 2"));
    assertEquals("WRITEMETA " + pay + ": 0", run(c, "WRITEMETA " + pay + " PAYROLL:PAY-SRC"));
    ItemMetadata md = record(pay);
    assertEquals("2", md.getFileVersion());
    assertEquals("700", md.getItemUid());
    // WRITEMETA takes the new revision and uid from the server, yet the checksum read before STORE
    // is expected to be kept.
    assertEquals(checksum, md.get("checksum"));

    assertEquals("DROPMETA " + pay + ": 0", run(c, "DROPMETA " + pay));
    assertFalse(new File(MetadataRecord.makeItemMetadataFilename(pay.getPath())).exists());
    assertEquals("READMETA " + pay + ": no record", run(c, "READMETA " + pay));
    c.close(true);
  }

  @Test
  public void copiesDirectlyFromTheLibraryNode() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    File target = new File(tmp.newFolder("wa"), "lib/pay.c");
    // The expected length 42 is the byte count of the single line checked below, newline included.
    String answer = run(c, "DIRECTCOPY /lib/payroll pay.c;1 " + target);
    assertTrue(answer, answer.startsWith("DIRECTCOPY /lib/payroll pay.c;1 " + target + ": 0,") && answer.endsWith("length 42"));
    assertEquals("int pay(int hours) { return hours * 20; }\n", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    BaseMetadata md = record(target);
    assertEquals("PAYROLL:PAY-SRC", ((ItemMetadata) md).getItemSpec());
    assertEquals("READMETA " + target + ": record, unmodified", run(c, "READMETA " + target));
    // A file the library does not list is expected to give return code -1.
    assertTrue(run(c, "DIRECTCOPY /lib/payroll nothere " + target).contains(": -1,"));
    c.close(true);
  }
}
