package com.fenmemex.dmnet;

/**
 * DM_SIG_OK and DM_SIG_NULL are both 0, and DM_SIG_NEEDED and DM_SIG_PASSWORD are both 1. A value
 * must be read against the group its method documents.
 */
public interface RemoteCmdRet {

	/**
	 * Invalid signature status.
	 */
	static final int DM_SIG_INVALID = -1;

	/**
	 * Command completed successfully.
	 */
	static final int DM_SIG_OK = 0;

	/**
	 * A signature is needed to complete this command.
	 */
	static final int DM_SIG_NEEDED = 1;

	/**
	 * No signature required.
	 */
	static final int DM_SIG_NULL = 0;

	/**
	 * A password is required.
	 */
	static final int DM_SIG_PASSWORD = 1;

	/**
	 * Gets status of the command.
	 * 
	 * @return success status. "TRUE" indicates success.
	 */
	String getSuccess();

	/**
	 * Gets Signature code.
	 * 
	 * @return Integer code indicating the nature of the signature, if needed.
	 */
	int getSignatureCode();

	/**
	 * Gets count of types of signature required.
	 * 
	 * @return Number of signatures required.
	 */
	int getSignatureCount();
	
	
	/**
	 * Gets types of signatures required.
	 * <p>
	 * Each is one of the following constans:
	 * <ul>  
	 * <li>DM_SIG_NULL</li>
	 * <li>DM_SIG_PASSWORD</li>
	 * </ul>
	 * @return 
	 * signature types
	 * @see RemoteCmdRet#DM_SIG_NULL
	 * @see RemoteCmdRet#DM_SIG_PASSWORD
	 * 
	 */
	int[] getSignatureDetails();
}
