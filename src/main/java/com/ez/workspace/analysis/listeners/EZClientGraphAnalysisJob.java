package com.ez.workspace.analysis.listeners;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.graph.gui.GraphView;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.graph.job.SelectJob;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.ez.workspace.analysis.graph.model.GraphInfoAdapter;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

/**
 * The job of a graph analysis. It computes the analysis' results (computeResults), has the model draw them into its
 * graph, fills the inventory trees and shows the graph in a {@link GraphView}.
 * <p>
 * Subclasses set graphInfo, graphModel and graphManager (by default the model's) in initGraphDetails, then call this
 * one, which makes the canvas of the graph.
 */
public abstract class EZClientGraphAnalysisJob extends AbstractAnalysisJob {

	protected final EZEntityID id;

	protected GraphInfoAdapter graphInfo;

	protected AbstractAnalysisGraphModel graphModel;

	protected TSEGraphManager graphManager;

	/** Draws the graph of the graph manager. */
	protected TSSwingCanvas canvas;

	/** Publishes the selections made in the graph. */
	protected SelectJob selectJob;

	protected WUStateListener wuStateListener;

	/** The filters of the graph, or null. */
	protected GraphFilterInfo gfi;

	/** The legend, once the view built it. */
	protected LegendPanel legend;

	/** The layout of the graph; the stand-in of the drawing library places the nodes on a grid whatever it is. */
	protected int currentLayoutType;

	private Canvas control;

	private IAction edgesAction;

	private IAction iconsAction;

	private boolean actionsEnabled;

	private boolean dirty;

	public EZClientGraphAnalysisJob(EZEntityID id) {
		// The job is named after the ID until run renames it to the graph info's title. A null ID
		// fails here.
		super(id.toString());
		this.id = id;
		// Every job has its own select job and state listener, made before the subclass sets its
		// model.
		selectJob = new SelectJob();
		wuStateListener = new WUStateListener();
	}

	/** Makes the canvas of the graph manager that the subclass set, and its overview. */
	protected void initGraphDetails() {
		// graphInfo and graphModel must be set before this. A graph manager the subclass set is
		// kept; otherwise the model's is drawn.
		if (graphManager == null) {
			graphManager = graphModel.getGraphManager();
		}
		canvas = new TSSwingCanvas(graphManager);
		// The overview draws from the same canvas, so it shows what the view shows.
		graphInfo.setOverviewComponent(new TSEOverviewComponent(canvas));
	}

	/** Computes what the model draws. */
	protected abstract void computeResults(AbstractAnalysisGraphModel graphModel, IProgressMonitor monitor);

	/** Before the graph is drawn again: the inventory categories are emptied. */
	protected void clearBeforeLoadGraph() {
		// Emptied before computing, so categories of an earlier run do not mix with this run's.
		graphModel.getOutForStructView().clear();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		try {
			// beginJob may ask the server for permission. A refusal or a cancel ends the run as
			// cancelled, and the finally block still reports it.
			if (!beginJob(monitor)) {
				result = Status.CANCEL_STATUS;
				return result;
			}
			setName(graphInfo.getText());
			// The order matters: the categories are cleared, the results computed, and then the
			// model draws. A cancel while computing skips the drawing.
			clearBeforeLoadGraph();
			computeResults(graphModel, monitor);
			if (monitor.isCanceled()) {
				result = Status.CANCEL_STATUS;
				return result;
			}
			graphModel.loadGraph(monitor);
			result = finalTSGraphOperations(monitor, result);
		} catch (RuntimeException e) {
			// A null message becomes the text "null" instead of failing the status.
			result = new Status(IStatus.ERROR, "com.ez.java.project", String.valueOf(e.getMessage()), e); //$NON-NLS-1$
		} finally {
			// Runs on every path, so the analysis hears every outcome, cancels and failures
			// included.
			monitor.done();
			analysis.jobFinished(result);
		}
		return result;
	}

	/**
	 * After the graph was drawn: the inventory trees get the model's categories and, in the workbench, the graph is
	 * shown.
	 */
	protected IStatus finalTSGraphOperations(IProgressMonitor monitor, IStatus result) {
		// Every provider gets the same category map.
		if (graphInfo.getContentProviders() != null) {
			for (StructureContentProvider provider : graphInfo.getContentProviders()) {
				provider.setInputTree(graphModel.getOutForStructView());
			}
		}
		if (PlatformUI.isWorkbenchRunning()) {
			// An Eclipse job runs on a worker thread, so the view is shown later on the UI thread.
			// Outside a running workbench, the graph is built but not shown.
			Display.getDefault().asyncExec(() -> GraphView.show(this));
		}
		return result;
	}

	/**
	 * Builds the view of the graph in the parent: an SWT canvas that shows the drawing of the graph's canvas and hands
	 * it the mouse clicks.
	 */
	@Override
	public void buildComponents(Composite parent) {
		// The SWT canvas takes the graph's preferred size and scrolls inside the composite.
		final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		control = new Canvas(scrolled, SWT.DOUBLE_BUFFERED);
		scrolled.setContent(control);
		java.awt.Dimension size = canvas.getPreferredSize();
		// At least 1 by 1, since an image of zero width or height cannot be made.
		control.setSize(Math.max(size.width, 1), Math.max(size.height, 1));
		// Each paint renders the whole graph to a new image and disposes it at once, so no SWT
		// image outlives the paint.
		control.addPaintListener(e -> {
			Point s = control.getSize();
			Image image = new Image(e.display, paint(s.x, s.y));
			e.gc.drawImage(image, 0, 0);
			image.dispose();
		});
		control.addListener(SWT.MouseUp, e -> {
			// The SWT mouse-up becomes an AWT click on the Swing canvas. Button 3 stays the right
			// button and the popup trigger, and any other button becomes button 1. The SWT click
			// count goes along, so a double click stays a double click.
			MouseEvent awt = new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, e.x, e.y,
					e.count, e.button == 3, e.button == 3 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
			// The canvas' listeners are called directly, on the SWT thread.
			for (MouseListener l : canvas.getMouseListeners()) {
				l.mouseClicked(awt);
			}
			// Redrawn after every click, since a click may change the selection or the graph.
			control.redraw();
		});
		if (gfi != null) {
			// The filters redraw this view when they change.
			gfi.setRedraw(this::redraw);
		}
	}

	/** The drawing of the graph's canvas, as SWT image data. */
	private ImageData paint(int width, int height) {
		// TYPE_INT_RGB pixels come back from getRGB as 0xAARRGGBB. The 24-bit palette's masks read
		// only the low 24 bits: 0xFFFF0000 gives pure red.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		// The canvas takes the size of the SWT control before it prints, so the drawing fills the
		// image.
		canvas.setSize(width, height);
		canvas.print(g);
		g.dispose();
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		// Row y starts at y * width in the pixel array; with a width of 200, row 3 starts at 600.
		for (int y = 0; y < height; y++) {
			data.setPixels(0, y, width, pixels, y * width);
		}
		return data;
	}

	/** Redraws the view of the graph, if it is built. */
	protected void redraw() {
		// It can be called off the UI thread, since the redraw is posted to the display. The
		// control is checked again there, as it may have been disposed by then.
		if (control != null && !control.isDisposed()) {
			control.getDisplay().asyncExec(() -> {
				if (!control.isDisposed()) {
					control.redraw();
				}
			});
		}
	}

	/** Makes the actions of the view's toolbar and menu. */
	public void makeGraphActions() {
	}

	/** Makes the action that shows or hides the edges. */
	protected void createEdgesActions() {
		edgesAction = new Action("Show edges", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
			@Override
			public void run() {
				// Unchecking hides every edge. Checking shows an edge only where the filters and
				// both of its nodes allow it.
				boolean on = isChecked();
				for (TSGraph graph : graphManager.graphs()) {
					for (TSEdge edge : graph.edges()) {
						// an edge shows again only where the filters let it and both its nodes show
						edge.setVisible(on && (gfi == null || gfi.isShown(edge)) && edge.getSourceNode().isVisible()
								&& edge.getTargetNode().isVisible());
					}
				}
				if (gfi != null) {
					gfi.setEdgesShown(on);
				}
				redraw();
			}
		};
		// Starts checked: edges are shown.
		edgesAction.setChecked(true);
	}

	/** The commands that lay the graphs out again, one per graph: each does {@link #doLayout(int, TSEGraph)}. */
	protected List<TSCommand> doLayout(final int layoutType) {
		// The commands are only made here. They lay the graphs out when done, for instance by
		// transmitCommands.
		List<TSCommand> commands = new ArrayList<TSCommand>();
		for (final TSGraph graph : graphManager.graphs()) {
			commands.add(new TSCommand() {
				@Override
				public void doAction() {
					doLayout(layoutType, (TSEGraph) graph);
				}
			});
		}
		return commands;
	}

	/** Does the commands and redraws the graph. */
	protected void transmitCommands(List<TSCommand> commands) {
		// Done in order on the calling thread, then the view is redrawn once.
		for (TSCommand command : commands) {
			command.doAction();
		}
		redraw();
	}

	/** Makes the action that draws the nodes with their SVG images (UI style 2) or in colours (UI style 0). */
	protected void createIconActions() {
		iconsAction = new Action("Show icons", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
			@Override
			public void run() {
				// The model's drawing is updated first, so the legend and the view show the new
				// style.
				graphModel.setUIStyle(isChecked() ? 2 : 0);
				graphModel.updateDrawing();
				refreshLegend();
				redraw();
			}
		};
		// Checked only when the model already uses style 2. Any other style shows unchecked.
		iconsAction.setChecked(graphModel.getUIStyle() == 2);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void contributeIconEntries(List items) {
		if (iconsAction != null) {
			items.add(iconsAction);
		}
	}

	protected void changeIconsActionsState(boolean state) {
		if (iconsAction != null) {
			iconsAction.setEnabled(state);
		}
	}

	/** Lays the legend out again, once it is built. */
	protected void refreshLegend() {
		// Nothing is done before the view built the legend or after it was disposed.
		if (legend != null && !legend.isDisposed()) {
			legend.layout(true);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void contributeEdgesEntries(List items) {
		if (edgesAction != null) {
			items.add(edgesAction);
		}
	}

	/**
	 * Lays the graph out again. The drawing library's stand-in has no layout algorithm (of any type): the nodes are
	 * placed anew on the canvas' grid. There is no command to undo, so null is returned.
	 */
	protected TSCommand doLayout(int type, TSEGraph graph) {
		graph.clear();
		redraw();
		return null;
	}

	/** Called when the view of the graph closes: the model lets go of the graph. */
	public void closing() {
		graphModel.dispose();
	}

	/** The actions of the view's menu. */
	@SuppressWarnings("rawtypes")
	public List getMenuItems() {
		// A new empty list on every call, so callers may add to it.
		return new ArrayList();
	}

	/** The actions and separators of the view's toolbar. */
	@SuppressWarnings("rawtypes")
	public List getToolBarItems() {
		return new ArrayList();
	}

	/** Enables the actions (when the graph is shown) or disables them. */
	public void changeActionsState(boolean state) {
		// Only the state is kept here. The edges action takes it up in changeEdgesActionsState.
		actionsEnabled = state;
	}

	/**
	 * Applies the state last given to changeActionsState, so call it after that.
	 */
	protected void changeEdgesActionsState() {
		if (edgesAction != null) {
			edgesAction.setEnabled(actionsEnabled);
		}
	}

	public SelectJob getSelectJob() {
		return selectJob;
	}

	@Override
	public GraphInfo getGraphInfo() {
		return graphInfo;
	}

	@Override
	public void init() {
		initGraphDetails();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void markAsDirty() {
		// Never cleared in this class: once dirty, the job stays dirty.
		dirty = true;
	}
}
