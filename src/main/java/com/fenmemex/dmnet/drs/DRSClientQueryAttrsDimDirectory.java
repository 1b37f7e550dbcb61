/*
 * Looks up one directory UID from a workset UID and a directory name. The caller sets both fields
 * and then calls execute. The bind wrapper assembles the request, which goes out through the
 * LCNetClnt RPC.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQueryAttrsDimDirectory implements DRSClient {

	LCNetClnt lcnetClnt;

	public static final int dataRequestId = DRSIndex.QUERY_DIRUID;

	private long wsetUid;

	private String dirName;

	public DRSClientQueryAttrsDimDirectory(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

	public long getWsetUid() {
		return wsetUid;
	}

	public void setWsetUid(long wsetUid) {
		this.wsetUid = wsetUid;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public DRSOutputDataExtractor execute() throws IOException {

		/*
		 * Build the request
		 */

		DRSDataHolderBindWrapper bw = DRSDataHolder
				.createBindWrapper(dataRequestId);

		bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
		// The long workset UID is bound as it stands, with no int cast here.
		bw.bindInputValue(DRSParams.WSET_UID, getWsetUid());
		bw.bindInputValue(DRSParams.DIR_NAME, getDirName());
		// A single Integer output is expected for the directory UID.
		bw.bindOutput(DRSParams.DIR_UID, Integer.class);

		/*
		 * Execute the DRS call and return the DRS object.
		 */
		return lcnetClnt.rpcDataRequestService(bw.getDataHolder());

	}

}
