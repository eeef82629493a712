/*
 * Hands callers one lazily created instance through which native code configures, starts, polls
 * and stops a server.
 */
package com.zentarix.server;

import com.garbelio.webcam.Interop;

public class LibIrspServer {
  private static LibIrspServer instance;
  protected static String protocolName = "IRSP";
  public static String serverName;

  static {
    // Runs once when the class initializes, before getInstance can return, and its result is
    // discarded.
    Interop.hasNeon();
    serverName = "";
  }

  public static LibIrspServer getInstance() {
    if(instance == null) {
      instance = new LibIrspServer();
    }

    return instance;
  }

  private LibIrspServer() {
  }

  public static void setServerName(String name) {
    serverName = name;
  }

  public native int configure(String config);

  public native int start(String source, String target);

  public native int pollConnections();

  public native boolean stop();
}
