/*
 * Asks for relationship types and names between a parent and a child object within a workset. The
 * holder is filled by hand with six integer inputs and no string inputs. UIDs are narrowed to int,
 * and the version constant is set both on the holder and as the first input. The caller sets the
 * UIDs and object types before calling execute.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientQueryRelationships implements DRSClient {

	LCNetClnt lcnetClnt;

	public static final int dataRequestId = DRSIndex.QUERY_RELATIONSHIP;

	private long parentUid;
	private long childUid;

	private long wsetUid;

	private int parentObjectType;
	private int childObjectType;

	public DRSClientQueryRelationships(LCNetClnt lcnetClnt) {
		this.lcnetClnt = lcnetClnt;
	}

	public long getParentUid() {
		return parentUid;
	}

	public void setParentUid(long parentUid) {
		this.parentUid = parentUid;
	}

	public long getChildUid() {
		return childUid;
	}

	public void setChildUid(long childUid) {
		this.childUid = childUid;
	}

	public int getParentObjectType() {
		return parentObjectType;
	}

	public void setParentObjectType(int parentObjectType) {
		this.parentObjectType = parentObjectType;
	}

	public int getChildObjectType() {
		return childObjectType;
	}

	public void setChildObjectType(int childObjectType) {
		this.childObjectType = childObjectType;
	}

	public long getWsetUid() {
		return wsetUid;
	}

	public void setWsetUid(long wsetUid) {
		this.wsetUid = wsetUid;
	}

	public DRSOutputDataExtractor execute() throws IOException {
		DRSDataHolder drsDataHolder = new DRSDataHolder();
		// The holder also carries the client version, separately from the version input parameter
		// bound below.
		drsDataHolder
				.setDrsRpcClientVersion(DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
		drsDataHolder.setDataRequestId(dataRequestId);
		// Six integers pair with the six names at 497 and the six values at 506, and no string
		// inputs are sent.
		drsDataHolder.setNumberOfIntegerInputs(6);
		drsDataHolder.setNumberOfStringInputs(0);
		// One integer output, REL_TYPES, and one string output, REL_NAMES, matching the names at
		// 501.
		drsDataHolder.setExpectedNumberOfIntegerOutputs(1);
		drsDataHolder.setExpectedNumberOfStringOutputs(1);

		drsDataHolder.setInputParameterNames(new String[] {
				DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.PARENT_UID,
				DRSParams.CHILD_UID, DRSParams.WSET_UID,
				DRSParams.PARENT_OBJ_TYPE, DRSParams.CHILD_OBJ_TYPE });
		drsDataHolder.setOutputParameterNames(new String[] {
				DRSParams.REL_TYPES, DRSParams.REL_NAMES });
		drsDataHolder.setNumberOfValuesInEachInputParameter(new int[] { 1, 1,
				1, 1, 1, 1 });

		// Values follow the name order exactly. The three long UIDs are cast to int and keep their
		// low 32 bits, while the object types are already int.
		drsDataHolder.setValuesOfAllIntegerInputParameters(new int[] {
				DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE, (int) parentUid,
				(int) childUid, (int) wsetUid, parentObjectType,
				childObjectType });
		// An empty array matches the zero string inputs set at 493.
		drsDataHolder.setValuesOfAllStringInputParameters(new String[] {});
		return lcnetClnt.rpcDataRequestService(drsDataHolder);
	}

}
