/*
 * Shows a workspace file's name, its folder within the project and a type label, in a tabbed
 * property section. setSectionInput accepts either an IResource directly or an EZEntityID.
 * refresh, when allowRefresh permits, resolves an ID through its proxy segment to the proxy's
 * resource. It then splits the resource's project-relative path into file name and folder, and
 * picks the label from the file extension. The resource field persists across refreshes and is
 * shared by both methods.
 */
package com.ez.java.project.properties.sections;

import com.ez.common.ui.guielements.TabType;
import com.ez.common.ui.properties.sections.AbstractEZSection;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.internal.Messages;

import java.util.Set;

import org.eclipse.core.resources.IResource;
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

/**
 * File information Section (for any kind of file except class files)
 * 
 * 
 *
 */
public class FileSection extends AbstractEZSection {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n" //$NON-NLS-1$
			+ "5737-B16\n" //$NON-NLS-1$
			+ "\ufffd\ufffd Copyright Northwind Labs 2003, 2016.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n"; //$NON-NLS-1$

	private Text txtFile;
	private Text txtFilePath;
	private CLabel fileLbl;
	private EZEntityID eid;
	/**
	 * Overwritten only when an IResource is selected directly or an ID's proxy is non-null. An ID
	 * with a null proxy therefore shows the previously resolved file again.
	 */
	private IResource resource;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 300;

		// create widgets for this section
		fileLbl = getWidgetFactory().createCLabel(composite, Messages.getString(FileSection.class, "file.lbl.txt")); //$NON-NLS-1$
		txtFile = getWidgetFactory().createText(composite, "", SWT.READ_ONLY); //$NON-NLS-1$
		txtFile.setLayoutData(gridData);

		getWidgetFactory().createCLabel(composite, Messages.getString(FileSection.class, "path.txt.lbl")); //$NON-NLS-1$
		txtFilePath = getWidgetFactory().createText(composite, "", SWT.READ_ONLY); //$NON-NLS-1$
		txtFilePath.setLayoutData(gridData);

	}

	public void refresh() {
		// refresh the content
		if (!allowRefresh())
			return;

		if (eid != null) {
			EZProxyIDSg proxySg = (EZProxyIDSg) eid.getSegment(EZProxyIDSg.class);
			EZProxy proxy = proxySg.getProxy();
			if (proxy != null) {
				resource = proxy.getResource();
			}
		}
		if (resource != null) {
			String fileName = resource.getName();
			txtFile.setText(fileName);
			// cut it off and use it as path
			String pathInProj = resource.getProjectRelativePath().toString();
			// Example: for src/com/a/Foo.java, the name Foo.java is found at index 10, so the path
			// shown is src/com/a/ with its trailing slash. A file at the project root gives an
			// empty path.
			pathInProj = pathInProj.substring(0, pathInProj.lastIndexOf(fileName));
			txtFilePath.setText(pathInProj);

			// The extension is the text after the last dot, so Foo.java gives java. A name with no
			// dot gives the whole name, because lastIndexOf returns -1 and the substring starts at
			// 0.
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()); //$NON-NLS-1$

			// The checks ignore case and run independently. An extension matching none of them
			// leaves fileLbl with its previous text, because the label is never reset.
			if (extension.equalsIgnoreCase("java")) { //$NON-NLS-1$
				fileLbl.setText(Messages.getString(FileSection.class, "java.file.txt.lbl")); //$NON-NLS-1$
			}
			if (extension.equalsIgnoreCase("jsp")) { //$NON-NLS-1$
				fileLbl.setText(Messages.getString(FileSection.class, "jsp.file.txt.lbl")); //$NON-NLS-1$
			}
			if (extension.equalsIgnoreCase("js")) { //$NON-NLS-1$
				fileLbl.setText(Messages.getString(FileSection.class, "js.file.txt.lbl")); //$NON-NLS-1$
			}
			if (extension.equalsIgnoreCase("html")) { //$NON-NLS-1$
				fileLbl.setText(Messages.getString(FileSection.class, "html.file.txt.lbl")); //$NON-NLS-1$
			}
			if (extension.equalsIgnoreCase("css")) { //$NON-NLS-1$
				fileLbl.setText(Messages.getString(FileSection.class, "css.file.txt.lbl")); //$NON-NLS-1$
			}
		}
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
		Object input = ((IStructuredSelection) selection).getFirstElement();
		if (input instanceof IResource) {
			resource = (IResource) input;
			// eid is cleared so that refresh does not replace this resource with one looked up
			// from an earlier ID.
			eid = null;
		} else if (input instanceof EZEntityID) {
			eid = (EZEntityID) input;
		}
	}
}
