/*
 * Shows, in a tabbed property sheet section, the file name, class name and package of a Java
 * class. The values come from the proxy behind the selected entity ID. setSectionInput records the
 * EZEntityID from the selection. refresh, when allowRefresh permits, blanks the three read-only
 * fields and refills them from the JavaClassProxy in the ID's proxy segment. The label before the
 * class field switches between interface, class and third-party wording according to the proxy's
 * kind. createControls must run before refresh, since the fields are built there.
 */
package com.ez.java.project.properties.sections;

import com.ez.common.ui.guielements.TabType;
import com.ez.common.ui.properties.sections.AbstractEZSection;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.proxy.JavaClassProxy;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java class properties
 * 
 *
 */
public class ClassSection extends AbstractEZSection {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n" //$NON-NLS-1$
			+ "5737-B16\n" //$NON-NLS-1$
			+ "\ufffd\ufffd Copyright Northwind Labs 2003, 2016.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(ClassSection.class);
	/**
	 * Holds the last EZEntityID selected. A selection whose first element is something else leaves
	 * the previous ID in place.
	 */
	EZEntityID eid;
	private Text txtFile;
	private Text txtDevClass;
	private Text txtPackage;
	/**
	 * Kept as a field, unlike the other labels, because refreshData rewrites its text according to
	 * the kind.
	 */
	private CLabel classLbl;

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// This GridData is applied to both txtFile and txtDevClass below. txtPackage gets its own,
		// with a width hint of 300 instead of 200.
		gridData.widthHint = 200;

		// create widgets for this section
		getWidgetFactory().createLabel(composite, Messages.getString(ClassSection.class, "file.lbl.txt")); //$NON-NLS-1$
		txtFile = getWidgetFactory().createText(composite, EMPTY_STRING, SWT.READ_ONLY);
		txtFile.setLayoutData(gridData);

		classLbl = getWidgetFactory().createCLabel(composite, Messages.getString(ClassSection.class, "class.lbl.txt")); //$NON-NLS-1$
		txtDevClass = getWidgetFactory().createText(composite, EMPTY_STRING, SWT.READ_ONLY);
		txtDevClass.setLayoutData(gridData);

		getWidgetFactory().createCLabel(composite, Messages.getString(ClassSection.class, "pack.lbl.txt")); //$NON-NLS-1$
		txtPackage = getWidgetFactory().createText(composite, EMPTY_STRING, SWT.READ_ONLY);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 300;
		txtPackage.setLayoutData(gridData);
	}

	public void refresh() {
		if (!allowRefresh())
			return;
		// Clearing first means a proxy lacking a file name, class or package leaves that field
		// blank, rather than showing the previous selection's value.
		clearData();

		refreshData();
	}

	private void clearData() {
		txtDevClass.setText(EMPTY_STRING);
		txtPackage.setText(EMPTY_STRING);
		txtFile.setText(EMPTY_STRING);
	}

	public void refreshData() {
		// Requires setSectionInput to have set eid. The ID's proxy segment must hold a
		// JavaClassProxy. A null proxy leaves every field blank after clearData.
		EZProxyIDSg proxySg = (EZProxyIDSg) eid.getSegment(EZProxyIDSg.class);
		JavaClassProxy proxy = (JavaClassProxy) proxySg.getProxy();
		if (proxy != null) {
			String classN = proxy.getDevClass();
			String pack = proxy.getDevPackage();

			if (proxy.getFileName() != null) {
				txtFile.setText(proxy.getFileName());
			}
			// kind is compared with EZJReferableKind ordinals, so a kind equal to
			// INTERFACE.ordinal() gives the interface label. Any other kind except -1 keeps the
			// label text last set, since clearData does not reset the label.
			int kind = proxy.getKind();
			if (kind == EZJReferableKind.INTERFACE.ordinal()) {
				classLbl.setText(Messages.getString(ClassSection.class, "intf.lbl.txt")); //$NON-NLS-1$
			} else if (kind == EZJReferableKind.CLASS.ordinal()) {
				classLbl.setText(Messages.getString(ClassSection.class, "class.lbl.txt")); //$NON-NLS-1$
			} else if (kind == -1) {
				// a kind of -1 marks a third party class
				classLbl.setText(Messages.getString(ClassSection.class, "third.party.lbl.txt")); //$NON-NLS-1$
			}

			if (classN != null) {
				txtDevClass.setText(classN);
			}
			if (pack != null) {
				txtPackage.setText(pack);
			}
		}
		// pack resizes the composite to the preferred size for the new text.
		composite.pack();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected Set<TabType> getParentTabs() {
		// returns the set of tabs this section applies to
		return null;
	}

	@Override
	protected boolean isShowingOtherTab(ISelection selection) {
		return false;
	}

	@Override
	protected void setSectionInput(IWorkbenchPart part, ISelection selection) {
		// Only the first element of the selection is used. The cast requires an
		// IStructuredSelection.
		Object input = ((IStructuredSelection) selection).getFirstElement();
		if (input instanceof EZEntityID) {
			eid = (EZEntityID) input;
		}
	}
}
