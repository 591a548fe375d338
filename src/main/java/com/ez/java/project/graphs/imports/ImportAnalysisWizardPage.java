/*
 * Wizard page with three check boxes that choose which relations the imports analysis covers:
 * imported, inherited and implemented. createControl first runs init, which loads the Java
 * preference store and copies the three stored booleans into the wizard. This means the wizard
 * already holds a value for each key even if the user never touches a box. Each box starts from
 * its preference and, when toggled, writes its new state into the wizard under the same key. The
 * preference store is only read, never written. The controls sit in one group inside a composite
 * that fills its parent.
 */
package com.ez.java.project.graphs.imports;

import com.ez.java.project.graphs.PrepareJavaWizard;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.preferences.JavaPreferencesUtil;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *
 * Wizard page to set the required options for ImportsAnalysis
 * Derived from IWizardPage
 */
public class ImportAnalysisWizardPage extends WizardPage {
	public static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of Contoso Ltd.\n" +
		"5737-B16\n" +
        "\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

	private static Logger L = LoggerFactory.getLogger(ImportAnalysisWizardPage.class);

	/**
	 * Receives the option values; the page writes to it and never reads from it.
	 */
	private PrepareJavaWizard wizard = null;
	/**
	 * Java preference store, assigned by init; it stays null until createControl runs.
	 */
	private IPreferenceStore store;

	protected ImportAnalysisWizardPage(String pageName, PrepareJavaWizard wizard) {
		super(pageName);
		this.setTitle("");
		this.setDescription(Messages.getString(ImportAnalysisWizardPage.class, "page.description"));
		this.wizard = wizard;
	}

	public void createControl(final Composite parent) {
		// init must run before the buttons are built, because their initial selections read store.
		init();
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		
		// The same GridLayout instance is given to both the composite and the group, so changing
		// its margins affects both.
		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		gl.marginLeft = 5;
		composite.setLayout(gl);
		
		Group group = new Group(composite, SWT.NONE);
		group.setLayout(gl);
		
		group.setText(Messages.getString(ImportAnalysisWizardPage.class, "group.txt")); 
		GridData gd = new GridData(); 
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true; 
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		group.setLayoutData(gd); 
		
		final Button importBtn = new Button(group, SWT.CHECK);  //"import"
		importBtn.setText(Messages.getString(ImportAnalysisWizardPage.class, "import.btn.label"));
		// The box starts from the stored preference, which matches the value init has already put
		// into the wizard.
		importBtn.setSelection(store.getBoolean("imported"));
		importBtn.addSelectionListener(new SelectionAdapter(){  
			@Override
			public void widgetSelected(SelectionEvent e) {  
				// Overwrites the preference default that init placed under the same key, for this
				// run of the wizard only.
				wizard.set("imported", importBtn.getSelection());
			}  
		});  

		final Button inheritBtn = new Button(group, SWT.CHECK);  //"inherit"
		inheritBtn.setText(Messages.getString(ImportAnalysisWizardPage.class, "inherit.btn.label"));
		inheritBtn.setSelection(store.getBoolean("inherited"));
		inheritBtn.addSelectionListener(new SelectionAdapter(){  
			@Override
			public void widgetSelected(SelectionEvent e) {  
				wizard.set("inherited", inheritBtn.getSelection());
			}  
		});  
		
		final Button implemBtn = new Button(group, SWT.CHECK);  //"implemented"
		implemBtn.setText(Messages.getString(ImportAnalysisWizardPage.class, "impl.btn.label"));
		implemBtn.setSelection(store.getBoolean("implemented"));
		implemBtn.addSelectionListener(new SelectionAdapter(){  
			@Override
			public void widgetSelected(SelectionEvent e) {  
				wizard.set("implemented", implemBtn.getSelection());
			}  
		});  
		
		// The composite becomes the page's control, which the wizard uses to show the page.
		setControl(composite);
	}

	private void init(){
		store = JavaPreferencesUtil.getPreferenceStore();
		L.debug(store.getBoolean("imported") + "..." +
				store.getBoolean("inherited") +"..." +
				store.getBoolean("implemented"));
		// Seeding the wizard here means a user who leaves every box untouched still passes all
		// three options.
		wizard.set("imported", store.getBoolean("imported"));
		wizard.set("inherited", store.getBoolean("inherited"));
		wizard.set("implemented", store.getBoolean("implemented"));
	}
}
