/*
 * Shows a method call's class name, called method name and parameter list in a tabbed property
 * section. The values are read from the JavaMethodCallProxy behind the selected entity ID.
 * setSectionInput stores the ID. refresh, when allowRefresh permits, clears the two text fields
 * and the list, then fills them from the proxy. It shows the parameter group only when there is at
 * least one parameter. createControls must run first, since refresh writes into the widgets built
 * there.
 */
package com.ez.java.project.properties.sections;

import com.ez.common.ui.guielements.TabType;
import com.ez.common.ui.properties.sections.AbstractEZSection;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.proxy.JavaMethodCallProxy;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Shows properties of a method call
 * 
 * 
 *
 */
public class MethodCallSection extends AbstractEZSection {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n" //$NON-NLS-1$
			+ "5737-B16\n" //$NON-NLS-1$
			+ "\ufffd\ufffd Copyright Northwind Labs 2003, 2016.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n"; //$NON-NLS-1$

	private Text txtCallMethod;
	private Text txtcrClass;
	private Group group;
	private List paramsList;
	/**
	 * Holds the last EZEntityID selected; other selections leave it unchanged. refresh requires it
	 * to be set.
	 */
	EZEntityID eid;
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 200;

		// create widgets for this section
		getWidgetFactory().createCLabel(composite, Messages.getString(MethodCallSection.class, "def.cls.lbl")); //$NON-NLS-1$
		txtcrClass = getWidgetFactory().createText(composite, EMPTY_STRING, SWT.READ_ONLY);
		txtcrClass.setLayoutData(gridData);

		getWidgetFactory().createCLabel(composite, Messages.getString(MethodCallSection.class, "meth.call.lbl")); //$NON-NLS-1$
		txtCallMethod = getWidgetFactory().createText(composite, EMPTY_STRING, SWT.READ_ONLY);
		txtCallMethod.setLayoutData(gridData);

		// The group below spans both columns, so it cannot share a row with this empty label and
		// starts on the next row.
		getWidgetFactory().createCLabel(composite, EMPTY_STRING);

		group = getWidgetFactory().createGroup(composite, Messages.getString(MethodCallSection.class, "grp.lbl")); //$NON-NLS-1$

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		group.setLayout(gridLayout);

		GridData dat = new GridData();
		dat.verticalAlignment = GridData.FILL;
		dat.grabExcessHorizontalSpace = true;
		dat.grabExcessVerticalSpace = true;
		dat.minimumWidth = 200;
		dat.minimumHeight = 50;
		dat.horizontalSpan = 2;
		group.setLayoutData(dat);

		// SINGLE allows one selected row at a time. The scroll bars let long or numerous parameter
		// strings be browsed within the 200 by 50 minimum size.
		paramsList = getWidgetFactory().createList(group, SWT.SINGLE | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		dat = new GridData();
		dat.horizontalAlignment = GridData.FILL;
		dat.verticalAlignment = GridData.FILL;
		dat.grabExcessHorizontalSpace = true;
		dat.grabExcessVerticalSpace = true;
		dat.minimumHeight = 50;
		dat.minimumWidth = 200;

		paramsList.setLayoutData(dat);
	}

	public void refresh() {
		// refresh the content
		if (!allowRefresh())
			return;

		// Clearing first stops rows from the previous call piling up, because List.add appends.
		clearElements();

		EZProxyIDSg proxySg = (EZProxyIDSg) eid.getSegment(EZProxyIDSg.class);
		JavaMethodCallProxy proxy = (JavaMethodCallProxy) proxySg.getProxy();
		if (proxy != null) {
			// Requires getCallMethName to return non-null, since SWT's setText rejects null.
			// getDefClass is checked just below.
			txtCallMethod.setText(proxy.getCallMethName());
			if (proxy.getDefClass() != null) {
				txtcrClass.setText(proxy.getDefClass());
			}

			ArrayList<String> params = proxy.getParams();
			if (params != null && !params.isEmpty()) {
				for (String item : params) {
					// Null entries appear as the word null, because SWT's List.add rejects null.
					// For example, params [a, null] become the two rows a and null.
					if (item == null) {
						item = "null"; //$NON-NLS-1$
					}
					paramsList.add(item);
				}
				// Visibility is set on each branch because clearElements does not reset it. With a
				// null proxy, the group keeps its previous visibility.
				group.setVisible(true);
			} else {
				group.setVisible(false);
			}
		}
	}

	/**
	 * Clean the elements
	 * 
	 */
	private void clearElements() {

		txtcrClass.setText(EMPTY_STRING);
		txtCallMethod.setText(EMPTY_STRING);
		paramsList.removeAll();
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
		// Only the first element is used, and the cast requires an IStructuredSelection.
		Object input = ((IStructuredSelection) selection).getFirstElement();
		if (input instanceof EZEntityID) {
			eid = (EZEntityID) input;
		}
	}
}
