/*
 * Asks the server for item states under one baseline, using the bind wrapper rather than hand-set
 * counts. The caller sets baselineUid, and execute sends the request over the LCNetClnt RPC.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQCBaselineToState implements DRSClient {

	LCNetClnt lcnetClnt;
	public static final int dataRequestId = DRSIndex.QUERY_BASELINE_ITEM_STATES;

	private long baselineUid;

	public DRSClientQCBaselineToState(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

	public long getBaselineUid() {
		return baselineUid;
	}

	public void setBaselineUid(long baselineUid) {
		this.baselineUid = baselineUid;
	}

	public DRSOutputDataExtractor execute() throws IOException {

		// The wrapper records each bound name and value, so the holder's counts and arrays come
		// from the bind calls below.
		DRSDataHolderBindWrapper bw = DRSDataHolder
				.createBindWrapper(dataRequestId);

		bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
		bw.bindInputValue(DRSParams.BASELINE_UID, getBaselineUid());
		// Only the output name and its Integer element type are declared here; the values come
		// back in the returned extractor.
		bw.bindOutput(DRSParams.STATES, Integer.class);
		return lcnetClnt.rpcDataRequestService(bw.getDataHolder());

	}

}
