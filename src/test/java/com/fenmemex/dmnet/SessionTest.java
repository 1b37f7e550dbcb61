/*
 * Covers login checks, opening and closing sessions, pool statistics, the debug log and server
 * symbol lookups, each against a fresh server from StandInCase.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class SessionTest extends StandInCase {

  @Test
  public void checksCredentials() throws Exception {
    // authenticateCredentials checks a user and password against an address without the test
    // holding an open client.
    assertTrue(DmNetFacade.authenticateCredentials("alice", "alicepw", address));
    assertFalse(DmNetFacade.authenticateCredentials("alice", "wrong", address));
  }

  @Test
  public void opensAndClosesASession() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    assertTrue(c.connectedToDimensions());
    c.close(true);
    assertFalse(c.connectedToDimensions());

    // A failed login still yields a client object, unconnected, whose error handler holds the
    // failure text.
    LCNetClnt bad = open("alice", "nope");
    assertFalse(bad.connectedToDimensions());
    assertTrue(bad.getErrorHandler().get().contains("Authentication failed for user alice"));
    bad.close(false);
  }

  @Test
  public void listsPoolStatistics() throws Exception {
    LCNetClnt a = open("alice", "alicepw");
    LCNetClnt b = open("bob", "bobpw");
    PoolStats ps = a.rpcGetPoolStats();
    assertEquals(2, ps.numberSessions());
    assertEquals(Arrays.asList("alice", "bob"), Arrays.asList(ps.users()));
    assertEquals(2, ps.sessionId().length);
    String[] html = DmNetFacade.getPoolStatsHTML(address);
    // The first HTML string is expected to start with a row giving the session count, and the
    // second to list each user in its own cell.
    assertTrue(html[0].startsWith("<tr><td>2</td>"));
    assertTrue(html[1].contains("<td>alice</td>") && html[1].contains("<td>bob</td>"));
    b.close(true);
    // Closing one session drops the count from 2 to 1.
    assertEquals(1, a.rpcGetPoolStats().numberSessions());
    a.close(true);
  }

  @Test
  public void writesTheDebugLog() throws Exception {
    File log = tmp.newFile("dmnet.log");
    DmNetFacade.setDebugLogFile(log.getPath(), 4);
    DmNetFacade.authenticateCredentials("alice", "alicepw", address);
    String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
    assertTrue(text.contains("Discarding errors in rpcExecute"));
    // The log file is set through a static method, so it is set back with level 0 before the next
    // test runs.
    DmNetFacade.setDebugLogFile(log.getPath(), 0);
  }

  @Test
  public void answersServerInformation() throws Exception {
    LCNetClnt c = open("dmsys", "dmsys");
    assertEquals("819", c.rpcPcmsGetSymbol("PCMS_DEFAULT_CODEPAGE"));
    assertNull(c.rpcPcmsGetSymbol("NO_SUCH_SYMBOL"));
    assertEquals(Arrays.asList("rtmuser", "rtmpass"), c.rpcGetRtmLogin());
    c.close(true);
  }
}
