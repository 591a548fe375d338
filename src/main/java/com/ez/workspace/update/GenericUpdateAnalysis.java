package com.ez.workspace.update;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.mu.client.Utils;

/**
 * Updates projects of one kind: its job (the plug-in's UpdateJob) refreshes each input project from its files and
 * builds it again with the plug-in's builder.
 * 
 * @param <J> the plug-in's update job
 */
public abstract class GenericUpdateAnalysis<J extends UpdateJob> extends AbstractAnalysis {

	/** The analysis type of the plug-in's update, set by the subclass when it loads. */
	protected static AnalysisType type;

	@Override
	protected EZEntityID makeID() {
		EZEntityID id = new EZEntityID();
		id.addSegment(new AnalysisIDSegment(this));
		return id;
	}

	@Override
	protected AnalysisType getAnalysisType() {
		// Null until a subclass sets type.
		return type;
	}

	@Override
	public boolean scopeIsShared() {
		// Whether the inputs are shared is decided by Utils.scopeShared.
		return Utils.scopeShared(inputs);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setInputs(java.util.List inputs) {
		// The list is kept as given, not copied, so later changes to it show here.
		this.inputs = inputs;
	}
}
