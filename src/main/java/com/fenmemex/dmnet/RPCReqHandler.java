/*
 * Declares the handlers an implementation supplies, one method per remote call. Each handler
 * receives the connection the request arrived on and a raw list of input arguments, and returns an
 * int result. Every handler except one also receives a list for output arguments. One further
 * member takes an int client OS value and returns nothing.
 */
package com.fenmemex.dmnet;

import java.util.List;

public interface RPCReqHandler {

	/**
	 * Unlike the other handlers, this one takes no output list, so its int return value is its
	 * only result.
	 */
	public abstract int RFDownloadProgressSrv(final LCNetConnection con, final List inArgs)
			;

	public abstract int RFCloseSrv(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFOpenSrv(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFOpenWriteCloseSrv(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFReadSrv(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFWriteSrv(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFWriteExSrv(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFReadMetadata(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFWriteFilesSrv(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFReadMetadataEx(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFWriteMetadata(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFRemoveFile(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFRemoveDir(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int RFGetSymbol(final LCNetConnection con, final List inArgs, final List outArgs)
			;

	public abstract int GetOSType(final LCNetConnection con, final List inArgs, final List outArgs)
			;
	
	/**
	 * The only member that is not a request handler: it takes no connection or argument lists.
	 */
	public abstract void setClientOS( int clientOS );
	
	public abstract int authReq(final LCNetConnection con, final List inArgs, final List outArgs)
	        ;

	public abstract int RFDirectCopySrv(final LCNetConnection con, final List inArgs, final List outArgs)
			;

}
