package com.ez.eclient.service.configuration.waziproxy;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the configuration service of the Wazi proxy, which reads the endpoints of a remote Wazi proxy from the
 * platform's configuration. This one runs the proxy on this machine: when its component activates it starts a
 * {@link WaziProxyServer} on the loopback address, on the port named by the system property
 * <code>wazi.proxy.port</code> (0, the default, takes any free port), and gives that server's endpoints. It is
 * registered, below any other provider, by the Declarative Services component
 * OSGI-INF/com.ez.eclient.service.configuration.waziproxy.WaziProxyService.xml.
 */
public class WaziProxyService implements IWaziProxyService {

	/** The system property that names the port of the proxy. */
	public static final String PORT_PROPERTY = "wazi.proxy.port"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(WaziProxyService.class);

	private WaziProxyServer server;

	/** The component activates: the proxy starts. */
	public void activate() {
		start();
	}

	/** The component deactivates: the proxy stops. */
	public synchronized void deactivate() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	@Override
	public synchronized void start() {
		if (server == null) {
			try {
				server = WaziProxyServer.start(Integer.getInteger(PORT_PROPERTY, 0));
			} catch (IOException e) {
				L.error("the Wazi proxy does not start", e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public synchronized boolean isStarted() {
		return server != null;
	}

	private synchronized String endpoint(String path) {
		return server == null ? null : server.getBaseURL() + path;
	}

	@Override
	public String getJavaCallGraphEndpoint() {
		return endpoint("/javaGraph/[projectId]/[packageName]/[className]/[methodName]/[depth]"); //$NON-NLS-1$
	}

	@Override
	public String getHypercubeStatusEndpoint() {
		return endpoint("/hypercube/[hypercubeId]/status"); //$NON-NLS-1$
	}

	@Override
	public String getHypercubeLoadEndpoint() {
		return endpoint("/hypercube/[hypercubeId]/load"); //$NON-NLS-1$
	}

	@Override
	public String getHypercubeUnloadEndpoint() {
		return endpoint("/hypercube/[hypercubeId]/unload"); //$NON-NLS-1$
	}

	/** None: the stand-in's hypercubes are unloaded only when asked. */
	@Override
	public Integer getUnloadInterval() {
		return null;
	}
}
