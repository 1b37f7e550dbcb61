/*
 * Requests the object UIDs reached recursively from a directory in a workset. The request uses
 * four integer inputs and a baseline flag, and it sets the client version on the holder as well as
 * passing it as an input. A single integer output, OBJ_UIDS, comes back. The caller sets wsetUid,
 * dirUid and isBaseline before calling execute.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQueryRelsRecursiveItems implements DRSClient {

	LCNetClnt lcnetClnt;

	public final static int dataRequestId = DRSIndex.RECURSIVE_ITEMS;

	private long wsetUid;
	private long dirUid;
	/**
	 * Held as an int and sent as it stands, with no conversion from a boolean.
	 */
	private int isBaseline;

	public DRSClientQueryRelsRecursiveItems(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

	public long getDirUid() {
		return dirUid;
	}

	public void setDirUid(long dirUid) {
		this.dirUid = dirUid;
	}

	public long getWsetUid() {
		return wsetUid;
	}

	public void setWsetUid(long wsetUid) {
		this.wsetUid = wsetUid;
	}

	public int getIsBaseline() {
		return isBaseline;
	}

	public void setIsBaseline(int isBaseline) {
		this.isBaseline = isBaseline;
	}

	public DRSOutputDataExtractor execute() throws IOException {
		DRSDataHolder drsDataHolder = new DRSDataHolder();
		drsDataHolder
				.setDrsRpcClientVersion(DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
		drsDataHolder.setDataRequestId(dataRequestId);
		// Four integer inputs line up with the names at 570 and the values at 577, and no string
		// inputs are sent.
		drsDataHolder.setNumberOfIntegerInputs(4);
		drsDataHolder.setNumberOfStringInputs(0);
		drsDataHolder.setExpectedNumberOfIntegerOutputs(1);
		drsDataHolder.setExpectedNumberOfStringOutputs(0);

		drsDataHolder.setInputParameterNames(new String[] {
				DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.WSET_UID,
				DRSParams.DIR_UID, DRSParams.IS_BASELINE });
		drsDataHolder.setOutputParameterNames(new String[] { DRSParams.OBJ_UIDS });
		drsDataHolder.setNumberOfValuesInEachInputParameter(new int[] { 1, 1,
				1, 1 });

		// Both UIDs are cast to int here, keeping their low 32 bits.
		drsDataHolder.setValuesOfAllIntegerInputParameters(new int[] {
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE, (int) wsetUid,
				(int) dirUid, isBaseline });
		drsDataHolder.setValuesOfAllStringInputParameters(new String[] {});
		return lcnetClnt.rpcDataRequestService(drsDataHolder);
	}

}
