/*
 * Builds and runs a call-graph view for Java project inputs. The constructor creates the graph
 * info, filter info and model first, then the mouse hook, then the content providers, because the
 * providers are built around the hook. When the view is built, the hook becomes the canvas's
 * default mouse tool and receives the analysis, selection job, info and model. After layout, node
 * filters are set up over the nodes of all graphs. The GraphInfo inner class builds a legend that
 * lists node, edge and restriction types, each sorted by label, and menus and toolbars gain edge
 * and icon actions on top of the base ones.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.graphs.viewer.odb.ui.ResolutionBaseJob;
import com.ez.graphs.viewer.odb.ui.ResolutionBasedGraphModel;
import com.ez.graphs.viewer.odb.ui.ResolutionsContentProvider;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.mainframe.gui.graphs.ContentProvider;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.ez.workspace.analysis.graph.model.GraphInfoAdapter;
import com.ez.workspace.analysis.graph.model.IGraphEdgeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphNodeLegendInfo;
import com.ez.workspace.analysis.graph.model.IGraphRestrictionsLegendInfo;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.graph.mouseHook.EZMouseTool;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaWaziCallGraphAnalysisJob extends ResolutionBaseJob
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n0000-000\n\ufffd Copyright Example Vendor Co. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Co.\n\n"; //$NON-NLS-1$
	private static final Logger LOGGER = LoggerFactory.getLogger(JavaWaziCallGraphAnalysisJob.class);

	/**
	 * Tab title last computed by GraphInfo.getText, kept on the job.
	 */
	private String tabName;

	public JavaWaziCallGraphAnalysisJob(EZEntityID ezId)
	{
		super(ezId);

		// These calls can't be reordered. The model, graph info and filter info must exist before
		// the hook is created, and initContentProviders throws unless the hook is already set.
		initGraphDetails();

		mouseActionsHook = new JavaWaziGraphMouseActionHook(ezId);

		initContentProviders();
	}

	/**
	 * Creates the resolutions content provider around the mouse hook and hands it to the model.
	 * graphModel must be a ResolutionBasedGraphModel, or the cast fails.
	 */
	protected void initContentProviders()
	{
		// Precondition: the providers forward to the hook, so it must already exist.
		if (mouseActionsHook == null) {
			throw new RuntimeException("please initialize mouseActionHook first!");
		}

		dynCP = new ResolutionsContentProvider(mouseActionsHook);
		ResolutionBasedGraphModel outModel = (ResolutionBasedGraphModel) graphModel;
		outModel.setDynCP(dynCP);

		// Export is turned off for both providers this method creates.
		dynCP.setHasExport(false);

		// This runs only when graphInfo has no providers yet. It installs a base ContentProvider,
		// then adds dynCP to the set graphInfo now returns. If providers already exist, dynCP is
		// only attached to the model.
		if (graphInfo.getContentProviders() == null) {
			ContentProvider icp = new ContentProvider(mouseActionsHook);
			icp.setHasExport(false);
			graphInfo.setContentProvider(icp);
			Set<StructureContentProvider> providers = graphInfo.getContentProviders();
			providers.add(dynCP);
		}
	}

	/**
	 * Creates fresh graph info, filter info and model, so the job and graphInfo hold the same
	 * GraphFilterInfo object. The base initialisation runs last, so it sees these fields already
	 * set.
	 */
	@Override
	protected void initGraphDetails()
	{
		graphInfo = new GraphInfo(id);
		graphInfo.setCloseHook(this);

		gfi = new GraphFilterInfo();
		graphInfo.setGraphFilterInfo(gfi);

		graphModel = new JavaWaziCallGraphModel(new AnalysisGraphManager(), analysis);
		graphManager = graphModel.getGraphManager();

		super.initGraphDetails();
	}

	@Override
	public void buildComponents(Composite composite)
	{
		super.buildComponents(composite);

		// Installs a mouse tool bound to the hook and makes it the canvas default, so clicks go
		// through the hook.
		canvas.getToolManager().register("mouse", new EZMouseTool(mouseActionsHook)); //$NON-NLS-1$
		canvas.getToolManager().setDefaultTool(canvas.getToolManager().getTool("mouse")); //$NON-NLS-1$

		// The hook receives the job's analysis, selection job, graph info and model only here,
		// after the base components are built.
		mouseActionsHook.setAnalysis(analysis);
		mouseActionsHook.setSelectJob(selectJob);
		mouseActionsHook.setGraphInfo(graphInfo);
		mouseActionsHook.setGraphModel(graphModel);
	}

	/**
	 * Runs the base post-layout steps under a 100-tick progress monitor, then sets up filters when
	 * filter info exists.
	 */
	@Override
	protected IStatus finalTSGraphOperations(IProgressMonitor pmonitor, IStatus result)
	{
		SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
		monitor.setTaskName(Messages.getString(JavaWaziCallGraphAnalysisJob.class, "dolayout.taskName"));

		IStatus statusResult = super.finalTSGraphOperations(monitor, result);

		if (gfi != null) {
			// Registers JavaWaziNode as a filter type, then collects the nodes of every graph the
			// model holds. The HashSet keeps a node shared by two graphs only once before
			// initFilters receives the full set.
			addFilters(gfi);

			Collection<TSGraphMember> allNodes = new HashSet<TSGraphMember>();

			List<TSEGraph> graphs = graphModel.getGraphs();
			for (TSEGraph gr : graphs) {
				allNodes.addAll(gr.nodes());
			}

			if (graphModel != null) {
				gfi.initFilters(graphManager, graphModel.getGraph(), canvas,
						(TSEOverviewComponent) graphInfo.getOverviewComponent(), allNodes);
			}
		}

		// Marks the remaining progress as done, whether or not filters were set up.
		monitor.setWorkRemaining(0);

		return statusResult;
	}

	@Override
	public void makeGraphActions()
	{
		super.makeGraphActions();

		createEdgesActions();
		createIconActions();
	}

	@Override
	public List getMenuItems()
	{
		// Edge and icon entries are appended after the base menu entries.
		List menus = super.getMenuItems();

		contributeEdgesEntries(menus);
		contributeIconEntries(menus);

		return menus;
	}

	@Override
	public List getToolBarItems()
	{
		// The toolbar order differs from the menus: edge and icon entries come first, then a
		// separator, then the base tools.
		List defaultTools = super.getToolBarItems();
		List toolbars = new ArrayList();

		contributeEdgesEntries(toolbars);
		contributeIconEntries(toolbars);

		toolbars.add(new Separator());
		toolbars.addAll(defaultTools);

		return toolbars;
	}

	@Override
	public void changeActionsState(boolean state)
	{
		super.changeActionsState(state);

		// Edge actions update without the flag, while icon actions follow the given state.
		changeEdgesActionsState();

		changeIconsActionsState(state);
	}

	@Override
	protected TSCommand doLayout(int type, TSEGraph graph)
	{
		TSCommand layoutCommand = null;
		// Type 1 only adds a debug line; every type, including 1, gets the base layout command.
		switch (type) {
		case 1:
			LOGGER.debug("do specific constraints layout");
			layoutCommand = super.doLayout(type, graph);
			break;
		default:
			layoutCommand = super.doLayout(type, graph);
		}

		return layoutCommand;
	}

	// ---------------------------- INNER CLASSES ------------------------------

	public class GraphInfo extends GraphInfoAdapter
	{
		public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n0000-000\n\ufffd Copyright Example Vendor Co. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Co.\n\n"; //$NON-NLS-1$

		/**
		 * Inside GraphInfo this field shadows the job's gfi. The legend reads this one, which
		 * setGraphFilterInfo fills and dispose clears.
		 */
		GraphFilterInfo gfi = null;
		/**
		 * Cached image from the plugin registry, null until getImage is first called.
		 */
		private Image methodImage;

		public static final String PROGRAM_CALLGRAPH_DESC_PATH = "icons/programcallgraph_java.png"; //$NON-NLS-1$
		public static final String PROGRAM_CALLGRAPH_KEY = "programCallgraphWaziJava";

		public GraphInfo(EZEntityID id)
		{
			super(id);

			registerImage(PROGRAM_CALLGRAPH_KEY, PROGRAM_CALLGRAPH_DESC_PATH);
		}

		private Image getImage(String key)
		{
			return Activator.getDefault().getImageRegistry().get(key);
		}

		/**
		 * Puts the descriptor only when the key has no image yet, so constructing several
		 * GraphInfo instances registers the icon once.
		 */
		private void registerImage(String key, String descriptorPath)
		{
			Image img = getImage(key);

			if (img == null) {
				Activator.getDefault().getImageRegistry().put(key, getImageDescriptor(descriptorPath));
			}
		}

		private ImageDescriptor getImageDescriptor(String path)
		{
			return Activator.getImageDescriptor(path);
		}

		/**
		 * Looks the image up lazily and caches it. If the registry returns null, the next call
		 * tries again.
		 */
		public Image getImage()
		{
			if (methodImage == null) {
				methodImage = getImage(PROGRAM_CALLGRAPH_KEY);
				return methodImage;
			}

			return methodImage;
		}

		/**
		 * Joins the project names of the analysis inputs with ", " and formats them with the
		 * program type into the tab name, which is also stored in the job's tabName. For example,
		 * inputs from projects A and B give "A, B" as the first message argument. A null input
		 * list leaves the names empty.
		 */
		public String getText()
		{
			StringBuffer buf = new StringBuffer();

			List<EZEntityID> inputs = analysis.getInputs();
			if (inputs != null) {
				for (EZEntityID input : inputs) {
					EZSourceProjectIDSg prjIdSg = (EZSourceProjectIDSg) input.getSegment(EZSourceProjectIDSg.class);
					buf.append(prjIdSg.getProjectName());

					// Append ", " if it is not the last element
					if (inputs.indexOf(input) != inputs.size() - 1) {
						buf.append(", "); //$NON-NLS-1$
					}
				}
			}

			String type = Messages.getString(JavaWaziCallGraphAnalysisJob.class, "program.type"); //$NON-NLS-1$
			tabName = Messages.getString(JavaWaziCallGraphAnalysisJob.class, "tab.name", new String[] { buf.toString(), type }); //$NON-NLS-1$
			return tabName;
		}

		/**
		 * Returns a builder that creates a scrolling legend and reports how much width is left for
		 * the graph.
		 */
		public ComponentBuilderInterface getLegendControl()
		{
			ComponentBuilderInterface cbi = new ComponentBuilderInterface() {
				public Composite buildComponent(Composite parent)
				{
					// The legend sits inside a scrolled composite that expands to fill its space
					// and starts scrolling once it is smaller than the legend's packed size.
					final ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
					legend = new LegendPanel(sc, SWT.NONE);
					legend.setImageDescriptorProvider(new ImageDescriptorProvider() {
						@Override
						public ImageDescriptor getImageDescriptor(String image)
						{
							return Activator.getImageDescriptor(image);
						}
					});

					// The entries depend on the model's UI style and on this GraphInfo's filter
					// info.
					int uiStyle = graphModel.getUIStyle();
					addEntriesToLegend(legend, uiStyle, gfi);
					sc.setContent(legend);
					sc.setExpandHorizontal(true);
					sc.setExpandVertical(true);
					legend.pack();
					sc.setMinSize(legend.getSize());
					return sc;
				}

				public int getPercent()
				{
					// Gives the percent of the grandparent's width not taken by the legend, using
					// integer division. A 200-pixel legend in an 800-pixel area gives 100*600/800
					// = 75.
					int legendW = legend.getSize().x;
					int x = legend.getParent().getParent().getSize().x;
					int percent = (100 * (x - legendW)) / x;
					return percent;
				}
			};

			return cbi;
		}

		public boolean hasLegend()
		{
			return true;
		}

		public ISelectionListener getSelectionListener()
		{
			return null;
		}

		/**
		 * Get the filters of the graph.
		 * 
		 * @return a GraphFilterInfo instance
		 */
		public GraphFilterInfo getGraphFilterInfo()
		{
			return gfi;
		}

		/**
		 * Set the filters of this graph.
		 * 
		 * @param gfi a GraphFilterInfo instance
		 */
		@Override
		public void setGraphFilterInfo(GraphFilterInfo gfi)
		{
			this.gfi = gfi;
		}

		@Override
		public void dispose()
		{
			// Drops the filter reference and disposes the legend widget. The image is only
			// dereferenced because it comes from the plugin's image registry. The base cleanup
			// runs last.
			gfi = null;
			if (legend != null) {
				legend.dispose();
				legend = null;
			}

			if (methodImage != null) {
				methodImage = null;
			}

			super.dispose();
		}
	}

	/**
	 * Fills the legend in a fixed order: filters, node types, edge types, restriction markers.
	 */
	private void addEntriesToLegend(LegendPanel legend, int uiStyle, GraphFilterInfo gfi)
	{
		if (legend != null) {
			legend.setFilters(gfi);
		}

		addNodesToLegend(legend, uiStyle, false, graphModel.getNodeTypesForLegend());

		addEdgesToLegend(legend);

		addRestrictionMarkersToLegend(legend, graphModel.getRestrictionTypesForLegend());
	}

	/**
	 * Sorts node types by legend label using String.compareTo, so the order is case-sensitive. The
	 * image depends on the UI style: 2 uses the legend image, 0 the colour box, and any other
	 * style passes a null path. Each entry is keyed by the node type class.
	 */
	private void addNodesToLegend(LegendPanel legend, int uiStyle, boolean isJobCallgraph, Set<IGraphNodeLegendInfo> nodeTypesSetForLegend)
	{
		// order the list of nodes by the legend label alphabetically.
		List<IGraphNodeLegendInfo> nodeTypesList = new ArrayList<IGraphNodeLegendInfo>(nodeTypesSetForLegend);
		Collections.sort(nodeTypesList, new Comparator<IGraphNodeLegendInfo>() {
			@Override
			public int compare(IGraphNodeLegendInfo nodeType1, IGraphNodeLegendInfo nodeType2)
			{
				return nodeType1.getLegendLabel().compareTo(nodeType2.getLegendLabel());
			}
		});

		for (IGraphNodeLegendInfo nodeLegendInfo : nodeTypesList) {
			String imagePath = null;

			if (uiStyle == 2) {
				imagePath = nodeLegendInfo.getLegendImagePath();
			} else if (uiStyle == 0) {
				imagePath = nodeLegendInfo.getColorboxImagePath();
			}

			legend.placeLegendEntry(nodeLegendInfo.getNodeTypeClass(), imagePath, nodeLegendInfo.getLegendLabel());
		}
	}

	/**
	 * Restriction markers are placed in label order with their image path; no type class is
	 * passed.
	 */
	private void addRestrictionMarkersToLegend(LegendPanel legend, Set<IGraphRestrictionsLegendInfo> restrictionTypesSetForLegend)
	{
		// order the list of restriction markers by the legend label alphabetically.
		List<IGraphRestrictionsLegendInfo> restrictionTypesList = new ArrayList<IGraphRestrictionsLegendInfo>(restrictionTypesSetForLegend);
		Collections.sort(restrictionTypesList, new Comparator<IGraphRestrictionsLegendInfo>() {
			@Override
			public int compare(IGraphRestrictionsLegendInfo restrictType1, IGraphRestrictionsLegendInfo restrictType2)
			{
				return restrictType1.getLegendLabel().compareTo(restrictType2.getLegendLabel());
			}
		});

		for (IGraphRestrictionsLegendInfo restrictLegendInfo : restrictionTypesList) {
			legend.placeLegendEntry(restrictLegendInfo.getLegendImagePath(), restrictLegendInfo.getLegendLabel());
		}
	}

	/**
	 * Edge types come from the model and are placed sorted by label, like nodes but without a type
	 * class.
	 */
	private void addEdgesToLegend(LegendPanel legend)
	{
		Set<IGraphEdgeLegendInfo> edgeTypesSetForLegend = graphModel.getEdgeTypesForLegend();

		// order the list of edges by the legend label alphabetically.
		List<IGraphEdgeLegendInfo> edgeTypesList = new ArrayList<IGraphEdgeLegendInfo>(edgeTypesSetForLegend);
		Collections.sort(edgeTypesList, new Comparator<IGraphEdgeLegendInfo>() {
			@Override
			public int compare(IGraphEdgeLegendInfo edgeType1, IGraphEdgeLegendInfo edgeType2)
			{
				return edgeType1.getLegendLabel().compareTo(edgeType2.getLegendLabel());
			}
		});

		for (IGraphEdgeLegendInfo edgeLegendInfo : edgeTypesList) {
			legend.placeLegendEntry(edgeLegendInfo.getLegendImagePath(), edgeLegendInfo.getLegendLabel());
		}
	}

	/**
	 * JavaWaziNode is the only filterable type this job registers.
	 */
	private void addFilters(GraphFilterInfo gfi)
	{
		gfi.registerFilterType(JavaWaziNode.class);
	}

	@Override
	public void closing()
	{
		super.closing();
	}

}
