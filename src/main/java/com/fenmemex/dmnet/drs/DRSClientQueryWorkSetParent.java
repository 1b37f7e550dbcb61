/*
 * Queries the parent of an object identified by a UID and a parent class. It expects the previous
 * object UID, a history type code and a history type string back. The caller sets uid and
 * parentClass, and then the bind wrapper builds the request that execute sends.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQueryWorkSetParent implements DRSClient {

	public final static int dataRequestId = DRSIndex.QUERY_WORK_SET_PARENT;

	private int parentClass;

	public void setParentClass(int parentClass) {
		this.parentClass = parentClass;
	}

	LCNetClnt lcnetClnt;

	public DRSClientQueryWorkSetParent(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

	/**
	 * A boxed Long, bound as an object at 623 instead of as a primitive.
	 */
	private Long uid;

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public DRSOutputDataExtractor execute() throws IOException {

		/*
		 * Build the request
		 */
		DRSDataHolderBindWrapper bw = DRSDataHolder
				.createBindWrapper(dataRequestId);
		bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
		// The UID is sent under TEMP_UID, not under a workset or directory UID name.
		bw.bindInputValue(DRSParams.TEMP_UID, uid);
		bw.bindInputValue(DRSParams.PARENT_CLASS, parentClass);

		// The two Integer outputs and one String output are declared in the order they are bound.
		bw.bindOutput(DRSParams.PREV_OBJ_UID, Integer.class);
		bw.bindOutput(DRSParams.HISTORY_TYPE, Integer.class);
		bw.bindOutput(DRSParams.HISTORY_TYPE_STR, String.class);

		/*
		 * Execute the DRS call and return the DRS object.
		 */
		return lcnetClnt.rpcDataRequestService(bw.getDataHolder());
	}

}
