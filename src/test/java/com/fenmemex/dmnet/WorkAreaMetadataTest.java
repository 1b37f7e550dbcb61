/*
 * Builds a work area with records like those a fetch leaves, changes some files, then scans it
 * twice. FileMetadataResults gathers each file's status, change type, size and record text into
 * parallel lists, and FileMetadataUpdater then rewrites the records with paths relative to the
 * scanned root.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmemex.dmfile.BaseMetadata;
import com.fenmemex.dmfile.ItemMetadata;
import com.fenmemex.dmfile.MetadataFiles;
import com.fenmemex.dmfile.metadata.MetadataRecord;
import com.fenmemex.dmfile.metadata.MetadataSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkAreaMetadataTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File fetched(File f, String content, String uid) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), content.getBytes("UTF-8"));
    // Server-style record text giving type, item uid and item spec; it is combined with the file
    // when the record is built.
    String server = "type=item\nitem-uid=" + uid + "\nitem-spec=PROD:" + f.getName() + "\n";
    new MetadataSession().write(new com.fenmemex.dmfile.metadata.ItemMetadata(server, f),
        MetadataRecord.makeItemMetadataFilename(f.getPath()));
    return f;
  }

  private DirectoryScanner scanner(File root, DirectoryScanner.DirectoryEntryCallback cb, boolean deleted) {
    AntPatternSet incl = new AntPatternSet(true);
    // Matches .txt files at any depth; recursion is still switched on separately below.
    incl.addPattern("/**/*.txt");
    DirectoryScanner ds = new DirectoryScanner(root.getPath(), incl, null, cb, new MSGErrHandlerImpl(true));
    ds.setIncludeFiles(true);
    // The first scan passes true and expects the removed c.txt to be reported; the second passes
    // false.
    ds.setIncludeDeleted(deleted);
    ds.setRecursive(true);
    return ds;
  }

  @Test
  public void scanReportsChangesAndUpdaterWritesRelativePaths() throws Exception {
    File root = tmp.getRoot();
    File a = fetched(new File(root, "a.txt"), "alpha\n", "1");
    File b = fetched(new File(root, "b.txt"), "beta\n", "2");
    File c = fetched(new File(root, "sub/c.txt"), "gamma\n", "3");
    Files.write(b.toPath(), "BETA\n".getBytes("UTF-8"));
    c.delete();
    File d = new File(root, "sub/d.txt");
    // Four cases: a untouched, b rewritten, c deleted after its record was made, and d created
    // with no record.
    Files.write(d.toPath(), "new".getBytes("UTF-8"));

    List results = new ArrayList(), blobs = new ArrayList(), names = new ArrayList(), sizes = new ArrayList(), diffs = new ArrayList();
    FileMetadataResults fmr = new FileMetadataResults(true, results, blobs, names, sizes, diffs, new MSGErrHandlerImpl(true));
    assertTrue(scanner(root, fmr, true).scan());
    assertEquals(4, names.size());
    Object[][] expected = {
      { a, BaseMetadata.MD_SUCCESS, RFScan.CHANGETYPE_UNCHANGED, 6L, "modified=0" },
      { b, BaseMetadata.MD_SUCCESS, RFScan.CHANGETYPE_MODIFICATION, 5L, "modified=1" },
      { c, BaseMetadata.MD_SUCCESS, RFScan.CHANGETYPE_DELETION, 0L, "item-uid=3" },
      { d, BaseMetadata.MD_NO_METADATA, RFScan.CHANGETYPE_ADDITION, 3L, "" } };
    for (int i = 0; i < expected.length; i++) {
      // The lists share one index per file; each file is found by its path rather than by scan
      // order.
      int at = names.indexOf(((File) expected[i][0]).getPath());
      assertTrue(at >= 0);
      assertEquals(expected[i][1], results.get(at));
      assertEquals(expected[i][2], diffs.get(at));
      // Sizes are current byte counts: alpha plus newline is 6, BETA plus newline 5, the deleted
      // file 0 and new 3.
      assertEquals(expected[i][3], sizes.get(at));
      assertTrue(((String) blobs.get(at)).contains((String) expected[i][4]));
    }

    assertTrue(scanner(root, new FileMetadataUpdater(root.getPath(), null), false).scan());
    BaseMetadata md = MetadataFiles.read(new ByteArrayInputStream(Files.readAllBytes(new File(MetadataRecord.makeItemMetadataFilename(b.getPath())).toPath())));
    // After the updater's scan, b's record carries its path relative to the root, keeps its uid
    // and no longer has a modified field.
    assertEquals("b.txt", md.get("rel-path"));
    assertEquals("2", ((ItemMetadata) md).getItemUid());
    assertEquals(null, md.get("modified"));
  }
}
