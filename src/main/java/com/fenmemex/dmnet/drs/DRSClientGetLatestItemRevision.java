/*
 * Requests the latest revision of an item, identified by product, item id, variant and type name
 * within a workset. The setters store the fields. execute builds a DRSDataHolder with two integer
 * and four string single-valued inputs, sends it through LCNetClnt and returns the reply
 * extractor.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientGetLatestItemRevision implements DRSClient {
    LCNetClnt lcnetClnt;
    public static final int dataRequestId = DRSIndex.GET_LATEST_ITEM_REVISION;
    private String productId;
    private String itemId;
    private String itemVariant;
    private String itemTypeName;
    private long worksetUid;

    public DRSClientGetLatestItemRevision(LCNetClnt lcnetClnt) {
        this.lcnetClnt = lcnetClnt;
    }

    public long getWorksetUid() {
        return worksetUid;
    }

    public void setWorksetUid(long worksetUid) {
        this.worksetUid = worksetUid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getItemVariant() {
        return itemVariant;
    }

    public void setItemVariant(String itemVariant) {
        this.itemVariant = itemVariant;
    }

    @Override
    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolder drsDataHolder = new DRSDataHolder();
        drsDataHolder.setDataRequestId(dataRequestId);
        drsDataHolder.setNumberOfIntegerInputs(2);
        drsDataHolder.setNumberOfStringInputs(4);
        drsDataHolder.setExpectedNumberOfIntegerOutputs(4);
        drsDataHolder.setExpectedNumberOfStringOutputs(8);
        // Input names follow the value arrays: the two integers first, then the four strings. The
        // item id travels under the OBJ_OBJID name.
        drsDataHolder.setInputParameterNames(new String[]{DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.WSET_UID, DRSParams.PRODUCT_ID, DRSParams.OBJ_OBJID, DRSParams.ITEM_VARIANT, DRSParams.TYPE_NAME});
        // Twelve output names cover the four integer and eight string outputs expected above, so
        // changing either count needs a matching change here.
        drsDataHolder.setOutputParameterNames(new String[]{DRSParams.OBJ_UID, DRSParams.DIR_UID, DRSParams.LENGTH, DRSParams.FILE_VERSION, DRSParams.ITEM_SPEC, DRSParams.FULL_PATH, DRSParams.FILE_NAME, DRSParams.CREATED_DATE_TIME, DRSParams.UPDATED_DATE_TIME, DRSParams.DESCRIPTION, DRSParams.USER_NAME, DRSParams.EXTRACTED});
        drsDataHolder.setNumberOfValuesInEachInputParameter(new int[]{1, 1, 1, 1, 1, 1});
        // worksetUid is narrowed with an (int) cast, so only its low 32 bits are sent.
        drsDataHolder.setValuesOfAllIntegerInputParameters(new int[]{DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE, (int) worksetUid});
        // The string order must match PRODUCT_ID, OBJ_OBJID, ITEM_VARIANT, TYPE_NAME. A field
        // never set is passed as null.
        drsDataHolder.setValuesOfAllStringInputParameters(new String[]{productId, itemId, itemVariant, itemTypeName});
        return lcnetClnt.rpcDataRequestService(drsDataHolder);
    }
}
