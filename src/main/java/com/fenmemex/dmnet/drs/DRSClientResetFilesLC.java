/*
 * Sends a request that resets the lifecycle state of workset files, passing a lifecycle ID and a
 * status string. The caller sets both fields and then calls execute.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientResetFilesLC implements DRSClient {

	public final static int dataRequestId = DRSIndex.RESET_WSF_LC_STATE_STAGE_CHANGE;

	LCNetClnt lcnetClnt;

	public DRSClientResetFilesLC(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

	private String lifecycleId;

	public void setLifecycleId(String lifecycleId) {
		this.lifecycleId = lifecycleId;
	}

	private String status;

	public void setStatus(String status) {
		this.status = status;
	}

	public DRSOutputDataExtractor execute() throws IOException {

		/*
		 * Build the request
		 */

		DRSDataHolderBindWrapper bw = DRSDataHolder
				.createBindWrapper(dataRequestId);
		// The client version comes first, the same as in every other request here.
		bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,	DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
		bw.bindInputValue(DRSParams.LIFECYCLE_ID, lifecycleId);
		bw.bindInputValue(DRSParams.SSTATUS, status);

		// No outputs are bound, so the returned extractor carries no declared result parameters.
		return lcnetClnt.rpcDataRequestService(bw.getDataHolder());

	}

}
