/*
 * Fetches the dimension revision history of one workset, identified by uid. It declares six
 * Integer outputs for the history and revision UIDs, the action number and the previous object
 * class. It then declares six String outputs for the date and time, type, comment, status, user
 * name and revision. The caller sets uid and then calls execute.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQueryWorksetDimRevisionHistory implements DRSClient {
	public final static int dataRequestId = DRSIndex.QUERY_WORKSET_DIM_REVISION_HISTORY;

	LCNetClnt lcnetClnt;

	public DRSClientQueryWorksetDimRevisionHistory(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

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
		// The workset UID goes out under WST_UID, which is a different name from the WSET_UID used
		// by other requests.
		bw.bindInputValue(DRSParams.WST_UID, uid);

		// Integer outputs are bound first and String outputs follow from 678, so a reader of the
		// extractor sees them as separate typed groups.
		bw.bindOutput(DRSParams.HISTORY_UID, Integer.class);
		bw.bindOutput(DRSParams.HISTORY_SPEC_UID, Integer.class);
		bw.bindOutput(DRSParams.HISTORY_PREV_UID, Integer.class);
		bw.bindOutput(DRSParams.HISTORY_ACTION_NUM, Integer.class);
		bw.bindOutput(DRSParams.REVISION_HISTORY_UID, Integer.class);
		bw.bindOutput(DRSParams.REVISION_HISTORY_PREV_OBJ_CLASS,
				Integer.class);
		bw.bindOutput(DRSParams.HISTORY_DATE_TIME, String.class);
		bw.bindOutput(DRSParams.REVISION_HISTORY_TYPE, String.class);
		bw.bindOutput(DRSParams.HISTORY_COMMENT, String.class);
		bw.bindOutput(DRSParams.HISTORY_STATUS, String.class);
		bw.bindOutput(DRSParams.HISTORY_USER_NAME, String.class);
		bw.bindOutput(DRSParams.REVISION_HISTORY_REVISION, String.class);

		return lcnetClnt.rpcDataRequestService(bw.getDataHolder());

	}

}
