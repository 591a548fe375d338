package com.ez.workspace.analysis;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkingSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.id.EZEntityID;
import com.ez.mu.itf.Client;
import com.ez.mu.itf.Server;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.mu.client.ClientAdapter;
import com.ez.workspace.mu.client.commands.AbstractAnalysisCommand;
import com.ez.workspace.mu.client.commands.Command;

/**
 * The base of the platform's analyses. execute() makes the analysis' ID, lets the analysis filter its inputs (an
 * options wizard, for instance) and schedules its job; on a shared scope the job first asks the project's server.
 * An analysis that a shared project's server runs on the client's request also makes the command that asks the
 * server, and waits for the server's answer.
 */
public abstract class AbstractSharedAnalysis implements EZAnalysis {

	private static final Logger L = LoggerFactory.getLogger(AbstractSharedAnalysis.class);

	/** How long the client waits for the server's answer before it looks at the monitor again (ms). */
	private static final long PERMISSION_POLL = 500;

	protected EZEntityID id;

	/** The inputs, as the analysis keeps them (entity IDs, input types, ...). */
	@SuppressWarnings("rawtypes")
	protected List inputs;

	/** Names of the inputs and of their projects. */
	protected Set<String> inpSet = new HashSet<String>();
	protected Set<String> inpProjNameSet = new HashSet<String>();

	/** The server of a shared scope. */
	protected String serverHost;
	protected int serverPort;

	/** Released when the server calls back. */
	protected Object waitObj;

	/** The working sets the analysis runs on, when its scope is given as such. */
	protected IWorkingSet[] scope;

	protected EZAnalysisType type;

	/** The client of the multi-user server; null while the scope is local. */
	protected Client client;

	/** Whether the user cancelled the analysis (in its options wizard, for instance). */
	protected boolean cancelled;

	/** Whether the analysis' job ended. */
	protected boolean jobFinished;

	/** The ID of the request that a shared project's server gave the analysis; null while local. */
	protected Integer requestID;

	/** The server that gave requestID in askPermission. */
	private Server requestServer;

	private final Map<String, Object> context = new HashMap<String, Object>();

	protected abstract AbstractAnalysisJob getJob(EZEntityID id);

	protected abstract EZEntityID makeID();

	protected abstract AnalysisType getAnalysisType();

	public abstract boolean scopeIsShared();

	/** Runs the analysis' job once the server gave it the request's ID. */
	protected abstract void executeWaitAnalysis(Integer requestID);

	protected abstract void addCommandInputs(Command command);

	public abstract String getAnalysisTitle(Integer reqID);

	public abstract Command getCommandToExec();

	public void addContextValue(String key, Object value) {
		context.put(key, value);
	}

	public Object getContextValue(String key) {
		return context.get(key);
	}

	/** A context value that holds a list, or null. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getContextListValue(String key) {
		return (List<T>) context.get(key);
	}

	@SuppressWarnings("rawtypes")
	public List getInputs() {
		return inputs;
	}

	/** The names of the inputs. */
	public Set<String> getInputSet() {
		return inpSet;
	}

	/** Replaces the names of the inputs (the title of the analysis' result shows them). */
	public void setInputSet(Set<String> inpSet) {
		this.inpSet = inpSet;
	}

	/** The server of a shared scope, or null. */
	public String getServerHost() {
		return serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	/** The analysis, as a shared project's server knows it. */
	public AnalysisType getOperationType() {
		return getAnalysisType();
	}

	/** The kind of the analysis, as the Properties view shows it. */
	public String getLabelType() {
		return getOperationType().toString();
	}

	/**
	 * Lets the user narrow the inputs or choose options.
	 * 
	 * @return true when the analysis must not run (cancelled)
	 */
	protected boolean filterInputs() {
		return false;
	}

	@Override
	public void execute() {
		id = makeID();
		if (scopeIsShared()) {
			continueAnalysisForShared();
		} else {
			continueAnalysisForLocal();
		}
	}

	protected void continueAnalysisForLocal() {
		cancelled = filterInputs();
		if (!cancelled) {
			getJob(id).schedule();
		}
	}

	/** The job asks the server for permission before it runs (AbstractAnalysisJob.beginJob). */
	protected void continueAnalysisForShared() {
		continueAnalysisForLocal();
	}

	/**
	 * Asks the server of the shared scope whether the analysis may run (the command of getCommandToExec) and waits
	 * for its turn: the server lets one analysis at a time run on a project. An analysis whose command names no
	 * server runs here.
	 * 
	 * @return true when the analysis may run; false when the server refused it or cannot be reached, or the monitor
	 *         was cancelled while waiting
	 */
	public boolean askPermission(IProgressMonitor monitor) {
		if (client == null) {
			client = ClientAdapter.getClient().signIn();
		}
		Command command = getCommandToExec();
		if (!(command instanceof AbstractAnalysisCommand) || ((AbstractAnalysisCommand) command).getServerHost() == null) {
			return true;
		}
		try {
			Server server = ((AbstractAnalysisCommand) command).getServer();
			Integer id = ((AbstractAnalysisCommand) command).send(server);
			if (id == null) {
				L.warn("the multi-user server refused {}", getOperationType()); //$NON-NLS-1$
				return false;
			}
			requestServer = server;
			requestID = id;
			while (!server.waitPermission(id, PERMISSION_POLL)) {
				if (monitor.isCanceled()) {
					requestID = null;
					server.jobFinished(id);
					return false;
				}
			}
			return true;
		} catch (RemoteException | NotBoundException e) {
			L.error("The multi-user server cannot be reached", e); //$NON-NLS-1$
			return false;
		}
	}

	/** Called by the job when it ended, whatever the outcome; a shared project's server is told. */
	public void jobFinished(Object result) {
		jobFinished = true;
		if (requestID != null) {
			Integer id = requestID;
			requestID = null;
			try {
				// a request that the server handed (executeWaitAnalysis) ends at the server of the analysis' command
				(requestServer != null ? requestServer : ((AbstractAnalysisCommand) getCommandToExec()).getServer())
						.jobFinished(id);
			} catch (RemoteException | NotBoundException e) {
				throw new IllegalStateException("the multi-user server was not told that request " + id + " ended", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (waitObj != null) {
			synchronized (waitObj) {
				waitObj.notifyAll();
			}
		}
	}

	@Override
	public void setScope(int scopeType, Object scope) {
		if (scope instanceof IWorkingSet[]) {
			this.scope = (IWorkingSet[]) scope;
		}
	}

	@Override
	public IWorkingSet[] getScope() {
		return scope;
	}

	@Override
	public EZAnalysisType getType() {
		return type;
	}

	@Override
	public void setType(EZAnalysisType type) {
		this.type = type;
	}

	@Override
	public Map<EZAnalysisProperty, Object> getResults() {
		return null;
	}
}
