/*
 * Sends call-graph and hypercube requests through the SSO service to the URLs supplied by the Wazi
 * proxy configuration service, and returns the raw response text. start() moves the facade from
 * Created to Started once the configuration service runs and all four endpoint URLs are present.
 * Each request method only shows an error unless the state is Started. getJavaCallGraph first
 * polls the hypercube status, asking for a load and waiting for LOADED, before building the graph
 * URL. Request failures are shown through LogUtil, and the methods return null.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import com.ez.eclient.service.configuration.waziproxy.IWaziProxyService;
import com.ez.internal.utils.LogUtil;
import com.ez.internal.utils.ServiceUtils;
import com.ez.java.project.internal.Messages;
import com.ibm.ad.oauth2.model.HttpResponseConsumer;
import com.ibm.ad.oauth2.service.SSOService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaziProxyServiceFacadeImpl implements IWaziProxyServiceFacade {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n\ufffd Copyright IBM Corp. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(WaziProxyServiceFacadeImpl.class);

	/**
	 * Configuration service found at start, used to read the endpoints, and dropped on shutdown.
	 */
	private IWaziProxyService ccsSrv;

	private String javaGraphUrl = null;
	private String hypercubeStatusUrl = null;
	private String hypercubeLoadUrl = null;
	private String hypercubeUnloadUrl = null;
	/**
	 * Read from the configuration service at start and only handed back by getUnloadInterval; it
	 * is null until then.
	 */
	private Integer unloadInterval = null;

	/**
	 * Created until start(); Initialized when prerequisites pass but endpoints are being read or
	 * one is missing; Started when ready; Destroyed after shutdown().
	 */
	public static enum State {
		Created, Initialized, Started, Destroyed;
	}

	/**
	 * Volatile, so a state change made by start() or shutdown() on one thread is seen by request
	 * methods on other threads.
	 */
	private volatile State state = State.Created;

	@Override
	public void start() {

		// Only the Created state leads to initialization; a facade left in Initialized by a
		// missing endpoint, or in Destroyed, is not initialized again here.
		switch (state) {
			case Created:
				initAndStart();
				break;
			case Initialized:
				L.warn("service is correct initialized and starting; do not try to start it again!");
				break;
			case Started:
				L.warn("service already started!");
				break;
			case Destroyed:
				L.error("service was destroyed; why is started again?!");
				break;
			default:
				L.warn("unknown state for service: {}", state);
		}
	}

	/**
	 * inits required components and prepares the service state
	 */
	private void initAndStart() {
		boolean ok = checkPrereq();
		if (ok) {
			state = State.Initialized;

			javaGraphUrl = ccsSrv.getJavaCallGraphEndpoint();
			hypercubeStatusUrl = ccsSrv.getHypercubeStatusEndpoint();
			hypercubeLoadUrl = ccsSrv.getHypercubeLoadEndpoint();
			hypercubeUnloadUrl = ccsSrv.getHypercubeUnloadEndpoint();
			unloadInterval = ccsSrv.getUnloadInterval();

			// All four URLs must be present, while unloadInterval is not checked. On failure the
			// state stays Initialized, so isStarted() is false and later start() calls only warn.
			if (javaGraphUrl == null || hypercubeStatusUrl == null || hypercubeLoadUrl == null
					|| hypercubeUnloadUrl == null) {
				ok = false;
				LogUtil.displayErrorMessage(
						new Status(IStatus.ERROR, "com.ez.java.project",
								Messages.getString(WaziProxyServiceFacadeImpl.class, "ccs.started.incorectly")),
						false);
				L.error("ccsReader service started incorectly.");
			}
		}
		if (ok) {
			state = State.Started;
		}
	}

	/**
	 * Looks up the configuration service and starts it if needed. It returns true only when the
	 * service is found and reports started afterwards, showing a distinct error for a missing
	 * service and for one that will not start.
	 */
	private boolean checkPrereq() {
		boolean ret = false;
		ccsSrv = getCCSReader();
		if (ccsSrv != null) {
			if (!ccsSrv.isStarted()) {
				ccsSrv.start();
				if (ccsSrv.isStarted()) {
					ret = true;
				} else {
					LogUtil.displayErrorMessage(
							new Status(IStatus.ERROR, "com.ez.java.project",
									Messages.getString(WaziProxyServiceFacadeImpl.class, "ccs.not.started")),
							false);
					L.error("ccsReader service not started.");
				}
			} else {
				ret = true;
			}

		} else {
			LogUtil.displayErrorMessage(
					new Status(IStatus.ERROR, "com.ez.java.project",
							Messages.getString(WaziProxyServiceFacadeImpl.class, "ccs.null")),
					false);
			L.error("ccsReader service is null.");
		}
		return ret;
	}

	@Override
	public void shutdown() {
		// Only the reference is dropped; the configuration service itself is left running. The
		// state becomes Destroyed even if start never ran.
		if (ccsSrv != null) {
			if (ccsSrv.isStarted()) {
				L.info("service reading from CSS URLs of Wazy Proxy Service is still started!");
			}
			ccsSrv = null;
		}

		state = State.Destroyed;
	}

	@Override
	public boolean isStarted() {
		return getServiceState().equals(State.Started);
	}

	public State getServiceState() {
		return state;
	}

	@Override
	public String getJavaCallGraph(String projectName, String packageName, String className, String methodName,
			Integer depth) {

		// Returns null without a message when the graph URL is empty. depth must not be null, as
		// it is converted with toString.
		if (isStarted()) {
			if (javaGraphUrl != null && !javaGraphUrl.isEmpty()) {
				// Counter 0 lets checkHypercubeStatus request a load on its first pass before
				// polling.
				if (checkHypercubeStatus(projectName, 0)) {
					// Placeholders are plain text replacements: "[projectId]/[depth]" with project
					// P and depth 3 becomes "P/3".
					String url = javaGraphUrl;
					url = url.replace("[projectId]", projectName);
					url = url.replace("[packageName]", packageName);
					url = url.replace("[className]", className);
					url = url.replace("[methodName]", methodName);
					url = url.replace("[depth]", depth.toString());

					String response = runRequest(url, "javaGraph");

					// A blank body is still returned to the caller after the error is shown.
					if (response == null || response.trim().isEmpty()) {
						LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project",
								Messages.getString(WaziProxyServiceFacadeImpl.class, "empty.response.error", "javaGraph")),
								false);
					}

					return response;
				} else {
					LogUtil.displayErrorMessage(
							new Status(IStatus.ERROR, "com.ez.java.project", Messages.getString(WaziProxyServiceFacadeImpl.class, "java.callgraph.error")),
							false);

				}
			}
		} else {
			LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project", Messages.getString(WaziProxyServiceFacadeImpl.class, "service.state.error", getServiceState().toString())), false);
		}

		return null;
	}

	@Override
	public String getHypercubeStatus(String projectName) {
		if (isStarted()) {
			if (hypercubeStatusUrl != null && !hypercubeStatusUrl.isEmpty()) {
				String url = hypercubeStatusUrl;
				// The project name serves as the hypercube id in the status, load and unload URLs.
				url = url.replace("[hypercubeId]", projectName);

				String response = runRequest(url, "hypercubeStatus");
				if (response == null || response.trim().isEmpty()) {
					LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project",
							Messages.getString(WaziProxyServiceFacadeImpl.class, "empty.response.error", "hypercubeStatus")),
							false);
				}

				return response;
			}
		} else {
			LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project", Messages.getString(WaziProxyServiceFacadeImpl.class, "service.state.error",  getServiceState().toString())), false);
		}

		return null;
	}

	@Override
	public String loadHypercube(String projectName) {
		if (isStarted()) {
			if (hypercubeLoadUrl != null && !hypercubeLoadUrl.isEmpty()) {
				String url = hypercubeLoadUrl;
				url = url.replace("[hypercubeId]", projectName);
				String response = runRequest(url, "hypercubeLoad");

				if (response == null || response.trim().isEmpty()) {
					LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project",
							Messages.getString(WaziProxyServiceFacadeImpl.class, "empty.response.error", "hypercubeLoad")),
							false);
				}

				return response;
			}
		} else {
			LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project", Messages.getString(WaziProxyServiceFacadeImpl.class, "service.state.error",  getServiceState().toString())), false);
		}
		return null;
	}

	@Override
	public String unloadHypercube(String projectName) {
		if (isStarted()) {
			if (hypercubeUnloadUrl != null && !hypercubeUnloadUrl.isEmpty()) {
				String url = hypercubeUnloadUrl;
				url = url.replace("[hypercubeId]", projectName);
				String response = runRequest(url, "hypercubeUnload");

				if (response == null || response.trim().isEmpty()) {
					LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project",
							Messages.getString(WaziProxyServiceFacadeImpl.class, "empty.response.error", "hypercubeUnload")),
							false);
				}

				return response;
			}
		} else {
			LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project", Messages.getString(WaziProxyServiceFacadeImpl.class, "service.state.error",  getServiceState().toString())), false);
		}
		return null;
	}

	@Override
	public Integer getUnloadInterval() {
		return unloadInterval;
	}

	/**
	 * Polls recursively. LOADED returns true, and UNAVAILABLE shows an error and returns false.
	 * UNLOADED or UNKNOWN requests a load on the first pass only, then sleeps 5 seconds and checks
	 * again with counter + 1. At counter 12 it gives up with an error, so the wait tops out at 12
	 * sleeps, about 60 seconds. A null, blank or unparsable status also yields false.
	 */
	private boolean checkHypercubeStatus(String projectName, int counter) {
		boolean ret = false;

		if (isStarted()) {
			String response = getHypercubeStatus(projectName);

			if (response != null && !response.trim().isEmpty()) {
				JavaWaziStatus jws = null;

				try {
					jws = parseResponse(response);
				} catch (Exception e) {
					LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project", Messages.getString(WaziProxyServiceFacadeImpl.class, "parse.json.error", response,  e.toString())), false);
					return false;
				}

				switch (jws) {
					case LOADED:
						return true;
					case UNAVAILABLE:
						LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project", Messages.getString(WaziProxyServiceFacadeImpl.class, "unavailable.hypercube.error.message", projectName)), false);
						break;
					case UNLOADED:
					case UNKNOWN:
						if (counter == 0) {
							loadHypercube(projectName);
						}

						boolean loaded = false;
						if (!loaded && counter < 12) {
							if (!loaded) {
								try {
									Thread.currentThread().sleep(5000L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							counter++;
							loaded = checkHypercubeStatus(projectName, counter);
						} else if (!loaded && counter == 12) {
							LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project",
									Messages.getString(WaziProxyServiceFacadeImpl.class, "unavailable.hypercube.error.message", projectName)), false);
						}
						return loaded;
				}
			}
		}

		return ret;
	}

	/**
	 * Reads the top-level value string and maps it by exact enum name, so "LOADED" works but
	 * "loaded" or a missing field throws. The caller reports that as a parse error.
	 */
	private JavaWaziStatus parseResponse(String response) {
		InputStream is = new ByteArrayInputStream(response.getBytes());
		JsonReader rdr = Json.createReader(is);
		JsonObject obj = rdr.readObject();
		return JavaWaziStatus.valueOf(obj.getJsonString("value").getString());
	}

	/**
	 * Returns the body even for a non-200 code, after showing the code and body. It returns null
	 * on a malformed URL, when no SSO service is registered, or when the request throws.
	 */
	private String runRequest(String strUrl, String endpoint) {
		String ret = null;
		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project",
					Messages.getString(WaziProxyServiceFacadeImpl.class, "url.error.message", strUrl), e), false);

			L.error("error - malformed url received from ccs: ", e);
		}

		if (url != null) {
			// The SSO service is looked up on every call, not cached.
			final SSOService sso = (SSOService) ServiceUtils.getService(SSOService.class);
			if (sso != null) {
				final HttpResponseConsumer consumer = new HttpResponseConsumer();
				try {
					sso.request(url, consumer);
					ret = consumer.getContent();

					if (consumer.getHttpCode() != 200) {

						String msg = Messages.getString(WaziProxyServiceFacadeImpl.class, "request.response.error", endpoint, String.valueOf(consumer.getHttpCode()), ret);
						LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.java.project", msg), false);
					}
				} catch (final Exception ex) {
					LogUtil.displayErrorMessage(
							new Status(IStatus.ERROR, "com.ez.java.project",
									Messages.getString(WaziProxyServiceFacadeImpl.class, "request.error.message", endpoint, ex.toString()), ex), false);

					L.error("error getting content at offset", ex);
				}
			} else {
				L.error("cannot find SSOService!");
			}
		}

		return ret;
	}

	/**
	 * Fetched from the service registry on each call; a null result is reported by checkPrereq.
	 */
	private IWaziProxyService getCCSReader() {
		IWaziProxyService ccsSrv = (IWaziProxyService) ServiceUtils.getService(IWaziProxyService.class);
		return ccsSrv;
	}
}
