/*
 * Keeps a graph legend's filter buttons and the filter registry in step with edge hiding. When the
 * hiding manager reports a batch of edges hidden or unhidden, the listener stores that batch and
 * its direction. notifyChange then collects each edge's class_name type and either ticks the
 * matching legend buttons while registering their types, or, with no live legend, registers the
 * types directly. Single-edge and node events are ignored. The legend, graph manager and filter
 * info must be set through the setters before a batch arrives, because notifyChange reads all
 * three.
 */
package com.ez.java.project.graphs.erd;

import com.ez.workspace.analysis.graph.EZHidingListener;
import com.ez.workspace.analysis.graph.EZNodeHidingManager;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.graph.model.GraphFilter;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.tomsawyer.drawing.TSDEdge;
import com.tomsawyer.drawing.TSDNode;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Hiding Listener
 */
public class EdgeHidingListener implements EZHidingListener {
	public static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of Contoso Ltd.\n" +
		"5737-B16\n" +
        "\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

	/**
	 * Latest batch passed to edgesHidden or edgesUnHidden; this is the caller's list object
	 * itself, not a copy.
	 */
	private List<TSDEdge> edges = new ArrayList<TSDEdge>();
	/**
	 * Direction of the latest batch: true after edgesHidden, false after edgesUnHidden or after
	 * resetAll.
	 */
	private boolean hidenEdges = false;
	private LegendPanel legend;
	private TSEGraphManager graphManager;
	private GraphFilterInfo gfi;

	public EdgeHidingListener() {
	}

	public void edgeHidden(TSDEdge edge) {}

	public void edgeUnhidden(TSDEdge edge) {}

	public void edgesHidden(List<TSDEdge> edgeList) {
		hidenEdges = true;
		edges = edgeList;
		notifyChange();
	}

	public void edgesUnHidden(List<TSDEdge> edgeList) {
		hidenEdges = false;
		edges = edgeList;
		notifyChange();
	}

	public void nodeHidden(TSDNode node) {}

	public void nodeUnidden(TSDNode node) {}

	public void nodesHidden(List<TSDNode> nodeList) {}

	public void nodesUnHidden(List<TSDNode> nodeList) {}

	private void notifyChange(){
		Event e = null;
		SelectionEvent se = null;
		// Nothing happens, and the batch is not reset, unless this graph's hiding manager has a
		// group source; the cast requires that manager to be an EZNodeHidingManager.
		if (((EZNodeHidingManager)TSEHidingManager.getManager(graphManager)).getGroupSource() != null){
			List<Class> types = new ArrayList<>();
			for(TSDEdge edge : edges){
				// Each edge is expected to carry its type under class_name; a type shared by
				// several edges is simply added more than once.
				Class clazz = (Class)edge.getAttributeValue("class_name");
				types.add(clazz);
			}
			if (legend !=  null && !legend.isDisposed()){
				Control[] children = legend.getChildren();
				for(int i =0; i < children.length;i++){
					if (children[i] instanceof Button){
						org.eclipse.swt.widgets.Button child = (org.eclipse.swt.widgets.Button)children[i];
						GraphFilter gf = (GraphFilter)child.getData();
						// A matching button is ticked when edges were hidden, and its type is
						// registered with the inverted flag, so hiding registers false and
						// unhiding registers true.
						if (types.contains(gf.type)){
							child.setSelection(hidenEdges);
							gfi.registerFilterType(gf.type, !hidenEdges);						
						}
						// Default selection is sent to every Button child, matched or not; the
						// cast requires each selection listener to be a TypedListener wrapping a
						// SelectionListener.
						Listener[] listeners = child.getListeners(SWT.Selection);
						e  = new Event();
						e.widget = child;
						se = new SelectionEvent(e);
						se.item = child;
						for(Object l : listeners){
							((SelectionListener)((TypedListener)l).getEventListener()).widgetDefaultSelected(se);
						}
					}
				}
			}else{
				// With no live legend, the types are registered directly with the same inverted
				// flag.
				for(Class clazz : types)
					gfi.registerFilterType(clazz, !hidenEdges);
			}
			resetAll();
		}		
	}
	
	/**
	 * Clearing the stored list also empties the list the caller handed in, and the direction goes
	 * back to unhidden.
	 */
	private void resetAll(){
		edges.clear();
		hidenEdges = false;		
	}

	public void setLegend(LegendPanel legend) {
		this.legend = legend;
	}
	
	public void setGraphMngr(TSEGraphManager  manager){
		this.graphManager = manager;
	}

	public void setGfi(GraphFilterInfo gfi) {
		this.gfi = gfi;
	}
}
