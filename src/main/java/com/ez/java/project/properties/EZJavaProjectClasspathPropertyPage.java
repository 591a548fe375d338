/*
 * Shows and edits an external classpath string for the project this property page was opened on.
 * createContents calls init first, which casts the page element to IProject and looks up its
 * JavaProject model, then fills one text field from the model's info. performOk writes the field
 * back and saves only when it differs from the stored value, ignoring case. When no model is
 * found, jPrj stays null, the field starts empty and OK changes nothing.
 */
package com.ez.java.project.properties;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.workspace.model.EZWorkspace;

import org.eclipse.core.resources.IProject;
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

/**
 * Property page for the external classpath of a java project
 */
public class EZJavaProjectClasspathPropertyPage extends PropertyPage {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n" //$NON-NLS-1$
	+ "5737-B16\n" //$NON-NLS-1$
	+ "\ufffd\ufffd Copyright Northwind Labs 2003, 2016.\n" //$NON-NLS-1$
	+ "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
	+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(EZJavaProjectClasspathPropertyPage.class);
	/**
	 * Other pages can open this page through their preference container using this ID, as
	 * EZJavaProjectPropertyPage does.
	 */
	public static final String ID = "com.ez.java.project.properties.classpathPropertyPage";
	private JavaProject jPrj;
	private Text txtClasspath;

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// init must run before the field is filled, because jPrj is read a few lines below.
		init();
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		Label lblClasspath = new Label(composite, SWT.NONE);
		lblClasspath.setText(Messages.getString(EZJavaProjectClasspathPropertyPage.class, "lblClasspath.text")); //$NON-NLS-1$
		txtClasspath = new Text(composite, SWT.BORDER);
		String classPath = "";
		if (jPrj != null) {
			classPath = jPrj.getInfo().getClasspath();
		}
		// A null classpath is shown as an empty field, since SWT's setText rejects null.
		txtClasspath.setText((classPath != null) ? classPath : ""); //$NON-NLS-1$
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		txtClasspath.setLayoutData(data);
		return composite;
	}

	/**
	 * init the java project
	 * 
	 */
	private void init() {
		IProject iPrj = (IProject) getElement();
		jPrj = (JavaProject) EZWorkspace.getInstance().getPrjModel(iPrj);
	}

	@Override
	public boolean performOk() {

		if (jPrj == null) {
			return true;
		}
		String classPath = jPrj.getInfo().getClasspath();
		// The comparison ignores case, so changing only letter case, e.g. lib/A.jar to lib/a.jar,
		// is not saved. A stored null never equals the text, so an empty field is then written as
		// an empty string.
		if (!txtClasspath.getText().equalsIgnoreCase(classPath)) {
			L.debug("change external classpath for project {}", jPrj.getName());
			jPrj.getInfo().setClassPath(txtClasspath.getText());
			jPrj.saveInfo(false);
		}
		return true;
	}
}
