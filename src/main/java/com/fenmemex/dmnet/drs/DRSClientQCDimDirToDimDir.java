/*
 * Requests the directory hierarchy under one directory, recursively. The request carries the
 * directory UID, the container type and UID, and an include-root flag, and it is tagged with the
 * query name GetSubDirsRecursive. Setters store UIDs as int, and execute binds them in order with
 * the client version and declares directory UID and path outputs.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQCDimDirToDimDir implements DRSClient {
	LCNetClnt lcnetClnt;

	public static final int dataRequestId = DRSIndex.QUERY_DIR_HIERARCHY_RECURSIVE;
	/**
	 * Sent as the QUERY_ID input at 165, next to the numeric request id.
	 */
	public static final String queryName = "GetSubDirsRecursive";

	private int containerType;

	private boolean includeRoot;
	private int dirUid;
	private int containerUid;

	public DRSClientQCDimDirToDimDir(LCNetClnt lcnetClnt) {

		this.lcnetClnt = lcnetClnt;

	}

	public int getContainerType() {
		return containerType;
	}

	public void setContainerType(int containerType) {
		this.containerType = containerType;
	}

	public boolean isIncludeRoot() {
		return includeRoot;
	}

	public void setIncludeRoot(boolean includeRoot) {
		this.includeRoot = includeRoot;
	}

	public int getDirUid() {
		return dirUid;
	}

	/**
	 * Stores only the low 32 bits of the long, so getDirUid returns an int.
	 */
	public void setDirUid(long dirUid) {
		this.dirUid = (int) dirUid;
	}

	public int getContainerUid() {
		return containerUid;
	}

	public void setContainerUid(long scopeUid) {
		this.containerUid = (int) scopeUid;
	}

	public DRSOutputDataExtractor execute() throws IOException {
		/*
		 * Build the request
		 */
		DRSDataHolderBindWrapper bw = DRSDataHolder
				.createBindWrapper(dataRequestId);

		bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);

		bw.bindInputValue(DRSParams.DIR_UID, getDirUid());

		// These input names are string literals, not DRSParams constants, so they must match what
		// the server reads character for character.
		bw.bindInputValue("containerType", getContainerType());

		bw.bindInputValue("containerUid", getContainerUid());
		// The boolean travels as an integer, with true as 1 and false as 0.
		bw.bindInputValue("includeRoot", isIncludeRoot() ? 1 : 0);
		bw.bindInputValue(DRSParams.QUERY_ID, DRSClientQCDimDirToDimDir.queryName);

		// Need to verify this is correct for queries.
		bw.bindOutput(DRSParams.DIR_UIDS, Integer.class);
		// The String output holds one path per directory, alongside the Integer DIR_UIDS output.
		bw.bindOutput("dirPathes", String.class);

		return lcnetClnt.rpcDataRequestService(bw.getDataHolder());

	}

}
