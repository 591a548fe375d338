package com.ez.compiler;

import java.util.List;

/**
 * A change of state of a task, with the errors found while doing it.
 */
public class EventReport {

	private final Task task;

	private final List<CompileError> errors;

	public EventReport(Task task, List<CompileError> errors) {
		this.task = task;
		// Stored as given; getErrors promises an empty list, so pass an empty list, not null.
		this.errors = errors;
	}

	public Task getTask() {
		return task;
	}

	/**
	 * @return the errors, empty when there are none
	 */
	public List<CompileError> getErrors() {
		return errors;
	}
}
