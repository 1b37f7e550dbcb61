/*
 * Groups named integer codes as public static int fields that other code reads by name; the values
 * are not in ascending order (132 and 153 sit among values above 160), so nothing can rely on
 * declaration order matching numeric order.
 */
package com.fenmemex.dmnet.drs;

/**
 * Because no field is final, none is a compile-time constant: a switch case label cannot use them,
 * and any code may reassign one at run time.
 */
public class DRSIndex
{
	public static int IS_ITEM_IN_WSET = 106;
	
	public static int GET_ITEM_FROM_FILE_NAME = 116;
	
	public static int GET_LATEST_ITEM_REVISION = 119;
	
	public static int REPL_INWARD_OR_OUTWARD_TRANSFER_TO_ITEM = 122;
	
	public static int EXPAND_REVISIONS = 123;
	
	public static int RECURSIVE_ITEMS = 135;
	
	public static int QUERY_PARENT_OBJECT = 136;
	
	public static int QUERY_RELATIONSHIP = 164;
	
	public static int QUERY_UPLOAD_PROJECT_PARAMS = 173;
	
	public static int QUERY_DIR_HIERARCHY_RECURSIVE = 132;
	
	public static int QUERY_DIRUID_AND_NAME = 174;
	
	public static int QUERY_DIRUID = 175;
	
	public static int RESET_WSF_LC_STATE_STAGE_CHANGE = 176;
	
	public static int UPDATE_WSF_LC_STATE_STAGE_CHANGE = 177;
	
	public static int IS_LC_STATE_CHANGE_PERMITTED = 178;
	
	public static int QUERY_SQL_FOR_STAGE_LC_HELPER = 179;

	public static int QUERY_BASELINE_ITEM_STATES = 180;
	
	public static int QUERY_PRODUCT_PARTS_REQURSIVE = 153;
	
	public static int QUERY_WORKSET_DIM_REVISION_HISTORY = 182;
	
	public static int QUERY_WORK_SET_PARENT = 183;
}
