package com.ez.common.ui.properties.sections;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

import com.ez.common.ui.guielements.TabType;

/**
 * A section of the platform's tabbed Properties view. The section keeps its input from the selection
 * (setSectionInput) and refreshes only while its controls live and the selection is not shown by another tab.
 */
public abstract class AbstractEZSection extends AbstractPropertySection {

	/** The section's own composite, made by createControls. */
	protected Composite composite;

	private ISelection currentSelection;

	/**
	 * @return the tabs this section belongs to, or null when the registration alone places it
	 */
	protected abstract Set<TabType> getParentTabs();

	/**
	 * @return true when another tab shows that selection, so this section leaves it alone
	 */
	protected abstract boolean isShowingOtherTab(ISelection selection);

	/**
	 * Takes the section's input from the selection.
	 */
	protected abstract void setSectionInput(IWorkbenchPart part, ISelection selection);

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		// Subclasses overriding this must call super first; otherwise composite stays null and
		// allowRefresh always returns false.
		composite = getWidgetFactory().createFlatFormComposite(parent);
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Kept even when empty or not structured, so allowRefresh judges the latest selection, not
		// a stale one.
		currentSelection = selection;
		// Only non-empty structured selections reach setSectionInput; other ones leave the
		// previous input in place.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			setSectionInput(part, selection);
		}
	}

	/**
	 * @return whether refresh may fill the controls: they live, a selection came and no other tab shows it
	 */
	protected boolean allowRefresh() {
		// Disposed controls can't be filled, so refresh stops once the composite is gone.
		return composite != null && !composite.isDisposed() && currentSelection instanceof IStructuredSelection
				&& !currentSelection.isEmpty() && !isShowingOtherTab(currentSelection);
	}
}
