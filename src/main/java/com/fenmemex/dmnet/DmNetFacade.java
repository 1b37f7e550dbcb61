package com.fenmemex.dmnet;

import java.io.IOException;
import java.util.Random;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;

/**
 * This class demonstrates the usage of the UniNetServer (DMNET) protocol, more specifically
 * the <i>authentication</i> part of the protocol. Non-public methods are provided
 * to <i>get the sever pool statistics</i> and allow the <i>automated testing</i>. 
 */
public class DmNetFacade 
{
	private DmNetFacade() {}
    
	/**
	 * Takes the user credentials as arguments and connects to the server. 
	 * <p>
	 * It warms up the connection (receives server hello), then performs handshake. 
	 * Then it calls the <i>rpcAuthUser(type = 3, userID, password, "")</i> method.
	 * 
	 * @param userID the name of the user
	 * @param password the password to verify
	 * @param server the server to authenticate against, "host:port"
	 * @return true if the server accepted the credentials, else false
	 * @throws IOException connection error
	 */
	public static boolean authenticateCredentials (String userID, String password, String server)
	throws IOException
	{
		// The connection is closed in the finally block on every path, including a failed hello, a
		// failed handshake or an IOException.
		boolean ret = false;
		DmClntConnectionSpec cs = newConnectionSpec(server);
		cs.setRemoteServerType(LCNetClnt.SERVER_NONE);
		LCNetClnt con = LCNetClnt.newConnection(cs);
		try
		{
			// 1. SDP Server Hello
			boolean helloOK = con.sdpServerHello();
			if (helloOK)
			{
				// 2. SDP Handshake
				boolean poolHandshakeOK = con.sdpHandshake();
				if (poolHandshakeOK)
				{
					// 3. Plain Text Authentication
					byte[] authToken = con.rpcAuthUser(LCNetClnt.SERVER_DBS, userID, password, "");
					// A null token means the server did not accept the credentials, so ret stays
					// false.
					if (authToken != null)
					{
						ret = true;
						
						// 4. Cleanup
						con.close(false);
					}
				}
			}
		}
		finally
		{
			con.close(false);
		}
		
		return ret;
	}	
	
	/**
	 * Returns an HTML line with pool statistics.
	 * @return HTML string to print 
	 * @throws IOException
     * @exclude
	 */
	public static String[] getPoolStatsHTML (String server)
	throws IOException
	{
		String[] ret = new String[2];
		DmClntConnectionSpec cs = newConnectionSpec(server);
		cs.setRemoteServerType(LCNetClnt.SERVER_DMPOOL);
		LCNetClnt con = LCNetClnt.newConnection(cs);
		PoolStats ps = con.rpcGetPoolStats();
		con.close(false);
		// The counts, then one row per session
		ret[0]  = "<tr><td>" + ps.numberSessions() + "</td><td>" + ps.numberActiveSessions()
				+ "</td><td>" + ps.numberProcesses() + "</td></tr>";
		ret[1]  = "";
		for (int i = 0; i < ps.numberSessions(); i++)
			ret[1] += "<tr><td>" + ps.users()[i] + "</td><td>" + ps.sourceNodes()[i] + "</td><td>" + ps.databases()[i]
					+ "</td><td>" + ps.clientApp()[i] + "</td><td>" + ps.timeConnected()[i] + "</td><td>" + ps.sessionId()[i] + "</td></tr>";
		return (ret);
	}
	
	static DmClntConnectionSpec newConnectionSpec (String server)
	{
		String host = server;
		int port = RPC.PCMS_SDP;
		// Splits at the first colon. Without a colon the whole string is the host and the port
		// stays 671. A missing or non-numeric port also keeps 671, e.g. "db:" or "db:x" give host
		// "db", port 671.
		int at = server.indexOf(':');
		if (at != -1)
		{
			host = server.substring(0, at);
			String portStr = server.substring(at + 1);
			try
			{
				port = Integer.parseInt(portStr);
			}
			catch (NumberFormatException nfe)
			{}
		}
		
		DmClntConnectionSpec cs = new DmClntConnectionSpec();
		// The node keeps the full input, port included, while host and port get the split parts.
		cs.setRemoteNode(server);
		cs.setRemoteHost(host);
		cs.setRemotePort(port);
		return cs;		
	}
	
	/**
	 * Automated test, not for users
     * @exclude
	 */
	public static void main(String[] args) throws IOException {
		Random r = new Random();
		int incorrectAuthentications = 0;
		int wrongPasswordsInRow = 0;
	
		for (int i = 0; i < 100000; i++) {
			// Pauses 30 seconds before every 1500th attempt (i = 1499, 2999, ...).
			if (i % 1500 == 1500 - 1) {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			boolean useRightPassword;
			// After three wrong passwords in a row the next attempt uses the right one, so no more
			// than three failures run consecutively.
			if (wrongPasswordsInRow >= 3) {
				useRightPassword = true;
			}
			else {
				useRightPassword = r.nextBoolean();
			}
			String password;
			if (useRightPassword) {
				password = "dmsys";
				wrongPasswordsInRow = 0;
			}
			else {
				password = "sgfnvkks"; 
				wrongPasswordsInRow++;
			}

			try {
				boolean authenticated = DmNetFacade.authenticateCredentials("dmsys", password, "localhost:1071");
				// Any mismatch between expected and actual result is counted as incorrect.
				if (authenticated != useRightPassword) System.err.println("Attempt #" + i + ", incorrect #" + (++incorrectAuthentications) + ", password = " + password + ", authenticated = " + authenticated);
			}
			catch (Throwable t) {
				System.err.println("Attempt #" + i + ", incorrect #" + (++incorrectAuthentications) + ", password = " + password + ", exception = ");
				t.printStackTrace();
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} // 100000 iterations
	} // main()
	
	public static void setDebugLogFile (String logfile, int level) {      
        Log log = LogFactory.getLog("com.fenmemex.dmnet");
		// Only a JDK logging backend is configured; with any other Log implementation this method
		// does nothing.
		if (log != null && log instanceof Jdk14Logger) {
			Logger logger = ((Jdk14Logger)log).getLogger();
			logger.setUseParentHandlers(false);
			// Levels 0 to 4 map to OFF up to ALL; any other value leaves the level unchanged.
			switch (level) {
				case 0: logger.setLevel(Level.OFF); break;
				case 1: logger.setLevel(Level.SEVERE); break;
				case 2: logger.setLevel(Level.WARNING); break;
				case 3: logger.setLevel(Level.INFO); break;
				case 4: logger.setLevel(Level.ALL); break;
			}
			// A file handler is added only when the logger has none, so repeated calls do not open
			// a second file. If the FileHandler throws an IOException, the logger is left without
			// a handler.
			if (logger.getHandlers() == null || logger.getHandlers().length == 0) {
				try {
					logger.addHandler(new FileHandler(logfile));
				} catch (IOException e) { }
			}
		}
	}
}
