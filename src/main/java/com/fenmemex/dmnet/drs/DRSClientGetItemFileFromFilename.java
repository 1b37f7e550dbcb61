/*
 * Looks up an item file by revision, file name and directory within a workset and baseline. The
 * setters store the inputs. execute lays them into a DRSDataHolder as three integer and three
 * string single-valued parameters, sends it through LCNetClnt and returns the reply extractor.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientGetItemFileFromFilename implements DRSClient {
    LCNetClnt lcnetClnt;
    public static final int dataRequestId = DRSIndex.GET_ITEM_FROM_FILE_NAME;
    private long worksetUid;
    private long baselineUid;
    private String wsFile;
    private String revision;
    private String wsDir;

    public DRSClientGetItemFileFromFilename(LCNetClnt lcnetClnt) {
        this.lcnetClnt = lcnetClnt;
    }

    public long getWorksetUid() {
        return worksetUid;
    }

    public void setWorksetUid(long worksetUid) {
        this.worksetUid = worksetUid;
    }

    public long getBaselineUid() {
        return baselineUid;
    }

    public void setBaselineUid(long baselineUid) {
        this.baselineUid = baselineUid;
    }

    public String getWsFile() {
        return wsFile;
    }

    public void setWsFile(String wsFile) {
        this.wsFile = wsFile;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getWsDir() {
        return wsDir;
    }

    /**
     * A null directory is stored as the empty string, so this slot of the string input array is
     * not null once the setter has run. Other strings are stored as given.
     */
    public void setWsDir(String wsDir) {
        this.wsDir = wsDir == null ? "" : wsDir;
    }

    @Override
    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolder drsDataHolder = new DRSDataHolder();
        drsDataHolder.setDataRequestId(dataRequestId);
        drsDataHolder.setNumberOfIntegerInputs(3);
        drsDataHolder.setNumberOfStringInputs(3); //rev, path, dir
        drsDataHolder.setExpectedNumberOfIntegerOutputs(4);
        drsDataHolder.setExpectedNumberOfStringOutputs(7);
        // Names run integers first, then strings, in the same order as the value arrays below:
        // version, workset, baseline, then revision, file name, directory.
        drsDataHolder.setInputParameterNames(new String[]{DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.WSET_UID, DRSParams.BASELINE_UID, DRSParams.REVISION, DRSParams.FILE_NAME, DRSParams.DIR_NAME});
        // Eleven output names, matching the four integer plus seven string outputs expected above.
        drsDataHolder.setOutputParameterNames(new String[]{DRSParams.OBJ_UID, DRSParams.DIR_UID, DRSParams.LENGTH, DRSParams.FILE_VERSION, DRSParams.ITEM_SPEC, DRSParams.FULL_PATH, DRSParams.CREATED_DATE_TIME, DRSParams.UPDATED_DATE_TIME, DRSParams.DESCRIPTION, DRSParams.USER_NAME, DRSParams.EXTRACTED});
        drsDataHolder.setNumberOfValuesInEachInputParameter(new int[]{1, 1, 1, 1, 1, 1});
        // Both uids are narrowed with (int) casts, keeping only their low 32 bits.
        drsDataHolder.setValuesOfAllIntegerInputParameters(new int[]{DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE, (int) worksetUid, (int) baselineUid});
        drsDataHolder.setValuesOfAllStringInputParameters(new String[]{revision, wsFile, wsDir});
        return lcnetClnt.rpcDataRequestService(drsDataHolder);
    }
}
