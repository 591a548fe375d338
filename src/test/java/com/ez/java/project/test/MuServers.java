package com.ez.java.project.test;

import java.net.ServerSocket;
import java.nio.file.Path;

import org.eclipse.core.runtime.preferences.InstanceScope;

import com.ez.mu.server.MUServer;

/** Multi-user servers for the tests: on a free loopback port, which the workspace's preferences name. */
public final class MuServers {

  private MuServers() {
  }

  /** Starts a server of that workspace folder; new shared projects go to it. */
  public static MUServer start(Path workspace) throws Exception {
    int port;
    // Port 0 lets the system pick a free port. The socket is closed again so the server can bind
    // that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    MUServer server = MUServer.start(port, workspace.toFile());
    // New shared projects find the server through this preference.
    InstanceScope.INSTANCE.getNode("com.ez.workspace.mu").putInt("serverPort", port);
    return server;
  }

  public static void stop(MUServer server) throws Exception {
    // The preference is dropped first, so no project is sent to a stopping server.
    InstanceScope.INSTANCE.getNode("com.ez.workspace.mu").remove("serverPort");
    server.stop();
  }
}
