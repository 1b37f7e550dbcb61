/*
 * Implements the client side of a remote-procedure protocol over a TCP socket, which can be
 * upgraded to TLS. Depending on the server type, construction either just opens the socket or runs
 * the full session setup: server hello, key handshake, optional user authentication, a start
 * request and a second handshake. Most rpc methods build ordered lists of input and output
 * argument descriptors, pass them to rpcExecute and read results back by position. The socket
 * pair, the encryption key and seed, the server-assigned database connection id and the session
 * project context are shared across calls. Database access runs as a start, read, close sequence
 * on a Qid cursor, and each step updates a caller-supplied SQLState.
 */
package com.fenmemex.dmnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.fenmemex.dmnet.drs.DRSDataHolder;
import com.fenmemex.dmnet.drs.DRSOutputDataExtractor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Argument construction (newInput, newOutput), rpcExecute, getRemoteCaps, getErrorHandler,
 * setClientOS and the raw message calls used in findConnection are inherited from LCNetConnection;
 * this class supplies the sockets they run on through getInputStream and getOutputStream.
 */
public class LCNetClnt extends LCNetConnection {

	/**
	 * Child connections keyed by connection spec. The map is created lazily by findConnection, and
	 * close empties it through closeConnections before this client's own socket is dropped.
	 */
	private HashMap connections;

	/**
	 * Holds the clone taken from the spec passed to the constructor or to newConnection. Every
	 * host, port, user, mode and encoding value used while connecting is read from this field, not
	 * from the caller's object.
	 */
	private DmClntConnectionSpec cs;

	/**
	 * Plain TCP socket opened by connect. It stays in place under sslSocket when TLS is
	 * negotiated, and disconnect closes and nulls it.
	 */
	private Socket socket;

	/**
	 * TLS layer created over socket by sdpHandshake. While it is non-null, the stream getters and
	 * sendMsgOOB use it in preference to the plain socket.
	 */
	private Socket sslSocket;

	/**
	 * Either null or an array of exactly RPC.ENCRYPT_KEY_LEN bytes, because setEncryptKey turns
	 * any other length into null. It holds the negotiated token, or DUMMY_TOKEN after a TLS
	 * handshake.
	 */
	private byte[] encryptKey;

	/**
	 * Seed computed during the challenge handshake. It is zero after a TLS handshake and after
	 * close.
	 */
	private int encryptSeed;

	/**
	 * Hello state reused across reconnects. sdpServerHello creates it on first use and then
	 * refreshes its server fields on each hello.
	 */
	private ServerHello serverHello;

	/**
	 * Set by rpcStart when the start call reports a non-negative value, and sent as the first
	 * input of every database RPC so the server can tell which session the cursor calls belong to.
	 */
	private int dbConnectionID;

	/**
	 * First output of the START call. sdpConnect treats the value PCMS_ERROR (-1) as a failed
	 * start.
	 */
	private int remoteOS;

	/**
	 * Becomes true only at the very end of a successful sdpConnect, and close resets it. rpcStop,
	 * the project context methods and findConnection's reuse check depend on it.
	 */
	private boolean connectedToDMAPPSRV;

	/**
	 * Second output of the START call, exposed through getLicenseType.
	 */
	private int licenseType;

	/**
	 * Context fetched by rpcGetProjectContext. rpcSetProjectContext needs it in API_ONLY and
	 * SWITCH modes and throws IllegalStateException when it is null.
	 */
	private ProjectContext sessionContext;

	/**
	 * Stays null when the static initializer cannot create or initialise the SSL context.
	 */
	private static final SSLSocketFactory SOCKET_FACTORY;

	private static final Log LOG = LogFactory.getLog("com.fenmemex.dmnet");

	/**
	 * Key-length buffer stored as the encrypt key after a successful TLS handshake, standing in
	 * for a negotiated token so the key field holds a value of the accepted length.
	 */
	private static final byte[] DUMMY_TOKEN = new byte[RPC.ENCRYPT_KEY_LEN];

	/**
	 * Local result codes. Several RPCs here treat a server status of 0 as success instead of
	 * PCMS_OK, so check each method before reusing these constants.
	 */
	private static final int PCMS_OK = 1;

	private static final int PCMS_ERROR = -1;

	private static final int PCMS_FAIL = 0;

	/**
	 * Bit flags tested against the spec's client compatibility flags. When NOELECSIGS is set,
	 * rpcPcmsRemoteCmd leaves out the authentication inputs and the three signature outputs.
	 */
	public static final int CLIENT_COMPAT_FLAG_NOELECSIGS = 1;

	public static final int CLIENT_COMPAT_FLAG_NOSERVERHELLO = 2;

	/**
	 * License type values; the spec's list of them is sent in rpcStart and the server's choice
	 * comes back in licenseType.
	 */
	public static final int NO_LICENSE = 0;

	public static final int DIMENSIONS_LICENSE = 1;

	public static final int DIMENSIONS_CHANGE_LICENSE = 2;

	/**
	 * Server type codes read in the constructor switch: DMPOOL only opens the socket, LCA and DBS
	 * run sdpConnect, and any other code, SERVER_NONE included, leaves the client unconnected.
	 */
	public static final int SERVER_NONE = 99;

	public static final int SERVER_DMPOOL = 0;

	public static final int SERVER_LCA = 2;

	public static final int SERVER_DBS = 3;

	/**
	 * USER mode makes sdpConnect authenticate with rpcAuthUser before START and selects the
	 * user-file error message; LIBRARY mode skips authentication.
	 */
	public static final int SERVER_MODE_USER = 1;

	public static final int SERVER_MODE_LIBRARY = 0;

	/**
	 * Build type values are distinct powers of two (SYNC is 0, meaning no bit set), so they
	 * combine with OR; for example ASYNC | QUIET gives 1 + 512 = 513.
	 */
	public static final int BUILDTYPE_SYNC = 0;

	public static final int BUILDTYPE_ASYNC = 1;

	public static final int BUILDTYPE_OPENMAKE = 2;

	public static final int BUILDTYPE_DM_MAKE = 4;

	public static final int BUILDTYPE_CAPTURE = 8;

	public static final int BUILDTYPE_PROJECT = 16;

	public static final int BUILDTYPE_BASELINE = 32;

	public static final int BUILDTYPE_MAINFRAME = 64;

	public static final int BUILDTYPE_COLLECTSTDOUTSTDERR = 128;

	public static final int BUILDTYPE_DELETETEMP = 256;

	public static final int BUILDTYPE_QUIET = 512;

	static { // static initializer
		// Builds the shared TLS socket factory once per class load. Initialising with three nulls
		// makes the context use the platform's default key managers, trust managers and random
		// source, and either checked exception leaves the factory null.
		SSLSocketFactory factory = null;
		try {
			final SSLContext context = SSLContext.getInstance("SSL");
			context.init(null, null, null);
			factory = context.getSocketFactory();
		} catch (final NoSuchAlgorithmException e) {
		} catch (final KeyManagementException e) {
		}
		SOCKET_FACTORY = factory;
	}

	/**
	 * Package-private constructor used by newConnection. It leaves cs null, so a spec must be
	 * assigned before any connect or RPC call.
	 */
	LCNetClnt() {
	}

	public LCNetClnt(final DmClntConnectionSpec theCs) throws IOException {
		this.cs = (DmClntConnectionSpec) theCs.clone();
		// A DMPOOL server only gets a raw socket here. An LCA or DBS server runs the full session
		// setup, and if that setup returns PCMS_ERROR the socket is dropped with close(false), so
		// no STOP message is sent. IOExceptions from the socket itself propagate to the caller.
		switch (this.cs.getRemoteServerType()) {
		case SERVER_DMPOOL:
			connect();
			break;
		case SERVER_LCA:
		case SERVER_DBS:
			if (sdpConnect() == PCMS_ERROR) {
				close(false);
			}
			break;
		default:
		}
	}

	public static LCNetClnt newConnection(final DmClntConnectionSpec theCs)
			throws IOException {
		// Follows the same steps as the public constructor but through the no-arg constructor. The
		// client is returned even when sdpConnect failed, so callers such as findConnection check
		// connectedToDimensions before using it.
		final LCNetClnt clnt = new LCNetClnt();
		clnt.cs = (DmClntConnectionSpec) theCs.clone();
		switch (clnt.cs.getRemoteServerType()) {
		case SERVER_DMPOOL:
			clnt.connect();
			break;
		case SERVER_LCA:
		case SERVER_DBS:
			if (clnt.sdpConnect() == PCMS_ERROR) {
				clnt.close(false);
			}
			break;
		default:
		}
		return clnt;
	}

	// Accessor Methods

	public byte[] getEncryptKey() {
		return this.encryptKey;
	}

	void setEncryptKey(final byte[] theEncryptKey) {
		// A null or wrongly sized key is stored as null. For example, a 3-byte array becomes null
		// when RPC.ENCRYPT_KEY_LEN is larger, and close relies on this by passing null to clear
		// the key.
		this.encryptKey = theEncryptKey != null && theEncryptKey.length == RPC.ENCRYPT_KEY_LEN ? theEncryptKey
				: null;
	}

	public int getEncryptSeed() {
		return this.encryptSeed;
	}

	void setEncryptSeed(final int theEncryptSeed) {
		this.encryptSeed = theEncryptSeed;
	}

	ServerHello getServerHello() {
		return this.serverHello;
	}

	void setServerHello(final ServerHello theServerHello) {
		this.serverHello = theServerHello;
	}

	public int getBlockSize() {
		return this.cs.getBlockSize();
	}

	public String getLocalAppName() {
		return this.cs.getLocalAppName();
	}

	/**
	 * Returns the character encoding that should be used for DB and other
	 * string-related RPCs.
	 * 
	 * @return character encoding name
	 */
	public String getCharEncoding() {
		// The encoding is UTF-8 whenever the server advertises the REMOTE_CAP_UTF8 capability bit.
		// Otherwise the spec's configured encoding is used, so string decoding in the CLOB,
		// remote-execution and test-message paths follows the server's capabilities.
		String ret = "UTF-8"; //$NON-NLS-1$
		if ((getRemoteCaps() & RPC.REMOTE_CAP_UTF8) == 0) {
			ret = this.cs.getCharEncoding();
		}
		return ret;
	}

	public int getCodeSet() {
		return this.cs.getCodeSet();
	}

	public int getLicenseType() {
		return this.licenseType;
	}

	public boolean connectedToDimensions() {
		return this.connectedToDMAPPSRV;
	}

	synchronized void connect() throws IOException {
		// Records the client OS before the socket exists so that later message framing in the
		// parent can use it.
		setClientOS(this.cs.getLocalOSType());
		int nsec = 1;
		int retries = 0;
		IOException savedException = null;
		// Retries with doubling delays until either limit is reached. For example, if both limits
		// allowed four failures, the waits would be 1, 2, 4 and 8 seconds, and the last
		// IOException is rethrown once the loop ends. The method returns as soon as one socket
		// connects.
		while (nsec <= MAX_CONNECT_DELAY && retries < MAX_CONNECT_RETRIES) {
			try {
				this.socket = new Socket(this.cs.getRemoteHost(), this.cs
						.getRemotePort());
				return;
			} catch (final IOException ioe) {
				LOG.debug("connect() failed ", ioe);
				savedException = ioe;
				try {
					try {
						// An interrupt only cuts the current wait short; the finally block still
						// doubles the delay, so the retry schedule advances either way.
						Thread.sleep(nsec * 1000);
					} catch (final InterruptedException ie) {
					}
				} finally {
					nsec <<= 1;
				}
			}
			retries++;
		}
		throw savedException;
	}

	synchronized void disconnect() throws IOException {
		// Closes the TLS layer before the plain socket and nulls both references, so after this
		// the stream getters return null and sendMsgOOB sends no urgent byte.
		if (this.sslSocket != null) {
			if (!this.sslSocket.isClosed()) {
				this.sslSocket.close();
			}
			this.sslSocket = null;
		}
		if (this.socket != null) {
			if (!this.socket.isClosed()) {
				this.socket.close();
			}
			this.socket = null;
		}
	}

	public synchronized void close(final boolean sendStop) {
		// Child connections are closed first. STOP is then sent while the socket is still open,
		// and only after that is the socket torn down. Any IOException from STOP or disconnect is
		// swallowed, so close does not throw IOException. The key, seed and connected flag are
		// cleared even when teardown failed.
		closeConnections();
		try {
			if (sendStop) {
				// rpcStop sends nothing and returns false when the session never completed
				// sdpConnect.
				rpcStop();
			}
			disconnect();
		} catch (final IOException ioe) {
		}
		setEncryptKey(null);
		setEncryptSeed(0);
		this.connectedToDMAPPSRV = false;
	}

	synchronized void reconnect() throws IOException {
		// Drops the current session without STOP and runs the full setup again. The status from
		// sdpConnect is not returned, so callers check connectedToDimensions afterwards.
		close(false);
		sdpConnect();
	}

	synchronized boolean sdpServerHello() throws IOException {
		// The hello is the first message on a fresh socket. connect blocks through its retry
		// schedule and throws if no socket could be opened.
		connect();
		ServerHello localServerHello = getServerHello();
		// The hello object is created once and then reused, so the client charset, region and
		// language values set on it carry over to reconnects.
		if (localServerHello == null) {
			localServerHello = new ServerHello();
			setServerHello(localServerHello);
		}
		boolean helloOK = rpcServerHello(localServerHello);
		// When the spec forces SSL but the server reports no TLS support, the socket is closed and
		// the hello is marked failed, so sdpConnect stops before any credentials are sent.
		if (helloOK && !localServerHello.isSSL() && this.cs.getForceSSL()) {
			close(false);
			localServerHello.setSuccess(false);
			helloOK = false;
		}
		return helloOK;
	}

	synchronized boolean sdpHandshake() throws IOException {
		boolean handshakeOK = false;
		final ServerHello localServerHello = getServerHello();
		// The branch is chosen from the last hello. TLS wraps the existing socket; otherwise a key
		// challenge-response over the plain socket produces the token and seed.
		if (localServerHello != null && localServerHello.isSSL()) {
			// The wrapping socket is created with autoClose false, so closing sslSocket leaves the
			// plain socket open. disconnect therefore closes both explicitly.
			this.sslSocket = SOCKET_FACTORY.createSocket(this.socket,
					this.cs.getRemoteHost(), this.cs.getRemotePort(), false);
			((SSLSocket) this.sslSocket).setUseClientMode(true);
			final SSLParameters sslParameters = ((SSLSocket) this.sslSocket).getSSLParameters();
			// The HTTPS endpoint identification algorithm makes the TLS handshake check the server
			// certificate's host name against the remote host taken from the spec.
			sslParameters.setEndpointIdentificationAlgorithm("HTTPS"); //$NON-NLS-1$
			((SSLSocket) this.sslSocket).setSSLParameters(sslParameters);
			((SSLSocket) this.sslSocket).startHandshake();
			// startHandshake throws on a failed handshake. This check only catches a socket that
			// closed without an exception, in which case the TLS reference is dropped and false is
			// returned.
			if (!this.sslSocket.isClosed()) {
				setEncryptKey(DUMMY_TOKEN);
				setEncryptSeed(0);
				handshakeOK = true;
			} else {
				this.sslSocket = null;
			}
		} else {
			// The seed is derived from a fresh local key and private key, the local key is sent to
			// obtain a challenge, and the response built from that challenge and the seed is
			// exchanged for a token. A null challenge or token leaves the key and seed unchanged
			// and returns false.
			final byte[] localKey = RPCCrypt.createEncryptKey();
			final byte[] privateKey = RPCCrypt.createPrivateKey();
			final int localSeed = RPCCrypt.getSeed(privateKey, localKey);
			final byte[] challenge = rpcGetEncryptChallenge(localKey);
			if (challenge != null) {
				final byte[] response = RPCCrypt.createResponse(challenge,
						localSeed);
				final byte[] localToken = rpcGetEncryptToken(response);
				if (localToken != null) {
					setEncryptKey(localToken);
					setEncryptSeed(localSeed);
					handshakeOK = true;
				}
			}
		}
		return handshakeOK;
	}

	synchronized int sdpConnect() throws IOException {
		// Connection steps in required order: hello, pool handshake, authentication in user mode,
		// START, server handshake. Each failure returns PCMS_ERROR without closing the socket; the
		// constructor and newConnection close it.
		boolean helloOK = sdpServerHello();
		if (!helloOK) {
			final MSGErrHandler msgErrorHandler = getErrorHandler();
			msgErrorHandler.add("Failed to connect during Server Hello."); //$NON-NLS-1$
			return PCMS_ERROR;
		}
		boolean poolHandshakeOK = sdpHandshake();
		if (!poolHandshakeOK) {
			final MSGErrHandler msgErrorHandler = getErrorHandler();
			msgErrorHandler.add("Failed to connect during pool handshake."); //$NON-NLS-1$
			return PCMS_ERROR;
		}

		byte[] authToken = null;
		// In library mode no authentication call is made and START receives a null token.
		if (this.cs.getRemoteServerMode() == SERVER_MODE_USER) {
			authToken = rpcAuthUser(this.cs.getRemoteServerType(), this.cs
					.getRemoteAuthUser(), this.cs.getRemoteAuthPassword(), ""); //$NON-NLS-1$
			// Authentication failure returns without adding an error message, unlike the other
			// steps.
			if (authToken == null) {
				return PCMS_ERROR;
			}
		}
		// Only the exact value PCMS_ERROR is treated as a failed start here. The fixed directory
		// argument "unspecified" fills the START dir slot.
		if (rpcStart(this.cs.getRemoteServerType(),
				this.cs.getRemoteServerMode(), this.cs.getLocalOSType(),
				authToken, this.cs.getRemoteAuthUser(),
				this.cs.getRemoteNode(), this.cs.getLocalNode(),
				this.cs.getProtocolVer(), this.cs.getRemoteDBString(),
				"unspecified", this.cs.getLocalAppName(), //$NON-NLS-1$
				this.cs.getLocalAppVer(), this.cs.getLicenseTypes()) == PCMS_ERROR) {
			final MSGErrHandler msgErrorHandler = getErrorHandler();
			// The message is chosen first by server type and then by mode, so a DBS failure
			// reports the database string even in user mode.
			if (this.cs.getRemoteServerType() == LCNetClnt.SERVER_DBS) {
				msgErrorHandler.add("Could not connect to database " //$NON-NLS-1$
						+ this.cs.getRemoteDBString()
						+ ". Please check DB name and DB connection, " //$NON-NLS-1$
						+ "and that the remote listener is running."); //$NON-NLS-1$
			} else if (this.cs.getRemoteServerMode() == LCNetClnt.SERVER_MODE_USER) {
				msgErrorHandler.add("Could not connect to user file node " //$NON-NLS-1$
						+ this.cs.getRemoteNode()
						+ " as user " + this.cs.getRemoteAuthUser() + ". " //$NON-NLS-1$ //$NON-NLS-2$
						+ "Please check user name and password, " //$NON-NLS-1$
						+ "and that the remote listener is running."); //$NON-NLS-1$
			} else {
				msgErrorHandler
						.add("Could not connect to item library node " //$NON-NLS-1$
								+ this.cs.getRemoteNode()
								+ ". Please check the remote " //$NON-NLS-1$
								+ "listener is running."); //$NON-NLS-1$
			}
			return PCMS_ERROR;
		}
		// The handshake runs a second time after START, once the server session exists, and the
		// connected flag is set only if it succeeds.
		boolean serverHandshakeOK = sdpHandshake();
		if (!serverHandshakeOK) {
			final MSGErrHandler msgErrorHandler = getErrorHandler();
			msgErrorHandler.add("Failed to connect during server handshake."); //$NON-NLS-1$
			return PCMS_ERROR;
		}
		this.connectedToDMAPPSRV = true;
		return PCMS_OK;
	}

	public byte[] rpcAuthUser(final int serverType, final String auser,
			final String apasswd, final String anewpasswd) throws IOException {
		// Both passwords are flagged with TYPE_ENCRYPTED, so the key negotiated in the pool
		// handshake must already be in place. This is why sdpConnect authenticates only after the
		// first handshake.
		final List inArgs = new ArrayList(4);
		inArgs.add(newInput(RPC.ARG_INT_L, serverType));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, auser));
		inArgs.add(newInput(RPC.TYPE_ENCRYPTED | RPC.ARG_STRINGLIT, apasswd));
		inArgs.add(newInput(RPC.TYPE_ENCRYPTED | RPC.ARG_STRINGLIT, anewpasswd));

		final List outArgs = new ArrayList(2);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.TYPE_NOTRANSLATE | RPC.ARG_VARCHAR, RPC.MAX_LEN_AUTH_TOKEN));

		if (rpcExecute(RPC.AUTH_USER, RPC.VERSION, inArgs, outArgs) == false) {
			return null;
		} else {
			// The server signals success with status 0 (not PCMS_OK), and only then is the token
			// bytes read. A transport failure or a non-zero status both yield null.
			final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
			return success ? ((RPCArg) outArgs.get(1)).getBytes(0) : null;
		}
	}

	public String[][] rpcDuRules(final String ruleid,
			final String newfilename, final String product) throws IOException {
		// Passing 0 for options makes the overload below leave the options argument out entirely.
		return rpcDuRules(ruleid, newfilename, product, 0);
	}

	public String[][] rpcDuRules(final String ruleid,
			final String newfilename, final String product, final int options)
			throws IOException {
		final List inArgs = new ArrayList(4);
		// Null strings are sent as "" so the three leading arguments keep their positions on the
		// wire.
		if (ruleid != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ruleid));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		if (newfilename != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, newfilename));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		if (product != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, product));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		// The options argument is appended only when non-zero, so options 0 produces a
		// three-argument request.
		if (options != 0) {
			inArgs.add(newInput(RPC.ARG_INT_L, options));
		}

		final List outArgs = new ArrayList(4);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		// The name and value columns are declared with unknown size, so the server decides how
		// many values come back; output 1 carries that count.
		RPCArg outArg = newOutput(RPC.ARG_VARCHAR, 1);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.ARG_VARCHAR, 1);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		// The execution result is ignored and the status is read from whatever the output argument
		// holds. A status of 0 gives a count-by-2 array of name and value pairs, and any other
		// status gives null.
		rpcExecute(RPC.DURULES, RPC.VERSION, inArgs, outArgs);

		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		if (success) {
			final int numSysAttrs = ((RPCArg) outArgs.get(1)).getInt(0);
			final String[][] attrs = new String[numSysAttrs][2];
			for (int i = 0; i < numSysAttrs; i++) {
				attrs[i][0] = ((RPCArg) outArgs.get(2)).getString(i);
				attrs[i][1] = ((RPCArg) outArgs.get(3)).getString(i);
			}
			return attrs;
		}
		return null;
	}

	public String[][][] rpcDuRules2(final String ruleid, final String project,
			final String product, final String workset,
			final String worksetRoot, final String contextRoot,
			final String[] newfilenames, final boolean is3) throws IOException {
		// Six identifying strings, with null sent as "", are followed by the file name array.
		// newfilenames must be non-null because its length is compared with the reply.
		final List inArgs = new ArrayList(7);
		if (ruleid != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ruleid));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		if (project != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, project));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		if (product != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, product));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		if (workset != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, workset));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		if (worksetRoot != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, worksetRoot));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		if (contextRoot != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, contextRoot));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		}
		inArgs.add(newInput(RPC.ARG_VARCHAR, newfilenames));

		final List outArgs = new ArrayList(4);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		// is3 selects the DURULES3 RPC with dynamic varchar outputs; otherwise DURULES2 is used
		// with unknown-size varchar outputs. Both produce the same positional layout: per-file
		// counts, then flattened names, then flattened values.
		if (is3) {
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
		} else {
			RPCArg outArg = newOutput(RPC.ARG_VARCHAR, 1);
			outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
			outArgs.add(outArg);
			outArg = newOutput(RPC.ARG_VARCHAR, 1);
			outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
			outArgs.add(outArg);
			outArg = newOutput(RPC.ARG_VARCHAR, 1);
			outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
			outArgs.add(outArg);
		}

		final boolean success = rpcExecute(is3 ? RPC.DURULES3 : RPC.DURULES2, RPC.VERSION, inArgs, outArgs);

		if (success) {
			final int retval = ((RPCArg) outArgs.get(0)).getInt(0);
			// This RPC reports success as PCMS_OK (1), not 0.
			if (retval != PCMS_OK)
				return null;
			// The reply must cover exactly one entry per requested file, otherwise the whole
			// result is discarded.
			final int numFiles = ((RPCArg) outArgs.get(1)).getNumVals();
			if (numFiles != newfilenames.length) {
				return null;
			}
			final String[][][] attrsArray = new String[numFiles][][];
			int attrsIndex = 0;
			// Names and values for all files are packed end to end, and attrsIndex walks through
			// them. With per-file counts "2", "0" and "1", file 0 takes entries 0–1, file 1 takes
			// none and file 2 takes entry 2.
			for (int entries = 0; entries < numFiles; entries++) {
				final String numForFile = ((RPCArg) outArgs.get(1))
						.getString(entries);
				int num;
				try {
					// The count arrives as a string; any non-numeric text counts as 0 and falls
					// into the no-attributes branch.
					num = Integer.parseInt(numForFile);
				} catch (final NumberFormatException e) {
					num = 0;
				}
				if (num > 0) {
					final String[][] fileAttrs = new String[num][2];
					for (int i = 0; i < num; i++) {
						fileAttrs[i][0] = ((RPCArg) outArgs.get(2))
								.getString(attrsIndex + i);
						fileAttrs[i][1] = ((RPCArg) outArgs.get(3))
								.getString(attrsIndex + i);
					}
					attrsIndex += num;
					attrsArray[entries] = fileAttrs;
				} else {
					// Under DURULES3 a file without attributes gets one row named $UPLOAD_ERROR
					// whose value is the raw count string. Under DURULES2 its slot is left null.
					if (is3) {
						final String[][] fileAttrs = new String[1][2];
						fileAttrs[0][0] = "$UPLOAD_ERROR"; //$NON-NLS-1$
						fileAttrs[0][1] = numForFile;
						attrsArray[entries] = fileAttrs;
					} else {
						attrsArray[entries] = null;
					}
				}
			}
			return attrsArray;
		}
		return null;
	}

	public boolean rpcCopyDuRules(final String ruleid,
			final String newIdeProject, final String partId) throws IOException {
		final List inArgs = new ArrayList(3);
		// Null inputs are sent as "" to keep the three-argument layout.
		if (ruleid != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ruleid));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, "")); //$NON-NLS-1$
		}
		if (newIdeProject != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, newIdeProject));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, "")); //$NON-NLS-1$
		}
		if (partId != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, partId));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, "")); //$NON-NLS-1$
		}

		final List outArgs = new ArrayList(1);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		final boolean cmdret = rpcExecute(RPC.COPYRULES, RPC.VERSION, inArgs, outArgs);

		if (cmdret) {
			final int retval = ((RPCArg) outArgs.get(0)).getInt(0);
			// True only when the call went through and the server returned PCMS_OK (1).
			return retval == PCMS_OK;
		}
		return false;
	}

	public byte[] rpcGetEncryptChallenge(final byte[] akey) throws IOException {
		final List inArgs = new ArrayList(1);
		// The local key is sent and a challenge of CHALLENGE_LEN bytes is expected back; status 0
		// means success, and either kind of failure returns null.
		inArgs.add(newInput(RPC.ARG_VARCHAR, akey));
		final List outArgs = new ArrayList(2);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, RPC.CHALLENGE_LEN));

		if (rpcExecute(RPC.GET_ENCRYPT_CHALLENGE, RPC.VERSION, inArgs, outArgs) == false) {
			return null;
		} else {
			final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
			return success ? ((RPCArg) outArgs.get(1)).getBytes(0) : null;
		}
	}

	public byte[] rpcGetEncryptToken(final byte[] response) throws IOException {
		final List inArgs = new ArrayList(1);
		// The challenge response goes out and a token of ENCRYPT_KEY_LEN bytes comes back, which
		// setEncryptKey will accept; null on failure.
		inArgs.add(newInput(RPC.ARG_VARCHAR, response));
		final List outArgs = new ArrayList(2);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, RPC.ENCRYPT_KEY_LEN));

		if (rpcExecute(RPC.GET_ENCRYPT_TOKEN, RPC.VERSION, inArgs, outArgs) == false) {
			return null;
		} else {
			final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
			return success ? ((RPCArg) outArgs.get(1)).getBytes(0) : null;
		}
	}

	/**
	 * Per-session data is held as parallel arrays, each sized by numSessions and indexed by
	 * session.
	 */
	private static final class PoolStatsImpl implements PoolStats {
		int numSessions;

		int numActiveSessions;

		int numProcesses;

		String[] users;

		String[] sourceNodes;

		String[] databases;

		String[] dsns;

		String[] clientApps;

		int[] timeConnected;

		int[] timeDBSAllocated;

		int[] sessionId;

		int[] processId;

		public int numberSessions() {
			return numSessions;
		}

		public int numberActiveSessions() {
			return numActiveSessions;
		}

		public int numberProcesses() {
			return numProcesses;
		}

		public String[] users() {
			return users;
		}

		public String[] sourceNodes() {
			return sourceNodes;
		}

		public String[] databases() {
			return databases;
		}

		public String[] dsns() {
			return dsns;
		}

		public String[] clientApp() {
			return clientApps;
		}

		public int[] timeConnected() {
			return timeConnected;
		}

		public int[] timedbsAlllocated() {
			return timeDBSAllocated;
		}

		public int[] sessionId() {
			return sessionId;
		}

		public int[] processId() {
			return processId;
		}
	}

	public PoolStats rpcGetPoolStats() {
		try {
			// Twelve outputs: three counters, five string columns and four int columns, all
			// indexed by session.
			final List outArgs = new ArrayList(12);
			outArgs.add(newOutput(RPC.ARG_INT_L, 1));
			outArgs.add(newOutput(RPC.ARG_INT_L, 1));
			outArgs.add(newOutput(RPC.ARG_INT_L, 1));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L));
			outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L));

			// A failed execution is only logged, and the counters are still read from the output
			// arguments. Any exception, IOException included, makes the method return null.
			final boolean ret = rpcExecute(RPC.POOL_STATS, RPC.VERSION, null, outArgs);

			if (!ret) {
				LOG.debug("rpcExecute of RPC.POOL_STATS failed.");
			}
			final PoolStatsImpl poolStats = new PoolStatsImpl();
			poolStats.numSessions = ((RPCArg) outArgs.get(0)).getInt(0);
			poolStats.numActiveSessions = ((RPCArg) outArgs.get(1)).getInt(0);
			poolStats.numProcesses = ((RPCArg) outArgs.get(2)).getInt(0);
			// -- loop over the number of sessions
			poolStats.users = new String[poolStats.numberSessions()];
			poolStats.sourceNodes = new String[poolStats.numberSessions()];
			poolStats.databases = new String[poolStats.numberSessions()];
			poolStats.dsns = new String[poolStats.numberSessions()];
			poolStats.clientApps = new String[poolStats.numberSessions()];
			poolStats.timeConnected = new int[poolStats.numberSessions()];
			poolStats.timeDBSAllocated = new int[poolStats.numberSessions()];
			poolStats.sessionId = new int[poolStats.numberSessions()];
			poolStats.processId = new int[poolStats.numberSessions()];
			// Session i's user, node, database, data source, client application, times and ids all
			// come from index i of outputs 3 to 11.
			for (int i = 0; i < poolStats.numberSessions(); i++) {
				poolStats.users[i] = ((RPCArg) outArgs.get(3)).getString(i);
				poolStats.sourceNodes[i] = ((RPCArg) outArgs.get(4))
						.getString(i);
				poolStats.databases[i] = ((RPCArg) outArgs.get(5)).getString(i);
				poolStats.dsns[i] = ((RPCArg) outArgs.get(6)).getString(i);
				poolStats.clientApps[i] = ((RPCArg) outArgs.get(7)).getString(i);
				poolStats.timeConnected[i] = ((RPCArg) outArgs.get(8)).getInt(i);
				poolStats.timeDBSAllocated[i] = ((RPCArg) outArgs.get(9))
						.getInt(i);
				poolStats.sessionId[i] = ((RPCArg) outArgs.get(10)).getInt(i);
				poolStats.processId[i] = ((RPCArg) outArgs.get(11)).getInt(i);
			}
			return poolStats;
		} catch (final Exception ioe) {
			return null;
		}
	}

	public List rpcGetRtmLogin() throws IOException {
		final List toReturn = new ArrayList();
		final List inArgs = new ArrayList(0);
		final List outArgs = new ArrayList(2);

		// Two single-string outputs are requested. On a failed call the returned list is empty,
		// not null.
		outArgs.add(newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR, 1));
		outArgs.add(newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR, 1));

		if (rpcExecute(RPC.GETRTMLOGON, RPC.VERSION, inArgs, outArgs) == true) {
			toReturn.add(((RPCArg) outArgs.get(0)).getString(0));
			toReturn.add(((RPCArg) outArgs.get(1)).getString(0));
		}
		return toReturn;
	}

	public boolean rpcHasRTM(String product) throws IOException {
		final List inArgs = new ArrayList(0);
		// Product is optional and the argument is left out when null, so the server may receive
		// zero or one input.
		if (product != null) {
			inArgs.add(newInput(RPC.ARG_VARCHAR, product));
		}
		final List outArgs = new ArrayList(1);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcExecute(RPC.HASRTM, RPC.VERSION, inArgs, outArgs);
		boolean hasRtm = false;
		// Only PCMS_OK (1) counts as having RTM; the execution result itself is ignored.
		if (((RPCArg) outArgs.get(0)).getInt(0) == PCMS_OK) {
			hasRtm = true;
		}
		return hasRtm;
	}

	public List rpcKeyGetInfoRemoteEx(String product) throws IOException {
		final List inArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_VARCHAR, product));
		final List outArgs = new ArrayList(6);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 256));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 128));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 128));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 512));
		rpcExecute(RPC.KEYGETINFOEX, RPC.VERSION, inArgs, outArgs);
		// Status 0 means success. The returned list holds three strings, the fourth output boxed
		// as a Long, and the last string, in output order.
		if (((RPCArg) outArgs.get(0)).getInt(0) != 0) {
			return null;
		}
		final List ret = new ArrayList();
		ret.add(((RPCArg) outArgs.get(1)).getString(0));
		ret.add(((RPCArg) outArgs.get(2)).getString(0));
		ret.add(((RPCArg) outArgs.get(3)).getString(0));
		ret.add(new Long(((RPCArg) outArgs.get(4)).getInt(0)));
		ret.add(((RPCArg) outArgs.get(5)).getString(0));
		return ret;
	}

	public boolean rpcMoveArchiveFile(final String library_node,
			final String library_name, final String filename,
			final String obj_spec_uid, final String user_filename)
			throws IOException {
		final List inArgs = new ArrayList(5);
		inArgs.add(newInput(RPC.ARG_STRINGLIT, library_node));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, library_name));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, filename));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, obj_spec_uid));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, user_filename));
		final List outArgs = new ArrayList(1);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcExecute(RPC.MOVEARCHIVEFILE, RPC.VERSION, inArgs, outArgs);
		// The execution result is ignored; true means the status output read 0.
		return ((RPCArg) outArgs.get(0)).getInt(0) == 0;
	}

	public boolean[][] rpcPcmsEvaluateAttrRules(final long objuid,
			final long typeuid, final String prodname, final String typename,
			final String admclass, final String status,
			final String nextstatus, final int[] attrnums) throws IOException {
		final List inArgs = new ArrayList(8);
		// The long uids are narrowed to int by the cast, so values beyond the int range lose their
		// high bits; for example 4294967297L becomes 1.
		inArgs.add(newInput(RPC.ARG_INT_L, (int) objuid));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) typeuid));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, prodname));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, typename));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, admclass));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, status));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, nextstatus));
		inArgs.add(newInput(RPC.ARG_INT_L, attrnums));

		final List outArgs = new ArrayList(4);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		RPCArg outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		if (rpcExecute(RPC.PCMSEVALUATEATTRRULES, RPC.VERSION, inArgs, outArgs) == false) {
			return null;
		} else {
			// On status 0 each rule row holds two flags, where only the value 1 counts as true,
			// taken from index i of the two flag columns.
			final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
			if (success) {
				final int numVals = ((RPCArg) outArgs.get(1)).getInt(0);
				final boolean[][] ret = new boolean[numVals][2];
				for (int i = 0; i < numVals; i++) {
					ret[i][0] = ((RPCArg) outArgs.get(2)).getInt(i) == 1;
					ret[i][1] = ((RPCArg) outArgs.get(3)).getInt(i) == 1;
				}
				return ret;
			}
		}
		return null;
	}

	public String rpcPcmsGetWsDefChdoc(final String worksetSpec)
			throws IOException {
		final List inArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_STRINGLIT, worksetSpec));

		final List outArgs = new ArrayList(1);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 256));

		final boolean result = rpcExecute(RPC.GETWSDEFCHDOC, RPC.VERSION, inArgs, outArgs);

		// The string is returned whenever the call executed, whatever the status output holds.
		return result ? ((RPCArg) outArgs.get(1)).getString(0) : null;
	}

	public int rpcPcmsGetOSType(final String node) throws IOException {
		final List inArgs = new ArrayList(1);
		// A null node is sent as "".
		if (node == null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, "")); //$NON-NLS-1$
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, node));
		}

		final List outArgs = new ArrayList(1);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		rpcExecute(RPC.PCMSGETOSTYPE, RPC.VERSION, inArgs, outArgs);

		// The raw first output is returned directly as the OS type, with no success check and with
		// the execution result ignored.
		return ((RPCArg) outArgs.get(0)).getInt(0);
	}

	public RFScanResult rpcRFScanArea(final String areaPath,
			final int flags, final int[] attrNos,
			final String[] inclusionPatterns, final String[] exclusionPatterns)
			throws IOException {
		final List inArgs = new ArrayList(3);
		inArgs.add(newInput(RPC.ARG_STRINGLIT, areaPath));
		// The second input is always an empty string placed between the area path and the flags.
		inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		inArgs.add(newInput(RPC.ARG_VARCHAR, inclusionPatterns));
		inArgs.add(newInput(RPC.ARG_VARCHAR, exclusionPatterns));
		inArgs.add(newInput(RPC.ARG_INT_L, attrNos));

		// Reply layout: status, then one string column per requested attribute, then error codes,
		// then error messages. With two attributes that is index 0 status, 1–2 attributes, 3 codes
		// and 4 messages.
		final List outArgs = new ArrayList(1 + attrNos.length);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		for (int k = 1; k <= attrNos.length; k++) {
			outArgs.add(newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR).setNumVals(RPC.TYPE_UNKNOWN_SIZE));
		}
		outArgs.add(newOutput(RPC.ARG_INT_L, 0).setNumVals(RPC.TYPE_UNKNOWN_SIZE));
		outArgs.add(newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR).setNumVals(RPC.TYPE_UNKNOWN_SIZE));

		final boolean ret = rpcExecute(RPC.RFSCAN_AREA, RPC.VERSION, inArgs, outArgs);
		if (ret) {
			final int resultCode = ((RPCArg) outArgs.get(0)).getInt(0);
			// Any result code other than -1 is accepted and stored as the status.
			if (resultCode != -1) {
				// The file count is taken from the first column after the status. When attrNos is
				// empty that column is the error-code column.
				final int numFiles = ((RPCArg) outArgs.get(1)).getNumVals();
				final String[][] attrs = new String[numFiles][attrNos.length];
				for (int k = 1; k <= attrNos.length; k++) {
					final RPCArg arg = (RPCArg) outArgs.get(k);
					for (int i = 0; i < numFiles; i++) {
						// Row i, column k−1 holds attribute k of file i, matching the order of
						// attrNos.
						attrs[i][k - 1] = arg.getString(i);
					}
				}
				final int[] errorCodes = new int[numFiles];
				final String[] errorMessages = new String[numFiles];
				final RPCArg errorCodesArg = (RPCArg) outArgs
						.get(attrNos.length + 1);
				final RPCArg errorMessagesArg = (RPCArg) outArgs
						.get(attrNos.length + 2);
				for (int i = 0; i < numFiles; i++) {
					errorCodes[i] = errorCodesArg.getInt(i);
					errorMessages[i] = errorMessagesArg.getString(i);
				}
				final RFScanResult result = new RFScanResult();
				result.status = resultCode;
				result.numFiles = numFiles;
				result.fileAttrs = attrs;
				result.errorCodes = errorCodes;
				result.errorMessages = errorMessages;
				return result;
			}
		}
		return null;
	}

	public int[] rpcGetTargets(final int worksetUid, final int projectUid,
			int stageUid, int[] itemRevUids) throws IOException {
		// The uid count is always sent. When there are no uids, a single 0 stands in for the array
		// so the argument count stays at five.
		int noUids = itemRevUids != null ? itemRevUids.length : 0;
		int noInArgs = 4 + noUids;
		if (noUids == 0) {
			noInArgs++;
		}
		final List inArgs = new ArrayList(noInArgs);
		inArgs.add(newInput(RPC.ARG_INT_L, worksetUid));
		inArgs.add(newInput(RPC.ARG_INT_L, projectUid));
		inArgs.add(newInput(RPC.ARG_INT_L, stageUid));
		inArgs.add(newInput(RPC.ARG_INT_L, noUids));
		if (noUids > 0) {
			inArgs.add(newInput(RPC.ARG_INT_L, itemRevUids));
		} else {
			inArgs.add(newInput(RPC.ARG_INT_L, 0));
		}

		final List outArgs = new ArrayList(4);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 0).setNumVals(RPC.TYPE_UNKNOWN_SIZE));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 0).setNumVals(RPC.TYPE_UNKNOWN_SIZE));

		final boolean ret = rpcExecute(RPC.GETTARGETS, RPC.VERSION, inArgs, outArgs);
		if (ret) {
			// Here only a status of -1 means failure; the fourth output, a string column, is
			// declared but not read.
			final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) != -1;
			if (!success) {
				return null;
			}
			final int numTargets = ((RPCArg) outArgs.get(1)).getInt(0);
			final int[] targetUids = new int[numTargets];
			final RPCArg targetUidsArg = (RPCArg) outArgs.get(2);
			for (int i = 0; i < numTargets; i++) {
				targetUids[i] = targetUidsArg.getInt(i);
			}

			return targetUids;
		}
		return null;
	}

	public String[] rpcPcmsGetRSNames(final long objOrTypeUid)
			throws IOException {
		final List inArgs = new ArrayList(1);
		// The long uid is narrowed to int for the wire.
		inArgs.add(newInput(RPC.ARG_INT_L, (int) objOrTypeUid));

		final List outArgs = new ArrayList(3);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		RPCArg outArg = newOutput(RPC.ARG_VARCHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		final boolean ret = rpcExecute(RPC.PCMSGETRSNAMES, RPC.VERSION, inArgs, outArgs);
		if (!ret)
			return null;

		// On status 0, output 1 gives the number of names to read from the unknown-size string
		// column.
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		if (success) {
			final int numRS = ((RPCArg) outArgs.get(1)).getInt(0);
			final String[] roleSections = new String[numRS];
			for (int i = 0; i < numRS; i++) {
				roleSections[i] = ((RPCArg) outArgs.get(2)).getString(i);
			}
			return roleSections;
		}
		return null;
	}

	/**
	 * Pairs a role section name with its attribute numbers as returned by rpcPcmsGetRSAttrs.
	 */
	private static final class PcmsRSAttrsImpl implements PcmsRSAttrs {
		private String roleSection;

		private int[] attrs;

		PcmsRSAttrsImpl(final String theRoleSection, final int[] theAttrs) {
			this.roleSection = theRoleSection;
			this.attrs = theAttrs;
		}

		public String getroleSection() {
			return this.roleSection;
		}

		public int[] getAttrs() {
			return this.attrs;
		}
	}

	public PcmsRSAttrs rpcPcmsGetRSAttrs(final long objuid,
			final long typeuid, final String role, final String status,
			final String user) throws IOException {
		final List inArgs = new ArrayList(5);
		inArgs.add(newInput(RPC.ARG_INT_L, (int) objuid));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) typeuid));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, role));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, status));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, user));

		final List outArgs = new ArrayList(4);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		RPCArg outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		final boolean ret = rpcExecute(RPC.PCMSGETRSATTRS, RPC.VERSION, inArgs, outArgs);
		if (!ret) {
			return null;
		}
		// On status 0 the reply gives one role section name, a count, and that many attribute
		// numbers.
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		if (success) {
			final String roleSection = ((RPCArg) outArgs.get(1)).getString(0);
			final int numAttrs = ((RPCArg) outArgs.get(2)).getInt(0);
			final int[] attrs = new int[numAttrs];
			for (int i = 0; i < numAttrs; i++) {
				attrs[i] = ((RPCArg) outArgs.get(3)).getInt(i);
			}
			return new PcmsRSAttrsImpl(roleSection, attrs);
		}
		return null;
	}

	public String rpcPcmsGetSymbol(final String symbol) throws IOException {
		final List inArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_STRINGLIT, symbol));

		final List outArgs = new ArrayList(2);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, RPC.MAX_LEN_SYMBOL));

		rpcExecute(RPC.PCMSGETSYMBOL, RPC.VERSION, inArgs, outArgs);

		// The execution result is ignored; a status of 0 returns the symbol value, and anything
		// else returns null.
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		return success ? ((RPCArg) outArgs.get(1)).getString(0) : null;
	}

	public String[][] rpcPcmsGetUserRoles(final String assigntype,
			final String candidate, final String capability,
			final String objclass, final int objuid, final String role)
			throws IOException {
		final List inArgs = new ArrayList(6);
		inArgs.add(newInput(RPC.ARG_STRINGLIT, assigntype));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, candidate));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, capability));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, objclass));
		inArgs.add(newInput(RPC.ARG_INT_L, objuid));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, role));

		final List outArgs = new ArrayList(5);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		RPCArg outArg = newOutput(RPC.ARG_VARCHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.ARG_VARCHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.ARG_VARCHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		final boolean ret = rpcExecute(RPC.PCMSGETUSERROLES, RPC.VERSION, inArgs, outArgs);
		if (!ret) {
			return null;
		}
		// Outputs 3 and 4 are single strings carrying one character per role. For example,
		// fromTrees "YN" and capabilities "PS" give role 1 the values "N" and "S". Both strings
		// must be at least as long as the role count, or substring throws.
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		if (success) {
			final int numUserRoles = ((RPCArg) outArgs.get(1)).getInt(0);
			final String[][] userRoles = new String[numUserRoles][3];
			final String fromTrees = ((RPCArg) outArgs.get(3)).getString(0);
			final String capabilities = ((RPCArg) outArgs.get(4)).getString(0);
			for (int i = 0; i < numUserRoles; i++) {
				userRoles[i][0] = ((RPCArg) outArgs.get(2)).getString(i);
				userRoles[i][1] = fromTrees.substring(i, i + 1);
				userRoles[i][2] = capabilities.substring(i, i + 1);
			}
			return userRoles;
		}
		return null;
	}

	public String rpcPcmsGetVersion(final int server_type) throws IOException {
		final List inArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_INT_L, server_type));

		final List outArgs = new ArrayList(2);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 1024));

		rpcExecute(RPC.PCMSGETVERSION, RPC.VERSION, inArgs, outArgs);

		// The execution result is ignored; status 0 returns the version text of up to 1024
		// characters.
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		return success ? ((RPCArg) outArgs.get(1)).getString(0) : null;
	}

	public boolean rpcPcmsHasPrivilege(final String userName,
			final int nPrivilege, final String product, final int objClass,
			final long objUid) throws IOException {
		final List inArgs = new ArrayList(5);
		// Wire order is privilege, product, class, uid, then user name, so the user name goes last
		// even though it is the first parameter. A null product is sent as an empty VARCHAR
		// instead of a string literal.
		inArgs.add(newInput(RPC.ARG_INT_L, nPrivilege));
		if (product != null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, product));
		} else {
			inArgs.add(newInput(RPC.ARG_VARCHAR, "")); //$NON-NLS-1$
		}
		inArgs.add(newInput(RPC.ARG_INT_L, objClass));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) objUid));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, userName));
		final List outArgs = new ArrayList(1);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		final boolean ret = rpcExecute(RPC.HASPRIVILEGE, RPC.VERSION, inArgs, outArgs);
		if (!ret) {
			return false;
		}
		return ((RPCArg) outArgs.get(0)).getInt(0) == 0;
	}

	/**
	 * Holds three groups of parallel arrays: privileges sized by the privilege count, rules sized
	 * by the rule count, and scopes sized by the scope count.
	 */
	private static final class PcmsPrivilegeRulesImpl implements
			PcmsPrivilegeRules {
		String[] privNames;

		String[] privDescriptions;

		String[] privShortDescs;

		int[] privEnabled;

		int[] rulesPerPriv;

		String[] ruleNames;

		String[] ruleDescs;

		String[] ruleShortDescs;

		int[] ruleMet;

		int[] scopePerRule;

		String[] scopeNames;

		int[] scopeClasses;

		public String[] getPrivNames() {
			return this.privNames;
		}

		public String[] getPrivDescriptions() {
			return this.privDescriptions;
		}

		public String[] getPrivShortDescs() {
			return this.privShortDescs;
		}

		public int[] getPrivEnabled() {
			return this.privEnabled;
		}

		public int[] getRulesPerPriv() {
			return this.rulesPerPriv;
		}

		public String[] getRuleNames() {
			return this.ruleNames;
		}

		public String[] getRuleDescs() {
			return this.ruleDescs;
		}

		public String[] getRuleShortDescs() {
			return this.ruleShortDescs;
		}

		public int[] getRuleMet() {
			return this.ruleMet;
		}

		public int[] getScopePerRule() {
			return this.scopePerRule;
		}

		public String[] getScopeNames() {
			return this.scopeNames;
		}

		public int[] getScopeClasses() {
			return this.scopeClasses;
		}
	}

	public PcmsPrivilegeRules rpcPcmsGetPrivilegeRules(final String product,
			final int objClass, final long objUid, final long userUid,
			final int flags) throws IOException {
		final List inArgs = new ArrayList(5);
		inArgs.add(newInput(RPC.ARG_VARCHAR, product));
		inArgs.add(newInput(RPC.ARG_INT_L, objClass));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) objUid));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) userUid));
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		// Reply layout: 0 status, 1 privilege count, 2–5 privilege columns, 6 rule count, 7
		// rules-per-privilege column, 8–11 rule columns, 12 scope count, 13 scope-per-rule column,
		// 14–15 scope columns.
		final List outArgs = new ArrayList(16);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		RPCArg outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		final boolean ret = rpcExecute(RPC.GETPRIVILEGES, RPC.VERSION, inArgs, outArgs);
		if (!ret)
			return null;
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		if (success) {
			final PcmsPrivilegeRulesImpl pcmsPrivileges = new PcmsPrivilegeRulesImpl();
			final int totalPrivileges = ((RPCArg) outArgs.get(1)).getInt(0);
			final int totalRules = ((RPCArg) outArgs.get(6)).getInt(0);
			final int totalScopes = ((RPCArg) outArgs.get(12)).getInt(0);
			pcmsPrivileges.privNames = new String[totalPrivileges];
			pcmsPrivileges.privDescriptions = new String[totalPrivileges];
			pcmsPrivileges.privShortDescs = new String[totalPrivileges];
			pcmsPrivileges.privEnabled = new int[totalPrivileges];
			pcmsPrivileges.rulesPerPriv = new int[totalPrivileges];
			for (int i = 0; i < totalPrivileges; i++) {
				pcmsPrivileges.privNames[i] = ((RPCArg) outArgs.get(2))
						.getString(i);
				pcmsPrivileges.privDescriptions[i] = ((RPCArg) outArgs.get(3))
						.getString(i);
				pcmsPrivileges.privShortDescs[i] = ((RPCArg) outArgs.get(4))
						.getString(i);
				pcmsPrivileges.privEnabled[i] = ((RPCArg) outArgs.get(5))
						.getInt(i);
				// rulesPerPriv is read from output 7, the column after the rule count, and is
				// indexed by privilege.
				pcmsPrivileges.rulesPerPriv[i] = ((RPCArg) outArgs.get(7))
						.getInt(i);
			}
			pcmsPrivileges.ruleNames = new String[totalRules];
			pcmsPrivileges.ruleDescs = new String[totalRules];
			pcmsPrivileges.ruleShortDescs = new String[totalRules];
			pcmsPrivileges.ruleMet = new int[totalRules];
			pcmsPrivileges.scopePerRule = new int[totalRules];
			for (int i = 0; i < totalRules; i++) {
				pcmsPrivileges.ruleNames[i] = ((RPCArg) outArgs.get(8))
						.getString(i);
				pcmsPrivileges.ruleDescs[i] = ((RPCArg) outArgs.get(9))
						.getString(i);
				pcmsPrivileges.ruleShortDescs[i] = ((RPCArg) outArgs.get(10))
						.getString(i);
				pcmsPrivileges.ruleMet[i] = ((RPCArg) outArgs.get(11))
						.getInt(i);
				// scopePerRule comes from output 13 and is indexed by rule, so it is filled in the
				// rule loop rather than the scope loop.
				pcmsPrivileges.scopePerRule[i] = ((RPCArg) outArgs.get(13))
						.getInt(i);
			}
			pcmsPrivileges.scopeNames = new String[totalScopes];
			pcmsPrivileges.scopeClasses = new int[totalScopes];
			for (int i = 0; i < totalScopes; i++) {
				pcmsPrivileges.scopeNames[i] = ((RPCArg) outArgs.get(14))
						.getString(i);
				pcmsPrivileges.scopeClasses[i] = ((RPCArg) outArgs.get(15))
						.getInt(i);
			}
			return pcmsPrivileges;
		}
		return null;
	}

	public List rpcPcmsGetBuildObjects(final int rpcMode,
			final long projectUid,
			final long baselineUid,
			final String configID,
			final String buildStageID,
			final long requestUid,
			final boolean includeChildRequests,
			final int[] buildItemSelectionUids) throws IOException {
		final List inArgs = new ArrayList(9);
		inArgs.add(newInput(RPC.ARG_INT_L, rpcMode));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) projectUid));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) baselineUid));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, configID));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, buildStageID));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) requestUid));
		inArgs.add(newInput(RPC.ARG_INT_L, includeChildRequests ? 1 : 0));
		// A null selection is replaced with an empty array, so the count argument sent just before
		// it is 0.
		final int[] uidsArray = buildItemSelectionUids != null ? buildItemSelectionUids
				: new int[0];
		inArgs.add(newInput(RPC.ARG_INT_L, uidsArray.length));
		inArgs.add(newInput(RPC.ARG_INT_L, uidsArray));

		// Each string column is followed by its count: columns at 1, 3 and 5, and counts at 2, 4
		// and 6.
		final List outArgs = new ArrayList(7);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		RPCArg outArg = newOutput(RPC.ARG_DYNAMIC_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		outArg = newOutput(RPC.ARG_DYNAMIC_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		outArg = newOutput(RPC.ARG_DYNAMIC_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		boolean ret = rpcExecute(RPC.GETBUILDOBJECTS, RPC.VERSION, inArgs, outArgs);
		if (!ret)
			return null;
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		// Transport failure returns null, a non-zero status returns an empty list, and success
		// returns a list of exactly three string arrays in output order.
		List returnList = new ArrayList();
		if (success) {
			final int totalFirstObjects = ((RPCArg) outArgs.get(2)).getInt(0);
			final int totalSecondObjects = ((RPCArg) outArgs.get(4)).getInt(0);
			final int totalThirdObjects = ((RPCArg) outArgs.get(6)).getInt(0);
			String firstObjects[] = new String[totalFirstObjects];
			String secondObjects[] = new String[totalSecondObjects];
			String thirdObjects[] = new String[totalThirdObjects];
			for (int i = 0; i < totalFirstObjects; i++) {
				firstObjects[i] = ((RPCArg) outArgs.get(1)).getString(i);
			}
			for (int i = 0; i < totalSecondObjects; i++) {
				secondObjects[i] = ((RPCArg) outArgs.get(3)).getString(i);
			}
			for (int i = 0; i < totalThirdObjects; i++) {
				thirdObjects[i] = ((RPCArg) outArgs.get(5)).getString(i);
			}
			returnList.add(firstObjects);
			returnList.add(secondObjects);
			returnList.add(thirdObjects);
		}
		return returnList;
	}

	/**
	 * Per-user data is held as parallel arrays sized by the user count and indexed by user.
	 */
	private static final class PcmsShowUsersImpl implements PcmsShowUsers {
		String[] userNames;

		String[] roleNames;

		String[] capIds;

		String[] fullNames;

		String[] siteNames;

		String[] deptNames;

		String[] phoneNos;

		public String[] getUserNames() {
			return this.userNames;
		}

		public String[] getRoleNames() {
			return this.roleNames;
		}

		public String[] getCapIds() {
			return this.capIds;
		}

		public String[] getFullNames() {
			return this.fullNames;
		}

		public String[] getSiteNames() {
			return this.siteNames;
		}

		public String[] getDeptNames() {
			return this.deptNames;
		}

		public String[] getPhoneNos() {
			return this.phoneNos;
		}
	}

	public PcmsShowUsers rpcPcmsGetShowUsers(final int objClass,
			final long objUid) throws IOException {
		final List inArgs = new ArrayList(2);
		inArgs.add(newInput(RPC.ARG_INT_L, objClass));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) objUid));

		final List outArgs = new ArrayList(8);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		RPCArg outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		final boolean ret = rpcExecute(RPC.GETSHOWUSERS, RPC.VERSION, inArgs, outArgs);
		if (!ret)
			return null;
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		// Here the user count is the last output (index 8). A non-zero status yields an object
		// with empty arrays rather than null.
		final int totalUsers = success ? ((RPCArg) outArgs.get(8)).getInt(0)
				: 0;
		final PcmsShowUsersImpl pcmsUsers = new PcmsShowUsersImpl();
		pcmsUsers.userNames = new String[totalUsers];
		pcmsUsers.roleNames = new String[totalUsers];
		pcmsUsers.capIds = new String[totalUsers];
		pcmsUsers.fullNames = new String[totalUsers];
		pcmsUsers.siteNames = new String[totalUsers];
		pcmsUsers.deptNames = new String[totalUsers];
		pcmsUsers.phoneNos = new String[totalUsers];
		for (int i = 0; i < totalUsers; i++) {
			pcmsUsers.userNames[i] = ((RPCArg) outArgs.get(1)).getString(i);
			pcmsUsers.roleNames[i] = ((RPCArg) outArgs.get(2)).getString(i);
			pcmsUsers.capIds[i] = ((RPCArg) outArgs.get(3)).getString(i);
			pcmsUsers.fullNames[i] = ((RPCArg) outArgs.get(4)).getString(i);
			pcmsUsers.siteNames[i] = ((RPCArg) outArgs.get(5)).getString(i);
			pcmsUsers.deptNames[i] = ((RPCArg) outArgs.get(6)).getString(i);
			pcmsUsers.phoneNos[i] = ((RPCArg) outArgs.get(7)).getString(i);
		}
		return pcmsUsers;

	}

	private static final class PcmsUserRolesImpl implements PcmsUserRoles {
		String[] userNames;

		String[] roleNames;

		String[] capIds;

		String[] fullNames;

		String[] assignTypes;

		String[] partNames;

		String[] fromTrees;

		public String[] getUserNames() {
			return this.userNames;
		}

		public String[] getRoleNames() {
			return this.roleNames;
		}

		public String[] getCapIds() {
			return this.capIds;
		}

		public String[] getFullNames() {
			return this.fullNames;
		}

		public String[] getAssignTypes() {
			return this.assignTypes;
		}

		public String[] getPartNames() {
			return this.partNames;
		}

		public String[] getFromTrees() {
			return this.fromTrees;
		}
	}

	public PcmsUserRoles rpcPcmsGetPendingRoles(final int objClass,
			final long objUid) throws IOException {
		// The workset uid is fixed at -1 for this call.
		final long wsUid = -1;
		final List inArgs = new ArrayList(3);
		inArgs.add(newInput(RPC.ARG_INT_L, objClass));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) objUid));
		inArgs.add(newInput(RPC.ARG_INT_L, (int) wsUid));

		final List outArgs = new ArrayList(8);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		RPCArg outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		final boolean ret = rpcExecute(RPC.GETSHOWROLES, RPC.VERSION, inArgs, outArgs);
		if (!ret)
			return null;
		final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		// The role count is the last output (index 8), and a non-zero status yields empty arrays.
		final int totalRoles = success ? ((RPCArg) outArgs.get(8)).getInt(0)
				: 0;
		final PcmsUserRolesImpl pcmsRoles = new PcmsUserRolesImpl();
		pcmsRoles.userNames = new String[totalRoles];
		pcmsRoles.roleNames = new String[totalRoles];
		pcmsRoles.capIds = new String[totalRoles];
		pcmsRoles.fullNames = new String[totalRoles];
		pcmsRoles.assignTypes = new String[totalRoles];
		pcmsRoles.partNames = new String[totalRoles];
		pcmsRoles.fromTrees = new String[totalRoles];
		for (int i = 0; i < totalRoles; i++) {
			// In this reply column 2 holds user names and column 1 holds role names.
			pcmsRoles.userNames[i] = ((RPCArg) outArgs.get(2)).getString(i);
			pcmsRoles.roleNames[i] = ((RPCArg) outArgs.get(1)).getString(i);
			pcmsRoles.capIds[i] = ((RPCArg) outArgs.get(3)).getString(i);
			pcmsRoles.fullNames[i] = ((RPCArg) outArgs.get(4)).getString(i);
			pcmsRoles.assignTypes[i] = ((RPCArg) outArgs.get(5)).getString(i);
			pcmsRoles.partNames[i] = ((RPCArg) outArgs.get(6)).getString(i);
			pcmsRoles.fromTrees[i] = ((RPCArg) outArgs.get(7)).getString(i);
		}
		return pcmsRoles;
	}

	/**
	 * Result of a remote command: the success text plus signature code, count and detail values.
	 */
	private static final class RemoteCmdRetImpl implements RemoteCmdRet {
		String success;

		int signatureCode;

		int signatureCount;

		int[] signatureDetails;

		public String getSuccess() {
			return this.success;
		}

		public int getSignatureCode() {
			return this.signatureCode;
		}

		public int getSignatureCount() {
			return this.signatureCount;
		}

		public int[] getSignatureDetails() {
			return this.signatureDetails;
		}
	}

	public RemoteCmdRet rpcPcmsRemoteCmd(final String cmd,
			final AuthData authData) throws IOException {
		final List inArgs = new ArrayList(3);
		inArgs.add(newInput(RPC.ARG_STRINGLIT, cmd));
		// Unless NOELECSIGS is set, an authentication type and byte block are always sent, using
		// type 0 and a null byte array when no auth data is given, so the argument count stays
		// fixed.
		if ((this.cs.getClientCompatFlags() & CLIENT_COMPAT_FLAG_NOELECSIGS) == 0) {
			if (authData != null) {
				inArgs.add(newInput(RPC.ARG_INT_L, authData.getType()));
				inArgs.add(newInput(RPC.ARG_CHAR, authData.getBytes()));
			} else {
				inArgs.add(newInput(RPC.ARG_INT_L, 0));
				inArgs.add(newInput(RPC.ARG_CHAR, (byte[]) null));
			}
		}
		final List outArgs = new ArrayList(5);
		boolean success = false;
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, 1024));
		// The three signature outputs are declared under the same flag test, so output indices 2–4
		// exist only when the flag is clear.
		if ((this.cs.getClientCompatFlags() & CLIENT_COMPAT_FLAG_NOELECSIGS) == 0) {
			outArgs.add(newOutput(RPC.ARG_INT_L, 1));
			outArgs.add(newOutput(RPC.ARG_INT_L, 1));
			final RPCArg outArg = newOutput(RPC.ARG_INT_L, 0);
			outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
			outArgs.add(outArg);
		}

		if (rpcExecute(RPC.PCMSREMOTECMD, RPC.VERSION, inArgs, outArgs)) {
			success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
		}

		final RemoteCmdRetImpl ret = new RemoteCmdRetImpl();
		// The success text is set only when the call ran and returned status 0; otherwise
		// getSuccess returns null.
		if (success) {
			ret.success = ((RPCArg) outArgs.get(1)).getString(0);
		}
		// Signature fields are read even when the command failed. signatureDetails stays null when
		// no details came back, while the flag-set branch gives an empty array.
		if ((this.cs.getClientCompatFlags() & CLIENT_COMPAT_FLAG_NOELECSIGS) == 0) {
			ret.signatureCode = ((RPCArg) outArgs.get(2)).getInt(0);
			ret.signatureCount = ((RPCArg) outArgs.get(3)).getInt(0);
			final RPCArg sigDetails = (RPCArg) outArgs.get(4);
			final int numSigDetails = sigDetails.getNumVals();
			if (numSigDetails > 0) {
				ret.signatureDetails = new int[numSigDetails];
				for (int i = 0; i < numSigDetails; i++) {
					ret.signatureDetails[i] = sigDetails.getInt(i);
				}
			}
		} else {
			ret.signatureCode = 0;
			ret.signatureCount = 0;
			ret.signatureDetails = new int[0];
		}

		return ret;
	}

	public String[][] rpcPreserveBuilderTargets(final String targetWsSpec,
			final String sourceWsSpec, final String buildAreaId,
			final String buildRelPath, final String targetRelPath,
			final List srcSpecsList, final List srcFilesList,
			final String buildChdocs, final String stageAlias,
			final String buildNodePlatform, final String baselineSpec,
			final List listingsList, final Boolean doAreaScan,
			final String designPart, final int iBldTargetUid)
			throws IOException {
		final List inArgs = new ArrayList(13);
		// All three lists and doAreaScan must be non-null, because they are converted to arrays
		// and unboxed before anything is sent.
		final String[] specs = (String[]) srcSpecsList
				.toArray(new String[srcSpecsList.size()]);
		final String[] files = (String[]) srcFilesList
				.toArray(new String[srcFilesList.size()]);
		final String[] listings = (String[]) listingsList
				.toArray(new String[listingsList.size()]);

		inArgs.add(newInput(RPC.ARG_STRINGLIT, targetWsSpec));
		// Wire order differs from parameter order: the baseline spec goes second, right after the
		// target workset spec.
		inArgs.add(newInput(RPC.ARG_STRINGLIT, baselineSpec));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sourceWsSpec));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, buildAreaId));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, buildRelPath));

		inArgs.add(newInput(RPC.ARG_STRINGLIT, buildNodePlatform));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, stageAlias));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, targetRelPath));
		inArgs.add(newInput(RPC.ARG_DYNAMIC_VARCHAR, specs));
		inArgs.add(newInput(RPC.ARG_DYNAMIC_VARCHAR, files));

		inArgs.add(newInput(RPC.ARG_STRINGLIT, buildChdocs));
		inArgs.add(newInput(RPC.ARG_DYNAMIC_VARCHAR, listings));
		inArgs.add(newInput(RPC.ARG_INT_L, doAreaScan.booleanValue() ? 1 : 0));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, designPart));
		inArgs.add(newInput(RPC.ARG_INT_L, iBldTargetUid));

		final List outArgs = new ArrayList(4);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		RPCArg outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		final boolean ret = rpcExecute(RPC.PRESERVE_BUILDER_TARGETS, RPC.VERSION, inArgs, outArgs);
		String[][] targets = null;
		if (ret) {
			final boolean success = ((RPCArg) outArgs.get(0)).getInt(0) == 0;
			if (success) {
				final int totalTargets = ((RPCArg) outArgs.get(4)).getInt(0);
				// With zero targets the array is never created and the loop does not run, so
				// callers receive null rather than an empty array.
				if (totalTargets > 0) {
					targets = new String[totalTargets][3];
				}
				for (int i = 0; i < totalTargets; i++) {
					targets[i][0] = ((RPCArg) outArgs.get(1)).getString(i);
					targets[i][1] = ((RPCArg) outArgs.get(2)).getString(i);
					targets[i][2] = ((RPCArg) outArgs.get(3)).getString(i);
				}
			}
		}
		return targets;
	}

	/**
	 * Carries the client's locale codes to the server and the server's reply back. The client
	 * fields start with fixed defaults and are sent by rpcServerHello.
	 */
	public static final class ServerHello {
		private boolean success;

		private boolean ssl;

		/**
		 * Default client locale codes sent in every hello unless changed through the setters.
		 */
		private int clientCharSet = 6;

		private int clientRegion = 233;

		private int clientLanguage = 107;

		/**
		 * Server fields are filled in by rpcServerHello from its reply.
		 */
		private int serverCharSet;

		private int serverRegion;

		private int serverLanguage;

		public boolean isSuccess() {
			return this.success;
		}

		public void setSuccess(final boolean theSuccess) {
			this.success = theSuccess;
		}

		public boolean isSSL() {
			return this.ssl;
		}

		public void setSSL(final boolean theSSL) {
			this.ssl = theSSL;
		}

		public int getClientCharSet() {
			return this.clientCharSet;
		}

		public void setClientCharSet(final int theCharSet) {
			this.clientCharSet = theCharSet;
		}

		public int getClientRegion() {
			return this.clientRegion;
		}

		public void setClientRegion(final int theRegion) {
			this.clientRegion = theRegion;
		}

		public int getClientLanguage() {
			return this.clientLanguage;
		}

		public void setClientLanguage(final int theLanguage) {
			this.clientLanguage = theLanguage;
		}

		public int getServerCharSet() {
			return this.serverCharSet;
		}

		public void setServerCharSet(final int theCharSet) {
			this.serverCharSet = theCharSet;
		}

		public int getServerRegion() {
			return this.serverRegion;
		}

		public void setServerRegion(final int theRegion) {
			this.serverRegion = theRegion;
		}

		public int getServerLanguage() {
			return this.serverLanguage;
		}

		public void setServerLanguage(final int theLanguage) {
			this.serverLanguage = theLanguage;
		}
	}

	public boolean rpcServerHello(final ServerHello localServerHello)
			throws IOException {
		final List inArgs = new ArrayList(3);
		inArgs.add(newInput(RPC.ARG_INT_L, localServerHello.getClientCharSet()));
		inArgs.add(newInput(RPC.ARG_INT_L, localServerHello.getClientRegion()));
		inArgs.add(newInput(RPC.ARG_INT_L, localServerHello.getClientLanguage()));

		final List outArgs = new ArrayList(5);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		// The server fields are copied from the outputs even when the call failed, so they may
		// keep the values the output arguments were created with.
		final boolean ret = rpcExecute(RPC.SERVERHELLO, RPC.VERSION, inArgs, outArgs);

		// Success requires both a completed call and status 0; the TLS flag is set for any
		// non-zero value.
		localServerHello
				.setSuccess(ret && ((RPCArg) outArgs.get(0)).getInt(0) == 0);
		localServerHello.setSSL(((RPCArg) outArgs.get(1)).getInt(0) != 0);
		localServerHello.setServerCharSet(((RPCArg) outArgs.get(2)).getInt(0));
		localServerHello.setServerRegion(((RPCArg) outArgs.get(3)).getInt(0));
		localServerHello
				.setServerLanguage(((RPCArg) outArgs.get(4)).getInt(0));

		return localServerHello.isSuccess();
	}

	public int rpcStart(final int server_type, final int server_mode,
			final int client_os, final byte[] auth, final String user,
			final String server_node, final String client_node,
			final String protocol_version, final String database,
			final String dir, final String aClientAppName,
			final String aClientAppVersion, final int[] license_types)
			throws IOException {
		final List inArgs = new ArrayList(13);
		inArgs.add(newInput(RPC.ARG_INT_L, server_type));
		inArgs.add(newInput(RPC.ARG_INT_L, server_mode));
		inArgs.add(newInput(RPC.ARG_INT_L, client_os));
		// The auth token may be null in library mode, and the database string is flagged with
		// TYPE_ENCRYPTED, so the pool handshake must already have set a key.
		inArgs.add(newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_VARCHAR, auth));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, user != null ? user : "")); //$NON-NLS-1$
		inArgs.add(newInput(RPC.ARG_STRINGLIT, server_node));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, client_node));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, protocol_version));
		inArgs.add(newInput(RPC.TYPE_ENCRYPTED | RPC.ARG_STRINGLIT, database));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, dir));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, aClientAppName));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, aClientAppVersion));
		inArgs.add(newInput(RPC.ARG_INT_L, license_types));
		// A fixed trailing 0 argument follows the license type list.
		inArgs.add(newInput(RPC.ARG_INT_L, 0));

		final List outArgs = new ArrayList(2);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		// The execution result is ignored, and both outputs are read regardless.
		rpcExecute(RPC.START, RPC.VERSION, inArgs, outArgs);

		this.remoteOS = ((RPCArg) outArgs.get(0)).getInt(0);
		this.licenseType = ((RPCArg) outArgs.get(1)).getInt(0);
		// dbConnectionID is set only for a non-negative start value; otherwise it keeps its
		// previous value. The value returned is the remote OS.
		if (this.remoteOS >= 0) {
			this.dbConnectionID = 99;
		}
		return this.remoteOS;
	}

	public boolean rpcStop() throws IOException {
		// Nothing is sent unless sdpConnect completed, so close(true) is safe to call on a
		// half-open client.
		if (!connectedToDimensions()) {
			return false;
		}
		final List inArgs = new ArrayList(0);
		final List outArgs = new ArrayList(1);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcExecute(RPC.STOP, RPC.VERSION, inArgs, outArgs);
		return ((RPCArg) outArgs.get(0)).getInt(0) == 0;
	}

	public String[] rpcSuperQuery(final String sqml) throws IOException {
		final List inArgs = new ArrayList(1);
		final List outArgs = new ArrayList(1);

		inArgs.add(newInput(RPC.ARG_VARCHAR, sqml));

		RPCArg outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		final boolean success = rpcExecute(RPC.SUPERQUERY, RPC.VERSION, inArgs, outArgs);
		// The result count comes from the unknown-size output. A failed call or zero results both
		// return null.
		final int numResults = ((RPCArg) outArgs.get(0)).getNumVals();

		if (success && numResults > 0) {
			final String[] results = new String[numResults];
			for (int i = 0; i < numResults; i++) {
				results[i] = ((RPCArg) outArgs.get(0)).getString(i);
			}
			return results;
		} else {
			return null;
		}
	}

	public boolean rpcLoadSuperQuery(final int searchuid, final List tokens,
			final List values) throws IOException {
		final List inArgs = new ArrayList(1);
		final List outArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_INT_L, searchuid));
		RPCArg outArg = null;
		outArg = newOutput(RPC.ARG_INT_L, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.TYPE_CALLER_CHECK | RPC.ARG_VARCHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		final boolean success = rpcExecute(RPC.LOADQUERY, RPC.VERSION, inArgs, outArgs);

		// Counts are read from the outputs before success is checked. Decoded values are then
		// appended to the caller's lists, which are not cleared first.
		final int numTokens = ((RPCArg) outArgs.get(0)).getNumVals();
		final int numValues = ((RPCArg) outArgs.get(1)).getNumVals();

		if (success) {
			for (int i = 0; i < numTokens; i++) {
				// Tokens are boxed as Integer objects in the order received.
				tokens.add(new Integer(((RPCArg) outArgs.get(0)).getInt(i)));
			}
			for (int i = 0; i < numValues; i++) {
				values.add(((RPCArg) outArgs.get(1)).getString(i));
			}
		}
		return success;
	}

	public int rpcSaveSuperQuery(final int query_uid, final long object_type,
			final boolean is_public, final String title, final String sqml)
			throws IOException {
		final List inArgs = new ArrayList(1);
		final List outArgs = new ArrayList(1);

		inArgs.add(newInput(RPC.ARG_INT_L, query_uid));
		// The object type is narrowed to int and the public flag is sent as 1 or 0.
		inArgs.add(newInput(RPC.ARG_INT_L, (int) object_type));
		inArgs.add(newInput(RPC.ARG_INT_L, is_public ? 1 : 0));
		inArgs.add(newInput(RPC.ARG_VARCHAR, title));
		inArgs.add(newInput(RPC.ARG_VARCHAR, sqml));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		final boolean result = rpcExecute(RPC.SAVEQUERY, RPC.VERSION, inArgs, outArgs);

		// Returns the server's first output, or 0 if the call failed to execute.
		int retVal = 0;
		if (result)
			retVal = ((RPCArg) outArgs.get(0)).getInt(0);
		return retVal;
	}

	/**
	 * Client-side state of one database cursor plus the flag, argument-type and column-type
	 * constants used by the cursor methods.
	 */
	public static final class Qid {
		/**
		 * Bit flags for the read, write and check calls. forceFlags always adds DB_NO_ALERT, and
		 * the literal-query overloads add DB_LITERAL.
		 */
		public static final int DB_RDONLY = 0x00;

		public static final int DB_RDWR = 0x01;

		public static final int DB_INDEX = 0x01;

		public static final int DB_LITERAL = 0x02;

		public static final int DB_NO_ERROR_ROLLBACK = 0x04;

		public static final int DB_LOCK = 0x08;

		public static final int DB_OPEN = 0x10;

		public static final int DB_IGNORE_REST = 0x20;

		public static final int DB_IGNORE_ERROR = 0x40;

		public static final int DB_DONT_REBIND_INPUTS = 0x80;

		public static final int DB_IGNORE_BIND = 0x100;

		public static final int DB_DONT_CLOSE = 0x200;

		public static final int DB_NO_ALERT = 0x400;

		public static final int DB_READ_RAW = 0x800;

		public static final int DB_RESET_OUTARGS = 0x1000;

		public static final int DB_RETURNSQINFO = 0x4000000;

		public static final int DB_RECALCOUTARGS = 0x2000000;

		/**
		 * Argument type codes; the column codes used for decoding are the DBIO_EXT values below.
		 */
		public static final int DB_ARG_NULL = 0;

		public static final int DB_ARG_INT = 1;

		public static final int DB_ARG_FLOAT = 2;

		public static final int DB_ARG_CHAR = 3;

		public static final int DB_ARG_STRING = 4;

		public static final int DB_ARG_STRING_LITERAL = 5;

		public static final int DB_ARG_DTE = 6;

		public static final int DB_ARG_CLOB = 7;

		public static final int DB_ARG_BIGINT = 8;

		public static final int DB_ARG_BLOB = 9;

		/**
		 * Cursor states: rpcReadStart and rpcDBReadStartSqEx set ACTIVE, rpcDBclose resets to
		 * UNUSED, and PREPARED is not assigned in this class.
		 */
		public static final int QID_UNUSED = 0;

		public static final int QID_PREPARED = 1;

		public static final int QID_ACTIVE = 2;

		public static final int MAX_FIELDS = 256;

		/**
		 * Column type codes reported by the server. Only LONG_INT and CHAR are decoded into batch
		 * data; the long kinds must be read with rpcDBreadLong.
		 */
		public static final int DBIO_EXT_LONG_INT = 3;

		public static final int DBIO_EXT_FLOAT = 4;

		public static final int DBIO_EXT_CHAR = 5;

		public static final int DBIO_EXT_LONG = 94;

		public static final int DBIO_EXT_LONG_RAW = 95;

		public static final int DBIO_EXT_CLOB = 112;

		public static final int DBIO_EXT_BLOB = 113;

		/**
		 * A fetch status equal to this value still counts as success in rpcDBreadFetch.
		 */
		public static final int DBIO_NO_DATA_FOUND = 4;

		public static final int MAX_DBINFO_LEN = 8192;

		/**
		 * Server cursor number returned by the start call and sent with every fetch, close, long
		 * read and cursor info request.
		 */
		int qidno;

		/**
		 * Number of batch-decoded columns. rpcDBreadFetch lowers it by one when the last column is
		 * a long type, and the lowered value persists into later fetches.
		 */
		int curr_fields;

		int last_rows;

		/**
		 * One Field per column, giving its length and type code; rpcDBclose resets it to null.
		 */
		List fields;

		/**
		 * Current batch as a list of columns, each a list of row values, so data.get(c).get(r) is
		 * column c, row r.
		 */
		List data;

		int state;

		/**
		 * Rows in the current batch. Zero means the next rpcDBread must fetch.
		 */
		int no_recs;

		/**
		 * Rows already handed out from the batch. It is incremented before a row is read, so it is
		 * 1-based while a row is current.
		 */
		int curr_rec;

		/**
		 * Non-zero while the server has more rows; rpcReadStart sets 1 so that the first read
		 * fetches.
		 */
		int more_recs;

		int fetch_recs;

		public String getString(final int col) {
			// Both the column and the current row are 1-based. After the first rpcDBread of a
			// batch curr_rec is 1, so getString(1) reads column 0, row 0.
			return (String) ((List) this.data.get(col - 1))
					.get(this.curr_rec - 1);
		}

		public int getInt(final int col) {
			final Integer i = (Integer) ((List) this.data.get(col - 1))
					.get(this.curr_rec - 1);
			return i.intValue();
		}

		public Object getObject(final int col) {
			return ((List) this.data.get(col - 1)).get(this.curr_rec - 1);
		}

		public int getColumnCount() {
			return this.curr_fields;
		}
	}

	public static final class SQLState {
		private String SQLState;

		private int SQLCode;

		private String SQLMessage;

		/**
		 * A new state starts as code 0, message "OK" and an empty state string.
		 */
		public SQLState() {
			reset();
		}

		void setSQLStatus(final LCNetClnt conn, final int pcmsError)
				throws IOException {
			setSQLStatus(conn, pcmsError, 0);
		}

		public void reset() {
			this.SQLCode = 0;
			this.SQLMessage = "OK";
			this.SQLState = "";
		}

		void setSQLStatus(final LCNetClnt conn, final int pcmsError,
				final int min) throws IOException {
			// A code at or above min clears the state. The two-argument form uses min 0, so
			// PCMS_OK (1) and PCMS_FAIL (0) both reset, and only negative codes look up error
			// details.
			if (pcmsError >= min) {
				reset();
			} else {
				// The message is saved first because the nested ERRORINFO lookup calls
				// setSQLStatus on this same object with the lowest possible min, which resets it
				// to "OK".
				final String oldMessage = this.SQLMessage;
				final String info = conn.rpcDBinfoString("ERRORINFO", this); //$NON-NLS-1$
				LOG.debug(info);
				// When the server has no error detail to give and an earlier error message exists,
				// that earlier message is restored instead of being overwritten with a generic
				// one.
				if ((info == null || info.equals("0  (null)")) //$NON-NLS-1$
						&& (oldMessage != null && (!oldMessage.equals("OK")))) {
					this.SQLMessage = oldMessage;
					return;
				}
				if (info != null) {
					// Expected format is code, space, state, space, message. For example "-942
					// 42S02 no table" gives code -942, state "42S02" and message "no table".
					final int space1 = info.indexOf(' ');
					if (space1 >= 0) {
						final int space2 = info.indexOf(' ', space1 + 1);
						if (space2 >= 0) {
							this.SQLCode = Integer
									.parseInt(info.substring(0, space1));
							this.SQLState = info.substring(space1 + 1, space2);
							this.SQLMessage = info.substring(space2 + 1);
						} else {
							// Text without a second space is kept inside the message under code
							// -9999 and state IM999.
							this.SQLCode = -9999;
							this.SQLState = "IM999";
							this.SQLMessage = "DBIO: Error information is {"
									+ info + "}";
						}
					} else {
						this.SQLCode = -9999;
						this.SQLState = "IM999";
						this.SQLMessage = "DBIO: Error information is {" + info
								+ "}";
					}
				} else {
					this.SQLCode = -9999;
					this.SQLState = "IM999";
					this.SQLMessage = "DBIO: Unable to return error information";
				}
			}
		}

		public String getSQLState() {
			return this.SQLState;
		}

		public int getSQLCode() {
			return this.SQLCode;
		}

		public String getSQLMessage() {
			return this.SQLMessage;
		}
	}

	int forceFlags(final int flags, final int forceflags) {
		// DB_NO_ALERT is always added. For example, flags 0x1 with DB_LITERAL 0x2 become 0x1 |
		// 0x400 | 0x2 = 0x403.
		return flags | Qid.DB_NO_ALERT | forceflags;
	}

	public int rpcDBcommit(final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(1);
		final List outArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		// Commit and rollback both use the server's status directly as the return value and record
		// it in sqlState.
		rpcExecute(RPC.DBCOMMIT, RPC.VERSION, inArgs, outArgs);
		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret);
		return ret;
	}

	public int rpcDBrollback(final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(1);
		final List outArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		rpcExecute(RPC.DBROLLBACK, RPC.VERSION, inArgs, outArgs);
		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret);
		return ret;
	}

	private Qid rpcReadStart(final int flags, final List inQueryArgs,
			final List inArgs, final SQLState sqlState) throws IOException {
		int i;
		final List outArgs = new ArrayList(5);
		Qid qid = null;
		int ret;

		// The caller has already placed the connection id and query; flags, argument count and the
		// query arguments follow.
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		inArgs.add(newInput(RPC.ARG_INT_L, inQueryArgs.size()));

		// Each query argument is rebuilt from its first value according to its type. An
		// unsupported type returns null before anything is sent.
		for (i = 0; i < inQueryArgs.size(); i++) {
			switch (((RPCArg) inQueryArgs.get(i)).getType()) {
			case RPC.ARG_INT_L:
				inArgs.add(newInput(RPC.ARG_INT_L, ((RPCArg) inQueryArgs.get(i))
						.getInt(0)));
				break;
			case RPC.ARG_VARCHAR:
				inArgs.add(newInput(RPC.ARG_VARCHAR, ((RPCArg) inQueryArgs.get(i))
						.getString(0)));
				break;
			case RPC.ARG_STRINGLIT:
				inArgs.add(newInput(RPC.ARG_STRINGLIT, ((RPCArg) inQueryArgs.get(i))
						.getString(0)));
				break;
			default:
				return null;
			}
		}

		// Outputs: status or cursor number, field count, field lengths, field types, and a final
		// int that is read and discarded.
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_S, 1));
		RPCArg outArg = newOutput(RPC.ARG_INT_S, 1);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArg = newOutput(RPC.ARG_INT_S, 1);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		rpcExecute(RPC.DBREADSTART, RPC.VERSION, inArgs, outArgs);
		ret = ((RPCArg) outArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret, 0);
		// A non-negative status is the new cursor number; a negative one has already been recorded
		// in sqlState.
		if (ret < 0) {
			return null;
		}

		qid = new Qid();
		qid.qidno = ret;
		qid.curr_fields = ((RPCArg) outArgs.get(1)).getInt(0);
		qid.fields = new ArrayList(qid.curr_fields);
		for (i = 0; i < qid.curr_fields; i++) {
			final int len = ((RPCArg) outArgs.get(2)).getInt(i);
			final int type = ((RPCArg) outArgs.get(3)).getInt(i);
			qid.fields.add(i, new Field(len, type));
		}
		((RPCArg) outArgs.get(4)).getInt(0); // discard
		qid.state = Qid.QID_ACTIVE;
		qid.fetch_recs = 0;
		qid.no_recs = 0;
		qid.curr_rec = 0;
		// more_recs starts at 1 and no_recs at 0, so the first rpcDBread performs a fetch.
		qid.more_recs = 1;

		return qid;
	}

	public Qid rpcDBreadStart(final int dbQuery, final int flags,
			final List inQueryArgs, final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(inQueryArgs.size() + 4);
		// The numeric overload sends a query id; the string overload below sends query text and
		// adds DB_LITERAL.
		int readstart_flags = forceFlags(flags, 0);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_INT_L, dbQuery));

		return rpcReadStart(readstart_flags, inQueryArgs, inArgs, sqlState);
	}

	public Qid rpcDBreadStart(final String dbQuery, final int flags,
			final List inQueryArgs, final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(inQueryArgs.size() + 4);
		int readstart_flags = forceFlags(flags, Qid.DB_LITERAL);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, dbQuery));

		return rpcReadStart(readstart_flags, inQueryArgs, inArgs, sqlState);
	}

	public Qid rpcDBReadStartSqEx(final String sqmlQuery, final int flags,
			final List inQueryArgs, final List outDbArgs,
			final List sqResults, // SQLInfo results get stored here
			final SQLState sqlState) throws IOException {
		int readstart_flags = forceFlags(flags, Qid.DB_LITERAL);
		readstart_flags = forceFlags(flags, Qid.DB_RETURNSQINFO
				| Qid.DB_RECALCOUTARGS);

		// Start and first fetch happen in one call. Inputs are the connection id, combined flags,
		// the caller's original flags, the query text, the argument count and the arguments.
		final List rpcInputArgs = new ArrayList(5);
		rpcInputArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		rpcInputArgs.add(newInput(RPC.ARG_INT_L, readstart_flags));
		rpcInputArgs.add(newInput(RPC.ARG_INT_L, flags));
		rpcInputArgs.add(newInput(RPC.ARG_STRINGLIT, sqmlQuery));

		rpcInputArgs.add(newInput(RPC.ARG_INT_L, inQueryArgs.size()));
		for (int i = 0; i < inQueryArgs.size(); i++) {
			switch (((RPCArg) inQueryArgs.get(i)).getType()) {
			case RPC.ARG_INT_L:
				rpcInputArgs.add(newInput(RPC.ARG_INT_L, ((RPCArg) inQueryArgs
						.get(i)).getInt(0)));
				break;
			case RPC.ARG_VARCHAR:
				rpcInputArgs.add(newInput(RPC.ARG_VARCHAR, ((RPCArg) inQueryArgs
						.get(i)).getString(0)));
				break;
			case RPC.ARG_STRINGLIT:
				rpcInputArgs.add(newInput(RPC.ARG_STRINGLIT, ((RPCArg) inQueryArgs
						.get(i)).getString(0)));
				break;
			default:
				return null;
			}
		}

		// Outputs 0–8 are fixed (status, an ignored int, record count, more flag, cursor number,
		// field count, lengths, types, SQL info strings), and the caller's column arguments follow
		// from index 9.
		final List rpcOutputArgs = new ArrayList(9 + outDbArgs.size());
		rpcOutputArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcOutputArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcOutputArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcOutputArgs.add(newOutput(RPC.ARG_INT_S, 1));
		rpcOutputArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcOutputArgs.add(newOutput(RPC.ARG_INT_S, 1));

		rpcOutputArgs.add(newOutput(RPC.TYPE_UNKNOWN_SIZE | RPC.ARG_INT_S, 1));
		rpcOutputArgs.add(newOutput(RPC.TYPE_UNKNOWN_SIZE | RPC.ARG_INT_S, 1));
		RPCArg rarg = newOutput(RPC.TYPE_UNKNOWN_SIZE | RPC.ARG_VARCHAR, 1);
		rarg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		rpcOutputArgs.add(rarg);

		// add the generic lists to the output
		for (int i = 0; i < outDbArgs.size(); i++) {
			// Each caller argument receives column data directly and has type checking disabled,
			// so it must be listed in the same order as the query's columns.
			rarg = (RPCArg) outDbArgs.get(i);
			rarg.setIgnoreTypeCheck(true);
			rpcOutputArgs.add(rarg);
		}

		rpcExecute(RPC.DBREADSTARTSQEX, RPC.VERSION, rpcInputArgs, rpcOutputArgs);

		final int ret = ((RPCArg) rpcOutputArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret, 0);
		if (ret < 0) {
			return null;
		}
		((RPCArg) rpcOutputArgs.get(1)).getInt(0);
		final int no_recs = ((RPCArg) rpcOutputArgs.get(2)).getInt(0);
		final int more_recs = ((RPCArg) rpcOutputArgs.get(3)).getInt(0);
		final int start_ret = ((RPCArg) rpcOutputArgs.get(4)).getInt(0);
		final int fields = ((RPCArg) rpcOutputArgs.get(5)).getInt(0);
		final int numsqResults = ((RPCArg) rpcOutputArgs.get(8))
				.getNumVals();
		final String sqresults[] = new String[numsqResults];
		for (int i = 0; i < numsqResults; i++)
			sqresults[i] = ((RPCArg) rpcOutputArgs.get(8)).getString(i);
		// The SQL info strings are added to sqResults as a single array.
		sqResults.add(sqresults); // sqlca info String array

		final Qid qid = new Qid();
		qid.qidno = start_ret;
		qid.curr_fields = fields;
		qid.no_recs = no_recs; // nb records fetched
		qid.fields = new ArrayList(qid.curr_fields); // Datatype array

		final RPCArg lengths = (RPCArg) rpcOutputArgs.get(6);
		final RPCArg types = (RPCArg) rpcOutputArgs.get(7);
		// Field descriptors, and therefore batch data, are built only when the first fetch
		// returned rows; with zero rows the cursor has no fields.
		if (qid.no_recs > 0) {
			for (int i = 0; i < qid.curr_fields; i++) {
				final int len = lengths.getInt(i);
				final int type = types.getInt(i);
				qid.fields.add(i, new Field(len, type));
			}
		}
		qid.state = Qid.QID_ACTIVE;
		qid.fetch_recs = 0;
		qid.curr_rec = 0;
		qid.more_recs = more_recs;
		// Column data is decoded starting at index 9, where the caller's arguments begin.
		addRpcOutputData(qid, rpcOutputArgs, 9);

		return qid;
	}

	public int rpcDBclose(final Qid qid, int flags, final SQLState sqlState)
			throws IOException {
		final List inArgs = new ArrayList(3);
		final List outArgs = new ArrayList(1);
		int ret;

		flags = forceFlags(flags, 0);

		// Closing an unused cursor succeeds without a call, so close can be repeated.
		if (qid.state == Qid.QID_UNUSED) {
			return PCMS_OK;
		}

		ret = 0;
		// When the server fetches on start and reports no more rows, it has no open cursor to
		// close, so the call is skipped and ret stays 0. Otherwise DBCLOSE is sent.
		if ((getRemoteCaps() & RPC.REMOTE_CAP_FETCH_ON_START) == 0 || qid.more_recs != 0) {
			inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
			inArgs.add(newInput(RPC.ARG_INT_L, qid.qidno));
			inArgs.add(newInput(RPC.ARG_INT_L, flags));
			outArgs.add(newOutput(RPC.ARG_INT_L, 1));

			rpcExecute(RPC.DBCLOSE, RPC.VERSION, inArgs, outArgs);

			ret = ((RPCArg) outArgs.get(0)).getInt(0);
			sqlState.setSQLStatus(this, ret);
		}
		// Only a zero result clears the cursor; a failed close leaves its state and data in place.
		if (ret == 0) {
			qid.state = Qid.QID_UNUSED;
			qid.curr_fields = 0;
			qid.fields = null;
			qid.data = null;
			return PCMS_OK;
		}
		return PCMS_ERROR;
	}

	private int rpcDBreadFetch(final Qid qid, int flags,
			final SQLState sqlState) throws IOException {
		int i = 0;
		int j = 0;
		boolean gotLong = false;
		final List inArgs = new ArrayList(3);
		final List outArgs = new ArrayList(3 + qid.curr_fields);

		flags = forceFlags(flags, 0);

		// When the server has no more rows, the cursor is closed and an empty batch is reported
		// with 0, the same value as PCMS_FAIL.
		if (qid.more_recs == 0) {
			sqlState.reset();

			rpcDBclose(qid, flags, sqlState);

			qid.no_recs = 0;
			return 0;
		}

		// Outputs are status, row count and more flag, followed by one dynamic column per field at
		// index i + 3.
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		for (i = 0; i < qid.curr_fields; i++) {
			switch (((Field) qid.fields.get(i)).type) {
			case Qid.DBIO_EXT_LONG_INT: {
				outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L));
				break;
			}
			case Qid.DBIO_EXT_CHAR: {
				outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR));
				break;
			}
			case Qid.DBIO_EXT_LONG:
			case Qid.DBIO_EXT_LONG_RAW:
			case Qid.DBIO_EXT_CLOB:
			case Qid.DBIO_EXT_BLOB:
				// a long column is only supported as the last of several fields
				if ((i + 1 < qid.curr_fields) || (i == 0)) {
					return PCMS_ERROR;
				}
				gotLong = true;
				qid.curr_fields--;
				break;
			// Any other column type aborts before the request is sent.
			default:
				return PCMS_ERROR;
			}
		}
		if (gotLong) {
			// When a long column was present, DB_RESET_OUTARGS is added to the flags.
			flags |= Qid.DB_RESET_OUTARGS;
		}

		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_INT_L, qid.qidno));
		inArgs.add(newInput(RPC.ARG_INT_L, flags));

		rpcExecute(RPC.DBREADFETCH, RPC.VERSION, inArgs, outArgs);

		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret);
		// The batch cursor restarts at row 0 for the new rows.
		qid.no_recs = ((RPCArg) outArgs.get(1)).getInt(0);
		qid.curr_rec = 0;
		qid.more_recs = ((RPCArg) outArgs.get(2)).getInt(0);

		qid.data = new ArrayList(qid.curr_fields);
		for (i = 0; i < qid.curr_fields; i++) {
			final List colData = new ArrayList(qid.no_recs);
			switch (((Field) qid.fields.get(i)).type) {
			case Qid.DBIO_EXT_LONG_INT:
				for (j = 0; j < qid.no_recs; j++) {
					final int k = ((RPCArg) outArgs.get(i + 3)).getInt(j);
					colData.add(new Integer(k));
				}
				break;
			case Qid.DBIO_EXT_CHAR:
				for (j = 0; j < qid.no_recs; j++) {
					String k = ((RPCArg) outArgs.get(i + 3)).getString(j);
					// Empty strings are stored as null, so callers cannot tell an empty value from
					// a database null.
					if ((k != null) && (k.length() < 1)) {
						k = null;
					}
					colData.add(k);
				}
				break;
			default:
				return PCMS_ERROR;
			}
			qid.data.add(colData);
		}
		// Status 0 or DBIO_NO_DATA_FOUND (4) counts as success.
		if ((ret == 0) || (ret == Qid.DBIO_NO_DATA_FOUND)) {
			return PCMS_OK;
		}
		return PCMS_ERROR;
	}

	/**
	 * Decodes the columns returned inline by rpcDBReadStartSqEx, starting at offset, into
	 * qid.data. It mirrors rpcDBreadFetch except that unsupported types leave an empty column
	 * instead of failing. With no rows, data is left as it was.
	 */
	private void addRpcOutputData(final Qid qid, final List rpcOutputArgs,
			final int offset) {
		// create the query data container
		if (qid.no_recs > 0) {
			qid.data = new ArrayList(qid.curr_fields);
			int i = 0;
			int j = 0;
			for (i = 0; i < qid.curr_fields; i++) {
				final List colData = new ArrayList(qid.no_recs);
				switch (((Field) qid.fields.get(i)).type) {
				case Qid.DBIO_EXT_LONG_INT:
					for (j = 0; j < qid.no_recs; j++) {
						final int k = ((RPCArg) rpcOutputArgs.get(i + offset))
								.getInt(j);
						colData.add(new Integer(k));
					}
					break;
				case Qid.DBIO_EXT_CHAR:
					for (j = 0; j < qid.no_recs; j++) {
						String k = ((RPCArg) rpcOutputArgs.get(i + offset))
								.getString(j);
						if ((k != null) && (k.length() < 1)) {
							k = null;
						}
						colData.add(k);
					}
					break;
				default:
					break;
				}
				qid.data.add(colData);
			}
		}
	}

	/**
	 * Moves to the next row. Returns PCMS_OK when a row is current, 0 when rows are exhausted (the
	 * cursor is then closed), or PCMS_ERROR.
	 */
	public int rpcDBread(final Qid qid, int flags, final SQLState sqlState)
			throws IOException {
		int ret = PCMS_OK;

		flags = forceFlags(flags, 0);

		// check is initialized
		if (qid.state == Qid.QID_UNUSED) {
			// An unused cursor reports 0, meaning no row, without contacting the server.
			return 0;
		}

		// fetch when the cache is empty or used up
		if ((qid.no_recs == 0) || (qid.curr_rec >= qid.no_recs)) {
			ret = rpcDBreadFetch(qid, flags, sqlState);
			sqlState.setSQLStatus(this, ret);
			if (ret == PCMS_ERROR) {
				return PCMS_ERROR;
			}
		}

		// return if no data
		if (qid.no_recs == 0) {
			ret = rpcDBclose(qid, flags, sqlState);
			sqlState.setSQLStatus(this, ret);
			if (ret == PCMS_ERROR) {
				return PCMS_ERROR;
			}
			return 0;
		}

		qid.curr_rec++;
		// With DB_IGNORE_REST the cursor is closed after taking this row, but the batch data is
		// put back because close nulls it, so the current row stays readable.
		if ((flags & Qid.DB_IGNORE_REST) == Qid.DB_IGNORE_REST) {
			final List data = qid.data;
			ret = rpcDBclose(qid, flags, sqlState);
			qid.data = data;
			sqlState.setSQLStatus(this, ret);
			if (ret == PCMS_ERROR) {
				return PCMS_ERROR;
			}
		}
		return PCMS_OK;
	}

	public int rpcDBcheckConnection(final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(1);
		final List outArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		// Returns the server's status as is, after recording it in sqlState.
		rpcExecute(RPC.DBCHECKCON, RPC.VERSION, inArgs, outArgs);
		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret);
		return ret;
	}

	private int rpcReadCheck(final int flags, final List inQueryArgs,
			final List inArgs, final SQLState sqlState) throws IOException {
		final List outArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		inArgs.add(newInput(RPC.ARG_INT_L, inQueryArgs.size()));
		// Arguments are rebuilt by type as in rpcReadStart, but an unsupported type returns
		// PCMS_ERROR instead of null.
		for (int i = 0; i < inQueryArgs.size(); i++) {
			switch (((RPCArg) inQueryArgs.get(i)).getType()) {
			case RPC.ARG_INT_L:
				inArgs.add(newInput(RPC.ARG_INT_L, ((RPCArg) inQueryArgs.get(i))
						.getInt(0)));
				break;
			case RPC.ARG_VARCHAR:
				inArgs.add(newInput(RPC.ARG_VARCHAR, ((RPCArg) inQueryArgs.get(i))
						.getString(0)));
				break;
			case RPC.ARG_STRINGLIT:
				inArgs.add(newInput(RPC.ARG_STRINGLIT, ((RPCArg) inQueryArgs.get(i))
						.getString(0)));
				break;
			default:
				return PCMS_ERROR;
			}
		}
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcExecute(RPC.DBREADCHK, RPC.VERSION, inArgs, outArgs);
		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret);
		return ret;
	}

	public int rpcDBreadCheck(final int dbQuery, final int flags,
			final List inQueryArgs, final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(inQueryArgs.size() + 4);
		final int readcheck_flags = forceFlags(flags, 0);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_INT_L, dbQuery));

		return rpcReadCheck(readcheck_flags, inQueryArgs, inArgs, sqlState);
	}

	public int rpcDBreadCheck(final String dbQuery, final int flags,
			final List inQueryArgs, final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(inQueryArgs.size() + 4);
		final int readcheck_flags = forceFlags(flags, Qid.DB_LITERAL);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, dbQuery));

		return rpcReadCheck(readcheck_flags, inQueryArgs, inArgs, sqlState);
	}

	private int rpcWrite(final int flags, final List inQueryArgs,
			final List inArgs, final SQLState sqlState) throws IOException {
		final List outArgs = new ArrayList(1);
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		inArgs.add(newInput(RPC.ARG_INT_L, inQueryArgs.size()));
		for (int i = 0; i < inQueryArgs.size(); i++) {
			switch (((RPCArg) inQueryArgs.get(i)).getType()) {
			case RPC.ARG_INT_L:
				inArgs.add(newInput(RPC.ARG_INT_L, ((RPCArg) inQueryArgs.get(i))
						.getInt(0)));
				break;
			case RPC.ARG_VARCHAR:
				inArgs.add(newInput(RPC.ARG_VARCHAR, ((RPCArg) inQueryArgs.get(i))
						.getString(0)));
				break;
			case RPC.ARG_STRINGLIT:
				inArgs.add(newInput(RPC.ARG_STRINGLIT, ((RPCArg) inQueryArgs.get(i))
						.getString(0)));
				break;

			// Unlike the read paths, writes also accept CLOB and BLOB arguments, passed as their
			// first byte value.
			case RPC.ARG_CLOB:
				inArgs.add(newInput(RPC.ARG_CLOB, ((RPCArg) inQueryArgs.get(i))
						.getBytes(0)));
				break;
			case RPC.ARG_BLOB:
				inArgs.add(newInput(RPC.ARG_BLOB, ((RPCArg) inQueryArgs.get(i))
						.getBytes(0)));
				break;
			default:
				return PCMS_ERROR;
			}
		}
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		rpcExecute(RPC.DBWRITE, RPC.VERSION, inArgs, outArgs);
		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret);
		return ret;
	}

	public int rpcDBwrite(final int dbQuery, final int flags,
			final List inQueryArgs, final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(inQueryArgs.size() + 4);
		final int write_flags = forceFlags(flags, 0);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_INT_L, dbQuery));

		return rpcWrite(write_flags, inQueryArgs, inArgs, sqlState);
	}

	public int rpcDBwrite(final String dbQuery, final int flags,
			final List inQueryArgs, final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(inQueryArgs.size() + 4);
		final int write_flags = forceFlags(flags, Qid.DB_LITERAL);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, dbQuery));

		return rpcWrite(write_flags, inQueryArgs, inArgs, sqlState);
	}

	public String rpcDBreadClob(final Qid qid, final int flags,
			final int longPos, final int offset, final int len,
			final SQLState sqlState) throws IOException {
		final RPCArg arg = rpcDBreadLong(qid, flags, longPos, offset, len,
				sqlState);
		if (arg == null) {
			return null;
		}
		final byte[] data = arg.getBytes(0);
		// The long-read reply begins with a 4-byte length prefix. A total of 104 bytes, for
		// example, gives 100 content bytes starting at offset 4, decoded with getCharEncoding.
		final int resLen = arg.getTotal() - 4; // skip 4 bytes length
		return Bytes.toString(data, 4, resLen, getCharEncoding());
	}

	public byte[] rpcDBreadClobBytes(final Qid qid, final int flags,
			final int longPos, final int offset, final int len,
			final SQLState sqlState) throws IOException {
		final RPCArg arg = rpcDBreadLong(qid, flags, longPos, offset, len,
				sqlState);
		if (arg == null) {
			return null;
		}
		final byte[] data = arg.getBytes(0);
		// Same prefix handling as rpcDBreadClob, but the content bytes are returned undecoded.
		final int resLen = arg.getTotal() - 4; // skip 4 bytes length
		final byte[] result = new byte[resLen];
		System.arraycopy(data, 4, result, 0, resLen);
		return result;
	}

	public byte[] rpcDBreadBlobBytes(final Qid qid, final int flags,
			final int longPos, final int offset, final int len,
			final SQLState sqlState) throws IOException {
		// DB_READ_RAW is added so the server returns the blob bytes in raw form.
		final RPCArg arg = rpcDBreadLong(qid, flags | Qid.DB_READ_RAW,
				longPos, offset, len, sqlState);
		if (arg == null) {
			return null;
		}
		final byte[] data = arg.getBytes(0);
		final int resLen = arg.getTotal() - 4; // skip 4 bytes length
		final byte[] result = new byte[resLen];
		System.arraycopy(data, 4, result, 0, resLen);
		return result;
	}

	/**
	 * Reads len bytes of the long column at longPos, starting at offset, from the cursor's current
	 * row. Four extra bytes are requested to make room for the length prefix.
	 */
	RPCArg rpcDBreadLong(final Qid qid, final int flags, final int longPos,
			final int offset, final int len, final SQLState sqlState)
			throws IOException {
		final List inArgs = new ArrayList(6);
		final List outArgs = new ArrayList(2);

		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_INT_L, qid.qidno));
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		inArgs.add(newInput(RPC.ARG_INT_L, longPos));
		inArgs.add(newInput(RPC.ARG_INT_L, offset));
		inArgs.add(newInput(RPC.ARG_INT_L, len + 4));

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_CHAR, 0, len + 4));

		rpcExecute(RPC.DBREADLNG, RPC.VERSION, inArgs, outArgs);

		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		sqlState.setSQLStatus(this, ret);

		// Only PCMS_ERROR yields null; any other status returns the data argument.
		if (ret == PCMS_ERROR) {
			return null;
		}
		return (RPCArg) outArgs.get(1);
	}

	String rpcDBinfoString(final int cursor, final String query,
			final SQLState sqlState) throws IOException {
		final List inArgs = new ArrayList(3);
		final List outArgs = new ArrayList(2);
		inArgs.add(newInput(RPC.ARG_INT_L, this.dbConnectionID));
		inArgs.add(newInput(RPC.ARG_INT_L, cursor));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, query));

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_VARCHAR, Qid.MAX_DBINFO_LEN));

		rpcExecute(RPC.DBINFOSTRING, RPC.VERSION, inArgs, outArgs);

		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		// For ERRORINFO the lowest possible min makes any status reset the state instead of
		// requesting error info again, so SQLState.setSQLStatus cannot recurse into itself.
		sqlState.setSQLStatus(this, ret, "ERRORINFO".equals(query) ? Integer.MIN_VALUE : 0); //$NON-NLS-1$

		if (ret == PCMS_ERROR) {
			return null;
		}
		return ((RPCArg) outArgs.get(1)).getString(0);
	}

	public String rpcDBinfoString(final String query, final SQLState sqlState)
			throws IOException {
		// Cursor 0 asks about the connection; the Qid overload below asks about a specific cursor.
		return rpcDBinfoString(0, query, sqlState);
	}

	public String rpcDBinfoString(final Qid qid, final String query,
			final SQLState sqlState) throws IOException {
		return rpcDBinfoString(qid.qidno, query, sqlState);
	}

	public static final class TemplateParameter {
		private String name;

		private String[] values;

		/**
		 * Creates a parameter with a single value.
		 * 
		 * @param theName
		 * @param theValue
		 */
		public TemplateParameter(final String theName, final String theValue) {
			this.name = theName;
			// A single value is wrapped in a one-element array so all parameters are sent the same
			// way.
			this.values = new String[1];
			this.values[0] = theValue;
		}

		/**
		 * Creates a parameter with multiple values.
		 * 
		 * @param theName
		 * @param theValues
		 */
		public TemplateParameter(final String theName,
				final String[] theValues) {
			this.name = theName;
			this.values = theValues;
		}

		public void setName(final String theName) {
			this.name = theName;
		}

		public void setValue(final String theValue) {
			this.values = new String[1];
			this.values[0] = theValue;
		}

		public void setValues(final String[] theValues) {
			this.values = theValues;
		}

		public String getName() {
			return this.name;
		}

		public String[] getValues() {
			return this.values;
		}

		public int getNumValues() {
			return this.values.length;
		}
	}

	public static final class ScriptResults {
		private int userRc;

		private String job_data;

		private String url;

		ScriptResults(final int aUserRc, final String aJob_data,
				final String theUrl) {
			this.userRc = aUserRc;
			this.job_data = aJob_data;
			this.url = theUrl;
		}

		public int getReturnCode() {
			return this.userRc;
		}

		public String getJobData() {
			return this.job_data;
		}

		public String getUrl() {
			return this.url;
		}
	}

	public ScriptResults rpcRemoteExecution(final int type,
			final String template, final String directory, final String user,
			final String password, final TemplateParameter[] params)
			throws IOException {
		// Parameters are flattened after a count. For [A:[x], B:[y,z]] the tail is 2, "A", 1, "x",
		// "B", 2, "y", "z". params must be non-null.
		final List inArgs = new ArrayList(6 + 3 * params.length);
		final List outArgs = new ArrayList(4);

		inArgs.add(newInput(RPC.ARG_INT_L, type));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, template));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, directory));
		// A null user or password is sent as "" to keep the five leading argument positions.
		if (user == null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, user));
		}
		if (password == null) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, ""));
		} else {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, password));
		}
		inArgs.add(newInput(RPC.ARG_UINT_L, params.length));
		for (int i = 0; i < params.length; i++) {
			inArgs.add(newInput(RPC.ARG_STRINGLIT, params[i].getName()));
			inArgs.add(newInput(RPC.ARG_UINT_L, params[i].getNumValues()));
			for (int j = 0; j < params[i].getNumValues(); j++) {
				inArgs.add(newInput(RPC.ARG_STRINGLIT, params[i].getValues()[j]));
			}
		}

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		RPCArg outArg = newOutput(RPC.ARG_CHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArg = newOutput(RPC.ARG_CHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		if (!rpcExecute(RPC.REXEC, RPC.VERSION, inArgs, outArgs)) {
			return null;
		}
		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		// Only PCMS_OK (1) counts as success. The job data and URL come back as bytes and are
		// decoded with getCharEncoding.
		if (ret != PCMS_OK) {
			return null;
		}
		final String job_data = Bytes.toString(((RPCArg) outArgs.get(1))
				.getBytes(0), getCharEncoding());
		final int userRc = ((RPCArg) outArgs.get(2)).getInt(0);
		final String url = Bytes.toString(((RPCArg) outArgs.get(3)).getBytes(0),
				getCharEncoding());
		return new ScriptResults(userRc, job_data, url);
	}

	RFOpenResults rpcLibOpenFile(final String library_name,
			final int library_type, final String filename,
			final int[] obj_spec_uid, final String version,
			final String new_version, final int flags,
			RFFileInfo fileinfo) throws IOException {
		// Without the LIBOPEN_VMS flag, file info that carries a VMS directory entry is replaced
		// by a new RFFileInfo built from it with the entry cleared. The caller's fileinfo variable
		// is only reassigned locally.
		if (((flags & RPC.LIBOPEN_VMS) == 0) && fileinfo != null
				&& fileinfo.dirent_len > 0 && fileinfo.os_type == PVCSPath.OS_VMS) {
			final RFFileInfo fi = new RFFileInfo(fileinfo);
			fi.dirent = null;
			fi.dirent_len = 0;
			fileinfo = fi;
		}

		final List inArgs = new ArrayList(8);
		final List outArgs = new ArrayList(1);

		inArgs.add(newInput(RPC.ARG_STRINGLIT, library_name));
		inArgs.add(newInput(RPC.ARG_INT_L, library_type));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, filename));
		inArgs.add(newInput(RPC.ARG_INT_L, obj_spec_uid));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, version));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, new_version));
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		// Missing file info is sent as an empty byte block so the argument count stays at eight.
		if (fileinfo != null) {
			inArgs.add(newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_CHAR, fileinfo.toBuffer()));
		} else {
			inArgs.add(newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_CHAR, new byte[0]));
		}

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		if (!rpcExecute(RPC.LIBOPENFILE, RPC.VERSION, inArgs, outArgs)) {
			return null;
		}
		final int file_handle = ((RPCArg) outArgs.get(0)).getInt(0);
		// A negative handle means failure. The result carries no file info.
		if (file_handle < 0) {
			return null;
		}
		return new RFOpenResults(file_handle, null);
	}

	static final class RFDirectCopyBackResults {
		private int crc;

		private int len;

		private RFFileInfo fileinfo;

		RFDirectCopyBackResults(final int crc, final int len,
				final RFFileInfo fileinfo) {
			this.crc = crc;
			this.len = len;
			this.fileinfo = fileinfo;
		}

		public int getCrc() {
			return this.crc;
		}

		public int getLen() {
			return this.len;
		}

		public RFFileInfo getFileInfo() {
			return this.fileinfo;
		}
	}

	/**
	 * Describes one side of a direct copy. kind, lrecl, strip and ebcdic are sent as ints in that
	 * order, and a non-zero eoln_win switches the output line-end code from "U" to "W".
	 */
	static final class DirectCopyBufferDescriptor {
		int kind;

		int lrecl;

		int strip;

		int ebcdic;

		int eoln_win;
	}

	RFDirectCopyBackResults rpcRFDirectOpenCopyBackClose(
			// Parameters for the open part
			String remote_target_dir, String remote_target_name, final int file_write,
			final int file_mode,
			RFFileInfo fileinfo, String file_encoding, String metadata,
			// Parameters for the copy back part
			final int close_flags, final int handle_u, final int io_size,
			final int comp_level,
			// Buffer description
			final DirectCopyBufferDescriptor in,
			final DirectCopyBufferDescriptor ou, String codepageInHex) throws IOException {
		// The input side is always sent with the "U" line-end code; only the output descriptor can
		// select "W".
		final String in_eoln = "U"; //$NON-NLS-1$
		String ou_eoln = "U"; //$NON-NLS-1$
		if (ou.eoln_win != 0) {
			ou_eoln = "W"; //$NON-NLS-1$
		}
		/*
		 * Fill defaults if strings are null.
		 */
		if (remote_target_dir == null) {
			remote_target_dir = ""; //$NON-NLS-1$
		}
		if (remote_target_name == null) {
			remote_target_name = ""; //$NON-NLS-1$
		}
		if (file_encoding == null) {
			file_encoding = ""; //$NON-NLS-1$
		}
		if (metadata == null) {
			metadata = ""; //$NON-NLS-1$
		}
		if (codepageInHex == null) {
			codepageInHex = ""; //$NON-NLS-1$
		}
		
		final List inArgs = new ArrayList(23);
		final List outArgs = new ArrayList(5);
		// Prepare output args size
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // result
		// Outputs are result, file descriptor, a 68-byte file info block, CRC and length.
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // fd
		outArgs.add(newOutput(RPC.TYPE_CALLER_CHECK | RPC.TYPE_NOTRANSLATE | RPC.ARG_CHAR, 0, 68)); // fileinfo
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // crc
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // len
		// Prepare input args
		inArgs.add(newInput(RPC.ARG_STRINGLIT, remote_target_dir));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, remote_target_name));
		// Fixed filler inputs: an empty varchar in the third slot and the value 1 for package
		// storage.
		inArgs.add(newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_VARCHAR, "")); //$NON-NLS-1$
		inArgs.add(newInput(RPC.ARG_INT_L, file_mode));
		inArgs.add(newInput(RPC.ARG_INT_L, file_write));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, file_encoding)); // charset name
		inArgs.add(newInput(RPC.ARG_INT_L, 1)); // package storage
		inArgs.add(newInput(RPC.ARG_STRINGLIT, metadata)); // compressed metadata
		inArgs.add(newInput(RPC.ARG_INT_L, close_flags));
		inArgs.add(newInput(RPC.ARG_INT_L, handle_u));
		inArgs.add(newInput(RPC.ARG_INT_L, io_size));
		inArgs.add(newInput(RPC.ARG_INT_L, comp_level));
		
		inArgs.add(newInput(RPC.ARG_INT_L, in.kind));
		inArgs.add(newInput(RPC.ARG_INT_L, in.lrecl));
		inArgs.add(newInput(RPC.ARG_INT_L, in.strip));
		inArgs.add(newInput(RPC.ARG_INT_L, in.ebcdic));
		
		inArgs.add(newInput(RPC.ARG_INT_L, ou.kind));
		inArgs.add(newInput(RPC.ARG_INT_L, ou.lrecl));
		inArgs.add(newInput(RPC.ARG_INT_L, ou.strip));
		inArgs.add(newInput(RPC.ARG_INT_L, ou.ebcdic));
		
		inArgs.add(newInput(RPC.ARG_STRINGLIT, in_eoln));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, ou_eoln));

		inArgs.add(newInput(RPC.ARG_STRINGLIT, codepageInHex));
		
		// Send request and get back data
		if (!rpcExecute(RPC.DIRECTCOPY, RPC.VERSION, inArgs, outArgs)) {
			return null;
		}
		final int result = ((RPCArg) outArgs.get(0)).getInt(0);
		final int file_index = ((RPCArg) outArgs.get(1)).getInt(0);
		// Both a zero result and a non-negative descriptor are needed; the file info is then
		// parsed from the 68-byte block.
		if (result != 0 || file_index < 0) {
			return null;
		} else {
			final RFFileInfo info = new RFFileInfo();
			final byte[] infobytes = ((RPCArg) outArgs.get(2)).getBytes(0);
			info.fromBuffer(infobytes, 0);
			final int crc = ((RPCArg) outArgs.get(3)).getInt(0);
			final int len = ((RPCArg) outArgs.get(4)).getInt(0);
			return new RFDirectCopyBackResults(crc,
					len, info);
		}
	}

	RFDirectCopyBackResults rpcRFDirectCopyBack(final int handle_l,
			final int handle_u, final int io_size, final int comp_level,
			// Buffer description
			final DirectCopyBufferDescriptor in,
			final DirectCopyBufferDescriptor ou,
			String codepageInHex
			) throws IOException {
		// Uses the same DIRECTCOPY RPC as rpcRFDirectOpenCopyBackClose with a 15-argument layout
		// that starts with the two handles and returns only result, CRC and length.
		final String in_eoln = "U"; //$NON-NLS-1$
		String ou_eoln = "U"; //$NON-NLS-1$
		if (ou.eoln_win != 0) {
			ou_eoln = "W"; //$NON-NLS-1$
		}
		
		if(codepageInHex == null) {
			codepageInHex = "";
		}
		
		final List inArgs = new ArrayList(15);
		final List outArgs = new ArrayList(3);
		// Prepare output args size
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // result
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // crc
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // len

		// Prepare input args
		inArgs.add(newInput(RPC.ARG_INT_L, handle_l));
		inArgs.add(newInput(RPC.ARG_INT_L, handle_u));
		inArgs.add(newInput(RPC.ARG_INT_L, io_size));
		inArgs.add(newInput(RPC.ARG_INT_L, comp_level));
		
		inArgs.add(newInput(RPC.ARG_INT_L, in.kind));
		inArgs.add(newInput(RPC.ARG_INT_L, in.lrecl));
		inArgs.add(newInput(RPC.ARG_INT_L, in.strip));
		inArgs.add(newInput(RPC.ARG_INT_L, in.ebcdic));
		
		inArgs.add(newInput(RPC.ARG_INT_L, ou.kind));
		inArgs.add(newInput(RPC.ARG_INT_L, ou.lrecl));
		inArgs.add(newInput(RPC.ARG_INT_L, ou.strip));
		inArgs.add(newInput(RPC.ARG_INT_L, ou.ebcdic));
		
		inArgs.add(newInput(RPC.ARG_STRINGLIT, in_eoln));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, ou_eoln));

		inArgs.add(newInput(RPC.ARG_STRINGLIT, codepageInHex));
		// Send request and get back data
		if (!rpcExecute(RPC.DIRECTCOPY, RPC.VERSION, inArgs, outArgs)) {
			return null;
		}
		final int result = ((RPCArg) outArgs.get(0)).getInt(0);

		// Any non-zero result returns null; on success the results hold no file info.
		if (result != 0) {
			return null;
		} else {
			final int crc = ((RPCArg) outArgs.get(1)).getInt(0);
			final int len = ((RPCArg) outArgs.get(2)).getInt(0);
			return new RFDirectCopyBackResults(crc,
					len, null);
		}
	}

	public static final class RFOpenResults {
		private int file_handle;

		private RFFileInfo fileinfo;

		RFOpenResults(final int theFileHandle, final RFFileInfo theFileInfo) {
			this.file_handle = theFileHandle;
			this.fileinfo = theFileInfo;
		}

		public int getFileHandle() {
			return this.file_handle;
		}

		public RFFileInfo getFileInfo() {
			return this.fileinfo;
		}
	}

	public RFOpenResults rpcRFOpen(final String dir, final String fname,
			final int flags, final int file_mode, RFFileInfo fileinfo,
			String fileEncoding) throws IOException {
		final List inArgs = new ArrayList(9);
		final List outArgs = new ArrayList(2);

		inArgs.add(newInput(RPC.ARG_STRINGLIT, dir));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, fname));
		inArgs.add(newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_VARCHAR, "")); //$NON-NLS-1$
		inArgs.add(newInput(RPC.ARG_INT_L, file_mode));
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		// File info is sent only when opening for write; read opens send an empty block.
		if ((flags & RPC.RFOPEN_WRITE) != 0 && fileinfo != null) {
			inArgs.add(newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_CHAR, fileinfo.toBuffer()));
		} else {
			inArgs.add(newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_CHAR, new byte[0]));
		}
		if (fileEncoding == null) {
			fileEncoding = ""; //$NON-NLS-1$
		}
		inArgs.add(newInput(RPC.ARG_STRINGLIT, fileEncoding));

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.TYPE_CALLER_CHECK | RPC.TYPE_NOTRANSLATE | RPC.ARG_CHAR, 0, 68));

		if (!rpcExecute(RPC.RFOPEN, RPC.VERSION, inArgs, outArgs)) {
			return null;
		}

		final int ret = ((RPCArg) outArgs.get(0)).getInt(0);
		// A non-negative return value is the file handle.
		if (ret < 0) {
			return null;
		}

		RFFileInfo info = null;
		// File info is parsed from the 68-byte reply only for read opens; write opens return null
		// info.
		if ((flags & RPC.RFOPEN_WRITE) == 0) {
			final byte[] infobytes = ((RPCArg) outArgs.get(1)).getBytes(0);

			info = new RFFileInfo();
			info.fromBuffer(infobytes, 0);
		}

		return new RFOpenResults(ret, info);
	}

	public boolean rpcRFClose(final int file_handle, final int flags)
			throws IOException {
		final List inArgs = new ArrayList(2);
		final List outArgs = new ArrayList(1);

		inArgs.add(newInput(RPC.ARG_INT_L, file_handle));
		inArgs.add(newInput(RPC.ARG_INT_L, flags));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		if (!rpcExecute(RPC.RFCLOSE, RPC.VERSION, inArgs, outArgs)) {
			return false;
		}
		// True only when the call executed and the server reported status 0.
		if (((RPCArg) outArgs.get(0)).getInt(0) != 0) {
			return false;
		}
		return true;
	}

	public int rpcRFWrite(final int file_handle, final int flags,
			final byte[] buffer) throws IOException {
		// buffer must be non-null because its length is read here.
		return rpcRFWrite(file_handle, flags, buffer, 0, buffer.length);
	}

	public int rpcRFWrite(final int file_handle, final int flags,
			final byte[] buffer, final int offset, final int len)
			throws IOException {
		final List inArgs = new ArrayList(2);
		final List outArgs = new ArrayList(2);

		inArgs.add(newInput(RPC.ARG_INT_L, file_handle));
		RPCArg buff;
		// The whole buffer is sent as is; a slice is first copied into a new array of len bytes.
		if (len == buffer.length && offset == 0) {
			buff = newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_STRINGLIT, buffer);
		} else {
			final byte[] b = new byte[len];
			System.arraycopy(buffer, offset, b, 0, len);
			buff = newInput(RPC.TYPE_NOTRANSLATE | RPC.ARG_STRINGLIT, b);
		}
		// The RFWRITE_ENCRYPT_BUFFER flag marks the data argument with TYPE_ENCRYPTED.
		if ((flags & RPC.RFWRITE_ENCRYPT_BUFFER) != 0) {
			buff.type |= RPC.TYPE_ENCRYPTED;
		}
		inArgs.add(buff);

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.ARG_INT_L, 1));

		if (!rpcExecute(RPC.RFWRITE, RPC.VERSION, inArgs, outArgs)) {
			return -1;
		}

		final int num_written = ((RPCArg) outArgs.get(1)).getInt(0);

		// A short write counts as failure. With len 100 and 60 written, the result is -1.
		if (((RPCArg) outArgs.get(0)).getInt(0) != 0 || (num_written != len)) {
			return -1;
		}
		return ((RPCArg) outArgs.get(1)).getInt(0);
	}

	public int rpcRFRead(final int file_handle, final byte[] buffer,
			final int offset, final int length) throws IOException {
		final List inArgs = new ArrayList(1);
		final List outArgs = new ArrayList(2);

		inArgs.add(newInput(RPC.ARG_INT_L, file_handle));

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		outArgs.add(newOutput(RPC.TYPE_NOTRANSLATE | RPC.ARG_VARCHAR, length));

		if (!rpcExecute(RPC.RFREAD, RPC.VERSION, inArgs, outArgs)) {
			return -1;
		}
		if (((RPCArg) outArgs.get(0)).getInt(0) != 0) {
			return -1;
		}
		// A zero-byte reply returns 0, which callers can treat as end of file.
		if (((RPCArg) outArgs.get(1)).getTotal() == 0) {
			return 0;
		}
		final byte[] b = ((RPCArg) outArgs.get(1)).getBytes(0);
		// The received bytes are copied into buffer starting at offset; at most length bytes were
		// requested, so buffer needs that much room after offset.
		System.arraycopy(b, 0, buffer, offset, b.length);
		return ((RPCArg) outArgs.get(1)).getTotal();
	}

	public int rpcRFRead(final int file_handle, final byte[] buffer)
			throws IOException {
		return rpcRFRead(file_handle, buffer, 0, buffer.length);
	}

	public String[] rpcRFGetTempFile(final int itemclass, final int num_files)
			throws IOException {
		final List inArgs = new ArrayList(2);
		final List outArgs = new ArrayList(2);

		inArgs.add(newInput(RPC.ARG_INT_L, itemclass));
		inArgs.add(newInput(RPC.ARG_INT_L, num_files));

		outArgs.add(newOutput(RPC.ARG_INT_L, 1));
		final RPCArg outArg = newOutput(RPC.ARG_VARCHAR, 0);
		outArg.setNumVals(RPC.TYPE_UNKNOWN_SIZE);
		outArgs.add(outArg);

		if (!rpcExecute(RPC.GETTEMPFILE, RPC.VERSION, inArgs, outArgs)) {
			return null;
		}

		if (((RPCArg) outArgs.get(0)).getInt(0) != 0)
			return null;
		// Exactly num_files names are read from the reply, regardless of how many values it
		// actually holds.
		final String[] files = new String[num_files];
		for (int i = 0; i < num_files; i++)
			files[i] = ((RPCArg) outArgs.get(1)).getString(i);
		return files;
	}

	/*
	 * Context handling code ---------------------
	 */
	public ProjectContext rpcQueryProjectContext(
			final ProjectContext contextIn, final List rootsOut)
			throws IOException {
		// Fills a fresh context and, when given, the roots list. On a non-OK status the context is
		// discarded and the list cleared, so callers see either a full result or null.
		if (!connectedToDimensions()) {
			return null;
		}

		ProjectContext contextOut = new ProjectContext();
		if (rootsOut != null) {
			rootsOut.clear();
		}

		final ProjectContext ctxsOut[] = { contextOut };

		final int status = doContextRpc(ProjectContext.PCM.QUERY, contextIn, ctxsOut, rootsOut);
		if (status != PCMS_OK) {
			contextOut = null;
			if (rootsOut != null) {
				rootsOut.clear();
			}
		}
		return contextOut;
	}

	public ProjectContext rpcGetProjectContext() throws IOException {
		if (!connectedToDimensions()) {
			return null;
		}

		// The session context is replaced before the call. On failure it becomes null, and later
		// API_ONLY or SWITCH sets will throw until it is fetched again.
		this.sessionContext = new ProjectContext();

		final ProjectContext ctxsOut[] = { this.sessionContext };

		final int status = doContextRpc(ProjectContext.PCM.API_ONLY, null, ctxsOut, null);
		if (status != PCMS_OK) {
			this.sessionContext = null;
			return null;
		}
		// A clone is returned, not the stored object.
		return (ProjectContext) this.sessionContext.clone();
	}

	/**
	 * Context handling in RPC.
	 */
	public int rpcSetProjectContext(final int aMode,
			final ProjectContext aContextIn, final List rootsOut)
			throws IOException {
		if (!connectedToDimensions()) {
			return PCMS_ERROR;
		}

		ProjectContext contextOut = null;

		// Option bits are split from the mode. For example UPDATE | SAVE_DEFAULT gives options
		// SAVE_DEFAULT and mode UPDATE, and they are recombined when the call is made.
		final int options = aMode & (ProjectContext.PCM.SAVE_DEFAULT | ProjectContext.PCM.WORK_AREA_OK);
		int mode = aMode & ~(ProjectContext.PCM.SAVE_DEFAULT | ProjectContext.PCM.WORK_AREA_OK);

		if (rootsOut != null) {
			rootsOut.clear();
		}

		// API_ONLY is sent as VALIDATE with the session context receiving the reply. SWITCH also
		// writes into the session context. UPDATE passes no output context, so the reply lands in
		// a temporary one. Any other mode throws IllegalArgumentException.
		if (mode == ProjectContext.PCM.API_ONLY) {
			// Try to use the context from the session
			if (this.sessionContext == null) {
				throw new IllegalStateException(
						"Session project context is not set"); //$NON-NLS-1$
			}

			mode = ProjectContext.PCM.VALIDATE;
			contextOut = this.sessionContext;
		} else if (mode == ProjectContext.PCM.SWITCH) {
			// Try to use the context from the session
			if (this.sessionContext == null) {
				throw new IllegalStateException(
						"Session project context is not set"); //$NON-NLS-1$
			}
			contextOut = this.sessionContext;
		} else if (mode != ProjectContext.PCM.UPDATE) {
			throw new IllegalArgumentException(
					"Invalid set project context mode " + mode); //$NON-NLS-1$
		}

		final ProjectContext ctxsOut[] = { contextOut };

		// The server's raw result is returned, not a local code.
		return doContextRpc(mode | options, aContextIn, ctxsOut,
				rootsOut);
	}

	public ProjectContext getProjectContext() {
		return this.sessionContext;
	}

	private int doContextRpc(final int aMode, final ProjectContext aCtxIn,
			final ProjectContext aCtxsOut[], final List aRootsOut)
			throws IOException {
		final List inArgs = new ArrayList(20);
		final List outArgs = new ArrayList(23);

		ProjectContext sender;
		// A missing input context is replaced by a fresh one so every field can still be sent.
		if (aCtxIn == null) {
			sender = new ProjectContext();
		} else {
			sender = aCtxIn;
		}

		ProjectContext ctxOut = null;
		if (aCtxsOut != null && aCtxsOut.length == 1) {
			ctxOut = aCtxsOut[0];
		}

		// A supplied output context is reinitialised before being filled, so no stale fields
		// survive.
		if (ctxOut == null) {
			ctxOut = new ProjectContext();
		} else {
			ctxOut.init();
		}

		// 20 inputs: mode, value mask, six uids and twelve strings, in the order the server
		// expects.
		inArgs.add(newInput(RPC.ARG_INT_L, aMode));
		inArgs.add(newInput(RPC.ARG_UINT_L, sender.getValueMask()));
		inArgs.add(newInput(RPC.ARG_INT_L, sender.getProjectUid()));
		inArgs.add(newInput(RPC.ARG_INT_L, sender.getRootProjectUid()));
		inArgs.add(newInput(RPC.ARG_INT_L, sender.getPartUid()));
		inArgs.add(newInput(RPC.ARG_INT_L, sender.getRequestUid()));
		inArgs.add(newInput(RPC.ARG_INT_L, sender.getBranchUid()));
		inArgs.add(newInput(RPC.ARG_INT_L, sender.getLibraryCacheAreaUid()));

		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getProjectProduct()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getProjectId()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getProjectWorkArea()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getRootProjectProduct()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getRootProjectId()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getPartProduct()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getPartId()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getPartVariant()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getPartRevision()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getRequestId()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getBranchName()));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, sender.getLibraryCacheArea()));

		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Return value

		// 23 outputs: status, mask, six uids, twelve strings and three parallel root-project
		// columns.
		outArgs.add(newOutput(RPC.ARG_UINT_L, 1)); // Set mask (also used
		// as input)
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Set project UID
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Set root project UID
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Set part UID
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Set request UID
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Set branch UID
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Set library cache AreaUid
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Project product
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Project id
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Project work area
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Root project product
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Root project id
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Part product
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Part id
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Part variant
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Part revision
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Request id
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Branch name
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Library cache area id

		outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L)); // Root project list UIDs
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Root project list
		// products
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Root project list IDs

		if (!rpcExecute(RPC.PROJECT_CONTEXT, RPC.VERSION, inArgs, outArgs)) {
			return PCMS_ERROR;
		}

		// Copy results back to external representation
		final int result = ((RPCArg) outArgs.get(0)).getInt(0);

		// Fields are copied into the output context whatever the status, so callers decide from
		// the returned result.
		ctxOut.setValueMask(((RPCArg) outArgs.get(1)).getInt(0));
		ctxOut.setProjectUid(((RPCArg) outArgs.get(2)).getInt(0));
		ctxOut.setRootProjectUid(((RPCArg) outArgs.get(3)).getInt(0));
		ctxOut.setPartUid(((RPCArg) outArgs.get(4)).getInt(0));
		ctxOut.setRequestUid(((RPCArg) outArgs.get(5)).getInt(0));
		ctxOut.setBranchUid(((RPCArg) outArgs.get(6)).getInt(0));
		ctxOut.setLibraryCacheAreaUid(((RPCArg) outArgs.get(7)).getInt(0));

		ctxOut.setProjectProduct(((RPCArg) outArgs.get(8)).getString(0));
		ctxOut.setProjectId(((RPCArg) outArgs.get(9)).getString(0));
		ctxOut.setProjectWorkArea(((RPCArg) outArgs.get(10)).getString(0));
		ctxOut.setRootProjectProduct(((RPCArg) outArgs.get(11)).getString(0));
		ctxOut.setRootProjectId(((RPCArg) outArgs.get(12)).getString(0));
		ctxOut.setPartProduct(((RPCArg) outArgs.get(13)).getString(0));
		ctxOut.setPartId(((RPCArg) outArgs.get(14)).getString(0));
		ctxOut.setPartVariant(((RPCArg) outArgs.get(15)).getString(0));
		ctxOut.setPartRevision(((RPCArg) outArgs.get(16)).getString(0));
		ctxOut.setRequestId(((RPCArg) outArgs.get(17)).getString(0));
		ctxOut.setBranchName(((RPCArg) outArgs.get(18)).getString(0));
		ctxOut.setLibraryCacheArea(((RPCArg) outArgs.get(19)).getString(0));

		final RPCArg rootUidsArg = (RPCArg) outArgs.get(20);
		final RPCArg rootProjectProductsArg = (RPCArg) outArgs.get(21);
		final RPCArg rootProjectIdsArg = (RPCArg) outArgs.get(22);

		// Roots are appended only when a list is supplied and the server returned at least one
		// root. Product and id for each root come from the same index as its uid.
		if (aRootsOut != null && rootUidsArg.getNumVals() > 0) {
			final int numRoots = rootUidsArg.getNumVals();
			for (int n = 0; n < numRoots; ++n) {
				final int uid = rootUidsArg.getInt(n);
				final String product = rootProjectProductsArg.getString(n);
				final String id = rootProjectIdsArg.getString(n);

				final ProjectContext.RootProjectInfo pi = new ProjectContext.RootProjectInfo(
						uid, product, id);
				aRootsOut.add(pi);
			}
		}
		return result;
	}

	/**
	 * Dependency query result. The low IMODE values (1–3) select the function and the CTL values
	 * are bits combined with it; for example IMODE_FCN_ITEMS | IMODE_CTL_FINAL = 0x201. The RSN
	 * values are reason bits.
	 */
	public static final class Dependencies {
		public static final int IMODE_FCN_ITEMS = 1;

		public static final int IMODE_FCN_CHDOC = 2;

		public static final int IMODE_FCN_WS = 3;

		public static final int IMODE_CTL_RETTARG = 0x40;

		public static final int IMODE_CTL_GETCFG = 0x80;

		public static final int IMODE_CTL_ALLTARG = 0x100;

		public static final int IMODE_CTL_FINAL = 0x200;

		public static final int IMODE_CTL_PARSECFG = 0x800;

		public static final int IMODE_CTL_CD_RECURSE = 0x2000;

		public static final int RSN_DEPENDENT = 0x04;

		public static final int RSN_CONFIG_TARGET = 0x08;

		public static final int RSN_IS_FINAL = 0x40;

		private int result;

		private int remoteStatus;

		private int reason;

		private DependentItem[] dependentItem;

		private BuildTarget[] buildTarget;

		Dependencies(final int aResult, final int aRemoteStatus,
				final int aReason, final DependentItem[] aDependentItem,
				final BuildTarget[] aBuildTarget) {
			this.result = aResult;
			this.remoteStatus = aRemoteStatus;
			this.reason = aReason;
			this.dependentItem = aDependentItem;
			this.buildTarget = aBuildTarget;
		}

		public static final class DependentItem {
			private int uid;

			private int depth;

			DependentItem(final int aUid, final int aDepth) {
				this.uid = aUid;
				this.depth = aDepth;
			}

			public int getUid() {
				return this.uid;
			}

			public int getDepth() {
				return this.depth;
			}
		}

		public static final class BuildTarget {
			private int uid;

			private int reason;

			private String name;

			private String fileSpec;

			private String configSpec;

			BuildTarget(final int theUid, final int theReason,
					final String theName, final String theFileSpec,
					final String theConfigSpec) {
				this.uid = theUid;
				this.reason = theReason;
				this.name = theName;
				this.fileSpec = theFileSpec;
				this.configSpec = theConfigSpec;
			}

			public int getUid() {
				return this.uid;
			}

			public int getReason() {
				return this.reason;
			}

			public String getName() {
				return this.name;
			}

			public String getFileSpec() {
				return this.fileSpec;
			}

			public String getConfigSpec() {
				return this.configSpec;
			}
		}

		public int getResult() {
			return this.result;
		}

		public int getRemoteStatus() {
			return this.remoteStatus;
		}

		public int getReason() {
			return this.reason;
		}

		public DependentItem[] getDependentItems() {
			return this.dependentItem;
		}

		public BuildTarget[] getBuildTargets() {
			return this.buildTarget;
		}
	}

	public Dependencies rpcGetDependencies(final int iMode,
			final int projectUid, final int reqUid, final String buildConfig,
			final int[] modUid) throws IOException {
		final List inArgs = new ArrayList(6);
		final List outArgs = new ArrayList(12);

		inArgs.add(newInput(RPC.ARG_INT_L, iMode));
		inArgs.add(newInput(RPC.ARG_INT_L, projectUid));
		inArgs.add(newInput(RPC.ARG_INT_L, reqUid));
		inArgs.add(newInput(RPC.ARG_STRINGLIT, buildConfig));
		// modUid must be non-null. Its length is sent ahead of the array.
		inArgs.add(newInput(RPC.ARG_INT_L, modUid.length));
		inArgs.add(newInput(RPC.ARG_INT_L, modUid));

		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Return value
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Remote status
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Reason
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Num. dependant items
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L)); // Dependant item UIDs
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L)); // Dependant item depths
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Num. build targets
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L)); // Build targets UID
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L)); // Reason
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Names
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // File specs
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Configuration specs

		if (!rpcExecute(RPC.GETDEPENDENCIES, RPC.VERSION, inArgs, outArgs)) {
			return null;
		}
		int numDI = ((RPCArg) outArgs.get(3)).getInt(0);
		// A negative count is treated as zero, giving an empty array.
		if (numDI < 0) {
			numDI = 0;
		}

		final Dependencies.DependentItem[] dependentItems = new Dependencies.DependentItem[numDI];
		for (int i = 0; i < numDI; ++i) {
			final int uid = ((RPCArg) outArgs.get(4)).getInt(i);
			final int depth = ((RPCArg) outArgs.get(5)).getInt(i);
			dependentItems[i] = new Dependencies.DependentItem(uid, depth);
		}

		int numBT = ((RPCArg) outArgs.get(6)).getInt(0);
		if (numBT < 0) {
			numBT = 0;
		}
		final Dependencies.BuildTarget[] buildTargets = new Dependencies.BuildTarget[numBT];
		for (int i = 0; i < numBT; ++i) {
			final int uid = ((RPCArg) outArgs.get(7)).getInt(i);
			final int reason = ((RPCArg) outArgs.get(8)).getInt(i);
			final String name = ((RPCArg) outArgs.get(9)).getString(i);
			final String fileSpec = ((RPCArg) outArgs.get(10)).getString(i);
			final String configSpec = ((RPCArg) outArgs.get(11)).getString(i);
			buildTargets[i] = new Dependencies.BuildTarget(uid, reason, name,
					fileSpec, configSpec);
		}

		// The status outputs are returned inside the result rather than checked here; null means
		// only that the call itself failed.
		final int result = ((RPCArg) outArgs.get(0)).getInt(0);
		final int remoteStatus = ((RPCArg) outArgs.get(1)).getInt(0);
		final int reason = ((RPCArg) outArgs.get(2)).getInt(0);
		return new Dependencies(result, remoteStatus,
				reason, dependentItems, buildTargets);
	}

	public DRSOutputDataExtractor rpcDataRequestService(
			final DRSDataHolder holder) throws IOException {
		final List inArgs = new ArrayList(11);
		inArgs.add(newInput(RPC.ARG_INT_L, holder.getDrsRpcClientVersion()));
		inArgs.add(newInput(RPC.ARG_INT_L, holder.getDataRequestId()));
		inArgs.add(newInput(RPC.ARG_INT_L, holder.getNumberOfIntegerInputs()));
		inArgs.add(newInput(RPC.ARG_INT_L, holder.getNumberOfStringInputs()));
		inArgs.add(newInput(RPC.ARG_INT_L, holder.getExpectedNumberOfIntegerOutputs()));
		inArgs.add(newInput(RPC.ARG_INT_L, holder.getExpectedNumberOfStringOutputs()));
		// nonNull turns missing arrays into empty ones, and null strings into "", so every input
		// slot is filled.
		inArgs.add(newInput(RPC.ARG_VARCHAR, nonNull(holder.getInputParameterNames())));
		inArgs.add(newInput(RPC.ARG_VARCHAR, nonNull(holder.getOutputParameterNames())));
		inArgs.add(newInput(RPC.ARG_INT_L, nonNull(holder.getNumberOfValuesInEachInputParameter())));
		inArgs.add(newInput(RPC.ARG_INT_L, nonNull(holder.getValuesOfAllIntegerInputParameters())));
		inArgs.add(newInput(RPC.ARG_VARCHAR, nonNull(holder.getValuesOfAllStringInputParameters())));

		final List outArgs = new ArrayList(7);
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Overall result
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Num. integer outputs
		outArgs.add(newOutput(RPC.ARG_INT_L, 1)); // Num. string outputs
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // Output names, integer outputs first
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L)); // Num. values per output
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_INT_L)); // Integer values
		outArgs.add(newOutput(RPC.ARG_DYNAMIC_VARCHAR)); // String values

		// If the call fails, only the overall result is set to -1 and the output fields are left
		// unchanged. The extractor is built and processed in both cases.
		if (!rpcExecute(RPC.SERVICE, RPC.VERSION, inArgs, outArgs)) {
			holder.setOverAllResult(-1);
		} else {
			holder.setOverAllResult(((RPCArg) outArgs.get(0)).getInt(0));
			holder.setActualNumberOfIntegerOutputs(((RPCArg) outArgs.get(1)).getInt(0));
			holder.setActualNumberOfStringOutputs(((RPCArg) outArgs.get(2)).getInt(0));
			holder.setActualOutputParameterNames(strings((RPCArg) outArgs.get(3)));
			holder.setNumberOfValuesInEachOutputParameter(ints((RPCArg) outArgs.get(4)));
			holder.setValuesOfAllIntegerOutputParameters(ints((RPCArg) outArgs.get(5)));
			holder.setValuesOfAllStringOutputParameters(strings((RPCArg) outArgs.get(6)));
		}
		final DRSOutputDataExtractor extractor = new DRSOutputDataExtractor(holder);
		extractor.process();
		return extractor;
	}

	private static String[] nonNull(final String[] vals) {
		// A null array gives an empty array. The result is a new array in which null entries
		// become "".
		final String[] res = new String[vals == null ? 0 : vals.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = vals[i] == null ? "" : vals[i]; //$NON-NLS-1$
		}
		return res;
	}

	private static int[] nonNull(final int[] vals) {
		// Returns the same array when non-null, and an empty one otherwise.
		return vals == null ? new int[0] : vals;
	}

	private static String[] strings(final RPCArg arg) {
		// Copies every value of a dynamic output into a plain array sized by its value count.
		final String[] res = new String[arg.getNumVals()];
		for (int i = 0; i < res.length; i++) {
			res[i] = arg.getString(i);
		}
		return res;
	}

	private static int[] ints(final RPCArg arg) {
		final int[] res = new int[arg.getNumVals()];
		for (int i = 0; i < res.length; i++) {
			res[i] = arg.getInt(i);
		}
		return res;
	}

	/**
	 * Length and type code of one result column; the type decides how each column is requested and
	 * decoded.
	 */
	private static final class Field {
		private int len;

		private int type;

		private Field(final int theLen, final int theType) {
			this.len = theLen;
			this.type = theType;
		}

	}

	/*
	 * Network connection methods -------------------------
	 */
	synchronized InputStream getInputStream() throws IOException {
		InputStream is;
		// The TLS stream is preferred while it exists. Null is returned when neither socket is
		// open.
		if (this.sslSocket != null) {
			is = this.sslSocket.getInputStream();
		} else if (this.socket != null){
			is = this.socket.getInputStream();
		} else {
			is=null;
		}
		return is;
	}

	synchronized OutputStream getOutputStream() throws IOException {
		OutputStream os;
		if (this.sslSocket != null) {
			os = this.sslSocket.getOutputStream();
		} else if (this.socket != null){
			os = this.socket.getOutputStream();
		} else {
			os=null;
		}
		return os;
	}

	synchronized void sendMsgOOB() throws IOException {
		// Java allows 1 byte of urgent or out-of-band, aka "OOB", data to be
		// sent.
		// We send one byte and then write a byte for actual message
		// reception...
		if (this.sslSocket != null) {
			// The urgent byte goes out on the TLS socket when present, otherwise on the plain one,
			// and a zero byte is then written on the normal stream.
			this.sslSocket.sendUrgentData(MSG.OOB_DATA); /* BYTE OOB */
		} else if (this.socket != null){
			this.socket.sendUrgentData(MSG.OOB_DATA); /* BYTE OOB */
		}
		getOutputStream().write(0);
	}

	synchronized LCNetClnt findConnection(final DmClntConnectionSpec cs)
			throws IOException {
		// Only LCA specs can be pooled; any other type throws IllegalArgumentException.
		if (cs.getRemoteServerType() != SERVER_LCA) {
			throw new IllegalArgumentException("Unsupported connection type "
					+ cs.getRemoteServerType());
		}
		if (this.connections == null) {
			this.connections = new HashMap();
		}
		boolean needNewConnection = true;
		// Lookup relies on the spec's equals and hashCode. A cached connection is reused only if
		// it is connected and a test message round trip succeeds.
		LCNetClnt con = (LCNetClnt) this.connections.get(cs);
		if (con != null && con.connectedToDimensions()) {
			needNewConnection = false;
			final byte[] testBytes = Bytes.getBytes(RPC.TEST_MESSAGE, con.getCharEncoding());
			try {
				con.sendMsgData(testBytes);
				con.recvMsg();
			} catch (final IOException e) {
				needNewConnection = true;
			}
		}
		// A stale or failed entry is removed and closed without STOP before a replacement is
		// created.
		if (needNewConnection) {
			if (con != null) {
				this.connections.remove(cs);
				if (con.connectedToDimensions()) {
					con.close(false);
				}
				con = null;
			}
			con = newConnection(cs);
			// The new connection is stored only when fully connected, keyed by its own cloned
			// spec. A failed one is still returned, so callers check connectedToDimensions.
			if (con != null && con.connectedToDimensions()) {
				this.connections.put(con.cs, con);
			}
		}

		return con;
	}

	synchronized void closeConnections() {
		// Each child is closed without STOP and removed through the iterator, so the map ends up
		// empty and findConnection will create fresh connections.
		if (this.connections != null && !this.connections.isEmpty()) {
			LCNetClnt con;
			for (Iterator it = this.connections.values().iterator(); it
					.hasNext();) {
				con = (LCNetClnt) it.next();
				con.close(false);
				it.remove();
			}
		}
	}

}
