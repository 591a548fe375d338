/*
 * Shows the details of a selected method node as a read-only property section. setSectionInput
 * keeps the selected entity id, and refresh reads that id's JavaMethodProxy to fill a text field
 * with the method name and a list with its parameters. createControls must run before refresh,
 * because refresh writes into the widgets it builds. refresh also needs eid to have been set by
 * setSectionInput beforehand.
 */
package com.ez.java.project.properties.sections;

import com.ez.common.ui.guielements.TabType;
import com.ez.common.ui.properties.sections.AbstractEZSection;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.proxy.JavaMethodProxy;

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
 * Implementation of the 'Method' section.
 * Used to display the details of the Method type nodes.
 */
public class MethodSection extends AbstractEZSection {

	private static final String EMPTY_STRING = "";

	/**
	 * Entity id of the selected node, read by refresh. It keeps its previous value when the new
	 * first selected element is not an EZEntityID.
	 */
	EZEntityID eid;
	// UI components
	private Text txtMethod;
	private List paramsList;
	private Group group;

	
	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		// Two columns, so each label sits beside its value on one row.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 200;

		getWidgetFactory().createCLabel(composite,
				Messages.getString(MethodSection.class, "meth.def.lbl"));
		txtMethod = getWidgetFactory().createText(composite, EMPTY_STRING,
				SWT.READ_ONLY);
		txtMethod.setLayoutData(gridData);

		// This empty label starts a new row. The group spans both columns and cannot fit beside
		// it, so the group wraps to the row after.
		getWidgetFactory().createCLabel(composite, EMPTY_STRING);
		group = getWidgetFactory().createGroup(this.composite,
				Messages.getString(MethodSection.class, "grp.lbl"));
		GridData dat = new GridData();
		dat.horizontalAlignment = GridData.FILL;
		dat.horizontalSpan = 2;
		group.setLayoutData(dat);
		group.setLayout(new GridLayout());
		paramsList = getWidgetFactory().createList(group,
				SWT.SINGLE | SWT.READ_ONLY);
	}

	@Override
	public void refresh() {
		if (!allowRefresh()) {
			return;
		}

		// Clearing comes first because paramsList.add appends. Without removeAll, the parameters
		// of earlier selections would pile up. When the proxy is null, both widgets stay empty and
		// the group keeps its previous visibility.
		clearElements();
		EZProxyIDSg proxySg = (EZProxyIDSg) eid.getSegment(EZProxyIDSg.class);
		JavaMethodProxy proxy = (JavaMethodProxy) proxySg.getProxy();

		if (proxy != null) {
			if (proxy.getMethName() != null) {
				txtMethod.setText(proxy.getMethName());
			}
			java.util.List<String> params = proxy.getParams();
			// The group is shown only with at least one parameter. For example, ["int", "String"]
			// gives two list rows and a visible group, while null or an empty list hides it.
			if (params != null && !params.isEmpty()) {
				for (String item : params) {
					paramsList.add(item);
				}
				group.setVisible(true);
			} else {
				group.setVisible(false);
			}
			// Resizes the composite to fit the new text and list contents.
			composite.pack();
		}
	}

	private void clearElements() {
		txtMethod.setText(EMPTY_STRING);
		paramsList.removeAll();
	}

	@Override
	protected Set<TabType> getParentTabs() {
		return null;
	}

	@Override
	protected boolean isShowingOtherTab(ISelection selection) {
		return false;
	}

	@Override
	protected void setSectionInput(IWorkbenchPart part, ISelection selection) {
		// Only the first element of the selection is used.
		Object input = ((IStructuredSelection) selection).getFirstElement();
		if (input instanceof EZEntityID) {
			this.eid = (EZEntityID) input;
		}
	}
}
