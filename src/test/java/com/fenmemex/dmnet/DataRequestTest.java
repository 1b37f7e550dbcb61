/*
 * Integration tests for the data-request classes over a connection from StandInCase.open. Each
 * query gets its inputs through setters or getValues().setValue. After execute, the returned
 * extractor is read by parameter name as int or String arrays. The first test walks through each
 * read-only request and its expected answer. The second shows that updates change what later
 * queries see, and that a failing or unknown request comes back as an empty or failed result, not
 * an exception.
 */
package com.fenmemex.dmnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmemex.dmnet.drs.*;
import com.fenmemex.dmnet.drs.DRSClientGetParents.GetParentQueryContext;
import com.fenmemex.dmnet.drs.DRSClientStageLcHelper.StageLcQueryContext;
import com.fenmemex.dmnet.drs.DRSClientUploadProjectQueries.UploadProjectQueryContext;

import java.util.Arrays;

import org.junit.Test;

public class DataRequestTest extends StandInCase {

  /**
   * Arrays.toString lets one assertEquals check both the order and the count of the values, as in
   * "[700, 700, 702]". A null array shows as "null".
   */
  private static String ints(DRSOutputDataExtractor ex, String name) {
    return Arrays.toString(ex.getIntValues(name));
  }

  private static String strs(DRSOutputDataExtractor ex, String name) {
    return Arrays.toString(ex.getStringValues(name));
  }

  /**
   * keyValues alternates parameter name and value. String values use the String setter, and any
   * other value is cast to Integer, so a Long value gives ClassCastException. An odd-length list
   * runs past the end of the array. Each call builds a new query for the given context.
   */
  private DRSOutputDataExtractor parents(LCNetClnt c, GetParentQueryContext ctx, Object... keyValues) throws Exception {
    DRSClientGetParents q = new DRSClientGetParents(c, ctx);
    for (int i = 0; i < keyValues.length; i += 2) {
      if (keyValues[i + 1] instanceof String)
        q.getValues().setValue((String) keyValues[i], (String) keyValues[i + 1]);
      else
        q.getValues().setValue((String) keyValues[i], (Integer) keyValues[i + 1]);
    }
    return q.execute();
  }

  @Test
  public void answersEachDataRequest() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    DRSClientIsItemInWset inWset = new DRSClientIsItemInWset(c);
    inWset.setItemUid(700);
    inWset.setWsetUid(10);
    assertEquals("[1]", ints(inWset.execute(), DRSParams.ITEM_IN_WSET));

    DRSClientGetItemFileFromFilename byName = new DRSClientGetItemFileFromFilename(c);
    byName.setWorksetUid(10);
    byName.setWsFile("pay.c");
    byName.setWsDir("payroll/src");
    byName.setRevision("2");
    // FULL_PATH joins the directory and file name. EXTRACTED comes back as the String "1", while
    // LENGTH is an int.
    DRSOutputDataExtractor ex = byName.execute();
    assertEquals("[50]", ints(ex, DRSParams.LENGTH));
    assertEquals("[payroll/src/pay.c]", strs(ex, DRSParams.FULL_PATH));
    assertEquals("[1]", strs(ex, DRSParams.EXTRACTED));

    DRSClientGetLatestItemRevision latest = new DRSClientGetLatestItemRevision(c);
    latest.setWorksetUid(10);
    latest.setProductId("PAYROLL");
    latest.setItemId("PAY-SRC");
    latest.setItemVariant("A");
    latest.setItemTypeName("SRC");
    ex = latest.execute();
    assertEquals("[2]", ints(ex, DRSParams.FILE_VERSION));
    // The spec has the form product:item.variant-type;revision, here with revision 2.
    assertEquals("[PAYROLL:PAY-SRC.A-SRC;2]", strs(ex, DRSParams.ITEM_SPEC));

    DRSClientQCReplOutwardOrInwardTransferToItem repl = new DRSClientQCReplOutwardOrInwardTransferToItem(c);
    repl.setRepInward(1);
    repl.setProductId("PAYROLL");
    repl.setItemId("PAY-SRC");
    repl.setVariant("A");
    repl.setRevision("2");
    repl.setFilterSuccess("Y");
    assertEquals("[501]", ints(repl.execute(), DRSParams.REL_UIDS));

    DRSClientExpandRevisions expand = new DRSClientExpandRevisions(c);
    expand.setWorksetUid(10);
    expand.setUidList(new long[] { 700, 702 });
    // OBJ_UIDS and ITEM_SPECS line up index by index. Uid 700 appears twice because revisions ;1
    // and ;2 of PAY-SRC both map to it, and 702 maps to the README revision.
    ex = expand.execute();
    assertEquals("[700, 700, 702]", ints(ex, DRSParams.OBJ_UIDS));
    assertEquals("[PAYROLL:PAY-SRC.A-SRC;1, PAYROLL:PAY-SRC.A-SRC;2, PAYROLL:README-DOC.A-DOC;1]", strs(ex, DRSParams.ITEM_SPECS));

    DRSClientQCDimDirToDimDir sub = new DRSClientQCDimDirToDimDir(c);
    sub.setDirUid(81);
    sub.setContainerUid(10);
    sub.setIncludeRoot(true);
    assertEquals("[payroll/docs, payroll/docs/guide]", strs(sub.execute(), DRSParams.DIR_PATHES));

    DRSClientQueryRelsRecursiveItems recursive = new DRSClientQueryRelsRecursiveItems(c);
    recursive.setWsetUid(10);
    recursive.setDirUid(79);
    assertEquals("[700, 701, 702]", ints(recursive.execute(), DRSParams.OBJ_UIDS));

    assertEquals("[payroll/src]", strs(parents(c, GetParentQueryContext.QueryItemParentDir, DRSParams.UID, 700, DRSParams.WSET_UID, 10),
        DRSParams.FULL_PATHS));
    // Directory 80's parent is 79, the same directory whose recursive item listing is checked
    // above.
    assertEquals("[79]", ints(parents(c, GetParentQueryContext.QueryDirParentDir, DRSParams.UID, 80, DRSParams.WSET_UID, 10), DRSParams.DIR_UIDS));
    assertEquals("[LC_CR]", strs(parents(c, GetParentQueryContext.GetChDocParentLC, DRSParams.CHDOC_UID, 30), DRSParams.LC_ID));
    assertEquals("[LC_SRC]", strs(parents(c, GetParentQueryContext.GetParentLC, DRSParams.PRODUCT_NAME, "PAYROLL", DRSParams.TYPE_NAME, "SRC",
        DRSParams.SCOPE, "ITEM"), DRSParams.LC_ID));
    assertEquals("[PAYROLL:DOC_RULES]", strs(parents(c, GetParentQueryContext.QueryUploadProjectFromRule, DRSParams.SPEC_UID, 1202),
        DRSParams.UPLOAD_PROJECTS_FROM_RULE));
    // A filter mask of INFO.value() limits the answer to INFO relationships, so RELTYPES_STR holds
    // only "INFO".
    ex = parents(c, GetParentQueryContext.QueryBaselineParentWorkset, DRSParams.BASELINE_UID, 90, DRSParams.QUERY_FILTER_MASK,
        GetParentQueryContext.QueryRelTypesFilterMask.INFO.value());
    assertEquals("[12]", ints(ex, DRSParams.PARENT_UIDS));
    assertEquals("[INFO]", strs(ex, DRSParams.RELTYPES_STR));
    assertEquals("[90]", ints(parents(c, GetParentQueryContext.QueryBaselineParentBaseline, DRSParams.BASELINE_UID, 91,
        DRSParams.QUERY_FILTER_MASK, 0), DRSParams.PARENT_UIDS));
    // With mask 3, RELTYPES_INT and PART_SPECS line up: type 1 goes with ENGINE and type 2 with
    // REPORTS.
    ex = parents(c, GetParentQueryContext.QueryItemParentPart, DRSParams.ITEM_UID, 700, DRSParams.QUERY_FILTER_MASK, 3);
    assertEquals("[1, 2]", ints(ex, DRSParams.RELTYPES_INT));
    assertEquals("[PAYROLL:ENGINE.AAAA, PAYROLL:REPORTS.AAAA]", strs(ex, DRSParams.PART_SPECS));
    ex = parents(c, GetParentQueryContext.QueryPartParentPart, DRSParams.PART_UID, 22, DRSParams.QUERY_FILTER_MASK, 0, DRSParams.STATUS, "OBSOLETE");
    assertEquals("[20]", ints(ex, DRSParams.PART_UIDS));
    assertEquals("[BREAKDOWN]", strs(ex, DRSParams.RELTYPES_STR));
    assertEquals("[21]", ints(parents(c, GetParentQueryContext.QueryParentPathesForParts, DRSParams.REQUEST_UID, 30), DRSParams.PARENT_UID));

    DRSClientQueryProductPartsRecursive parts = new DRSClientQueryProductPartsRecursive(c);
    parts.setProductName("PAYROLL");
    ex = parts.execute();
    // PARENT_PART_UIDS lines up with PART_SPECS. The PAYROLL part has parent 0, and ENGINE and
    // REPORTS both have parent 20.
    assertEquals("[0, 20, 20]", ints(ex, DRSParams.PARENT_PART_UIDS));
    assertEquals("[PAYROLL:PAYROLL.AAAA, PAYROLL:ENGINE.AAAA, PAYROLL:REPORTS.AAAA]", strs(ex, DRSParams.PART_SPECS));

    DRSClientQueryRelationships rels = new DRSClientQueryRelationships(c);
    rels.setParentUid(30);
    rels.setChildUid(700);
    rels.setWsetUid(10);
    rels.setParentObjectType(2);
    rels.setChildObjectType(1);
    ex = rels.execute();
    // REL_TYPES and REL_NAMES line up: 1 is "In Response To" and 4 is "Affected".
    assertEquals("[1, 4]", ints(ex, DRSParams.REL_TYPES));
    assertEquals("[In Response To, Affected]", strs(ex, DRSParams.REL_NAMES));

    // Each UploadProjectQueryContext needs its own set of setters, so a new query object is built
    // for each context.
    DRSClientUploadProjectQueries upload = new DRSClientUploadProjectQueries(c, UploadProjectQueryContext.QueryAttrsUploadProject);
    upload.setQueryAttrs(new Integer[] { 3, 4 });
    upload.setProductName("PAYROLL");
    upload.setId("JAVA_RULES");
    upload.setExtension("java");
    ex = upload.execute();
    assertEquals("[1201]", ints(ex, DRSParams.SPEC_UID));
    assertEquals("[PAYROLL:ENV_JAVA]", strs(ex, DRSParams.UPLOAD_ENV_SPEC));
    upload = new DRSClientUploadProjectQueries(c, UploadProjectQueryContext.QueryUploadProjectSpec);
    upload.setGetAllRuleSets(true);
    upload.setId("");
    upload.setFilterSpec("PAYROLL:%");
    upload.setExtension("txt");
    assertEquals("[PAYROLL:DOC_RULES]", strs(upload.execute(), DRSParams.UPLOAD_PROJ_SPEC));
    upload = new DRSClientUploadProjectQueries(c, UploadProjectQueryContext.QueryUploadProjectSpecWithProduct);
    upload.setProductName("PAYROLL");
    upload.setExtension("java");
    assertEquals("[PAYROLL:JAVA_RULES]", strs(upload.execute(), DRSParams.UPLOAD_PROJ_SPEC));

    DRSClientQCBaseDbaseToDimDir dirs = new DRSClientQCBaseDbaseToDimDir(c);
    dirs.setWsetUid(10);
    // DIR_NAMES holds single path segments, not the full paths that DIR_PATHES returns.
    assertEquals("[payroll, docs, guide, src]", strs(dirs.execute(), DRSParams.DIR_NAMES));
    DRSClientQueryAttrsDimDirectory dir = new DRSClientQueryAttrsDimDirectory(c);
    dir.setWsetUid(10);
    dir.setDirName("payroll/docs");
    assertEquals("[81]", ints(dir.execute(), DRSParams.DIR_UID));

    DRSClientIsLCStateChangePermitted permitted = new DRSClientIsLCStateChangePermitted(c);
    permitted.setLifecycleId("LC_SRC");
    permitted.setStatus("WORKING");
    permitted.setStageUid(60L);
    assertEquals("[1]", ints(permitted.execute(), DRSParams.PERMITTED));

    DRSClientQCBaselineToState states = new DRSClientQCBaselineToState(c);
    states.setBaselineUid(90);
    assertEquals("[2, 3]", ints(states.execute(), DRSParams.STATES));

    DRSClientQueryWorksetDimRevisionHistory history = new DRSClientQueryWorksetDimRevisionHistory(c);
    history.setUid(10L);
    ex = history.execute();
    // HISTORY_UID and HISTORY_COMMENT line up, and 1002's previous object, checked below, is 1001.
    assertEquals("[1001, 1002]", ints(ex, DRSParams.HISTORY_UID));
    assertEquals("[Created, Overtime]", strs(ex, DRSParams.HISTORY_COMMENT));
    DRSClientQueryWorkSetParent parent = new DRSClientQueryWorkSetParent(c);
    parent.setUid(1002L);
    parent.setParentClass(1);
    ex = parent.execute();
    assertEquals("[1001]", ints(ex, DRSParams.PREV_OBJ_UID));
    assertEquals("[REVISE]", strs(ex, DRSParams.HISTORY_TYPE_STR));
    c.close(true);
  }

  @Test
  public void updatesAreSeenAndFailuresAnswered() throws Exception {
    LCNetClnt c = open("alice", "alicepw");
    DRSClientStageLcHelper used = new DRSClientStageLcHelper(c, StageLcQueryContext.StageUsedByWsFiles);
    used.setStage("QA");
    assertEquals("[0]", ints(used.execute(), DRSParams.USED));
    DRSClientStageLcHelper move = new DRSClientStageLcHelper(c, StageLcQueryContext.UpdateStageWsFiles);
    move.setOldStage("DEV");
    move.setNewStage("QA");
    // An update still returns a result that is not empty.
    assertTrue(!move.execute().isResultEmpty());
    assertEquals("[2]", ints(used.execute(), DRSParams.USED));
    DRSClientStageLcHelper moveHistory = new DRSClientStageLcHelper(c, StageLcQueryContext.UpdateStageWsHistory);
    moveHistory.setOldStage("DEV");
    moveHistory.setNewStage("QA");
    moveHistory.execute();
    DRSClientStageLcHelper usedHistory = new DRSClientStageLcHelper(c, StageLcQueryContext.StageUsedByWsHistory);
    usedHistory.setStage("QA");
    assertEquals("[2]", ints(usedHistory.execute(), DRSParams.USED));

    DRSClientResetFilesLC reset = new DRSClientResetFilesLC(c);
    reset.setLifecycleId("LC_SRC");
    reset.setStatus("WORKING");
    assertTrue(!reset.execute().isResultEmpty());
    DRSClientUpdateFilesLC update = new DRSClientUpdateFilesLC(c);
    update.setStageId("LIVE");
    update.execute();
    // Only the stage changes before the rerun, so the count now reflects the files moved to LIVE
    // by update.
    used.setStage("LIVE");
    assertEquals("[4]", ints(used.execute(), DRSParams.USED));

    DRSClientIsLCStateChangePermitted none = new DRSClientIsLCStateChangePermitted(c);
    none.setLifecycleId("NO_SUCH_LC");
    none.setStatus("WORKING");
    none.setStageUid(60L);
    // An unknown lifecycle gives an empty result, not an exception.
    assertTrue(none.execute().isResultEmpty());
    // A raw DRSDataHolder is sent straight through rpcDataRequestService, and the failure shows up
    // in hasRPCExecutionFailed, not as an exception.
    assertTrue(c.rpcDataRequestService(new DRSDataHolder(999)).hasRPCExecutionFailed());
    c.close(true);
  }
}
