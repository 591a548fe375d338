package com.ez.java.compiler.compiler;

import com.ez.compiler.Task;
import com.ez.java.compiler.compiler.manager.JavaUnit;

/**
 * A task of a Java compile session: the work on one unit. The tasks of a session form a chain.
 */
public class CompileTask extends Task {

	private final JavaUnit unit;

	/**
	 * Null until it is set, and for the last task of the chain.
	 */
	private CompileTask nextTask;

	public CompileTask(String id, String parentID, JavaUnit unit) {
		// The task shows the unit's name, or its project's name when the unit has none.
		super(id, parentID, unit.getName() != null ? unit.getName() : unit.getProjectName());
		this.unit = unit;
	}

	public JavaUnit getUnit() {
		return unit;
	}

	/**
	 * @return the task run after this one, null for the last task of the session
	 */
	public CompileTask getNextTask() {
		return nextTask;
	}

	public void setNextTask(CompileTask nextTask) {
		this.nextTask = nextTask;
	}
}
