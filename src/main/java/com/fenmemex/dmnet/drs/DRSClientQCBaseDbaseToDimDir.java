/*
 * Builds and sends one data request, QUERY_DIRUID_AND_NAME, that passes the client version and the
 * workset UID and expects directory UIDs and directory names back. The holder is filled by hand,
 * so the counts, the name order and the value arrays must all agree. The caller sets wsetUid
 * before calling execute.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQCBaseDbaseToDimDir implements DRSClient {
	LCNetClnt lcnetClnt;

	public static final int dataRequestId = DRSIndex.QUERY_DIRUID_AND_NAME;

	private long wsetUid;

	public DRSClientQCBaseDbaseToDimDir(LCNetClnt lcnetClnt) {

		this.lcnetClnt = lcnetClnt;

	}

	public long getWsetUid() {
		return wsetUid;
	}

	public void setWsetUid(long wsetUid) {

		this.wsetUid = wsetUid;

	}

	public DRSOutputDataExtractor execute() throws IOException {
		DRSDataHolder drsDataHolder = new DRSDataHolder();
		drsDataHolder.setDataRequestId(dataRequestId);
		// Two integer inputs and no string inputs, matching the two names at 39 and the two values
		// at 45.
		drsDataHolder.setNumberOfIntegerInputs(2);
		drsDataHolder.setNumberOfStringInputs(0);
		drsDataHolder.setExpectedNumberOfIntegerOutputs(1);
		drsDataHolder.setExpectedNumberOfStringOutputs(1);

		drsDataHolder.setInputParameterNames(new String[] {
				DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.WSET_UID });
		drsDataHolder.setOutputParameterNames(new String[] {
				DRSParams.DIR_UIDS, DRSParams.DIR_NAMES });
		// Each entry gives the value count of the input name at the same position, so {1, 1} means
		// one value for the version and one for the workset UID.
		drsDataHolder.setNumberOfValuesInEachInputParameter(new int[] { 1, 1 });

		drsDataHolder.setValuesOfAllIntegerInputParameters(new int[] {
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE, (int) wsetUid });
		drsDataHolder.setValuesOfAllStringInputParameters(new String[] {});
		return lcnetClnt.rpcDataRequestService(drsDataHolder);
	}

}
