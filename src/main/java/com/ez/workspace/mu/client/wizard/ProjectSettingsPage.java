package com.ez.workspace.mu.client.wizard;

import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The first page of the new project wizard: the project's name, whether it is local (at a location of this machine)
 * or shared (in the workspace of the multi-user server), and its repository database. Without a database name the
 * project uses the workspace repository.
 */
public class ProjectSettingsPage extends WizardPage {

	private Text nameTxt;
	private Button sharedBtn;
	private Button defaultLocationBtn;
	private Text locationTxt;
	private Text dbHostTxt;
	private Text dbPortTxt;
	private Text dbInstanceTxt;
	private Text dbNameTxt;
	private Text dbUserTxt;
	private Text dbPassTxt;

	public ProjectSettingsPage(String pageName) {
		super(pageName);
		setTitle("New project"); //$NON-NLS-1$
		setDescription("Name the project, choose where it lives and its repository database."); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		nameTxt = field(comp, "Project name:", "", SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$

		sharedBtn = check(comp, "Shared project, in the workspace of the multi-user server", false); //$NON-NLS-1$
		defaultLocationBtn = check(comp, "Use the default location", true); //$NON-NLS-1$
		locationTxt = field(comp, "Location:", Platform.getLocation().toOSString(), SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		// Disabled at start because "Use the default location" starts selected.
		locationTxt.setEnabled(false);

		Group db = new Group(comp, SWT.NONE);
		db.setText("Repository database (empty name: the workspace repository)"); //$NON-NLS-1$
		db.setLayout(new GridLayout(2, false));
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		db.setLayoutData(data);
		dbHostTxt = field(db, "Host:", "localhost", SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		dbPortTxt = field(db, "Port:", "1433", SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		dbInstanceTxt = field(db, "Instance:", "", SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		dbNameTxt = field(db, "Database:", "", SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		dbUserTxt = field(db, "User:", "", SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		dbPassTxt = field(db, "Password:", "", SWT.BORDER | SWT.PASSWORD); //$NON-NLS-1$ //$NON-NLS-2$

		// A shared project has no local location, so both the check and the text are disabled for
		// it. While the default is selected the text is reset to the workspace location, so
		// switching back never keeps a typed path.
		Listener update = e -> {
			boolean local = !sharedBtn.getSelection();
			defaultLocationBtn.setEnabled(local);
			locationTxt.setEnabled(local && !defaultLocationBtn.getSelection());
			if (defaultLocationBtn.getSelection()) {
				locationTxt.setText(Platform.getLocation().toOSString());
			}
			validate();
		};
		nameTxt.addListener(SWT.Modify, update);
		// Only the name, location, database name and user decide whether the page is complete.
		locationTxt.addListener(SWT.Modify, e -> validate());
		dbNameTxt.addListener(SWT.Modify, e -> validate());
		dbUserTxt.addListener(SWT.Modify, e -> validate());
		sharedBtn.addListener(SWT.Selection, update);
		defaultLocationBtn.addListener(SWT.Selection, update);
		setControl(comp);
		// Complete only once a modify or selection event has run validate, so an untouched page
		// cannot finish.
		setPageComplete(false);
	}

	private static Text field(Composite parent, String label, String value, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text txt = new Text(parent, style);
		txt.setText(value);
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return txt;
	}

	private static Button check(Composite parent, String label, boolean selected) {
		Button btn = new Button(parent, SWT.CHECK);
		btn.setText(label);
		btn.setSelection(selected);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		btn.setLayoutData(data);
		return btn;
	}

	/**
	 * The page is complete with a free, valid project name, a location off the default one, and a user for a named
	 * repository database.
	 */
	private void validate() {
		// The checks run in order and only the first failing one is shown; an empty name gets its
		// own prompt rather than the workspace's message.
		String msg = null;
		String name = getProjectName();
		IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
		if (name.isEmpty()) {
			msg = "Enter the project name."; //$NON-NLS-1$
		} else if (!status.isOK()) {
			msg = status.getMessage();
		} else if (ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists()) {
			msg = "A project of that name exists."; //$NON-NLS-1$
		} else if (locationTxt.isEnabled() && locationTxt.getText().trim().isEmpty()) {
			msg = "Enter the location of the project."; //$NON-NLS-1$
		} else if (!dbNameTxt.getText().trim().isEmpty() && dbUserTxt.getText().trim().isEmpty()) {
			msg = "Enter the user of the repository database."; //$NON-NLS-1$
		}
		setErrorMessage(msg);
		setPageComplete(msg == null);
	}

	public String getProjectName() {
		// Trimmed, so " app " is validated and created as "app".
		return nameTxt.getText().trim();
	}

	/**
	 * @return the folder of a local project (the workspace location for the default one), or null for a shared
	 *         project
	 */
	public IPath getLocationPath() {
		if (sharedBtn.getSelection()) {
			return null;
		}
		// A typed location is trimmed too; the default is the workspace location itself.
		return defaultLocationBtn.getSelection() ? Platform.getLocation() : new Path(locationTxt.getText().trim());
	}

	/**
	 * @return the repository database settings (database.* keys, SQL Server), or null when no database is named
	 */
	public Properties getDBProperties() {
		// Without a database name every other database field is ignored.
		if (dbNameTxt.getText().trim().isEmpty()) {
			return null;
		}
		Properties p = new Properties();
		// The server type is always sqlServer, whatever was typed.
		p.setProperty("database.server.type", "sqlServer"); //$NON-NLS-1$ //$NON-NLS-2$
		p.setProperty("database.server.ip", dbHostTxt.getText().trim()); //$NON-NLS-1$
		p.setProperty("database.server.port", dbPortTxt.getText().trim()); //$NON-NLS-1$
		p.setProperty("database.server.instance", dbInstanceTxt.getText().trim()); //$NON-NLS-1$
		p.setProperty("database.name", dbNameTxt.getText().trim()); //$NON-NLS-1$
		p.setProperty("database.user", dbUserTxt.getText().trim()); //$NON-NLS-1$
		// Unlike the other fields the password is not trimmed, so spaces typed around it are kept.
		p.setProperty("database.pass", dbPassTxt.getText()); //$NON-NLS-1$
		return p;
	}
}
