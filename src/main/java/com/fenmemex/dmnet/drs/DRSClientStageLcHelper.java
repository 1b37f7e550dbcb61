/*
 * Sends one stage-related data request whose inputs and outputs are chosen by the
 * StageLcQueryContext fixed at construction. The caller sets the stage strings that context reads,
 * then calls execute, which wraps a new DRSDataHolder carrying dataRequestId, lets the context
 * bind values read back through the getters, and returns what lcnetClnt.rpcDataRequestService
 * gives back. The two UpdateStage constants bind oldStage and newStage with no output, while the
 * two StageUsedBy constants bind stage and declare an Integer USED output. All four share one
 * dataRequestId and differ in the QUERY_ID and parameters they bind.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

/**
 * Data Request Service Client for performing stage helper queries and updates.
 * The actual query depends on the desired context.
 * Note: oldStage - Represents the old stage, used by the UpdateStage* contexts.
 * newStage - Represents the new stage, used by the UpdateStage* contexts.
 * stage - Represents an existing stage in DM,
 * used by the StageUsedBy* contexts to determine whether this stage is currently in use.
 */
public class DRSClientStageLcHelper implements DRSClient {
    /**
     * Each constant overrides buildQuery and binds its own name() as QUERY_ID, so renaming a
     * constant changes the query id that is sent.
     */
    public enum StageLcQueryContext {
        UpdateStageWsFiles() {
            public void buildQuery(DRSDataHolderBindWrapper bw,DRSClientStageLcHelper drsClient){
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.OLD_STAGE, drsClient.getOldStage() );
                bw.bindInputValue(DRSParams.NEW_STAGE, drsClient.getNewStage() );
                bw.bindInputValue(DRSParams.QUERY_ID, name() );
            }
        },

        UpdateStageWsHistory() {
            public void buildQuery(DRSDataHolderBindWrapper bw,DRSClientStageLcHelper drsClient){
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.OLD_STAGE, drsClient.getOldStage() );
                bw.bindInputValue(DRSParams.NEW_STAGE, drsClient.getNewStage() );
                bw.bindInputValue(DRSParams.QUERY_ID, name() );
            }
        },

        // Return whether the stage is used, as Integer USED
        StageUsedByWsFiles() {
            public void buildQuery(DRSDataHolderBindWrapper bw,DRSClientStageLcHelper drsClient){
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.STAGE, drsClient.getStage() );
                bw.bindInputValue(DRSParams.QUERY_ID, name() );
                // Declaring USED as an Integer output is what lets the returned extractor carry
                // the in-use result; the UpdateStage contexts bind no output at all.
                bw.bindOutput(DRSParams.USED, Integer.class);
            }
        },

        StageUsedByWsHistory() {
            public void buildQuery(DRSDataHolderBindWrapper bw,DRSClientStageLcHelper drsClient){
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.STAGE, drsClient.getStage() );
                bw.bindInputValue(DRSParams.QUERY_ID, name() );
                bw.bindOutput(DRSParams.USED, Integer.class);
            }
        }

        ;

        public abstract void buildQuery(DRSDataHolderBindWrapper bw,DRSClientStageLcHelper drsClient);
    };

    //**********************************************
    //***** Instance Fields ************************
    LCNetClnt lcnetClnt;

    public static final int dataRequestId=DRSIndex.QUERY_SQL_FOR_STAGE_LC_HELPER;

    private StageLcQueryContext queryContext;
    /**
     * Defaulting to empty strings and ignoring null in the setters keeps every bound stage value
     * non-null, so a stage that was never set goes out as an empty string.
     */
    private String oldStage="";
    private String newStage="";
    private String stage="";

    //********************************************************
    //***** Constructor and Methods **************************
    public DRSClientStageLcHelper(LCNetClnt lcnetClnt,StageLcQueryContext queryContext ){
        this.lcnetClnt=lcnetClnt;
        this.queryContext=queryContext;
    }

    public String getOldStage() {
        return oldStage;
    }

    public void setOldStage(String oldStage) {
        if (oldStage!=null) this.oldStage = oldStage;
    }

    public String getNewStage() {
        return newStage;
    }

    public void setNewStage(String newStage) {
        if (newStage!=null) this.newStage = newStage;
    }

    public String getStage() {
        return this.stage;
    }

    public void setStage(String stage) {
        if (stage!=null) this.stage=stage;
    }

    /**
     * Setters must run before this call because buildQuery reads the current getter values. Each
     * call builds a new holder, so the client can be executed again after changing stages, and an
     * IOException from the RPC is not caught here.
     */
    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolderBindWrapper bw=DRSDataHolder.createBindWrapper(dataRequestId);
        queryContext.buildQuery(bw, this);
        return lcnetClnt.rpcDataRequestService(bw.getDataHolder());
    }
}
