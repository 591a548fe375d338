package com.ez.workspace.analysis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IWorkingSet;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;

/**
 * The base of the platform's analyses. execute() makes the analysis' ID, lets the analysis filter its inputs (an
 * options wizard, for instance) and schedules its job; on a shared scope the job first asks the project's server.
 */
public abstract class AbstractAnalysis implements EZAnalysis {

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

	protected Object scope;

	private EZAnalysisType type;

	private final Map<String, Object> context = new HashMap<String, Object>();

	protected abstract AbstractAnalysisJob getJob(EZEntityID id);

	protected abstract EZEntityID makeID();

	protected abstract AnalysisType getAnalysisType();

	public abstract boolean scopeIsShared();

	public void addContextValue(String key, Object value) {
		context.put(key, value);
	}

	public Object getContextValue(String key) {
		return context.get(key);
	}

	@SuppressWarnings("rawtypes")
	public List getInputs() {
		return inputs;
	}

	/** A context value that holds a list, or null. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getContextListValue(String key) {
		return (List<T>) context.get(key);
	}

	public String getServerHost() {
		return serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	/** The operation the analysis stands for, as a shared project's server knows it. */
	public AnalysisType getOperationType() {
		return getAnalysisType();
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
		if (!filterInputs()) {
			getJob(id).schedule();
		}
	}

	/** The job asks the server for permission before it runs (AbstractAnalysisJob.beginJob). */
	protected void continueAnalysisForShared() {
		continueAnalysisForLocal();
	}

	/** Called by the job when it ended, whatever the outcome. */
	public void jobFinished(Object result) {
		if (waitObj != null) {
			synchronized (waitObj) {
				waitObj.notifyAll();
			}
		}
	}

	@Override
	public void setScope(int scopeType, Object scope) {
		this.scope = scope;
	}

	@Override
	public IWorkingSet[] getScope() {
		return null;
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
