package com.ez.internal.utils;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Reports errors to the user: each status is written to the log of its plug-in and, unless only logging is asked
 * for, shown in an error dialog when the workbench runs. The dialog opens later on the UI thread, so a caller on any
 * thread goes on at once.
 */
public class LogUtil {

	private LogUtil() {
	}

	/**
	 * Logs the status to the log of the plug-in it names (this plug-in's log when that one is not installed) and,
	 * unless <code>logOnly</code>, shows it in an error dialog.
	 */
	public static void displayErrorMessage(IStatus status, boolean logOnly) {
		// A status without a plug-in id, or one naming a bundle that is not installed, goes to
		// this plug-in's log.
		Bundle bundle = status.getPlugin() == null ? null : Platform.getBundle(status.getPlugin());
		ILog log = bundle == null ? ILog.of(LogUtil.class) : ILog.of(bundle);
		log.log(status);
		if (!logOnly) {
			show(null, status);
		}
	}

	/**
	 * Logs the message and exception as an error of the plug-in (this plug-in when null) and, unless
	 * <code>logOnly</code>, shows the message in an error dialog with the given title.
	 */
	public static void displayErrorMessage(Throwable e, String message, String title, Plugin plugin, boolean logOnly) {
		// The status is tagged with the bundle's symbolic name, so it is logged under that
		// plug-in.
		Bundle bundle = plugin == null ? FrameworkUtil.getBundle(LogUtil.class) : plugin.getBundle();
		IStatus status = new Status(IStatus.ERROR, bundle.getSymbolicName(), message, e);
		ILog.of(bundle).log(status);
		if (!logOnly) {
			show(title, status);
		}
	}

	private static void show(final String title, final IStatus status) {
		// Without a running workbench, e.g. when headless, the status is only logged.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// The dialog must be opened on the UI thread. asyncExec queues it there and returns at
		// once.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// a null title gives the dialog's default one; the message shown is the status message
				ErrorDialog.openError(display.getActiveShell(), title, null, status);
			}
		});
	}
}
