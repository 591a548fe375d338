package com.ez.workspace.analysis;

import com.ez.workspace.mu.client.commands.AbstractAnalysisCommand;
import com.ez.workspace.mu.client.commands.Command;

/**
 * An analysis whose job runs here; on a shared scope the server is asked with the command that names the analysis
 * and the projects of its inputs.
 */
public abstract class AbstractAnalysis extends AbstractSharedAnalysis {

	@Override
	protected void executeWaitAnalysis(Integer requestID) {
		// Kept so that jobFinished tells the server that this request ended.
		this.requestID = requestID;
		// The job gets the ID that execute() made.
		getJob(id).schedule();
	}

	@Override
	protected void addCommandInputs(Command command) {
		// One project-name input per distinct project; the set drops duplicates.
		for (String prj : inpProjNameSet) {
			command.addInput(com.ez.mu.itf.RequestConstants.AnalysisRequestKeys.ANALYSIS_KEY_PROJECT_NAME, prj);
		}
	}

	@Override
	public String getAnalysisTitle(Integer reqID) {
		return getLabelType();
	}

	@Override
	public Command getCommandToExec() {
		// a shared project records its server's host only (Utils.createProject): its port is the default one
		int port = serverPort == 0 ? com.ez.workspace.mu.client.Utils.getDefaultServerPort() : serverPort;
		// Without a signed-in client the command carries no client stub.
		Command command = new AbstractAnalysisCommand(serverHost, port, client == null ? null : client.getClientStub(),
				getAnalysisType());
		addCommandInputs(command);
		return command;
	}
}
