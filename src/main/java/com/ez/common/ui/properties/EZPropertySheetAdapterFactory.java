package com.ez.common.ui.properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

import com.ez.java.project.properties.EZTabbedPropertySheetPage;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;

/**
 * Gives an editor of a file of a platform project the tabbed Properties page of that project's contributor
 * (EZProject.getPropertiesContributor): the page shows the edited file whatever text is selected. Editors of other
 * files keep the default page.
 */
public class EZPropertySheetAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		// Only an editor's property sheet page is adapted; null leaves other requests to other
		// factories or the default.
		if (!(adaptableObject instanceof IEditorPart) || adapterType != IPropertySheetPage.class) {
			return null;
		}
		// An editor whose input is not a workspace file gives null here and keeps the default
		// page.
		IFile file = ((IEditorPart) adaptableObject).getEditorInput().getAdapter(IFile.class);
		EZProject prj = file == null ? null : EZWorkspace.getInstance().getPrjModel(file.getProject());
		Object contributor = prj == null ? null : prj.getPropertiesContributor(file, ITabbedPropertySheetPageContributor.class);
		// instanceof also rejects a null contributor.
		if (contributor instanceof ITabbedPropertySheetPageContributor) {
			return adapterType.cast(new EZTabbedPropertySheetPage((ITabbedPropertySheetPageContributor) contributor, file));
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		// Must list the type getAdapter serves, or the platform never asks this factory.
		return new Class<?>[] { IPropertySheetPage.class };
	}
}
