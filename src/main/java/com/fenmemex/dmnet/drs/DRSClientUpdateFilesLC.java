/*
 * Sends the single UPDATE_WSF_LC_STATE_STAGE_CHANGE data request, binding the client version and
 * the stage id given through setStageId, and returns the extractor from
 * lcnetClnt.rpcDataRequestService.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

/**
 * Data Request Service Client for updating the lifecycle state of workspace files
 * after a stage change.
 */
public class DRSClientUpdateFilesLC implements DRSClient {
    //**********************************************
    //***** Instance Fields ************************
    LCNetClnt lcnetClnt;

    public static final int dataRequestId=DRSIndex.UPDATE_WSF_LC_STATE_STAGE_CHANGE;
    private String stageId;



    //********************************************************
    //***** Constructor and Methods **************************
    public DRSClientUpdateFilesLC(LCNetClnt lcnetClnt ){
        this.lcnetClnt=lcnetClnt;
    }

    public void setStageId(String stageId) {
        this.stageId=stageId;
    }

    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolderBindWrapper bw=DRSDataHolder.createBindWrapper(dataRequestId);
        bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
        // stageId has no default and no null guard, so if setStageId was never called the value
        // bound here is null.
        bw.bindInputValue(DRSParams.STAGE_ID, stageId);

        return lcnetClnt.rpcDataRequestService(bw.getDataHolder());
    }
}
