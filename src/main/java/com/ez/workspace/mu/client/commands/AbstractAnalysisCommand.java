package com.ez.workspace.mu.client.commands;

import java.util.HashMap;
import java.util.Map;

import com.ez.internal.analysis.AnalysisType;

/**
 * The request to run an analysis on a shared project: the server, the client's stub, the analysis and its inputs.
 */
public class AbstractAnalysisCommand implements Command {

	private final String serverHost;
	private final int serverPort;
	private final Object clientStub;
	private final AnalysisType analysisType;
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
}
