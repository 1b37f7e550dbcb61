/*
 * Holds one protocol message: a command type, a status code and its own copy of the payload. Every
 * constructor delegates to the five-argument one, which checks the arguments and copies the given
 * slice, so callers may reuse their buffer afterwards.
 */
package com.fenmemex.dmnet;

/*
 * A protocol message: message type, status code and data.
 */

class MSG
{
	// Standard message types (command)
	static final int INVALID_COMMAND	= -1;
	/**
	 * The constructor rejects any nonzero type below this value, so INVALID_COMMAND cannot be used
	 * to build a message.
	 */
	static final int START_SERVER 		= 100;
	static final int SERVER_STARTED 	= 101;
	static final int STOP_SERVER 		= 102;
	static final int SERVER_STOPPED 	= 103;
	static final int DATA 				= 104;
	static final int COMMAND 			= 105;
	static final int EOF 				= 106;
	static final int CLOSEDOWN 			= 107;
	static final int ERROR 				= 108;
	static final int TICK				= 109;
	static final int START_DBS			= 110;
	static final int RPC_REQ			= 111;
	static final int START_MCX_SLAVE	= 112;
	static final int START_EXECD		= 113;
	static final int START_REPLICATION 	= 114;
	static final int RPC_FAIL 			= 115;
	static final int OOB_DATA			= 116;
	static final int ASYNC_RPC_REQ		= 117;

	// Derived Data Members
	static final int HEADER_SIZE 				= 20;

	private int msg;			// message type 
	private int status;			// status code
	private byte[] data;

	MSG (int msg)
	{
		this(msg, 0, null, 0, 0);
	}
	
	MSG (int msg, int status)
	{
		this(msg, status, null, 0, 0);
	}
	
	MSG (int msg, byte[] data)
	{
		this(msg, 0, data, 0, data != null ? data.length : 0);
	}
	
	MSG (int msg, byte[] data, int offset, int len)
	{
		this(msg, 0, data, offset, len);
	}
	
	MSG (int msg, int status, byte[] data)
	{
		this(msg, status, data, 0, data != null ? data.length : 0);
	}
	
	MSG (int msg, int status, byte[] data, int offset, int len) 
	{
		// Zero is accepted as a type; a slice past the array end fails, e.g. 4 bytes with offset 2
		// and len 3, since 5 > 4.
		if ((msg != 0 && msg < START_SERVER) ||				// message type is not valid 
			status < 0 ||
			offset < 0 ||
			len < 0 ||
			(data == null && len != 0) ||
			(data != null && offset + len > data.length))
		{
			throw new IllegalArgumentException();
		}

		this.msg = msg;
		this.status = status;
		// ERROR payloads get one extra byte that stays zero, so len 3 yields a 4-byte array ending
		// in 0.
		if (ERROR == msg) {
			this.data = new byte[len + 1];
			//Maintain null termination for ERROR messages
			if (data != null) System.arraycopy(data, offset, this.data, 0, len);
			this.data[len] = (byte)0;
		} else {
			this.data = new byte[len];
			if (data != null) System.arraycopy(data, offset, this.data, 0, len);
		}
	}
	
	int msg ()
	{
		return msg;
	}
	
	int status ()
	{
		return status;
	}
	
	/**
	 * Hands out a copy so callers cannot change the held bytes; any throwable is rethrown
	 * unwrapped.
	 */
	byte[] data ()
	{
		try
		{
			return this.data.clone();
		}
		catch (Throwable e)
		{
			throw MSG.<RuntimeException>sneakyThrow( e );			
		}
	}
	
	/**
	 * Counts the trailing zero of ERROR messages too.
	 */
	int length ()
	{
		return data.length;
	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
	{
		// The cast to T is erased, so the original throwable propagates without a throws clause.
		throw (T) thrown;
	}
}
