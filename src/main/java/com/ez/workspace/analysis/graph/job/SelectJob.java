package com.ez.workspace.analysis.graph.job;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.progress.UIJob;

/**
 * Publishes, in the UI thread, the selections made in a graph: the view that shows the graph is the selection
 * provider of its part, so the workbench (the Properties view, for instance) sees what was selected. The selections
 * set before the job runs are published in their order.
 */
public class SelectJob extends UIJob implements ISelectionProvider {

	private final List<ISelection> pending = new ArrayList<ISelection>();

	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();

	private ISelection selection = StructuredSelection.EMPTY;

	public SelectJob() {
		super("select"); //$NON-NLS-1$
		// A system job: it does not appear in the progress view.
		setSystem(true);
	}

	/** Sets the selection that the job publishes when it runs. */
	@Override
	public synchronized void setSelection(ISelection selection) {
		// Only queues the selection; nothing is published until the job is scheduled and runs.
		// Every queued selection is published, none merged.
		pending.add(selection);
	}

	@Override
	public synchronized ISelection getSelection() {
		// This is the last published selection, not the last queued one.
		return selection;
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		List<ISelection> toPublish;
		synchronized (this) {
			// Copied and cleared under the lock, so selections queued during notification go to
			// the next run.
			toPublish = new ArrayList<ISelection>(pending);
			pending.clear();
		}
		for (ISelection sel : toPublish) {
			synchronized (this) {
				// Set before the listeners run, so getSelection inside a listener returns this
				// event's selection.
				selection = sel;
			}
			SelectionChangedEvent event = new SelectionChangedEvent(this, sel);
			// Listeners are called without holding the lock, so threads queuing selections are not
			// blocked by them.
			for (ISelectionChangedListener l : listeners) {
				l.selectionChanged(event);
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}
}
