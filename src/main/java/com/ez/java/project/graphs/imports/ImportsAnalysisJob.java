/*
 * Runs an imports analysis as a graph job. It collects the input resources of the analysis, opens
 * a database connection for the analysis project, builds an ImportInheritModel from them and feeds
 * the resulting objects into an ImportsGraphModel. The constructor creates one
 * ImportMouseActionsHook. That hook is passed to the content provider in initGraphDetails,
 * registered as the default canvas mouse tool in buildComponents, and then given the analysis,
 * graph info, model and select job. Edge actions are added to the inherited menu, toolbar and
 * action-state handling, and a nested info adapter supplies the tab image, an input-based title
 * and a legend.
 */
package com.ez.java.project.graphs.imports;

import com.ez.analysis.db.utils.DbException;
import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.graphs.rao.ImportInheritModel;
import com.ez.java.project.graphs.rao.ImportInheritObject;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.utils.Utils;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.AbstractSharedAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.graph.model.GraphInfoAdapter;
import com.ez.workspace.analysis.graph.mouseHook.EZMouseTool;
import com.ez.workspace.analysis.listeners.EZClientGraphAnalysisJob;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZProjectIDSg;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportsAnalysisJob extends EZClientGraphAnalysisJob {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2018.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(ImportsAnalysisJob.class);

	/**
	 * Shared by the content provider and the canvas mouse tool, so both act on the same hook
	 * instance.
	 */
	private ImportMouseActionsHook mouseActionsHook = null;

	/**
	 * Created lazily in computeResults and only added to there.
	 */
	private List<IResource> resourcesInp;
	private List<ImportInheritObject> impInhObj;

	public ImportsAnalysisJob(EZEntityID id) {
		super(id);

		// The hook must exist before initGraphDetails runs, because the content provider is
		// constructed with it.
		mouseActionsHook = new ImportMouseActionsHook();
		impInhObj = new ArrayList<ImportInheritObject>();
		initGraphDetails();
	}	

	@Override
	protected void initGraphDetails() {
		// The info adapter registers this job as its close hook.
		graphInfo = new ImportsAnalysisGraphInfoAdapter(id);
		graphInfo.setCloseHook(this);

		graphModel = new ImportsGraphModel(new AnalysisGraphManager());
		// The manager is taken from the model so that the job and the model share one
		// AnalysisGraphManager.
		graphManager = graphModel.getGraphManager();

		// set the content provider if not already set
		if (graphInfo.getContentProviders() == null) {
			ImportsContentProvider icp = new ImportsContentProvider(mouseActionsHook);
			icp.setHasExport(true);
			graphInfo.setContentProvider(icp);
		}

		// Called last, after graphInfo, graphModel and graphManager are assigned, so the
		// superclass sees this job's instances.
		super.initGraphDetails();
	}

	protected void clearBeforeLoadGraph() {
		// NOOP
	}

	public void buildComponents(Composite composite) {
		// The superclass call comes first because it creates the canvas used below.
		super.buildComponents(composite);

		// Makes the hook-backed mouse tool the default, so clicks on the canvas go to
		// mouseActionsHook.
		canvas.getToolManager().register("mouse", new EZMouseTool(mouseActionsHook));
		canvas.getToolManager().setDefaultTool(canvas.getToolManager().getTool("mouse"));

		mouseActionsHook.setAnalysis(analysis);
		mouseActionsHook.setGraphInfo(graphInfo);
		mouseActionsHook.setGraphModel(graphModel);
		mouseActionsHook.setSelectJob(selectJob);

	}

	protected void computeResults(AbstractAnalysisGraphModel graphModel,
			IProgressMonitor monitor) {

		monitor.beginTask(
				Messages.getString(ImportsAnalysisJob.class,
						"dbConnection.task.text"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		monitor.setTaskName(Messages.getString(ImportsAnalysisJob.class,
				"dbConnection.task.name"));

		// Each input is an EZEntityID. If it has a proxy segment, its resource is used: folders
		// are expanded recursively into their files and any other resource is added directly. If
		// it has no proxy segment, every FILE resource of its project with the "java" filter is
		// added.
		List inputList = ((AbstractAnalysis) this.analysis).getInputs();
		ImportInheritModel impinh = null;

		if (resourcesInp == null) {
			resourcesInp = new ArrayList<IResource>();
		}
		EZEntityID inputId;
		Iterator iter = inputList.iterator();
		while (iter.hasNext()) {
			inputId = (EZEntityID) iter.next();

			EZProxyIDSg proxySg = (EZProxyIDSg) inputId
					.getSegment(EZProxyIDSg.class);
			EZProjectIDSg projectSg = (EZProjectIDSg) inputId
					.getSegment(EZProjectIDSg.class);
			EZProject project = projectSg.getEzProject();

			if (proxySg != null) {
				IResource resource = proxySg.getProxy().getResource();

				if (resource instanceof IFolder) {
					IFolder folder = (IFolder) resource;
					Set files = new HashSet();
					Set<IResource> inputs = getAllFiles(folder, files);
					resourcesInp.addAll(inputs);
				} else {
					resourcesInp.add(resource);
				}
			} else {
				List<String> listInp = new ArrayList<String>();
				listInp.add("java");
				Set<IResource> projectResources = project.getResources(
						IResource.FILE, listInp);
				resourcesInp.addAll(projectResources);
			}
		}

		Connection connection = null;
		// The connection is opened for the analysis project's name on the analysis server host and
		// port. Any failure is logged and rethrown as a DbException whose message names the
		// project and the operation type.
		EZProject prj = ((ImportsAnalysis) this.analysis).getPrj();
		String projName = prj.getName();
		try {
			connection = DBConnection.getConnection(
					this.analysis.getServerHost(),
					this.analysis.getServerPort(), projName);
		} catch (Exception e) {
			L.error("error at getting connection", e);

			throw new DbException(Utils.databaseNotReachedMeesage(projName,
					this.getAnalysis().getOperationType().toString()), e);
		}

		try {
		Map options = ((ImportsAnalysis) this.analysis).getOptions();
		((ImportsGraphModel) graphModel).setOptions(options);

		// The "imported" option must be present as a Boolean. It selects which of the two values
		// is passed as the second ImportInheritModel argument.
		boolean hasImportedRes = ((Boolean) options.get("imported"))
				.booleanValue();
		if (hasImportedRes) {
			impinh = new ImportInheritModel(resourcesInp,
					1, connection);
		} else {
			impinh = new ImportInheritModel(resourcesInp,
					12, connection);
		}
		impinh.setRepositorySettings(DBConnection.getRepositorySettings(
				prj.getProject(), this.analysis.getServerHost(),
				this.analysis.getServerPort()));

		// The model is read while the connection is still open; the finally block closes it
		// afterwards.
		impInhObj = impinh.getModel();
		((ImportsGraphModel) graphModel).setInput(impInhObj);
		((ImportsGraphModel) graphModel).setProject(prj);

		} finally {
		// The connection is closed whether building the model completes or throws.
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				L.error("error closing connection", e);
			}
		}
		}

		((ImportsGraphModel)graphModel).setStateListener(wuStateListener);
		// Hands the canvas to the state listener's part-state manager so state changes can act on
		// the displayed graph.
		wuStateListener.getWuPartStateManager().setCanvas(canvas);

		L.trace("model done: {}", impInhObj);
		monitor.done(); // finish task
	}

	public void makeGraphActions() {
		super.makeGraphActions();
		createEdgesActions();
	}

	public List getMenuItems() {
		List menus = super.getMenuItems();
		contributeEdgesEntries(menus);
		return menus;
	}

	/**
	 * The edge entries come first, then a separator, then the inherited tools.
	 */
	public List getToolBarItems() {
		List defaultTools = super.getToolBarItems();
		List toolbars = new ArrayList();
		contributeEdgesEntries(toolbars);
		toolbars.add(new Separator());
		toolbars.addAll(defaultTools);
		return toolbars;
	}

	public void changeActionsState(boolean state) {
		super.changeActionsState(state);
		changeEdgesActionsState();
	}

	/**
	 * Only traces the new selection; it changes no state.
	 */
	class SelChanged implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			L.trace("ImportsAnalysisJob : SelChanged : selectionChanged {}",
					event.getSelection());
		}
	}
	
	/**
	 * Walks the folder depth-first and adds every FILE member to the given set, creating the set
	 * if it is null. Any other member is treated as a folder and descended into. A CoreException
	 * is logged and the set gathered so far is returned.
	 */
	public static Set<IResource> getAllFiles(IFolder parentFold, Set files) {
		try {
			if (files == null) {
				files = new HashSet();
			}
			if(parentFold.members()!=null){
			for (int i = 0; i < parentFold.members().length; i++) {
				IResource child = parentFold.members()[i];
				if (child.getType() == IResource.FILE) {
					files.add(child);
				} else {
					getAllFiles((IFolder) child, files);
				}
			}
			return files;
			}
		} catch (CoreException e) {
			L.error("error at getting file children of resource: {}", parentFold, e);
		}
		return files;
	}

	class ImportsAnalysisGraphInfoAdapter extends GraphInfoAdapter {

		public ImportsAnalysisGraphInfoAdapter(EZEntityID id) {
			super(id);
		}

		public Image getImage() {
			// Created once and cached in the inherited image field.
			if (image == null) {
				image = Activator.getImageDescriptor("icons/importsAnalysis.png")
						.createImage();
			}
			return image;
		}

		/**
		 * The tooltip lists every input, while the tab text is truncated.
		 */
		public String getTooltip() {
			return getText(false);
		}

		public String getText() {
			return getText(true);
		}

		/**
		 * Joins the analysis input names with commas. When truncating, at most three are shown.
		 * For example, with five inputs the loop appends three names, then reaches idx 3 with
		 * names left, sets nr = 5 - 3 = 2 and uses the "analyse.title.with.more" message with the
		 * list and 2. With exactly three inputs the loop ends normally, and the plain title is
		 * used.
		 */
		public String getText(boolean truncate) {
			StringBuilder buf = new StringBuilder();

			EZEntityID entityID = getID();
			AnalysisIDSegment seg = (AnalysisIDSegment) entityID
					.getSegment(AnalysisIDSegment.class);
			int nr = 0;
			int idx = 0;
			boolean cut = false;
			if (seg != null) {
				AbstractAnalysis analysis = (AbstractAnalysis) seg.getAnalysis();
				Set set = analysis.getInputSet();

				if (set.iterator() != null) {
					int inptsSize = set.size();
					Iterator tIt = set.iterator();
					while (tIt.hasNext()) {
						if (truncate && (idx >= 3)) {
							nr = inptsSize - idx;
							cut = true;
							break;
						}
						if (buf.length() > 0) {
							buf.append(",");
						}
						buf.append((String) tIt.next());
						idx++;
					}
				}
			}
			String inputs = buf.toString();
			String label = Messages.getString(ImportsAnalysisJob.class,
					"analyse.title", new String[] { inputs });
			if (cut) {
				label = Messages.getString(ImportsAnalysisJob.class,
						"analyse.title.with.more", new Object[] { inputs,
								Integer.valueOf(nr) });
			}
			return label;
		}

		@Override
		public ComponentBuilderInterface getLegendControl() {
			// Builds ten legend entries, six for node kinds and four for edge kinds, inside a
			// scrollable composite whose minimum size is the packed legend size.
			return new ComponentBuilderInterface() {
				@Override
				public Composite buildComponent(Composite parent) {
					final ScrolledComposite sc = new ScrolledComposite(parent,
							SWT.H_SCROLL | SWT.V_SCROLL);
					legend = new LegendPanel(sc, SWT.NONE);

					legend.setImageDescriptorProvider(new ImageDescriptorProvider() {
						@Override
						public ImageDescriptor getImageDescriptor(String image) {
							return Activator.getImageDescriptor(image);
						}
					});

					legend.placeLegendEntry("icons/legend/darkCyan.gif",
							Messages.getString(ImportsAnalysisJob.class,
									"importOnDemandNode.legend.text"));
					legend.placeLegendEntry("icons/legend/gray.gif", Messages
							.getString(ImportsAnalysisJob.class,
									"startingClassNode.legend.text"));
					legend.placeLegendEntry("icons/legend/darkGray.gif", Messages
							.getString(ImportsAnalysisJob.class,
									"ClassNodelegend.text"));
					legend.placeLegendEntry("icons/legend/interfNode.gif", Messages
							.getString(ImportsAnalysisJob.class,
									"interfaceNode.legend.text"));
					legend.placeLegendEntry("icons/legend/enumNode.gif", Messages
							.getString(ImportsAnalysisJob.class,
									"enumNode.legend.text"));
					legend.placeLegendEntry("icons/legend/enumConstNode.gif",
							Messages.getString(ImportsAnalysisJob.class,
									"enumCtNode.legend.text"));
					legend.placeLegendEntry(
							"icons/legend/rightContinousBlackArrow.gif",
							Messages.getString(ImportsAnalysisJob.class,
									"inherit.legend.text"));
					legend.placeLegendEntry("icons/legend/rightDotGrayArrow.gif",
							Messages.getString(ImportsAnalysisJob.class,
									"import.legend.text"));
					legend.placeLegendEntry(
							"icons/legend/rightContinousBlueArrow.gif",
							Messages.getString(ImportsAnalysisJob.class,
									"innerOuterClass.legend.text"));
					legend.placeLegendEntry(
							"icons/legend/rightContinousRedArrow.gif",
							Messages.getString(ImportsAnalysisJob.class,
									"implement.legend.text"));

					EZEntityID entityID = getID();
					AnalysisIDSegment seg = (AnalysisIDSegment) entityID
							.getSegment(AnalysisIDSegment.class);
					AbstractSharedAnalysis analysis;
					// The analysis type's class is only logged at debug level; it does not change
					// the legend.
					if (seg != null) {
						analysis = (AbstractSharedAnalysis) seg.getAnalysis();
						EZAnalysisType type = analysis.getType();
						Class analysisClazz = type.getClazz();
						L.debug("{}", analysisClazz);
					}
					sc.setContent(legend);
					sc.setExpandHorizontal(true);
					sc.setExpandVertical(true);
					legend.pack();
					sc.setMinSize(legend.getSize());

					return sc;
				}

				// Returns the share of the legend's grandparent width not taken by the legend, in
				// whole percent. For example, a width of 400 with a 100-wide legend gives 100 *
				// 300 / 400 = 75. It relies on buildComponent having created the legend first.
				@Override
				public int getPercent() {
					int legendW = legend.getSize().x;
					int x = legend.getParent().getParent().getSize().x;
					int percent = 100 * (x - legendW) / x;

					return percent;
				}
			};
		}

		public boolean hasLegend() {
			return true;
		}

		/**
		 * No selection listener is supplied for this graph.
		 */
		public ISelectionListener getSelectionListener() {
			return null;
		}

	}

}
