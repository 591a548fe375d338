package com.ez.eclient.service.configuration.waziproxy;

/**
 * Configuration service of the Wazi proxy: it gives the URL templates of the proxy's endpoints. The templates hold
 * placeholders that callers replace: <code>[projectId] [packageName] [className] [methodName] [depth]</code> in the
 * Java call graph endpoint, <code>[hypercubeId]</code> in the hypercube endpoints. An endpoint is null while the
 * service is not started or has no value for it.
 */
public interface IWaziProxyService {

	/**
	 * Reads the endpoints; afterwards {@link #isStarted()} tells whether it succeeded.
	 */
	void start();

	/**
	 * False before start() and after a start that failed; the endpoint getters then give null.
	 */
	boolean isStarted();

	String getJavaCallGraphEndpoint();

	/**
	 * Like the load and unload templates, this one holds only the [hypercubeId] placeholder.
	 */
	String getHypercubeStatusEndpoint();

	String getHypercubeLoadEndpoint();

	String getHypercubeUnloadEndpoint();

	/**
	 * Interval after which a loaded hypercube is unloaded, or null when none is set.
	 */
	Integer getUnloadInterval();
}
