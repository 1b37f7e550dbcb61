/*
 * Requests all parts of a named product, recursively, using the query name GetPartsRecursive. The
 * response pairs each part UID with its parent part UID and a part spec string. The caller sets
 * productName before calling execute.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQueryProductPartsRecursive implements DRSClient {

	LCNetClnt lcnetClnt;

	public final static int dataRequestId = DRSIndex.QUERY_PRODUCT_PARTS_REQURSIVE;
	public final static String queryName = "GetPartsRecursive";

	private String productName;

	public DRSClientQueryProductPartsRecursive(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public DRSOutputDataExtractor execute() throws IOException {
		/*
		 * Build the request
		 */
		DRSDataHolderBindWrapper bw = DRSDataHolder
				.createBindWrapper(dataRequestId);

		bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
		bw.bindInputValue(DRSParams.PRODUCT_NAME, getProductName());
		// Tags the request with the query name, as the directory hierarchy query does.
		bw.bindInputValue(DRSParams.QUERY_ID, queryName);

		// One call declares both names as Integer outputs, so the part and parent UID lists come
		// back as parallel integer outputs.
		bw.bindOutput(new String[] { DRSParams.PART_UIDS,
				DRSParams.PARENT_PART_UIDS }, Integer.class);
		bw.bindOutput(DRSParams.PART_SPECS, String.class);

		return lcnetClnt.rpcDataRequestService(bw.getDataHolder());

	}
}
