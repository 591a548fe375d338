package com.ez.workspace.analysis.graph.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.graph.model.StructureContentProviderAdapter;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;
import com.ez.workspace.analysis.listeners.EZClientGraphAnalysisJob;
import com.tomsawyer.graphicaldrawing.TSENode;

/**
 * Shows the graph of a graph analysis job: the graph, its legend and its inventory trees, with the job's actions on
 * the view's toolbar and menu. One view per job.
 */
public class GraphView extends ViewPart {

	public static final String ID = "com.ez.workspace.analysis.graph.GraphView"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(GraphView.class);

	private Composite parent;

	private EZClientGraphAnalysisJob job;

	/** the job of the view that show() opens, for its createPartControl */
	private static EZClientGraphAnalysisJob opening;

	/** Opens a view on the job's graph in the workbench window. */
	public static void show(EZClientGraphAnalysisJob job) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// When no window is active, as while the workbench has no focus, the first window is used
		// instead.
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		// Without an active page there is nowhere to open the view, so the job is dropped without
		// a message.
		if (window == null || window.getActivePage() == null) {
			return;
		}
		// createPartControl runs inside showView and takes the job from this field. Clearing it in
		// finally means a view the workbench creates by itself gets no job.
		opening = job;
		try {
			// The secondary id gives one view instance per job; showing the same job again
			// activates its existing view.
			window.getActivePage().showView(ID, Integer.toHexString(System.identityHashCode(job)), IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			L.error("cannot show the graph of {}", job.getName(), e);
		} finally {
			opening = null;
		}
	}

	/** The view shows its job while the part is created: the workbench listens to the selection provider set now. */
	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		parent.setLayout(new FillLayout());
		// Null when the workbench creates the view on its own, for instance when restoring it; the
		// view then stays empty.
		if (opening != null) {
			setJob(opening);
		}
	}

	/** Shows the job's graph. */
	public void setJob(EZClientGraphAnalysisJob job) {
		this.job = job;
		GraphInfo info = job.getGraphInfo();
		setPartName(info.getText());
		setTitleToolTip(info.getTooltip());
		if (info.getImage() != null) {
			setTitleImage(info.getImage());
		}
		// The sash children are, in order, the graph area, the legend (if any) and the tree (if
		// any). weigh() must produce one weight per child in this same order.
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		Composite graphArea = new Composite(sash, SWT.NONE);
		graphArea.setLayout(new FillLayout());
		job.buildComponents(graphArea);
		ComponentBuilderInterface legend = info.hasLegend() ? info.getLegendControl() : null;
		if (legend != null) {
			// buildComponent must add exactly one child to the sash, or the weights count no
			// longer matches the children.
			legend.buildComponent(sash);
		}
		// one inventory tree; when the graph has several providers, a toolbar button per provider (its toolbar name and
		// image) switches the tree between them, the default provider first
		List<StructureContentProvider> providers = new ArrayList<StructureContentProvider>();
		if (info.getContentProviders() != null) {
			for (StructureContentProvider provider : info.getContentProviders()) {
				boolean isDefault = provider instanceof StructureContentProviderAdapter
						&& ((StructureContentProviderAdapter) provider).isDefault();
				// A default provider goes to index 0 and the others keep their order. With
				// defaults A then B, B ends up first.
				providers.add(isDefault ? 0 : providers.size(), provider);
			}
		}
		List<IAction> treeActions = new ArrayList<IAction>();
		int trees = providers.isEmpty() ? 0 : 1;
		if (!providers.isEmpty()) {
			final TreeViewer viewer = new TreeViewer(sash);
			viewer.setLabelProvider(new LabelProvider());
			hookTree(viewer);
			for (final StructureContentProvider provider : providers) {
				if (provider instanceof StructureContentProviderAdapter) {
					((StructureContentProviderAdapter) provider)
							.setContentObserver(() -> viewer.getControl().getDisplay().asyncExec(() -> {
								if (!viewer.getControl().isDisposed() && viewer.getContentProvider() == provider) {
									viewer.refresh();
								}
							}));
				}
			}
			showTree(viewer, providers.get(0));
			if (providers.size() > 1) {
				for (final StructureContentProvider provider : providers) {
					IAction action = new Action(provider.getToolbarName(), IAction.AS_RADIO_BUTTON) {
						@Override
						public void run() {
							// Radio actions also run when they are unchecked; only the newly
							// checked one switches, and never to the tree already shown.
							if (isChecked() && viewer.getContentProvider() != provider) {
								showTree(viewer, provider);
							}
						}
					};
					if (provider instanceof StructureContentProviderAdapter) {
						action.setImageDescriptor(((StructureContentProviderAdapter) provider).getToolbarImage());
					}
					action.setToolTipText(provider.getToolbarName());
					// Only the first provider's button starts checked, matching the tree shown
					// above.
					action.setChecked(provider == providers.get(0));
					treeActions.add(action);
				}
			}
		}
		// The selection provider must be set while the part is being created, since the workbench
		// reads it then.
		getSite().setSelectionProvider(job.getSelectJob());
		job.makeGraphActions();
		IActionBars bars = getViewSite().getActionBars();
		contribute(bars.getToolBarManager(), job.getToolBarItems());
		contribute(bars.getToolBarManager(), treeActions);
		contribute(bars.getMenuManager(), job.getMenuItems());
		bars.updateActionBars();
		job.changeActionsState(true);
		parent.layout(true, true);

		// A zero width means the part is not laid out yet. Weighing waits for the first resize
		// with a width and then unhooks itself.
		if (sash.getSize().x > 0) {
			weigh(sash, legend, trees);
		} else {
			// the legend measures its share once the view has its width
			sash.addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (sash.getSize().x > 0) {
						sash.removeListener(SWT.Resize, this);
						weigh(sash, legend, trees);
					}
				}
			});
		}
	}

	/** The legend tells what share of the sash's width the rest keeps; the graph takes most of it. */
	private static void weigh(SashForm sash, ComponentBuilderInterface legend, int trees) {
		// The legend's percent is clamped to 10..90. Legend 80 with one tree gives weights [60,
		// 20, 20]; no legend with one tree gives [75, 25]; no trees gives [rest, 100 - rest].
		int rest = legend != null ? Math.min(90, Math.max(10, legend.getPercent())) : 100;
		List<Integer> weights = new ArrayList<Integer>();
		weights.add(trees == 0 ? rest : rest * 3 / 4);
		if (legend != null) {
			weights.add(100 - rest);
		}
		for (int i = 0; i < trees; i++) {
			// A floor of 1 keeps a tree from getting weight 0 and disappearing.
			weights.add(Math.max(1, rest / 4 / trees));
		}
		// SashForm.setWeights throws IllegalArgumentException unless the array length equals the
		// number of sash children.
		sash.setWeights(weights.stream().mapToInt(Integer::intValue).toArray());
	}

	/** Shows the provider's tree in the viewer. */
	private static void showTree(TreeViewer viewer, StructureContentProvider provider) {
		// Drops the previous provider's filter so it does not apply to the new tree.
		viewer.resetFilters();
		viewer.setContentProvider(provider);
		if (provider instanceof StructureContentProviderAdapter
				&& ((StructureContentProviderAdapter) provider).getViewerFilter() != null) {
			viewer.addFilter(((StructureContentProviderAdapter) provider).getViewerFilter());
		}
		// The input is set last, once the content provider and filter are in place.
		viewer.setInput(provider.getInputTree());
	}

	/**
	 * A node chosen in the tree is selected as a click on it in the graph selects it (the mouse actions hook of the
	 * tree's provider); a double click on it does what a double click on it in the graph does.
	 */
	private static void hookTree(final TreeViewer viewer) {
		viewer.addSelectionChangedListener(e -> {
			MouseActionsHook hook = hook(viewer);
			TSENode node = node(e.getSelection());
			// Only tree items wrapping a graph node act on the graph; with no hook, or a non-node
			// member, nothing happens.
			if (hook != null && node != null) {
				hook.makeSelection(node);
				hook.makeSelection4Properties(node);
			}
		});
		viewer.addDoubleClickListener(e -> {
			MouseActionsHook hook = hook(viewer);
			TSENode node = node(e.getSelection());
			IAction action = hook == null || node == null ? null : hook.getDoubleClickAction(node);
			if (action != null) {
				action.run();
			}
		});
	}

	private static MouseActionsHook hook(TreeViewer viewer) {
		Object provider = viewer.getContentProvider();
		return provider instanceof StructureContentProviderAdapter
				? ((StructureContentProviderAdapter) provider).getMouseActionsHook()
				: null;
	}

	private static TSENode node(ISelection selection) {
		// Only the first element of a multiple selection counts.
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement()
				: null;
		Object member = element instanceof GraphInnerElement ? ((GraphInnerElement) element).getMember() : null;
		return member instanceof TSENode ? (TSENode) member : null;
	}

	@SuppressWarnings("rawtypes")
	private static void contribute(IContributionManager manager, List items) {
		// Items that are neither an IAction nor an IContributionItem are skipped without notice.
		for (Object item : items) {
			if (item instanceof IAction) {
				manager.add((IAction) item);
			} else if (item instanceof IContributionItem) {
				manager.add((IContributionItem) item);
			}
		}
	}

	@Override
	public void setFocus() {
		parent.setFocus();
	}

	/** The Properties view shows the graph's selections on the tabbed page of the platform's selection contributor. */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPropertySheetPage.class) {
			// Each request builds a new page.
			return adapter.cast(new TabbedPropertySheetPage(() -> "ezselection.contributor")); //$NON-NLS-1$
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void dispose() {
		// The job is null when the view was created without one, so there is nothing to release.
		if (job != null) {
			// The graph info is disposed before the job is told it is closing.
			job.getGraphInfo().dispose();
			job.closing();
		}
		super.dispose();
	}
}
