/*
 * Read-only pool counters and per-session arrays; SessionExample reads every array at the same
 * index below numberSessions.
 */
package com.fenmemex.dmnet;

//------------------------------------------------------------------------------
// PoolStats library interface
//------------------------------------------------------------------------------
public interface PoolStats
{
	int numberSessions();
	int numberActiveSessions();
	int numberProcesses();
	String [] users();
	String [] sourceNodes();
	String [] databases();
	String [] dsns();
	String [] clientApp();
	int [] timeConnected();
	int [] timedbsAlllocated();
	int [] sessionId();
	int [] processId();
}
