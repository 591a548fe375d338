/*
 * Shows the project's repository database settings in six labeled text fields and writes them back
 * as project persistent properties when the page is confirmed. createContents must run first,
 * since it creates the fields that performOk reads. A stored database name decides what the page
 * shows, and a blank name on save removes every setting.
 */
package com.ez.analysis.db.preferences;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.internal.utils.PasswUtil;
import com.ez.internal.utils.Utils;

/**
 * Property page of a platform project: its repository database (SQL Server host, port, instance, database, user and
 * password), kept as the project's persistent properties, the password encrypted. Without a database name the
 * project uses the workspace repository and its properties are removed.
 */
public class ProjectDBPropertyPage extends PropertyPage {

	private static final Logger L = LoggerFactory.getLogger(ProjectDBPropertyPage.class);

	private Text hostTxt;
	private Text portTxt;
	private Text instanceTxt;
	private Text dbTxt;
	private Text userTxt;
	private Text passTxt;

	@Override
	protected Control createContents(Composite parent) {
		IProject prj = (IProject) getElement();
		// A stored database name marks a project with its own repository; without one, host and
		// port show localhost and 1433 and the other fields start empty.
		boolean own = Utils.property(prj, Utils.buildProjectDB(prj.getName())) != null;
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		hostTxt = field(comp, "Host:", own ? Utils.getProjectSQLHost(prj) : "localhost", SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		portTxt = field(comp, "Port:", own ? Utils.getProjectSQLPort(prj) : "1433", SWT.BORDER); //$NON-NLS-1$ //$NON-NLS-2$
		// Read whatever own is, so a stored instance shows even when no database name is stored.
		instanceTxt = field(comp, "Instance:", Utils.getProjectSQLInstance(prj), SWT.BORDER); //$NON-NLS-1$
		dbTxt = field(comp, "Database (empty: the workspace repository):", own ? Utils.getProjectDB(prj) : null, //$NON-NLS-1$
				SWT.BORDER);
		userTxt = field(comp, "User:", own ? Utils.getProjectSQLUser(prj) : null, SWT.BORDER); //$NON-NLS-1$
		passTxt = field(comp, "Password:", own ? password().decrypt(Utils.getProjectSQLPassw(prj)) : null, //$NON-NLS-1$
				SWT.BORDER | SWT.PASSWORD);
		return comp;
	}

	/**
	 * Adds a label and a horizontally filling text to the two-column grid; a null value becomes an
	 * empty text.
	 */
	private static Text field(Composite parent, String label, String value, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text txt = new Text(parent, style);
		txt.setText(value == null ? "" : value); //$NON-NLS-1$
		txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return txt;
	}

	/**
	 * A new helper on each call, always on the same DES key, so createContents decrypts what
	 * performOk encrypted.
	 */
	private static PasswUtil password() {
		return new PasswUtil(new SecretKeySpec(PasswUtil.KDBDEF, "DES")); //$NON-NLS-1$
	}

	@Override
	public boolean performOk() {
		IProject prj = (IProject) getElement();
		String name = prj.getName();
		// Only the trimmed database name decides; a blank one clears all seven properties,
		// whatever the other fields hold.
		boolean own = !dbTxt.getText().trim().isEmpty();
		// Not trimmed, so leading and trailing spaces stay part of the password.
		String pass = passTxt.getText();
		String db = dbTxt.getText().trim();
		String host = hostTxt.getText().trim();
		String port = portTxt.getText().trim();
		String instance = instanceTxt.getText().trim();
		String user = userTxt.getText().trim();
		try {
			// one workspace operation on the project: no build of it reads half of the settings
			ResourcesPlugin.getWorkspace().run(monitor -> {
				// A null value removes the property; the server type written is always sqlServer.
				prj.setPersistentProperty(Utils.buildProjectDBServer(name), own ? "sqlServer" : null); //$NON-NLS-1$
				prj.setPersistentProperty(Utils.buildProjectDB(name), own ? db : null);
				prj.setPersistentProperty(Utils.buildProjectSQLHost(name), own ? host : null);
				prj.setPersistentProperty(Utils.buildProjectSQLPort(name), own ? port : null);
				prj.setPersistentProperty(Utils.buildProjectSQLInstance(name), own ? instance : null);
				prj.setPersistentProperty(Utils.buildProjectSQLUser(name), own ? user : null);
				// An empty password is stored as an empty string, not encrypted.
				prj.setPersistentProperty(Utils.buildProjectSQLPassw(name),
						own ? (pass.isEmpty() ? "" : password().encrypt(pass)) : null); //$NON-NLS-1$
			}, prj, 0, null);
		} catch (CoreException e) {
			L.error("could not save the database settings of project {}", name, e); //$NON-NLS-1$
			// Returning false keeps the page open with the message shown.
			setErrorMessage(e.getMessage());
			return false;
		}
		return true;
	}
}
