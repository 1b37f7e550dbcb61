/*
 * Collects the string keys that name parameters, passed as the key argument to the bind methods
 * and used as keys in the extractor's maps, plus one integer version value. Most fields are public
 * static and non-final; several distinct names carry the same string, so they resolve to the same
 * parameter wherever they are used as keys.
 */
package com.fenmemex.dmnet.drs;

public class DRSParams {
	/**
	 * Here the constant name and its string value are identical, unlike most keys below, where the
	 * wire string differs from the field name.
	 */
	public static String DATA_REQUEST_CLIENT_VERSION = "DATA_REQUEST_CLIENT_VERSION";
	
	/**
	 * The only int field in the class; every other field is a String key.
	 */
	public static int DATA_REQUEST_CLIENT_VERSION_ONE = 1;
	
	/**
	 * WST_UID further down holds this same string, so either name addresses one parameter.
	 */
	public static String WSET_UID = "wsetUid";
	public static String ITEM_UID = "itemUid";
	public static String ITEM_IN_WSET = "itemInWset";
	public static String BASELINE_UID = "baselineUid";
	public static String REVISION = "revision";
	public static String FILE_NAME = "filename";
	public static String DIR_NAME = "dirName";
	public static String OBJ_UID = "objUid";
	public static String ITEM_SPEC = "itemSpec";
	public static String DIR_UID = "dirUid";
	public static String FULL_PATH = "fullPath";

	public static String FILE_VERSION = "fileVersion";
	public static String LENGTH = "length";

	public static String CREATED_DATE_TIME = "createdDateTime";
	public static String UPDATED_DATE_TIME = "updatedDateTime";
	/**
	 * Holds "sDescription", which differs from DESCR's "description"; the two are distinct keys,
	 * so using one in place of the other looks up a different parameter.
	 */
	public static String DESCRIPTION = "sDescription";
	public static String USER_NAME = "sUserName";
	public static String EXTRACTED = "iExtracted";
	public static String PRODUCT_ID = "productId";
	public static String OBJ_OBJID = "obj_objId";
	public static String OBJ_USER_NAME = "obj_userName";
	
	public static String ITEM_VARIANT = "sVariant";
	public static String TYPE_NAME = "typeName";
	

	public static String FILTER_SUCCESS = "filterSuccess";
	public static String ITEM_ID = "itemId";
	public static String REL_UID = "relUid";
	public static String UNI_DIR_SEP = "uniDirSep";
	public static String WSET_ID = "wsetId";
	public static String REL_UIDS = "relUids";
	public static String WSET_FILE_NAME = "sWsetFilename";
	
	public static String REPL_INWARD = "replInward";
	public static String UIDS = "uids";
	public static String ITEM_SPECS = "itemSpecs";
	public static String OBJ_UIDS = "objUids";
	public static String IS_BASELINE = "isBaseline";
	public static String QUERY_ID = "queryId";
	/**
	 * HISTORY_UID and TEMP_UID hold this same "uid" value, so a lookup through any of the three
	 * returns the same extractor entry.
	 */
	public static String UID = "uid";
	public static String PART_UID = "partUid";
	public static String CHDOC_UID = "chDocUid";
	public static String REQUEST_UID = "requestUid";
	public static String SPEC_UID = "specUid";
	public static String PARENT_UIDS = "parentUids";
	
	public static String LC_ID = "lifeCycleId";
	public static String DIR_UIDS = "dirUids";
	
	public static String PART_UIDS = "partUids";
	
	public static String RELTYPE_UIDS = "relTypeUids";

	/**
	 * Shares the value "dirPathes" with DIR_PATHES, so both constants name one parameter.
	 */
	public static String FULL_PATHS = "dirPathes";
	
	public static String PART_SPECS = "partSpecs";
	public static String PRODUCT_NAME = "productName";

	public static String SCOPE = "scope";
	public static String STATUS = "status";
	
	public static String UPLOAD_PROJECTS_FROM_RULE = "uploadProjectFromRule";
	
	public static String QUERY_FILTER_MASK = "filterMask";
	public static String RELTYPES_INT = "relTypesInt";
	public static String RELTYPES_STR = "relTypesStr";
    
    public static String PARENT_UID = "parentUid";
	
    public static String CHILD_UID = "childUid";
    
    public static String PARENT_OBJ_TYPE = "parentObjectType";
	
	public static String CHILD_OBJ_TYPE = "childObjectType";
	
	public static String REL_NAMES = "relNames";
	
	public static String REL_TYPES = "relTypes";
	
	public static String ID = "id";
	
	public static String PROJ_ID = "projId";
	
	public static String FILTER_SPEC = "filterSpec";
	
	public static String EXTENSION = "extension";
	
	public static String GETALLRULESETS = "getAllRuleSets";
	
	public static String DESCR = "description";
	
	public static String ATTR_NAMES_IDS = "attrIds";
	
	public static String UPLOAD_ENV_SPEC = "uploadEnvSpec";
	
	public static String UPLOAD_PROJ_SPEC = "uploadProjSpec";
	
	/**
	 * From here through INCLUDE_ROOT the fields are final, so they are compile-time constants
	 * usable in switch labels; the others can be reassigned at run time.
	 */
	public static final String CONTAINER_TYPE = "containerType";
	
	public static final String CONTAINER_UID = "containerUid";
	
	public static final String DIR_PATHES = "dirPathes";
	
	public static final String INCLUDE_ROOT = "includeRoot";
	
	// This is different from the other DIR_NAME defined as a constant in this file 
	public static String DIR_NAMES =  "dirNames";
	
	public static String OLD_STAGE = "oldStage";
	
	public static String NEW_STAGE = "newStage";
	
	public static String STAGE = "stage";
	
	public static String USED = "used";
	
	/**
	 * The key string is "conId", not one derived from the constant name, so callers must go
	 * through this constant rather than spell the key themselves.
	 */
	public static String SESSION_ID = "conId";
	
	public static String STATES = "states";
	
	public static String LIFECYCLE_ID = "lifecycle";
	
	public static String SSTATUS = "sStatus";
	
	public static String STAGE_UID = "stageUid";
	
	public static String PERMITTED = "changePermitted";
	
	public static String STAGE_ID = "sStageID";
	
	public static String PARENT_PART_UIDS = "parentPartUids";	
	
	public static String WST_UID = "wsetUid";
	
	public static String HISTORY_UID = "uid";
	
	public static String HISTORY_SPEC_UID = "specUid";
	
	/**
	 * HISTORY_PREV_UID and PREV_OBJ_UID both hold "prevUid"; likewise HISTORY_SPEC_UID matches
	 * SPEC_UID and REVISION_HISTORY_REVISION matches REVISION, so each pair names a single
	 * parameter.
	 */
	public static String HISTORY_PREV_UID = "prevUid";
	
	public static String HISTORY_ACTION_NUM = "actionNo";
	
	public static String REVISION_HISTORY_UID = "histUid";
	
	public static String HISTORY_STATUS = "state";
	
	public static String HISTORY_USER_NAME = "username";
	
	public static String REVISION_HISTORY_REVISION = "revision";
	
	public static String REVISION_HISTORY_PREV_OBJ_CLASS = "objClass";
	
	public static String HISTORY_DATE_TIME = "datetime";
	
	public static String REVISION_HISTORY_TYPE = "type";
	
	public static String HISTORY_COMMENT = "remark";
	
	public static String TEMP_UID = "uid";
	
	public static String PARENT_CLASS = "objType";
	
	public static String PREV_OBJ_UID = "prevUid";
	
	/**
	 * HISTORY_TYPE and HISTORY_TYPE_STR differ only in their first letter, "iType" versus "sType",
	 * so choosing the wrong one reaches a different parameter.
	 */
	public static String HISTORY_TYPE = "iType";
	
	public static String HISTORY_TYPE_STR = "sType";
}
