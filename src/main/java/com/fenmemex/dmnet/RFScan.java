package com.fenmemex.dmnet;

/**
 *
 * @file RFScan.java
 *
 * Java variables for scan function.
 *
 **/
public interface RFScan
{
		// Change type filters
		static final int CHANGETYPE_UNCHANGED					= 0x1;
		/**
		 * Change types are single bits, so a filter can combine them. MODIFICATION | ADDITION is
		 * 0xA, and 0x1F selects all five.
		 */
		static final int CHANGETYPE_MODIFICATION       			= 0x2;
		static final int CHANGETYPE_DELETION           			= 0x4;
		static final int CHANGETYPE_ADDITION           			= 0x8;
		static final int CHANGETYPE_MOVE               			= 0x10;

		// Flag field values
		static final int RF_SCAN_AREA_FLAGS_INCLUDE_CHANGES_ONLY     			= 0x00000001;
		/**
		 * Scan flags are single bits and OR together, e.g. INCLUDE_FILES | INCLUDE_DIRS |
		 * RECURSIVE is 0x2C.
		 */
		static final int RF_SCAN_AREA_FLAGS_EXPLICIT_ITEMS_ONLY 				= 0x00000002;
		static final int RF_SCAN_AREA_FLAGS_INCLUDE_FILES    					= 0x00000004;
		static final int RF_SCAN_AREA_FLAGS_INCLUDE_DIRS      					= 0x00000008;
		static final int RF_SCAN_AREA_FLAGS_INCLUDE_DELETED         			= 0x00000010;
		static final int RF_SCAN_AREA_FLAGS_RECURSIVE           				= 0x00000020;
		/**
		 * REGEXP, ANT and LITERAL each choose how the pattern is read. They are separate bits, not
		 * one field.
		 */
		static final int RF_SCAN_AREA_FLAGS_REGEXP_PATTERN           			= 0x00000040;
		static final int RF_SCAN_AREA_FLAGS_ANT_PATTERN	        				= 0x00000080;
		// Interpret pattern as a literal filename.
		//
		static final int RF_SCAN_AREA_FLAGS_LITERAL_PATTERN	        				= 0x00000100;

		/* Fixed attributes */
		static final int RF_ATTR_FILENAME =		0;	/* fixed, string */
		/**
		 * Attribute ids run consecutively from 0 to 24, so they can index a 25-entry table, and a
		 * new attribute takes 25. The trailing comment marks each as string, binary or numeric.
		 */
		static final int RF_ATTR_FILEPATH =		1;	/* fixed, string */
		static final int RF_ATTR_MODTIME =		2;    /* fixed, binary */
		static final int RF_ATTR_MODTIME_STR =	3;    /* fixed, string */
		static final int RF_ATTR_SIZE =			4;	/* fixed, binary */
		static final int RF_ATTR_PERMISSIONS =	5;	/* fixed, binary */
		static final int RF_ATTR_ISDIR =			6;	/* fixed, binary */
		static final int RF_ATTR_LF_CHECKSUM =	7;	/* fixed, string */
		static final int RF_ATTR_CRLF_CHECKSUM = 8;    /* fixed, string */
		static final int RF_ATTR_LF_SIZE =		9;	/* fixed, binary */
		static final int RF_ATTR_CRLF_SIZE =		10;	/* fixed, binary */
		static final int RF_ATTR_FULLPATH =		11;	/* fixed, string */
		static final int RF_ATTR_ACCESSTIME =	12;	/* fixed, binary */
		static final int RF_ATTR_ACCESSTIME_STR =13;   /* fixed, string */
		static final int RF_ATTR_CREATTIME =	14;	/* fixed, binary */
		static final int RF_ATTR_CREATTIME_STR =	15;   /* fixed, string */
		static final int RF_ATTR_CAN_READ =		16;   /* fixed, binary */
		static final int RF_ATTR_CAN_WRITE =		17;   /* fixed, binary */
		static final int RF_ATTR_CAN_EXECUTE =	18;   /* fixed, binary */
		static final int RF_ATTR_CHANGE_TYPE =	19;   /* fixed, numeric */
		static final int RF_ATTR_METADATA =		20;   /* fixed, binary */
		static final int RF_ATTR_DIR_HAS_SUBDIRS=21; /* fixed, string */
		static final int RF_ATTR_DIR_HAS_FILES = 22;   /* fixed, string */
		static final int RF_ATTR_IS_DRIVE =		23;   /* fixed, string */
		static final int RF_ATTR_DRIVE_TYPE =	24;   /* fixed, string */
}
