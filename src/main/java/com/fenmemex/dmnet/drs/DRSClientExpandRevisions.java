/*
 * Sends an expand-revisions data request. The caller sets a workset uid and a list of uids.
 * execute then packs them into a DRSDataHolder, sends it through the LCNetClnt RPC and returns the
 * extractor for the reply. The setters only store state that execute reads later, so both must be
 * called first.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientExpandRevisions implements DRSClient {
    LCNetClnt lcnetClnt;
    public static final int dataRequestId = DRSIndex.EXPAND_REVISIONS;
    private long worksetUid;
    private long[] uidList;

    public DRSClientExpandRevisions(LCNetClnt lcnetClnt) {
        this.lcnetClnt = lcnetClnt;
    }

    public long getWorksetUid() {
        return worksetUid;
    }

    public void setWorksetUid(long worksetUid) {
        this.worksetUid = worksetUid;
    }

    public long[] getUidList() {
        return uidList;
    }

    public void setUidList(long[] uidList) {
        this.uidList = uidList;
    }

    /**
     * Builds the flat integer value array in parameter order: client version, workset uid, then
     * every uid. For uidList {7, 9} it yields {version, worksetUid, 7, 9}, length 4. Each (int)
     * cast keeps only the low 32 bits of its long.
     */
    private int[] getValuesOfAllIntegerInputParameters() {
        // DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.WSET_UID, DRSParams.UIDS
        int[] input = new int[2 + uidList.length];
        input[0] = DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE;
        input[1] = (int) worksetUid;
        for (int i = 2; i < input.length; i++) {
            input[i] = (int) uidList[i - 2];
        }
        return input;
    }

    @Override
    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolder drsDataHolder = new DRSDataHolder();
        drsDataHolder.setDataRequestId(dataRequestId);
        drsDataHolder.setNumberOfIntegerInputs(3);
        drsDataHolder.setNumberOfStringInputs(0);
        drsDataHolder.setExpectedNumberOfIntegerOutputs(1);
        drsDataHolder.setExpectedNumberOfStringOutputs(1);
        drsDataHolder.setInputParameterNames(new String[]{DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.WSET_UID, DRSParams.UIDS});
        drsDataHolder.setOutputParameterNames(new String[]{DRSParams.OBJ_UIDS,  DRSParams.ITEM_SPECS});
        // The third parameter carries uidList.length values, so an empty list sends zero uids.
        // setUidList must have been called before this point, or this line throws
        // NullPointerException.
        drsDataHolder.setNumberOfValuesInEachInputParameter(new int[]{1, 1, uidList.length});
        drsDataHolder.setValuesOfAllIntegerInputParameters(getValuesOfAllIntegerInputParameters());
        drsDataHolder.setValuesOfAllStringInputParameters(new String[]{}) ;
        return lcnetClnt.rpcDataRequestService(drsDataHolder);
    }
}
