package com.ez.compiler;

import java.util.List;

/**
 * What a compile session will do: its top level tasks, in the order they run.
 */
public class EvaluationReport {

	private final List<? extends Task> tasks;

	public EvaluationReport(List<? extends Task> tasks) {
		// Kept as given; its order is the run order.
		this.tasks = tasks;
	}

	public List<? extends Task> getTasks() {
		return tasks;
	}
}
