package com.ez.reports.core.preferences.pages;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The McCabe report page of a plug-in: the plug-in binds the shared panel to its own preference keys
 * (setFieldsProperties) and gives the store that holds them.
 */
public abstract class AbstractReportPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IPropertyChangeListener {

	protected McCabePreferencePanel panel = new McCabePreferencePanel();

	/**
	 * Names the preference keys of the panel's fields.
	 */
	protected abstract void setFieldsProperties();

	protected abstract IPreferenceStore getSpecificPreferenceStore();

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		// Must run before the panel is built, since the panel shows only fields whose keys are
		// set.
		setFieldsProperties();
		return panel.createControls(parent, getSpecificPreferenceStore(), this, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The page is every editor's listener, so a change in any field's validity updates the
		// page.
		if (FieldEditor.IS_VALID.equals(event.getProperty())) {
			setValid(panel.isValid());
		}
	}

	@Override
	protected void performDefaults() {
		// Puts the default values into the editors only; nothing is written to the store until
		// performOk.
		panel.loadDefault();
		setValid(panel.isValid());
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// Writes every shown field, as created by createContents.
		panel.store();
		return true;
	}
}
