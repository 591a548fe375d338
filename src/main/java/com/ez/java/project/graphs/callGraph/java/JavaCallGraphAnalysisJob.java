/*
 * Builds and displays a Java call graph for the analysis's input files. The constructor creates
 * the mouse hook and then calls initGraphDetails, which sets up the graph info adapter, model,
 * graph manager, content providers, filter info and call graph builder that the later methods use.
 * computeResults resolves each input file to a database resource and turns it into a FileItem
 * start item. It then runs the shared CallGraphBuilder and hands the resulting call graph, project
 * and canvas to the JavaCallGraphModel, and finalTSGraphOperations sets up the legend filters over
 * the model's nodes. Right-clicking an incomplete node offers an action that reruns the builder
 * from that node and from matching method-call nodes, then reloads and lays out the graph.
 */
package com.ez.java.project.graphs.callGraph.java;

import com.ez.analysis.db.model.Project;
import com.ez.analysis.db.model.Resource;
import com.ez.analysis.db.service.AccessPoint;
import com.ez.analysis.db.service.ProjectManager;
import com.ez.internal.analysis.config.inputs.EZJavaFile;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.internal.utils.Utils;
import com.ez.java.project.graphs.callGraph.JavaCallGraphTSBuilder;
import com.ez.java.project.graphs.callGraph.JavaMouseActionsHook;
import com.ez.java.project.graphs.callGraph.java.items.FileItem;
import com.ez.java.project.graphs.callGraph.java.items.Item;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.workspace.analysis.AbstractSharedAnalysis;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.EZNodeHidingManager;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.graph.job.GraphTSJobAdapter;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.graph.model.GraphInfoAdapter;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.graph.mouseHook.EZMouseTool;
import com.ez.workspace.analysis.listeners.EZClientGraphAnalysisJob;
import com.ez.workspace.utils.EclipseProjectsUtils;
import com.tomsawyer.drawing.complexity.TSHidingManager;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java Call Graph Analysis Job
 * 
 */
public class JavaCallGraphAnalysisJob extends EZClientGraphAnalysisJob {
	public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
			"Licensed Materials - Property of Example Corp.\n" + //$NON-NLS-1$
			"0000-000\n" + //$NON-NLS-1$
			"\ufffd\ufffd Copyright Example Corp. 2003, 2016.\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$	

	/**
	 * Used by computeResults to log a missing project manager or a failure while resolving input
	 * files.
	 */
	private static final Logger L = LoggerFactory.getLogger(JavaCallGraphAnalysisJob.class);
	/**
	 * Set from the analysis in computeResults and then passed to the builder and the model.
	 */
	private JavaProject jPrj;
	/**
	 * Holds the project name when the analysis takes all resources, otherwise the comma-joined
	 * input file names; computeResults pushes it to the adapter for the tab title.
	 */
	private String viewTabLabel = ""; //$NON-NLS-1$
	private JavaCallGraphActionsHook mouseActionsHook = null;

	/**
	 * Created at the end of initGraphDetails and shared by computeResults and CGProgressAction,
	 * which each set start items on it before calling start.
	 */
	CallGraphBuilder cgBuilder = null;
	/**
	 * The visible-nodes-only provider, kept in a field because it is also registered with the
	 * hiding manager.
	 */
	FilteredContentProvider filtered;

	/**
	 * Supplies the tab title, tooltip, icon and legend; setViewTabLabel and setGraphModel must be
	 * called before the text or the legend is built.
	 */
	class CallGraphInfoAdapter extends GraphInfoAdapter {
		/**
		 * Graph Filter Information
		 */
		GraphFilterInfo gfi = null;

		/**
		 * Graph Model
		 */
		JavaCallGraphModel graphModel = null;

		/**
		 * View Tab Label
		 */
		String viewTabLabel = ""; //$NON-NLS-1$

		public void setViewTabLabel(String viewTabLabel) {
			this.viewTabLabel = viewTabLabel;
		}

		public void setGraphModel(JavaCallGraphModel graphModel) {
			this.graphModel = graphModel;
		}

		public CallGraphInfoAdapter(EZEntityID id) {
			super(id);
		}

		public GraphFilterInfo getGraphFilterInfo() {
			return gfi;
		}

		@Override
		public void setGraphFilterInfo(GraphFilterInfo gfi) {
			this.gfi = gfi;
		}

		public Image getImage() {
			// The icon is created on first request and cached in the inherited image field.
			if (image == null) {
				image = Activator.getImageDescriptor("icons/callgraph.gif") //$NON-NLS-1$
						.createImage();
			}
			return image;
		}

		public String getTooltip() {
			// The tooltip always shows the full, untruncated title.
			return getText(false);
		}

		@Override
		public String getText() {
			// The title is shortened only when the analysis was not given every project resource.
			boolean allInputsTaken = ((JavaCallGraphAnalysis) JavaCallGraphAnalysisJob.this.analysis).isAllResourcesTaken();
			return getText(!allInputsTaken);
		}

		/**
		 * With truncate set and more than three inputs, the title lists the first three names
		 * without extensions plus a count of the rest. For example, inputs A.java to E.java give
		 * the label "A,B,C" and nr = 2 under the "analyse.title.with.more" message. Otherwise the
		 * stored viewTabLabel is used, and the local variable below shadows that field.
		 */
		public String getText(boolean truncate) {
			String text = Messages.getString(JavaCallGraphAnalysisJob.class, "analyse.title", //$NON-NLS-1$
					new String[] { viewTabLabel });

			if (truncate) {
				int maxVisible = 3;
				List<EZJavaFile> inputList = ((JavaCallGraphAnalysis) JavaCallGraphAnalysisJob.this.analysis).getInputsEZObj();
				if (inputList.size() > maxVisible) {
					String viewTabLabel = "";//$NON-NLS-1$
					int nr = inputList.size() - maxVisible;
					int idx = 0;
					for (EZObjectType file : inputList) {
						String fileNameWithoutExt = Utils.removeExtension(file.getName());
						// The name is computed before this check, but the loop stops once three
						// names have been appended.
						if (idx >= maxVisible) {
							break;
						}
						if (idx > 0) {
							viewTabLabel += ",";//$NON-NLS-1$
						}
						viewTabLabel += fileNameWithoutExt;
						idx++;
					}
					
					text = Messages.getString(JavaCallGraphAnalysisJob.class, "analyse.title.with.more",//$NON-NLS-1$
							new Object[] { viewTabLabel, Integer.valueOf(nr) });
				}
			}
			return text;
		}

		public ComponentBuilderInterface getLegendControl() {
			// Stores the LegendPanel in the job's legend field, which getPercent and refreshLegend
			// later read.
			return new ComponentBuilderInterface() {

				@Override
				public Composite buildComponent(Composite parent) {
					final ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
					final Composite parentM = new Composite(sc, SWT.NONE);
					GridLayout gLay = new GridLayout();
					sc.setLayout(gLay);
					gLay.verticalSpacing = 0;
					parentM.setLayout(gLay);
					GridData gd = new GridData();

					gd.horizontalAlignment = GridData.FILL;
					gd.verticalAlignment = GridData.FILL;
					gd.grabExcessHorizontalSpace = true;
					gd.grabExcessVerticalSpace = true;
					parentM.setLayoutData(gd);

					JavaCallGraphAnalysisJob.this.legend = new LegendPanel(parentM, SWT.NONE);

					// Relies on graphModel and gfi, both set by initGraphDetails before any legend
					// is built.
					JavaCallGraphTSBuilder.addEntriesToLegend(JavaCallGraphAnalysisJob.this.legend,
							CallGraphInfoAdapter.this.graphModel.getUIStyle(), CallGraphInfoAdapter.this.gfi);

					sc.setContent(parentM);

					sc.setExpandHorizontal(true);
					sc.setExpandVertical(true);
					parentM.pack();
					// Fixing the minimum size to the packed size makes the scroll bars appear when
					// the legend area is smaller than its content.
					sc.setMinSize(parentM.getSize());
					return sc;
				}

				@Override
				public int getPercent() {
					// legendW starts at 1 and becomes the width of the widest child of the
					// legend's container. x is the width of the parent passed to buildComponent.
					// The result is the share left for the graph; for example, x = 800 and legendW
					// = 200 give 100*600/800 = 75.
					int legendW=1;
					for (int i = 0 ; i < JavaCallGraphAnalysisJob.this.legend.getParent().getChildren().length; i++){
						Control ctrl = JavaCallGraphAnalysisJob.this.legend.getParent().getChildren()[i];
						legendW = Math.max(legendW, ctrl.getSize().x);

					}
					int x = JavaCallGraphAnalysisJob.this.legend.getParent().getParent().getParent().getSize().x;
					int percent = 100*(x-legendW)/x;
					return percent;
				}

			};
		}

		public boolean hasLegend() {
			return true;
		}

		public ISelectionListener getSelectionListener() {
			// This graph registers no selection listener.
			return null;
		}

	}

	public JavaCallGraphAnalysisJob(EZEntityID id) {
		super(id);
		// The hook must exist before initGraphDetails runs, because the content providers created
		// there receive it.
		mouseActionsHook = new JavaCallGraphActionsHook();
		initGraphDetails();
	}

	/**
	 * Context-menu action that expands the graph from one incomplete node; its work runs in a
	 * CGProgressJob marked as a user job.
	 */
	class CGProgressAction extends GraphTSJobAdapter.ProgressAction {

		CallNode callNode;

		public CGProgressAction(String text, int style, AbstractSharedAnalysis analysis) {
			super(text, style);

			job = new CGProgressJob();
			job.setUser(true);
		}

		public void setStartNode(CallNode callNode) {
			this.callNode = callNode;
		}

		@Override
		public void execute(IProgressMonitor monitor) {
			// The builder works on a copy of the analysis made for the call graph.
			JavaCallGraphAnalysis copy = ((JavaCallGraphAnalysis) JavaCallGraphAnalysisJob.this.analysis).getCopyForCallGraph();

			Map<CallNode, List<Item>> itmsMap = cgBuilder.getItmsWithLimitMap();
			Set<CallNode> setItms = itmsMap.keySet();

			List<Item> startItems = new ArrayList<Item>();
			// The processed map is captured before rebuilding so that loadWithVisible can restore
			// what was already shown.
			Map processed = ((JavaCallGraphModel) JavaCallGraphAnalysisJob.this.graphModel).getProcessed();

			Set<CallNode> incp = new HashSet<CallNode>();

			// Add start items
			List<Item> items = itmsMap.get(callNode);

			startItems.addAll(items);
			// The clicked node becomes a level-0, complete start node.
			callNode.setLevel(0);
			callNode.setIncomplete(false);
			incp.add(callNode);
			// Removing the key from the key set also removes the node from the map returned by
			// getItmsWithLimitMap, so the loop below does not match the node against itself.
			setItms.remove(callNode);

			Set ids = new HashSet();
			for (Item itm : items) {
				ids.add(itm.id);
			}

			// Another node becomes a start node too only if its item id set equals the clicked
			// node's set exactly and it is a method call of the same type. Its name, class,
			// created class, package and file must match ignoring case, and its classID and
			// parameter types must be equal; any other node type is never merged.
			for (CallNode caller : setItms) {
				List<Item> itms = itmsMap.get(caller);

				Set cIds = new HashSet();
				for (Item itm : itms) {
					cIds.add(itm.id);
				}

				if (cIds.equals(ids)) {

					int type = caller.getType();
					if (type == callNode.getType()) {
						if (type == CallNode.METHOD_CALL) {
							MethodCallNode mc = (MethodCallNode) caller;
							MethodCallNode cn = (MethodCallNode) callNode;

							if (cn.getName().equalsIgnoreCase(mc.getName()) && cn.getClsName().equalsIgnoreCase(mc.getClsName()) &&
									cn.getCrClsName().equalsIgnoreCase(mc.getCrClsName()) && cn.getPackageName().equalsIgnoreCase(mc.getPackageName()) &&
									cn.classID.intValue() == mc.classID.intValue() && cn.getFileName().equalsIgnoreCase(mc.getFileName()) && cn.getParamTypes().equals(mc.getParamTypes())) {

								caller.setLevel(0);
								caller.setIncomplete(false);
								incp.add(caller);
								startItems.addAll(itms);
							}
						}
					}
				}
			}
			// Unlike computeResults, this run passes true to start and uses the copied analysis.
			cgBuilder.setAnalysis(copy);
			cgBuilder.setStartItems(startItems);
			cgBuilder.start(monitor, true);
			((JavaCallGraphModel) JavaCallGraphAnalysisJob.this.graphModel).setCallGraph(cgBuilder.getCg());

			// Start nodes are added to the new call graph only after the model holds it, and they
			// include the clicked node and every node that matched.
			for (Iterator<CallNode> it = incp.iterator(); it.hasNext();) {
				cgBuilder.getCg().addStartNode(it.next());
			}

			((JavaCallGraphModel) JavaCallGraphAnalysisJob.this.graphModel).loadWithVisible(monitor, processed);

			// Reapplies the current layout to the reloaded graph before the monitor is closed.
			JavaCallGraphAnalysisJob.this.doLayout();
			monitor.done();
		}

		private class CGProgressJob extends ProgressJob {

			@Override
			public boolean belongsTo(Object family) {
				// Joining the "GRAPH_JOB" family lets family-based job queries find this job as
				// well.
				if (family.equals("GRAPH_JOB")) { //$NON-NLS-1$
					return true;
				}
				return super.belongsTo(family);
			}

			@Override
			public GraphInfo getGraphInfo() {
				return JavaCallGraphAnalysisJob.this.graphInfo;
			}
		}
	}

	/**
	 * Created on the first qualifying right-click and reused; each menu resets its checked state
	 * and start node.
	 */
	public CGProgressAction cgAction = null;

	class JavaCallGraphActionsHook extends JavaMouseActionsHook {

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public List getRightClickContributions(TSENode tsNode) {

			List mItems = super.getRightClickContributions(tsNode);
			mItems.add(new Separator());

			if (tsNode != null) {

				// Only nodes carrying the is_incomplete attribute are checked, and the action is
				// offered only when the model's CallNode for that node reports incomplete.
				if (tsNode.getAttributeValue("is_incomplete") != null) { //$NON-NLS-1$

					CallNode callNode = ((JavaCallGraphModel) graphModel).getCallNode(tsNode);
					boolean isIncomplete = callNode.isIncomplete();
					if (isIncomplete) {
						if (cgAction == null) {
							cgAction = new CGProgressAction(Messages.getString(JavaCallGraphAnalysisJob.class, "cgAction.name"), IAction.AS_CHECK_BOX, analysis); //$NON-NLS-1$
							cgAction.setImageDescriptor(Activator.getImageDescriptor("icons/callgraph.gif"));//$NON-NLS-1$
						}
						cgAction.setChecked(false);
						cgAction.setStartNode(callNode);
						mItems.add(new ActionContributionItem(cgAction));
					}
				}
			}
			return mItems;
		}
	}

	/**
	 * Initialize the graph details, also content providers are added and different from non filtered - default
	 */
	@Override
	protected void initGraphDetails() {
		// Order matters here: the adapter and model are created first, then the providers and
		// filter info, then the super call, and finally the builder.
		graphInfo = new CallGraphInfoAdapter(id);
		graphInfo.setCloseHook(this);
		graphModel = new JavaCallGraphModel(new AnalysisGraphManager());

		graphManager = graphModel.getGraphManager();

		// The two providers are built only when the adapter has none yet.
		if(graphInfo.getContentProviders() == null) {
			Set<StructureContentProvider> prov = new HashSet<StructureContentProvider>();
			filtered = new FilteredContentProvider(mouseActionsHook, Messages.getString(JavaCallGraphAnalysisJob.class, "showVisibleNodes.action.name"), true); //$NON-NLS-1$ 
			filtered.setToolbarImage(Activator.getImageDescriptor("icons/filter_16x16.gif")); //$NON-NLS-1$
			filtered.setHasExport(false);			
			FilteredContentProvider notFiltered = new FilteredContentProvider(mouseActionsHook, Messages.getString(JavaCallGraphAnalysisJob.class, "showAllNodes.action.name"), false); //$NON-NLS-1$
			// The all-nodes provider is the default view, while the filtered one shows visible
			// nodes only.
			notFiltered.setDefault(true);
			notFiltered.setHasExport(false);
			notFiltered.setToolbarImage(Activator.getImageDescriptor("icons/treeview.gif")); //$NON-NLS-1$
			TSHidingManager hidingManager = TSEHidingManager.getManager(graphManager);
			// The filtered provider is registered for hiding only when the manager is an
			// EZNodeHidingManager.
			if (hidingManager instanceof EZNodeHidingManager) {
				((EZNodeHidingManager) hidingManager).add(filtered);
			}
			prov.add(filtered);
			prov.add(notFiltered);
			graphInfo.setContentProviders(prov);
		}

		gfi = new GraphFilterInfo();
		graphInfo.setGraphFilterInfo(gfi);
		((CallGraphInfoAdapter) graphInfo).setGraphModel((JavaCallGraphModel) graphModel);
		super.initGraphDetails();

		cgBuilder = new CallGraphBuilder();
	}

	@Override
	public void buildComponents(Composite composite) {
		super.buildComponents(composite);
		// Makes the hook-driven mouse tool the default, then gives the hook the analysis, graph
		// info, model and select job it needs for its menus and actions.
		canvas.getToolManager().register("mouse", new EZMouseTool(mouseActionsHook)); //$NON-NLS-1$

		canvas.getToolManager().setDefaultTool(canvas.getToolManager().getTool("mouse")); //$NON-NLS-1$
		mouseActionsHook.setAnalysis(analysis);
		mouseActionsHook.setGraphInfo(graphInfo);
		mouseActionsHook.setGraphModel(graphModel);
		mouseActionsHook.setSelectJob(selectJob);
	}

	@Override
	protected void computeResults(AbstractAnalysisGraphModel graphModel, IProgressMonitor monitor) {
		List<EZJavaFile> inputList = ((JavaCallGraphAnalysis) analysis).getInputsEZObj();
		jPrj = ((JavaCallGraphAnalysis) analysis).getJProject();
		List<Item> startItems = new ArrayList<Item>();
		String inputResources = ""; //$NON-NLS-1$
		String prjName = jPrj.getName();
		// When no project manager is returned, only a warning is logged and the builder still runs
		// with an empty start list.
		ProjectManager pm = AccessPoint.getProjectManager(prjName, analysis.getServerHost(), analysis.getServerPort());
		if(pm != null){
		 
			String sid = EclipseProjectsUtils.getProjectSid(jPrj.getProject());
			// A start item is added for a file only when this database project is found; the file
			// name is still added to the tab label either way.
			Project dbPrj = pm.getProject(prjName, sid, null, ProjectManager.JAVA_PROJECT, false);
			try {

				for (EZObjectType file : inputList) {

					EZEntityID entity = file.getEntID();
					String fileNameWithoutExt = Utils.removeExtension(file.getName());
					if (!inputResources.isEmpty()) {
						inputResources += ","; //$NON-NLS-1$
					}
					inputResources += fileNameWithoutExt;

					EZProxyIDSg proxySg = (EZProxyIDSg) entity.getSegment(EZProxyIDSg.class);  
					EZProxy jfp = proxySg.getProxy();
					IResource ires = jfp.getResource(); 

					String resName = ires.getName();
					String ext = ires.getFileExtension();
					// Strips the extension from the resource name, for example "Foo.java" with
					// extension "java" gives 8 - 4 - 1 = 3 characters, "Foo".
					resName = resName.substring(0, resName.length() - ext.length() -1); 
					String resPath = ires.getProjectRelativePath().toString(); 
					// Keeps the path up to the file name, for example "src/com/x/Foo.java" becomes
					// "src/com/x/".
					resPath = resPath.substring(0, resPath.indexOf(resName)  );
					  
					if (dbPrj != null) {
						Item item = new FileItem();
						item.setEntityID(entity);
						Resource res = new Resource(resName, dbPrj, resPath);
						((FileItem) item).setResource(res);
						item.setPrjID(dbPrj.getId());
						startItems.add(item);
					}
				}
			} catch (Exception ex) {
				// Any exception ends the loop; start items collected before it are kept and used.
				L.error("Cannot connect to DB ", ex); //$NON-NLS-1$
			}
		} else {
			L.warn("db connection null for prj: " + prjName); //$NON-NLS-1$
		}
		// The tab label is the project name when every resource is an input, otherwise the
		// comma-joined file names gathered above.
		if (((JavaCallGraphAnalysis) analysis).isAllResourcesTaken()) {
			// all project resources are taken as inputs
			viewTabLabel = jPrj.getName();
		} else {
			viewTabLabel = inputResources;
		}
		((CallGraphInfoAdapter) graphInfo).setViewTabLabel(viewTabLabel);
		cgBuilder.setStartItems(startItems);

		cgBuilder.setServerHost(analysis.getServerHost());

		cgBuilder.setProject(jPrj.getProject());

		// This initial run passes false to start, unlike the expansion in CGProgressAction.
		cgBuilder.start(monitor, false);
		// The adapter's dirty flag comes from the builder's status after the run.
		graphInfo.setDirty(cgBuilder.getDirtyStatus());

		((JavaCallGraphModel) graphModel).setCallGraph(cgBuilder.getCg());
		((JavaCallGraphModel) graphModel).setStateListener(wuStateListener);

		((JavaCallGraphModel) graphModel).setProject(jPrj);

		// The state manager and the model both get the canvas created by buildComponents.
		wuStateListener.getWuPartStateManager().setCanvas(canvas);
		((JavaCallGraphModel) graphModel).setCanvas(canvas);
	}

	@Override
	protected IStatus finalTSGraphOperations(IProgressMonitor monitor, IStatus result) {
		IStatus st = null;

		// gfi is set in initGraphDetails. The filters are initialised over the TS nodes in the
		// model's callToTS map before the superclass finishes the graph.
		if (gfi != null) {
			JavaCallGraphTSBuilder.addFilters(gfi);
			Collection<TSGraphMember> nodes = new HashSet<TSGraphMember>();
			nodes.addAll(((JavaCallGraphModel) graphModel).callToTS.values());
			gfi.initFilters(graphManager, graphModel.getGraph(), canvas, (TSEOverviewComponent) graphInfo.getOverviewComponent(), nodes);
		}
		st = super.finalTSGraphOperations(monitor, result);

		return st;
	}

	private void doLayout() {
		// Reapplies the layout type currently selected on the job and sends the resulting commands
		// to the canvas.
		List<TSCommand> cmds = doLayout(currentLayoutType);
		transmitCommands(cmds);
		canvas.requestFocus();
	}

	@Override
	public void makeGraphActions() {
		// Edge and icon actions are created here so that the menu, toolbar and state methods below
		// can contribute or toggle them.
		super.makeGraphActions();
		createEdgesActions();
		createIconActions();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getMenuItems() {
		List menus = super.getMenuItems();

		contributeEdgesEntries(menus);
		contributeIconEntries(menus);
		return menus;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getToolBarItems() {
		List defaultTools = super.getToolBarItems();
		// Edge entries come first, then a separator, then the default tools.
		List toolbars = new ArrayList();
		contributeEdgesEntries(toolbars);
		toolbars.add(new Separator());
		toolbars.addAll(defaultTools);

		return toolbars;
	}

	@Override
	public void changeActionsState(boolean state) {
		super.changeActionsState(state);
		// Edge actions update their state without the flag, while icon actions receive it.
		changeEdgesActionsState();
		changeIconsActionsState(state);
	}

	@Override
	protected void refreshLegend() {
		super.refreshLegend();
		// The legend is null until the legend control is built, and it is refreshed only while it
		// is undisposed and visible.
		if(legend != null){
			if (!legend.isDisposed() && legend.isVisible()) {
				legend.refreshButtonsAndLbls();
			}
		}
	}
}
