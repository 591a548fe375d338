package com.ez.compiler;

/**
 * A unit of work of a compile session, reported to the session's listener as it starts and ends.
 * A top level task has no parent.
 */
public class Task {

	/** the task has started */
	public static final int STARTED = 0;
	/** the task was canceled */
	public static final int CANCELED = 1;
	/** the task failed */
	public static final int FAILED = 2;
	/** the task is done */
	public static final int DONE = 3;

	private final String id;

	private final String parentID;

	private final String name;

	/**
	 * Volatile, so a status set on one thread is seen by readers on other threads.
	 */
	private volatile int status = STARTED;

	public Task(String id, String parentID, String name) {
		this.id = id;
		this.parentID = parentID;
		this.name = name;
	}

	/**
	 * @return the id of the parent task, null for a top level task
	 */
	public String getParentID() {
		return parentID;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return one of STARTED, CANCELED, FAILED, DONE
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		// Any int is accepted; only STARTED, CANCELED, FAILED and DONE have a meaning.
		this.status = status;
	}

	@Override
	public String toString() {
		// Task 7 named parse and done prints "7:parse[3]".
		return id + ":" + name + "[" + status + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
