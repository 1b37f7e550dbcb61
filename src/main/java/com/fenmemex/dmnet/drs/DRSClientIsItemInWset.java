/*
 * Asks whether an item belongs to a workset. The setters store both uids. execute builds a
 * DRSDataHolder with three single-valued integer inputs and one integer output, ITEM_IN_WSET, then
 * sends it through LCNetClnt and returns the reply extractor.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientIsItemInWset implements DRSClient {
    LCNetClnt lcnetClnt;
    public static final int dataRequestId = DRSIndex.IS_ITEM_IN_WSET;
    private long itemUid;
    private long wsetUid;

    public DRSClientIsItemInWset(LCNetClnt lcnetClnt) {
        this.lcnetClnt = lcnetClnt;
    }

    public long getItemUid() {
        return itemUid;
    }

    public void setItemUid(long itemUid) {
        this.itemUid = itemUid;
    }

    public void setWsetUid(long wsetUid) {
        this.wsetUid = wsetUid;
    }

    @Override
    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolder drsDataHolder = new DRSDataHolder();
        // Unlike the other holders built field by field here, this one also records the client
        // version on the holder itself, in addition to sending it as the first input value.
        drsDataHolder.setDrsRpcClientVersion(DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
        drsDataHolder.setDataRequestId(dataRequestId);
        drsDataHolder.setNumberOfIntegerInputs(3);
        drsDataHolder.setNumberOfStringInputs(0);
        drsDataHolder.setExpectedNumberOfIntegerOutputs(1);
        drsDataHolder.setExpectedNumberOfStringOutputs(0);
        drsDataHolder.setInputParameterNames(new String[]{DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.ITEM_UID, DRSParams.WSET_UID});
        drsDataHolder.setOutputParameterNames(new String[]{DRSParams.ITEM_IN_WSET});
        drsDataHolder.setNumberOfValuesInEachInputParameter(new int[]{1, 1, 1});
        // Both uids are narrowed with (int) casts to their low 32 bits.
        drsDataHolder.setValuesOfAllIntegerInputParameters(new int[]{DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE, (int) itemUid, (int) wsetUid});
        drsDataHolder.setValuesOfAllStringInputParameters(new String[]{""});
        return lcnetClnt.rpcDataRequestService(drsDataHolder);
    }
}
