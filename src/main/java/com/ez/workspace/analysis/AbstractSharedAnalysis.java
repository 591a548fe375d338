package com.ez.workspace.analysis;

import com.ez.mu.itf.Client;
import com.ez.workspace.mu.client.commands.Command;

/**
 * An analysis that a shared project's server runs on the client's request: it makes the command that asks the
 * server, and waits for the server's answer.
 */
public abstract class AbstractSharedAnalysis extends AbstractAnalysis {

	/** The client of the multi-user server; null while the scope is local. */
	protected Client client;

	/** Runs the analysis' job once the server gave it the request's ID. */
	protected abstract void executeWaitAnalysis(Integer requestID);

	protected abstract void addCommandInputs(Command command);

	public abstract String getAnalysisTitle(Integer reqID);

	public abstract Command getCommandToExec();
}
