package com.ez.workspace.mu.client.wizard;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.workspace.mu.client.commands.CreateSharedPrjCommand;

/**
 * The new project wizard of the platform: the settings page (name, local or shared, repository database) and the
 * folders page of the project's kind, which makes the command that creates the project. A project that cannot be
 * created leaves the wizard open with the reason on the folders page.
 */
public abstract class NewProjectWizard extends Wizard implements INewWizard {

	/**
	 * Error text of a failed creation is logged here and also shown on the folders page.
	 */
	private static final Logger L = LoggerFactory.getLogger(NewProjectWizard.class);

	public ProjectSettingsPage settingsPage;

	protected FoldersPage folderPage;

	private IProject project;

	/** Makes the folders page of the project's kind (folderPage). */
	protected abstract void initializeFoldersPage();

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("New project"); //$NON-NLS-1$
		// The command runs with a NullProgressMonitor, so the wizard reserves no progress area.
		setNeedsProgressMonitor(false);
	}

	@Override
	public void addPages() {
		settingsPage = new ProjectSettingsPage("settingsPage"); //$NON-NLS-1$
		// folderPage is null until the subclass makes it, so this must run before it is added.
		initializeFoldersPage();
		addPage(settingsPage);
		addPage(folderPage);
	}

	@Override
	public boolean performFinish() {
		// The page's fields go into its model first, since the command is built from that model.
		folderPage.saveDataToModel();
		// Returning false keeps the wizard open; nothing has been created yet.
		if (!folderPage.initCommand()) {
			return false;
		}
		CreateSharedPrjCommand command = folderPage.getCommand();
		// Null when no database is named, in which case the project uses the workspace repository.
		command.setDbProperties(settingsPage.getDBProperties());
		String error;
		try {
			project = command.execute(new NullProgressMonitor());
			return true;
		} catch (RemoteException | NotBoundException e) {
			error = "The multi-user server cannot be reached, so the shared project was not created: " + e.getMessage(); //$NON-NLS-1$
		} catch (CoreException e) {
			error = e.getMessage();
		}
		L.error(error);
		// Shown on the folders page and the wizard stays open, so the user can change the settings
		// and finish again.
		folderPage.setErrorMessage(error);
		return false;
	}

	/** The project the wizard created, or null. */
	public IProject getProject() {
		return project;
	}
}
