/*
 * Checks how the facade over the OSGi-registered IWaziProxyService starts, with and without that
 * service. With no service visible, start leaves the facade in the Created state, unstarted, and
 * with no hypercube status. With a service registered, start succeeds, and a call-graph request
 * first asks for the hypercube's status and then fetches the graph. The URLs come from the
 * service's endpoint templates. A loopback HttpServer answers fixed paths and records every path
 * asked, so the order of the requests can be checked.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.hooks.service.FindHook;

import com.ez.eclient.service.configuration.waziproxy.IWaziProxyService;
import com.ez.java.project.graphs.callGraph.java.wazi.WaziProxyServiceFacadeImpl.State;
import com.ez.java.project.test.InEclipse;
import com.sun.net.httpserver.HttpServer;

@RunWith(InEclipse.class)
public class WaziProxyServiceFacadeImplTest {

  @Test
  public void waitsWhileNoProxyServiceIsRegistered() {
    // hides the plug-in's stand-in proxy service
    BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
    // The FindHook removes every reference whose objectClass lists IWaziProxyService from lookups,
    // so the facade finds none. It is unregistered in finally so that later tests see the service
    // again.
    ServiceRegistration<FindHook> hide = ctx.registerService(FindHook.class, (c, name, filter, all, refs) -> refs
        .removeIf(r -> List.of((String[]) r.getProperty("objectClass")).contains(IWaziProxyService.class.getName())),
        null);
    try {
      WaziProxyServiceFacadeImpl facade = new WaziProxyServiceFacadeImpl();
      facade.start();

      // Created, not a started state, is what the facade is left in when no service can be found.
      assertEquals(State.Created, facade.getServiceState());
      assertFalse(facade.isStarted());
      // While the facade is not started, a status request for any hypercube gives null.
      assertNull(facade.getHypercubeStatus("p1"));
    } finally {
      hide.unregister();
    }
  }

  @Test
  public void startsOnceRegisteredAndFetchesTheGraphOfALoadedHypercube() throws Exception {
    // Only two paths have bodies: the status of hypercube p1, which is LOADED, and the graph for
    // package com.x, class Foo, method bar at depth 2.
    Map<String, String> answers = Map.of("/status/p1", "{\"value\":\"LOADED\"}",
        "/graph/p1/com.x/Foo/bar/2", "{\"data\":{}}");
    List<String> asked = new ArrayList<>();
    // Port 0 lets the system pick a free port on the loopback address; the real port is read back
    // below to build the base URL.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", ex -> {
      asked.add(ex.getRequestURI().getPath());
      byte[] body = answers.getOrDefault(ex.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
      // An unknown path gets an empty body. The -1 tells HttpServer there is no body at all, since
      // a length of 0 would mean a chunked response.
      ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
    // Registered with this bundle's context, so a facade started after this line can find it.
    ServiceRegistration<IWaziProxyService> reg = ctx.registerService(IWaziProxyService.class, new Endpoints(base), null);
    try {
      WaziProxyServiceFacadeImpl facade = new WaziProxyServiceFacadeImpl();
      facade.start();
      assertTrue(facade.isStarted());
      // The 30 is passed through from the service's getUnloadInterval.
      assertEquals(Integer.valueOf(30), facade.getUnloadInterval());

      assertEquals("{\"data\":{}}", facade.getJavaCallGraph("p1", "com.x", "Foo", "bar", 2));
      // Status is asked before the graph, and because the answer is LOADED no /load request is
      // made: the list holds exactly these two paths.
      assertEquals(List.of("/status/p1", "/graph/p1/com.x/Foo/bar/2"), asked);
    } finally {
      // The service is withdrawn before the server stops, so the facade never holds endpoints of a
      // stopped server that is still registered.
      reg.unregister();
      server.stop(0);
    }
  }

  /** Endpoints of the test's loopback server. */
  private static final class Endpoints implements IWaziProxyService {
    private final String base;

    Endpoints(String base) {
      this.base = base;
    }

    @Override
    public void start() {
    }

    @Override
    public boolean isStarted() {
      // Always true, and start does nothing, so the facade sees a ready service as soon as it
      // finds it.
      return true;
    }

    @Override
    public String getJavaCallGraphEndpoint() {
      // The bracketed placeholders are filled from the call's arguments: getJavaCallGraph("p1",
      // "com.x", "Foo", "bar", 2) asks for /graph/p1/com.x/Foo/bar/2.
      return base + "/graph/[projectId]/[packageName]/[className]/[methodName]/[depth]";
    }

    @Override
    public String getHypercubeStatusEndpoint() {
      return base + "/status/[hypercubeId]";
    }

    @Override
    public String getHypercubeLoadEndpoint() {
      return base + "/load/[hypercubeId]";
    }

    @Override
    public String getHypercubeUnloadEndpoint() {
      return base + "/unload/[hypercubeId]";
    }

    @Override
    public Integer getUnloadInterval() {
      return 30;
    }
  }
}
