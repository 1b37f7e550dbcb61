/*
 * Gives each test its own temporary folder and a new StandInServer rooted in it, plus helpers that
 * build a connection spec and a client for that server's loopback address.
 */
package com.fenmemex.dmnet;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Starts the stand-in server (stubs/) in-process on a free port, serving a temporary folder.
 */
public abstract class StandInCase {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  protected StandInServer server;
  protected String address;
  protected File serverRoot;

  @Before
  public void startStandIn() throws Exception {
    serverRoot = tmp.newFolder("server");
    // With port 0 the system picks the port; getPort reports the chosen one for address.
    server = new StandInServer(0, serverRoot).start();
    address = "127.0.0.1:" + server.getPort();
  }

  @After
  public void stopStandIn() throws Exception {
    // Runs after each test even when it fails, so each test starts with its own server.
    server.close();
  }

  protected DmClntConnectionSpec spec(String user, String password) {
    DmClntConnectionSpec cs = DmNetFacade.newConnectionSpec(address);
    cs.setRemoteServerType(LCNetClnt.SERVER_DBS);
    cs.setRemoteServerMode(LCNetClnt.SERVER_MODE_USER);
    cs.setRemoteAuthUser(user);
    cs.setRemoteAuthPassword(password);
    return cs;
  }

  protected LCNetClnt open(String user, String password) throws Exception {
    return LCNetClnt.newConnection(spec(user, password));
  }
}
