package com.fenmemex.dmnet;

/**
 * RPC function codes, protocol flags and argument types.
 **/
public interface RPC
{
    /**
     * This shares 0x00 with TEST, so a code of 0 alone cannot tell which one is meant. The context
     * of use decides.
     */
    public static final int ASYNC_DOWNLOAD_PROGRESS                              = 0x00; // Async Progress

	public static final int TEST			= 0x00;
	/**
	 * Function codes run consecutively from 0x00 to 0x6E. Both ends must agree on each value, so
	 * existing codes must not change and a new one takes 0x6F.
	 */
	public static final int DBREADSTART		= 0x01;
	public static final int DBREADFETCH		= 0x02;
	public static final int DBCLOSE			= 0x03;
	public static final int DBCHECKCON		= 0x04;
	public static final int DBREADCHK		= 0x05;
	public static final int DBCOMMIT		= 0x06;
	public static final int DBROLLBACK		= 0x07;
	public static final int DBWRITE			= 0x08;
	public static final int DBREADLNG		= 0x09;
	public static final int KEYCHECK		= 0x0A;
	public static final int RFACCESS		= 0x0B;
	public static final int RFOPEN			= 0x0C;
	public static final int RFREAD			= 0x0D;
	public static final int RFWRITE			= 0x0E;
	public static final int RFCLOSE			= 0x0F;
	public static final int RFCREATEDIR		= 0x10;
	public static final int RFCREATETMPDIR		= 0x11;
	public static final int RFREMOVEDIR		= 0x12;
	public static final int RFREMOVEFILE		= 0x13;
	public static final int PCMSGETOSTYPE		= 0x14;
	public static final int PCMSGETSYMBOL		= 0x15;
	public static final int PCMSRUNPDIFF		= 0x16;
	public static final int PCMSREMOTECMD		= 0x17;
	public static final int PCMSGETVERSION		= 0x18;
	public static final int KEYGETINFO		= 0x19;
	public static final int AUTH_REQ		= 0x1A;
	public static final int AUTH_USER		= 0x1B;
	public static final int LIBFILEINFO		= 0x1C;
	public static final int LIBCREATE		= 0x1D;
	public static final int LIBDELETE		= 0x1E;
	public static final int LIBDELETEFILE		= 0x1F;
	public static final int LIBOPENFILE		= 0x20;
	public static final int GET_ENCRYPT_CHALLENGE	= 0x21;
	public static final int GET_ENCRYPT_TOKEN	= 0x22;
	public static final int START			= 0x23;
	public static final int STOP			= 0x24;
	public static final int LIBOPENRAWDELTA         = 0x25;
	public static final int PROGRESS		= 0x26;
	public static final int ABORT			= 0x27;
	public static final int RFCHECKSUM		= 0x28;
	public static final int PCMSGETBANNER		= 0x29;
	public static final int PCMSSETREMOTEUSER	= 0x2A;
	public static final int KEYGETINFOEX		= 0x2B;
	public static final int RFRENAME					= 0x2C;
	public static final int LIBRENAMEFILE			= 0x2D;
	public static final int POOL_STATS				= 0x2E;
	public static final int DBINFOSTRING			= 0x2F;
	public static final int FETCH_ITEM				= 0x30;
	public static final int RETURN_ITEM				= 0x31;
	public static final int UPDATE_ITEM				= 0x32;
	public static final int CREATE_ITEM				= 0x33;
	public static final int DELETE_ITEM				= 0x34;
	public static final int ACTION_ITEM				= 0x35;
	public static final int VALIDATE_PRESERVE		= 0x36;
	public static final int INIT_DIR				= 0x37;
	public static final int DBCOUNTOPEN			= 0x38;
	public static final int DBUNCOMMITTED			= 0x39;
	public static final int MAX_FUNCS				= 0x3A;
	public static final int METHODID				= 0x3B;
	public static final int SERVERHELLO     		= 0x3C;
	public static final int WRITEFILES				= 0x3D;
	public static final int RFWRITEEX				= 0x3E;
	public static final int BUILD					= 0x3F;
	public static final int SECBUFFERDESC			= 0x40;
	public static final int GETTARGETS				= 0x41;
	public static final int DURULES					= 0x42;
	public static final int MOVEARCHIVEFILE        	= 0x43;
	public static final int PCMSGETUSERROLES		= 0x44;
	public static final int PCMSGETRSNAMES			= 0x45;
	public static final int PCMSGETRSATTRS			= 0x46;
	public static final int PCMSEVALUATEATTRRULES	= 0x47;
	public static final int GET_LOGON_CERTIFICATE	= 0x48;
	public static final int VERIFY_LOGON_CERTIFICATE= 0x49;
	public static final int REXEC                   = 0x4A;
	public static final int RFCOPYDIRECTORY         = 0x4B;
	public static final int AUDITV2                 = 0x4C;
	public static final int SERVICE                 = 0x4D;
 	public static final int LICENSE_MANAGER         = 0x4E;
	public static final int DBQIDPURGE              = 0x4F;
        public static final int RFREADMETADATA         	= 0x50;
        public static final int DBREADSTARTEX         	= 0x51;
        public static final int RFSCAN_AREA      	= 0x52;
        public static final int DIRECTCOPY          	= 0x53;
        public static final int SUPERQUERY          	= 0x54;
        public static final int RFREADMETADATAEX        = 0x55;
        public static final int RFREADAREACHANGES       = 0x56;
        public static final int GETTEMPFILE             = 0x57;
        public static final int GETPRIVILEGES           = 0x58;
        public static final int HASRTM                  = 0x59;
        public static final int GETSYSATTRDEFS          = 0x5A;
        public static final int DBREADSTARTSQEX		= 0x5B;
	public static final int GETWSDEFCHDOC		= 0x5C;
	public static final int HASPRIVILEGE		= 0x5D;
	public static final int LOADQUERY		= 0x5E;
	public static final int SAVEQUERY		= 0x5F;
	public static final int DURULES2		= 0x60;
	public static final int COPYRULES		= 0x61;
	public static final int GETSHOWUSERS    	= 0x62;
	public static final int GETSHOWROLES    	= 0x63;
	public static final int RFWRITEMETADATA         = 0x64;
	public static final int PROJECT_CONTEXT         = 0x65;
	public static final int RFOPENWRITECLOSE        = 0x66;
	public static final int PRESERVE_BUILDER_TARGETS = 0x67;
	public static final int GETBUILDOBJECTS         = 0x68;
	public static final int PCMSMAILS2PROCESS       = 0x69;
	public static final int RFGET_WORKAREA_ROOT     = 0x6A;
	public static final int GETRTMLOGON             = 0x6B;
	public static final int GETDEPENDENCIES         = 0x6C;
	public static final int GETALLITEMSINPROJECTDIR = 0x6D;
	public static final int DURULES3                = 0x6E;

	/**
	 * Buffer kinds 0 to 2 match RFFILEINFO_FORMAT_DELIM, FIXED and VARIABLE in value and order.
	 * BIN has no format counterpart.
	 */
	public static final int BUFKIND_DELIM         = 0;
	public static final int BUFKIND_FIXED         = 1;
	public static final int BUFKIND_VAR           = 2;
	public static final int BUFKIND_BIN           = 3;

	/*
	* packet headers
	*/
	public static final int VERSION         	=  2;
	public static final int HEADER_SIZE     	= 64;

	//
	// 'RF' group capabilities bit flags
	//
	// new capability for performing direct file local copy
	// instead of online copy
	public static final int REMOTE_CAP_DIRECT_FILECOPY	= 0x00000020;

	// new capability for using direct file local copy to import as well
	// as export.
	public static final int REMOTE_CAP_DIRECT_FILEIMPORT= 0x00000040;

	/**
	 * Each capability is a single bit, so a peer's mask can hold any combination. Test one with
	 * (mask & REMOTE_CAP_x) != 0.
	 */
	public static final int REMOTE_CAP_DIM1011_CLIENT = 0x00000080;
	public static final int REMOTE_CAP_FETCH_ON_START = 0x00001000;

	public static final int REMOTE_CAP_DIM10_CLIENT	= 0x00002000;

	public static final int REMOTE_CAP_UTF8               = 0x00004000;
	public static final int REMOTE_CAP_AVOID_SSL          = 0x00008000;
	public static final int REMOTE_CAP_RESOLVE          = 0x00010000;
	/**
	 * REMOTE_CAP_THIS, 0x0003e0a0, is ASYNC_RPC | RESOLVE | AVOID_SSL | UTF8 | DIM10_CLIENT |
	 * DIM1011_CLIENT | DIRECT_FILECOPY. DIRECT_FILEIMPORT and FETCH_ON_START are not announced.
	 * Any new bit to announce must be ORed into it too.
	 */
	public static final int REMOTE_CAP_ASYNC_RPC          = 0x00020000;

	// capabilities announced by this client
	public static final int REMOTE_CAP_THIS					= 0x0003e0a0;

	/**
	 * Base argument codes live in the low bits and must stay below 0x10000000, where the TYPE_
	 * modifier bits begin. Value 5 is unused.
	 */
	public static final int ARG_NULL            =0;  //  no args
	public static final int ARG_INT_S           =1;  //  short int
	public static final int ARG_INT_L           =2;  //  long int
	public static final int ARG_FLOAT           =3;  //  float
	public static final int ARG_CHAR            =4;  //  a char (byte)
	public static final int ARG_VARCHAR         =6;  //length and null-terminated string
	public static final int ARG_STRINGLIT       =7;  //  null-terminated string
	public static final int ARG_CLOB            =8;  //  LARGE_TEXT
	public static final int ARG_BLOB            =9;  //  BLOB
	public static final int ARG_UINT_S          =10; //  unsigned short
	public static final int ARG_UINT_L          =11; //  unsigned long

	/**
	 * TYPE_ modifiers fill the top four bits, which TYPE_MASK selects. Clearing them with &
	 * ~TYPE_MASK yields the base ARG_ code, e.g. 0x30000006 gives 6, ARG_VARCHAR.
	 */
	public static final int TYPE_UNKNOWN_SIZE   =0x10000000;
	public static final int TYPE_CALLER_CHECK   =0x20000000;
	public static final int TYPE_NOTRANSLATE    =0x40000000;
	public static final int TYPE_ENCRYPTED      =-2147483647-1 /* 0x80000000 */;
	// Java has no unsigned ints, so 0x80000000 is written as its signed value.

	public static final int TYPE_MASK           =0xf0000000;

	/**
	 * These are built from the constants, so their values track them. The hex in each trailing
	 * comment does not, and must be updated by hand.
	 */
	public static final int ARG_DYNAMIC_VARCHAR =TYPE_UNKNOWN_SIZE | TYPE_CALLER_CHECK | ARG_VARCHAR /*0x30000006*/;
	public static final int ARG_DYNAMIC_INT_L   =TYPE_UNKNOWN_SIZE | TYPE_CALLER_CHECK | ARG_INT_L   /*0x30000002*/;
	public static final int ARG_DYNAMIC_UINT_L  =TYPE_UNKNOWN_SIZE | TYPE_CALLER_CHECK | ARG_UINT_L  /*0x3000000B*/;

	//
	//  RFACCESS - Modes is a bit mask.  Values are 4 for read, 2 for write,
	//  1 for execute.
	//
	public static final int RFACCESS_EXECUTE	=0x01;
	/**
	 * Modes combine, so read and write together is 6.
	 */
	public static final int RFACCESS_WRITE		=0x02;
	public static final int RFACCESS_READ		=0x04;

	//
	//  These values determine what happens to the file which was
	//  opened when rfClose is called.
	//
	public static final int RFCLOSE_UNCHANGED	=0x00;
	/**
	 * UNCHANGED is 0, so passing no flag leaves the file as it is.
	 */
	public static final int RFCLOSE_READONLY	=0x01;
	public static final int RFCLOSE_DELETE		=0x02;

	//
	//  flags - these can be combined into a bitmap.
	//
	//  open for read.
	public static final int RFOPEN_READ		=0x00;
	//
	// open for append/update/slide.
	//
	public static final int RFOPEN_WRITE		=0x01;
	//
	//  specifies decryption is needed.
	//
	public static final int RFOPEN_ENCRYPT_BUFFER=0x02;
	//
	//  the file to open is really a directory.
	//
	public static final int RFOPEN_DIR_ITEM	=0x04;
	//
	//  overwrite mode when opening for write
	//
	public static final int RFOPEN_OVERWRITE   =0x08;
	//
	//  VMS dir
	//
	public static final int RFOPEN_VMS         =0x10;
	//
	//  MVS dir
	//
	public static final int RFOPEN_MVS		=0x20;
	//
	// Get the properties/attributes currently associated with the file
	// item.
	//
	public static final int RFOPEN_META_ON_READ=0x40;
	//
	//  Perform any EBCDIC transformation, if possible.
	//
	public static final int RFOPEN_EBCDIC_TRANSLATE=0x80;
	//
	// This will open the file for read, determine if it has a valid compressed header, and return
	// the open file handle.
	//
	public static final int RFOPEN_ZLIB_COMPRESSED = 0x100;

	/* dimflags2 */
	public static final int RFWRITE_ENCRYPT_BUFFER	= 0x01; /* specifies encryption is needed */

	/* this indicates that the file has user added attribute information */
	public static final int RFFILE_FLAGS_USER		= 0x01;

	/* this indicates that the file has DM library specific attribute
	   information */
	public static final int RFFILE_FLAGS_LIBRARY	= 0x02;

	/* this indicates that the file represents a directory */
	public static final int RFFILE_FLAGS_DIRECTORY	= 0x04;

	/* this indicates that the file itself is compressed */
	public static final int RFFILE_FLAGS_ZLIB_COMPRESS = 0x40000000;

	/* this indicates that the file itself is encrypted */
	public static final int RFFILE_FLAGS_ENCRYPT = -2147483647 -1 /* 0x80000000 */;

	/* these names correspond to filenames within a directory */
	public static final int RFEXCLUDE_DIRECTORY   = 0x1;

	public static final int LIBTYPE_OS				=0;
	public static final int LIBTYPE_DELTA			=1;

	// This is the default value for LIBDELETE.
	public static final int LIBDEL_VERSION		=0;
	public static final int LIBDEL_ALL_VERSIONS	=1;

	// This is the default flag for LIBOPEN
	// this opens an os item that is not write locked and allows checkout.
	public static final int LIBOPEN_READ		=0x00;

	// this opens an os item that is write locked and allows checkout.
	public static final int LIBOPEN_WRITE		=0x01;

	// this opens an os item that is read locked and does not allow checkout.
	public static final int LIBOPEN_LOCK		=0x02;

	// don't expand the prefix
	public static final int LIBOPEN_NOEXPAND	=0x04;

	//  specifies encryption is needed
	public static final int LIBOPEN_ENCRYPT_BUFFER=0x08;

	//
	//  the file to open is really a directory.
	//
	public static final int LIBOPEN_DIR_ITEM	=0x10;
	//
	//  A hint to DM that this file is known to be ASCII text, and
	// should be managed using a text delta.
	//
	public static final int LIBOPEN_TEXT_HINT	=0x20;
	/**
	 * LIBOPEN flags are single bits from 0x01 to 0x40, with LIBOPEN_READ as 0 meaning none set. A
	 * new flag takes 0x80.
	 */
	public static final int LIBOPEN_VMS = 0x40;

	// item record format
	public static final int FILE_TEXT		=1;
	/**
	 * Record formats start at 1, and no format uses 0.
	 */
	public static final int FILE_BINARY		=2;
	public static final int FILE_MACINTOSH  =3;
	public static final int FILE_VMS		=4;
	public static final int FILE_NTFS		=5;

	public static final int FILE_READ			=1;
	public static final int FILE_WRITE			=2;
	/**
	 * Access flags are bits: three at the low end of the word and three at the top. TRANSLATE is
	 * the sign bit, so any flags value holding it is negative. Test bits with &, never with
	 * comparisons.
	 */
	public static final int FILE_ACCESS_FLAGS_CHECKSUM =0x01;
	public static final int FILE_ACCESS_FLAGS_LENGTH   =0x02;
	public static final int FILE_ACCESS_FLAGS_MTIME    =0x04;
	public static final int FILE_ACCESS_FLAGS_ENCRYPT  =0x20000000;
	public static final int FILE_ACCESS_FLAGS_RECORD   =0x40000000;
	public static final int FILE_ACCESS_FLAGS_TRANSLATE=-2147483647 -1 /*0x80000000*/;

	/**
	 * Transform flags combine as bits, and NONE, 0, means no transform is requested.
	 */
	public static final int TRANSFORM_FLAGS_NONE      	=0x00;
	public static final int TRANSFORM_FLAGS_CODEPAGE  	=0x01;
	public static final int TRANSFORM_FLAGS_RECFORMAT 	=0x02;
	public static final int TRANSFORM_FLAGS_UNIX_TO_WINDOWS	=0x04;
	public static final int TRANSFORM_FLAGS_WINDOWS_TO_UNIX	=0x08;
	public static final int TRANSFORM_FLAGS_IHS            	=0x10;

	public static final int OPT_IGNORE_INVALID	=1;

	//
	//the sizes of the various encryption items
	//
	public static final int CHALLENGE_LEN		=8;
	public static final int ENCRYPT_KEY_LEN		=8;
	public static final int PRIVATE_KEY_LEN		=128;
	/**
	 * A RESPONSE_LEN of 4 matches the size of a Java int.
	 */
	public static final int RESPONSE_LEN		=4 /*sizeof(unsigned long)*/;

	public static final int AUTHREQ_PROMPT_USERID			=0;
	public static final int AUTHREQ_PROMPT_NEW_PASSWORD	=1;

	// each esd rpc call has an implicit set of arguments. These
	//  prescribed  values help us with mapping/representing these
	// internal/private/hidden arguments.
	public static final int SYS_INARGS			=3;
	/**
	 * These are the three hidden arguments, matching SYS_INARGS = 3. Negative ids keep them apart
	 * from any non-negative argument id.
	 */
	public static final int INARG_CONNECTION   =-1;
	public static final int INARG_VERSION      =-2;
	public static final int INARG_ENCRYPT_TOKEN=-3;

	///////////////////////////////////////////////////////////////////////
	// RFFILEINFO
	//////////////////////////////////////////////////////////////////////
	// values for the version field of the RFFILEINFO structure
	public static final int RFFILEINFO_VERSION				=0;

	// values for the format field of the RFFILEINFO structure
	public static final int RFFILEINFO_FORMAT_DELIM		=0;
	public static final int RFFILEINFO_FORMAT_FIXED		=1;
	public static final int RFFILEINFO_FORMAT_VARIABLE		=2;
	public static final int RFFILEINFO_FORMAT_VSAM_KSDS	=3;
	public static final int RFFILEINFO_FORMAT_VSAM_ESDS	=4;
	public static final int RFFILEINFO_FORMAT_VSAM_RRDS	=5;
	public static final int RFFILEINFO_FORMAT_VSAM_AIX		=6; /* alternate index */

	// values for the flags field of the RFFILEINFO structure
	public static final int RFFILEINFO_FLAGS_FREE_DIRENT		=0x01;
	/**
	 * Flag values are single bits and combine. The five byte-order-mark bits run from 0x20 to
	 * 0x200, one per encoding.
	 */
	public static final int RFFILEINFO_FLAGS_BINARY			=0x02;
	public static final int RFFILEINFO_FLAGS_READ_ONLY		=0x04;
	public static final int RFFILEINFO_FLAGS_COMPRESSED		=0x08;	/* this file is compressed */
	public static final int RFFILEINFO_FLAGS_METADATA			=0x10;	/* the file is a stream of metadata */
	public static final int RFFILEINFO_FLAGS_BOM_UTF8			=0x20;	/* the file has a UTF-8 byte order mark byte sequence*/
	public static final int RFFILEINFO_FLAGS_BOM_UTF16		=0x40;	/* the file has a UTF-16 byte order mark byte sequence */
	public static final int RFFILEINFO_FLAGS_BOM_UTF16BE		=0x80;	/* the file has a UTF-16 BE byte order mark byte sequence*/
	public static final int RFFILEINFO_FLAGS_BOM_UTF32		=0x100;	/* the file has a UTF-32 LE byte order mark byte sequence*/
	public static final int RFFILEINFO_FLAGS_BOM_UTF32BE		=0x200;	/* the file has a UTF-32 BE byte order mark byte sequence*/

	//================================new pcms defines ========================
	public static final int MAX_LEN_SYMBOL			=256;
	public static final int MAX_LEN_AUTH_TOKEN 	=32;
	public static final int PCMS_SDP			=671;

    public static final String TEST_MESSAGE  = "TEST";


	//
	//----------------------------- metadata stuff ------------------------------
	//
	public static final int METADATA_VERSION	= 1;

	//
	//---------------------------- progress stuff -------------------------------
	//
	public static final int PROGRESS_OP_STAGE_START			= 1;
	/**
	 * Stages are numbered 1 to 4 in the order listed, and 0 is not a stage.
	 */
	public static final int PROGRESS_OP_STAGE_START_WORK_UNIT	= 2;
	public static final int PROGRESS_OP_STAGE_END_WORK_UNIT	= 3;
	public static final int PROGRESS_OP_STAGE_END				= 4;
}
