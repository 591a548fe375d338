package com.ez.java.compiler.compiler;

import com.ez.compiler.CompileError;
import com.ez.compiler.EventReport;

import java.util.List;

/**
 * The report of a task of a Java compile session.
 */
public class CompilerEventReport extends EventReport {

	private final boolean allUnitsRemoved;

	private final String addText;

	public CompilerEventReport(CompileTask task, List<CompileError> errors, boolean allUnitsRemoved, String addText) {
		super(task, errors);
		this.allUnitsRemoved = allUnitsRemoved;
		this.addText = addText;
	}

	/**
	 * @return true when the session removed every unit of the project (a clean)
	 */
	public boolean getAllUnitsRemoved() {
		return allUnitsRemoved;
	}

	/**
	 * @return true while a task of the session is still to run after this one
	 */
	public boolean hasNextTask() {
		// The cast holds because the constructor takes only a CompileTask.
		return ((CompileTask) getTask()).getNextTask() != null;
	}

	/**
	 * @return a text about the task: the unit's path in the project
	 */
	public String getAddText() {
		return addText;
	}

	/**
	 * @return the work done by the task, one unit
	 */
	public int getWork() {
		// Each task counts as one unit of progress, so a session's total work is its number of
		// tasks.
		return 1;
	}
}
