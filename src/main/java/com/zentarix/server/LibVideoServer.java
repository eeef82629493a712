package com.zentarix.server;

/**
 * The cloud video server of the native library (loaded by Interop). Under Robolectric its natives
 * answer false (instrumentedPackages), which is the stand-in for the native server.
 */
public class LibVideoServer {
  public static final LibVideoServer b = new LibVideoServer();
  /** Held with the server itself around a start. */
  public final Object a = new Object();

  public native boolean startWithConfigFile(String configFile);

  public native boolean stop();
}
