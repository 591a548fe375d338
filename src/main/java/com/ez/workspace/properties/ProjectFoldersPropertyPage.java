/*
 * Edits a project's folder lists, one comma-separated field per kind. createContents fetches the
 * project model into prj and fills texts in display order. performOk creates each named folder and
 * collects only the kinds whose folder set differs from the stored one. The info is changed and
 * saved once, after every folder was created; a failed creation changes no list and keeps the page
 * open with its error.
 */
package com.ez.workspace.properties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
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

import com.ez.internal.utils.ResourceUtils;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZProjectInfo;
import com.ez.workspace.model.EZWorkspace;

/**
 * Property page of a platform project: its folders by kind (source folders, third-party libraries, web sources,
 * generated JSP sources, and any other kind its info holds), comma separated. OK creates the new folders and saves
 * the info with a build, which analyses the added folders and removes the dropped ones from the model.
 */
public class ProjectFoldersPropertyPage extends PropertyPage {

	private static final Logger L = LoggerFactory.getLogger(ProjectFoldersPropertyPage.class);

	private final Map<Integer, Text> texts = new LinkedHashMap<Integer, Text>();
	/**
	 * Null when the element has no model: the page then shows empty fields and OK changes nothing.
	 */
	private EZProject prj;

	@Override
	protected Control createContents(Composite parent) {
		prj = EZWorkspace.getInstance().getPrjModel((IProject) getElement());
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The four labelled kinds come first; kinds the info also holds follow with a generic
		// label, and putIfAbsent keeps the fixed labels.
		Map<Integer, String> labels = new LinkedHashMap<Integer, String>();
		labels.put(4, "Source folders:"); //$NON-NLS-1$
		labels.put(5, "Third-party libraries:"); //$NON-NLS-1$
		labels.put(10, "Web source folders:"); //$NON-NLS-1$
		labels.put(20, "Generated JSP sources:"); //$NON-NLS-1$
		if (prj != null) {
			for (Integer kind : prj.getInfo().getAllLists().keySet()) {
				labels.putIfAbsent(kind, "Folders of kind " + kind + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (Map.Entry<Integer, String> e : labels.entrySet()) {
			new Label(comp, SWT.NONE).setText(e.getValue());
			Text txt = new Text(comp, SWT.BORDER);
			Set<String> folders = prj == null ? null : prj.getInfo().getList(e.getKey());
			// Shown sorted, e.g. a stored {web, src} is shown as "src, web".
			txt.setText(folders == null ? "" : String.join(", ", new TreeSet<String>(folders))); //$NON-NLS-1$ //$NON-NLS-2$
			txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			texts.put(e.getKey(), txt);
		}
		return comp;
	}

	@Override
	public boolean performOk() {
		if (prj == null) {
			return true;
		}
		EZProjectInfo info = prj.getInfo();
		Map<Integer, Set<String>> changes = new LinkedHashMap<Integer, Set<String>>();
		try {
			for (Map.Entry<Integer, Text> e : texts.entrySet()) {
				Set<String> folders = new TreeSet<String>();
				// Blank pieces, as in "src, , lib" or after a trailing comma, are skipped.
				for (String f : e.getValue().getText().split(",")) { //$NON-NLS-1$
					if (!f.trim().isEmpty()) {
						folders.add(f.trim());
						ResourceUtils.createFolderHelper(prj.getProject().getFolder(f.trim()), null, false);
					}
				}
				Set<String> old = info.getList(e.getKey());
				// Compared as sorted sets, so reordered or duplicate names in the text are no
				// change, and an empty field for a kind with no stored list is no change either.
				if (!folders.equals(old == null ? new TreeSet<String>() : new TreeSet<String>(old))) {
					changes.put(e.getKey(), folders);
				}
			}
		} catch (CoreException e) {
			L.error("could not create the folders of project {}", prj.getName(), e); //$NON-NLS-1$
			setErrorMessage(e.getMessage());
			return false;
		}
		// With no changed kind nothing is saved, so OK on an untouched page starts no build.
		if (!changes.isEmpty()) {
			for (Map.Entry<Integer, Set<String>> k : changes.entrySet()) {
				info.setListWithKind(k.getValue(), k.getKey());
			}
			prj.saveInfo(true);
		}
		return true;
	}
}
