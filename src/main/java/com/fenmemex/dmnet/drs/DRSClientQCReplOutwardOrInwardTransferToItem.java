/*
 * Sends one replication transfer request that links an item to a release, inward or outward
 * according to repInward, and expects release UIDs back. The eleven input names are listed in a
 * fixed order, with the three integer inputs first and then the eight string inputs. The integer
 * and string value arrays must follow that same order. Every field is copied into the request when
 * execute runs, so all setters must be called first.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQCReplOutwardOrInwardTransferToItem implements
		DRSClient {

	LCNetClnt lcnetClnt;

	public final static int dataRequestId = DRSIndex.REPL_INWARD_OR_OUTWARD_TRANSFER_TO_ITEM;

	private long relUid;
	/**
	 * A long that is sent as a plain integer, not as a boolean.
	 */
	private long repInward;
	private String productId;
	private String itemId;
	private String variant;
	private String revision;
	private String filterSuccess;
	private String worksetId;
	private String worksetFileName;
	private String uniDirSep;

	public DRSClientQCReplOutwardOrInwardTransferToItem(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

	public long getRelUid() {
		return relUid;
	}

	public long getRepInward() {
		return repInward;
	}

	public void setRepInward(long repInward) {
		this.repInward = repInward;
	}

	public void setRelUid(long relUid) {
		this.relUid = relUid;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getFilterSuccess() {
		return filterSuccess;
	}

	public void setFilterSuccess(String filterSuccess) {
		this.filterSuccess = filterSuccess;
	}

	public String getWorksetId() {
		return worksetId;
	}

	public void setWorksetId(String worksetId) {
		this.worksetId = worksetId;
	}

	public String getWorksetFileName() {
		return worksetFileName;
	}

	public void setWorksetFileName(String worksetFileName) {
		this.worksetFileName = worksetFileName;
	}

	public String getUniDirSep() {
		return uniDirSep;
	}

	public void setUniDirSep(String uniDirSep) {
		this.uniDirSep = uniDirSep;
	}

	public DRSOutputDataExtractor execute() throws IOException {
		DRSDataHolder drsDataHolder = new DRSDataHolder();
		drsDataHolder.setDataRequestId(dataRequestId);
		// The three integers and eight strings add up to the eleven names listed at 293.
		drsDataHolder.setNumberOfIntegerInputs(3);
		drsDataHolder.setNumberOfStringInputs(8);
		// Only REL_UIDS comes back, as one integer output with no string outputs.
		drsDataHolder.setExpectedNumberOfIntegerOutputs(1);
		drsDataHolder.setExpectedNumberOfStringOutputs(0);

		// The first three names pair with the integer array at 303, and the last eight pair with
		// the string array at 306 by position.
		drsDataHolder.setInputParameterNames(new String[] {
				DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.REL_UID,
				DRSParams.REPL_INWARD, DRSParams.PRODUCT_ID,
				DRSParams.ITEM_ID, DRSParams.ITEM_VARIANT,
				DRSParams.REVISION, DRSParams.FILTER_SUCCESS,
				DRSParams.WSET_ID, DRSParams.WSET_FILE_NAME, DRSParams.UNI_DIR_SEP });
		drsDataHolder.setOutputParameterNames(new String[] { DRSParams.REL_UIDS });
		// Eleven entries of 1, one for each input name, so every parameter carries exactly one
		// value.
		drsDataHolder.setNumberOfValuesInEachInputParameter(new int[] { 1, 1,
				1, 1, 1, 1, 1, 1, 1, 1, 1 });

		// Both UIDs are cast to int, which keeps only their low 32 bits.
		drsDataHolder.setValuesOfAllIntegerInputParameters(new int[] {
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE, (int) relUid,
				(int) repInward });
		// Positions here follow PRODUCT_ID through UNI_DIR_SEP in the names list. Swapping two
		// entries would send each value under the wrong name.
		drsDataHolder.setValuesOfAllStringInputParameters(new String[] {
				productId, itemId, variant, revision, filterSuccess, worksetId,
				worksetFileName, uniDirSep });
		return lcnetClnt.rpcDataRequestService(drsDataHolder);

	}

}
