package com.ez.workspace.mu.client.commands;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Map;

import com.ez.internal.analysis.AnalysisType;
import com.ez.mu.itf.Server;

/**
 * The request to run an analysis on a shared project: the server, the client's stub, the analysis and its inputs.
 */
public class AbstractAnalysisCommand implements Command {

	private final String serverHost;
	private final int serverPort;
	private final Object clientStub;
	private final AnalysisType analysisType;
	/**
	 * Inputs are kept by key; adding a key twice keeps the last value. The map goes to the server
	 * as it is.
	 */
	private final Map<String, Object> inputs = new HashMap<String, Object>();

	public AbstractAnalysisCommand(String serverHost, int serverPort, Object clientStub, AnalysisType analysisType) {
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		this.clientStub = clientStub;
		this.analysisType = analysisType;
	}

	@Override
	public void addInput(String key, Object value) {
		inputs.put(key, value);
	}

	/** The server's host, or null when the command names none. */
	public String getServerHost() {
		return serverHost;
	}

	/** The multi-user server, looked up in the RMI registry of serverHost:serverPort. */
	public Server getServer() throws RemoteException, NotBoundException {
		// The registry is looked up afresh on each call. A null host means the local host.
		return (Server) LocateRegistry.getRegistry(serverHost, serverPort).lookup(Server.NAME);
	}

	/**
	 * Asks the server to run the analysis.
	 * 
	 * @return the ID of the request, or null when the server refuses it
	 */
	public Integer send(Server server) throws RemoteException {
		// The analysis travels by its constant's name. RMI passes the inputs by value, so each
		// value must be serializable or remote.
		return server.requestAnalysis(clientStub, analysisType.name(), inputs);
	}
}
