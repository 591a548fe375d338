/*
 * Declares a proxy service with a start, shutdown and isStarted lifecycle. It also has a
 * call-graph request taking JSON input, project, prefix, user and language, and per-user hypercube
 * load, unload and status calls with an unload interval.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

public interface IWaziProxyServiceFacade {
	
	static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\ufffd Copyright Example Corp. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	void start();

	void shutdown();

	boolean isStarted();
	
	public String getJavaCallGraph( String jsonInput, String project, String prefix, String user, Integer language);
	
	public String getHypercubeStatus(String user);
	
	public String loadHypercube(String user);
	
	public String unloadHypercube(String user);
	
	public Integer getUnloadInterval();

}
