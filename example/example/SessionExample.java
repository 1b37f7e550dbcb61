/*
 * Reports the credential check only as a printed line, then opens a user-mode session from the
 * same "host:port" argument whatever that check said. Only when the session is connected does it
 * print the server version and pool statistics, closing the session on both paths.
 */
package example;

import com.fenmemex.dmnet.DmClntConnectionSpec;
import com.fenmemex.dmnet.DmNetFacade;
import com.fenmemex.dmnet.LCNetClnt;
import com.fenmemex.dmnet.PoolStats;

/**
 * Checks a user's credentials, opens a session, prints the server version and the pool
 * statistics, and closes the session. Arguments: host:port user password
 */
public class SessionExample {
    public static void main(String[] args) throws Exception {
        // Needs at least three arguments; with fewer, args[n] throws
        // ArrayIndexOutOfBoundsException.
        String server = args[0], user = args[1], password = args[2];
        boolean ok = DmNetFacade.authenticateCredentials(user, password, server);
        System.out.println("Credentials of " + user + (ok ? " accepted" : " refused"));

        DmClntConnectionSpec cs = new DmClntConnectionSpec();
        cs.setRemoteNode(server);
        // Host is the text before the first ':' and port the text after it; "build01:671" gives
        // host "build01" and port 671. Without a colon, substring(0, -1) throws, and a non-numeric
        // port throws NumberFormatException.
        cs.setRemoteHost(server.substring(0, server.indexOf(':')));
        cs.setRemotePort(Integer.parseInt(server.substring(server.indexOf(':') + 1)));
        cs.setRemoteServerType(LCNetClnt.SERVER_DBS);
        cs.setRemoteServerMode(LCNetClnt.SERVER_MODE_USER);
        cs.setRemoteAuthUser(user);
        cs.setRemoteAuthPassword(password);
        LCNetClnt session = LCNetClnt.newConnection(cs);
        if (!session.connectedToDimensions()) {
            System.out.println("No session: " + session.getErrorHandler().get());
            // The session is closed even though it never connected.
            session.close(false);
            return;
        }
        System.out.println("Server version: " + session.rpcPcmsGetVersion(LCNetClnt.SERVER_DBS));
        PoolStats ps = session.rpcGetPoolStats();
        System.out.println("Sessions: " + ps.numberSessions() + ", with a database: " + ps.numberActiveSessions()
                + ", processes: " + ps.numberProcesses());
        // Every per-session array is read at the same index i up to numberSessions, so they are
        // used as parallel arrays of at least that length.
        for (int i = 0; i < ps.numberSessions(); i++)
            System.out.println("  session " + ps.sessionId()[i] + ": " + ps.users()[i] + " from " + ps.sourceNodes()[i]
                    + " (" + ps.clientApp()[i] + "), " + ps.timeConnected()[i] + " s");
        session.close(true);
        System.out.println("Session closed");
    }
}
