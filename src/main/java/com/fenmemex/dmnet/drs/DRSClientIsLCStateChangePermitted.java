/*
 * Asks whether a lifecycle state change is permitted for a given lifecycle id, status and stage
 * uid. It binds them by name through a bind wrapper and returns the LCNetClnt reply extractor,
 * whose integer PERMITTED output carries the answer.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientIsLCStateChangePermitted implements DRSClient {
    LCNetClnt lcnetClnt;
    public static final int dataRequestId = DRSIndex.IS_LC_STATE_CHANGE_PERMITTED;
    private String lifecycleId;
    private String status;
    private Long stageUid;

    public DRSClientIsLCStateChangePermitted(LCNetClnt lcnetClnt) {
        this.lcnetClnt = lcnetClnt;
    }

    public void setLifecycleId(String lifecycleId) {
        this.lifecycleId = lifecycleId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStageUid(Long stageUid) {
        this.stageUid = stageUid;
    }

    @Override
    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolderBindWrapper bw = DRSDataHolder.createBindWrapper(dataRequestId);
        bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
        // stageUid is a boxed Long, so setStageUid must be called with a non-null value before
        // execute, or intValue throws NullPointerException. Only the low 32 bits are sent.
        bw.bindInputValue(DRSParams.STAGE_UID, stageUid.intValue());
        bw.bindInputValue(DRSParams.LIFECYCLE_ID, lifecycleId);
        bw.bindInputValue(DRSParams.SSTATUS, status);
        bw.bindOutput(DRSParams.PERMITTED, Integer.class);
        return lcnetClnt.rpcDataRequestService(bw.getDataHolder());
    }
}
