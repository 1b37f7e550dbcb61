package com.fenmemex.dmnet;

/**
 * The answer of rpcRFScanArea: fileAttrs[file][attribute] in the order of the requested
 * attribute numbers, and an error code and message per file.
 */
public class RFScanResult {
	public int status;
	public int numFiles;
	public String[][] fileAttrs;
	public int[] errorCodes;
	public String[] errorMessages;
}
