package com.ez.java.project.properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * We extend the <code>TabbedPropertySheetPage</code>, so we can support
 * resources' properties selection. We override the <code>selectionChanged</code>
 * 
 * 
 *
 */
public class EZTabbedPropertySheetPage extends TabbedPropertySheetPage {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n" //$NON-NLS-1$
	+ "5737-B16\n" //$NON-NLS-1$
	+ "\ufffd\ufffd Copyright Northwind Labs 2003, 2016.\n" //$NON-NLS-1$
	+ "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
	+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n"; //$NON-NLS-1$

	/**
	 * The file to show instead of a text selection. It is set through the constructor
	 */
	private IFile file = null;

	/**
	 * The file may be null; then text selections are passed on as they are, wrapped in a tree
	 * path.
	 */
	public EZTabbedPropertySheetPage(ITabbedPropertySheetPageContributor tabbedPropertySheetPageContributor, IFile file) {
		super(tabbedPropertySheetPageContributor);
		this.file = file;
	}

	/**
	 * This <code>selectionChanged</code> object is very hackish. If the file is set
	 * externaly, we provide a special selection object.
	 * @param part
	 * @param selection
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Only text selections are forwarded; any other kind of selection is dropped and the tabs
		// keep their input.
		if (selection instanceof TextSelection) {
			// The text selection is wrapped as a one-element tree path so the tabbed sections
			// receive a structured selection.
			TreePath path = new TreePath(new Object[] { (TextSelection) selection });
			if (file != null) {
				// if the file is set, it replaces the text selection
				path = new TreePath(new Object[] { file });
			}
			ISelection sel = new TreeSelection(path);
			super.selectionChanged(part, sel);
		}
	}
}
