package com.ez.workspace.analysis.graph.model;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISelectionListener;

import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.change.DirtyStatus;

/**
 * A graph info with no image, legend or inventory; analysis jobs extend it with theirs.
 */
public class GraphInfoAdapter implements GraphInfo {

	/**
	 * Never reassigned: the tab's title and tooltip are always its string form.
	 */
	private final EZEntityID id;

	/** The tab image, made on first use and disposed with the view. */
	protected Image image;

	/** The legend, once built. */
	protected LegendPanel legend;

	private Set<StructureContentProvider> contentProviders;

	/** The job of the graph: closing the view cancels it. */
	private AbstractAnalysisJob closeHook;

	/** The filters of the graph, or null. */
	private GraphFilterInfo graphFilterInfo;

	/** The overview of the graph's drawing, or null. */
	private Component overviewComponent;

	/** How current the model of the resources the graph was built from is, or null. */
	private DirtyStatus dirty;

	public GraphInfoAdapter(EZEntityID id) {
		this.id = id;
	}

	@Override
	public EZEntityID getID() {
		return id;
	}

	@Override
	public Image getImage() {
		return image;
	}

	/**
	 * A null ID fails here and in getTooltip, since the title is the ID's string form.
	 */
	@Override
	public String getText() {
		return id.toString();
	}

	@Override
	public String getTooltip() {
		return getText();
	}

	@Override
	public boolean hasLegend() {
		return false;
	}

	@Override
	public ComponentBuilderInterface getLegendControl() {
		return null;
	}

	@Override
	public Set<StructureContentProvider> getContentProviders() {
		return contentProviders;
	}

	/** Adds a provider of an inventory tree. */
	public void setContentProvider(StructureContentProvider provider) {
		// The set is made on the first add, so getContentProviders stays null until a provider is
		// added or a set is given. A provider added twice is kept once.
		if (contentProviders == null) {
			contentProviders = new HashSet<StructureContentProvider>();
		}
		contentProviders.add(provider);
	}

	/** Sets the providers of the inventory trees. */
	public void setContentProviders(Set<StructureContentProvider> contentProviders) {
		// Replaces any set built by setContentProvider. The set given is held as it is, and may be
		// null.
		this.contentProviders = contentProviders;
	}

	public GraphFilterInfo getGraphFilterInfo() {
		return graphFilterInfo;
	}

	public void setGraphFilterInfo(GraphFilterInfo graphFilterInfo) {
		this.graphFilterInfo = graphFilterInfo;
	}

	public DirtyStatus getDirty() {
		return dirty;
	}

	public void setDirty(DirtyStatus dirty) {
		this.dirty = dirty;
	}

	@Override
	public ISelectionListener getSelectionListener() {
		return null;
	}

	public void setCloseHook(AbstractAnalysisJob closeHook) {
		this.closeHook = closeHook;
	}

	public Component getOverviewComponent() {
		return overviewComponent;
	}

	public void setOverviewComponent(Component overviewComponent) {
		this.overviewComponent = overviewComponent;
	}

	@Override
	public void dispose() {
		// The image is an SWT resource, so it has to be disposed. Nulling it keeps a second
		// dispose from disposing it again.
		if (image != null) {
			image.dispose();
			image = null;
		}
		// Closing the view cancels the job that built the graph, whether it still runs or not.
		if (closeHook != null) {
			closeHook.cancel();
		}
	}
}
