/*
 * Exercises the client's project-context, privilege, role, remote-execution, upload-rule and build
 * calls against the server's fixed data. Each test opens one session, checks the values decoded
 * from the replies and closes it. Several calls fill a list passed in or return parallel arrays,
 * and the assertions pin down their layout.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PcmsTest extends StandInCase {

  @Test
  public void setsGetsAndQueriesTheProjectContext() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    ProjectContext in = new ProjectContext();
    in.setProjectProduct("PAYROLL");
    in.setProjectId("RELEASE_1");
    in.setRequestId("PAYROLL_CR_2");
    // The mask ORs the PROJECT_SPEC and REQUEST_ID flags; the reply is expected to resolve the
    // project and request set above into the uids checked next.
    in.setValueMask(ProjectContext.PCV.PROJECT_SPEC | ProjectContext.PCV.REQUEST_ID);
    List roots = new ArrayList();
    assertEquals(1, c.rpcSetProjectContext(ProjectContext.PCM.UPDATE, in, roots));
    ProjectContext got = c.rpcGetProjectContext();
    assertEquals(11, got.getProjectUid());
    assertEquals(10, got.getRootProjectUid());
    assertEquals("MAINLINE", got.getRootProjectId());
    assertEquals(31, got.getRequestUid());
    assertEquals("/work/payroll-r1", got.getProjectWorkArea());
    // getProjectContext, unlike rpcGetProjectContext, is expected to give back the context stored
    // by the last successful set.
    assertEquals("RELEASE_1", c.getProjectContext().getProjectId());

    ProjectContext byUid = new ProjectContext();
    byUid.setProjectUid(11);
    byUid.setValueMask(ProjectContext.PCV.PROJECT_UID);
    // The roots list from the set call is reused; after the query it is expected to hold exactly
    // one RootProjectInfo.
    ProjectContext q = c.rpcQueryProjectContext(byUid, roots);
    assertEquals("RELEASE_1", q.getProjectId());
    assertEquals(1, roots.size());
    assertEquals("PAYROLL:MAINLINE", ((ProjectContext.RootProjectInfo) roots.get(0)).getSpec());

    in.setRequestId("NO_SUCH_CR");
    assertEquals(-1, c.rpcSetProjectContext(ProjectContext.PCM.UPDATE, in, roots));
    ProjectContext branch = new ProjectContext();
    branch.setBranchName("NO_SUCH_BRANCH");
    branch.setValueMask(ProjectContext.PCV.BRANCH_NAME);
    assertEquals(-1, c.rpcSetProjectContext(ProjectContext.PCM.SWITCH, branch, roots));
    // Both failed sets, an unknown request and an unknown branch, must leave the earlier context
    // in place: project uid 11 and request uid 31.
    assertEquals(11, c.getProjectContext().getProjectUid());
    assertEquals(31, c.rpcGetProjectContext().getRequestUid());
    c.close(true);
  }

  @Test
  public void answersPrivilegesRolesAndUsers() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    // The same check passes for one user, fails for another, and fails again when only the last
    // argument changes from 100 to 200.
    assertTrue(c.rpcPcmsHasPrivilege("alice", 500, "PAYROLL", 1, 100));
    assertFalse(c.rpcPcmsHasPrivilege("dmsys", 500, "PAYROLL", 1, 100));
    assertFalse(c.rpcPcmsHasPrivilege("alice", 500, "PAYROLL", 1, 200));
    assertArrayEquals(new int[] { 0, 0 }, c.rpcPcmsGetPrivilegeRules("PAYROLL", 1, 200, 2, 0).getPrivEnabled());

    PcmsPrivilegeRules rules = c.rpcPcmsGetPrivilegeRules("PAYROLL", 1, 100, 2, 0);
    assertEquals(Arrays.asList("ITEM_UPDATE", "ITEM_DELETE"), Arrays.asList(rules.getPrivNames()));
    assertArrayEquals(new int[] { 1, 0 }, rules.getPrivEnabled());
    // Rule and scope names are flat arrays split by the counts: rulesPerPriv {2,1} gives
    // ITEM_UPDATE the first two rule names and ITEM_DELETE the third, and scopePerRule {1,2,0}
    // gives DEV_UPDATE one scope, TEST_UPDATE the next two and ADMIN_DELETE none.
    assertArrayEquals(new int[] { 2, 1 }, rules.getRulesPerPriv());
    assertEquals(Arrays.asList("DEV_UPDATE", "TEST_UPDATE", "ADMIN_DELETE"), Arrays.asList(rules.getRuleNames()));
    assertArrayEquals(new int[] { 1, 0, 0 }, rules.getRuleMet());
    assertArrayEquals(new int[] { 1, 2, 0 }, rules.getScopePerRule());
    assertEquals(Arrays.asList("PAYROLL", "PAYROLL", "PAYROLL:TEST"), Arrays.asList(rules.getScopeNames()));

    String[][] roles = c.rpcPcmsGetUserRoles("", "alice", "", "", 100, "");
    // Each role comes back as a row of three strings.
    assertEquals("[[DEVELOPER, N, P], [REVIEWER, Y, S]]", Arrays.deepToString(roles));
    assertEquals(Arrays.asList("DEV_SECTION", "TEST_SECTION"), Arrays.asList(c.rpcPcmsGetRSNames(100)));
    PcmsRSAttrs attrs = c.rpcPcmsGetRSAttrs(100, 0, "DEVELOPER", "OPEN", "alice");
    assertEquals("DEV_SECTION", attrs.getroleSection());
    assertArrayEquals(new int[] { 1, 3 }, attrs.getAttrs());
    // For the other user the same query is expected to give null, not an empty result.
    assertNull(c.rpcPcmsGetRSAttrs(100, 0, "DEVELOPER", "OPEN", "bob"));
    boolean[][] eval = c.rpcPcmsEvaluateAttrRules(100, 0, "PAYROLL", "CR", "", "OPEN", "", new int[] { 1, 2, 3 });
    // One row of two flags for each of the three attribute numbers passed in.
    assertEquals("[[true, true], [false, true], [false, false]]", Arrays.deepToString(eval));

    PcmsShowUsers users = c.rpcPcmsGetShowUsers(1, 100);
    // The arrays are parallel with one entry per user and role pair, so a user holding two roles
    // appears twice.
    assertEquals(Arrays.asList("alice", "alice", "bob"), Arrays.asList(users.getUserNames()));
    assertEquals(Arrays.asList("DEVELOPER", "REVIEWER", "TESTER"), Arrays.asList(users.getRoleNames()));
    assertEquals("Leeds", users.getSiteNames()[2]);
    PcmsUserRoles pending = c.rpcPcmsGetPendingRoles(1, 100);
    assertEquals(Arrays.asList("bob"), Arrays.asList(pending.getUserNames()));
    assertEquals(Arrays.asList("DEVELOPER"), Arrays.asList(pending.getRoleNames()));
    c.close(true);
  }

  @Test
  public void runsATemplateRemotely() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    LCNetClnt.ScriptResults res = c.rpcRemoteExecution(1, "nightly_build", "/templates", "alice", "alicepw",
        new LCNetClnt.TemplateParameter[] { new LCNetClnt.TemplateParameter("TARGET", "payroll.jar"),
            new LCNetClnt.TemplateParameter("OPTS", new String[] { "-v", "-x" }) });
    // Each parameter follows the template and directory as name=value; an array value is joined
    // with commas, and in the URL that comma is percent-encoded as %2C.
    assertEquals("template=nightly_build;directory=/templates;TARGET=payroll.jar;OPTS=-v,-x", res.getJobData());
    assertEquals("http://build.example/jobs?template=nightly_build&TARGET=payroll.jar&OPTS=-v%2C-x", res.getUrl());
    assertEquals(2, res.getReturnCode());
    // A wrong password makes the call return null rather than a result with an error code.
    assertNull(c.rpcRemoteExecution(1, "nightly_build", "/templates", "alice", "wrong", new LCNetClnt.TemplateParameter[0]));
    c.close(true);
  }

  @Test
  public void answersAndCopiesUploadRules() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    assertEquals("[[FORMAT, ASCII], [ITEM_TYPE, SRC]]", Arrays.deepToString(c.rpcDuRules("JAVA_RULES", "src/Pay.java", "PAYROLL")));
    String[] files = { "src/Tax.java", "notes.txt" };
    assertEquals("[[[FORMAT, ASCII], [ITEM_TYPE, SRC]], null]",
        Arrays.deepToString(c.rpcDuRules2("JAVA_RULES", "P", "PAYROLL", "WS", "/ws", "/ctx", files, false)));
    assertEquals("[[[FORMAT, ASCII], [ITEM_TYPE, SRC]], [[$UPLOAD_ERROR, 0]]]",
        Arrays.deepToString(c.rpcDuRules2("JAVA_RULES", "P", "PAYROLL", "WS", "/ws", "/ctx", files, true)));
    assertTrue(c.rpcCopyDuRules("JAVA_RULES", "NEW_RULES", "PAYROLL:PAYROLL"));
    assertEquals("[[ITEM_TYPE, IMG]]", Arrays.deepToString(c.rpcDuRules("NEW_RULES", "logo.png", "PAYROLL")));
    // Copying a rule set that does not exist returns false.
    assertFalse(c.rpcCopyDuRules("NO_RULES", "OTHER_RULES", "PAYROLL:PAYROLL"));
    c.close(true);
  }

  @Test
  public void answersBuilds() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    assertArrayEquals(new int[] { 900, 901 }, c.rpcGetTargets(10, 0, 60, new int[] { 700, 701 }));
    // No items in gives an empty array, not null.
    assertArrayEquals(new int[0], c.rpcGetTargets(10, 0, 60, new int[0]));
    LCNetClnt.Dependencies deps = c.rpcGetDependencies(LCNetClnt.Dependencies.IMODE_FCN_ITEMS, 10, 0, "RELEASE", new int[] { 700 });
    assertEquals(2, deps.getDependentItems().length);
    assertEquals(702, deps.getDependentItems()[1].getUid());
    assertEquals(2, deps.getDependentItems()[1].getDepth());
    assertEquals("bin/payroll.jar", deps.getBuildTargets()[0].getFileSpec());
    List objects = c.rpcPcmsGetBuildObjects(0, 10, 0, "RELEASE", "DEV", 0, false, null);
    // The list is expected to hold three string arrays, in this order.
    assertEquals("[[payroll.jar], [src/Pay.java, src/Tax.java], [build.xml]]", Arrays.deepToString(objects.toArray()));
    String[][] kept = c.rpcPreserveBuilderTargets("PAYROLL:WS_MAIN", "PAYROLL:WS_DEV", "AREA1", "build", "out",
        Arrays.asList("PAYROLL:PAY.JAR", "PAYROLL:TAX.JAR"), Arrays.asList("pay.jar", "tax.jar"), "PAYROLL_CR_1", "DEV", "unix",
        "PAYROLL:BL1", new ArrayList(), Boolean.FALSE, "PAYROLL:PAYROLL", 900);
    // One row per target: its item spec, the output folder joined with its filename (out and
    // pay.jar give out/pay.jar), and the first workset argument.
    assertEquals("[[PAYROLL:PAY.JAR, out/pay.jar, PAYROLL:WS_MAIN], [PAYROLL:TAX.JAR, out/tax.jar, PAYROLL:WS_MAIN]]", Arrays.deepToString(kept));
    c.close(true);
  }
}
