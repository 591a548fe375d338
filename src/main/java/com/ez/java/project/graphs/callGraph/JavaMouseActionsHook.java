/*
 * Turns clicks on graph nodes into selections that are handed to the inherited select job and
 * scheduled. makeSelection builds an entity ID from the node's resource and text bounds, taken
 * from the graph model cast to JavaAbstractModel, plus a graph-node segment.
 * makeSelection4Properties picks a generic analysis selection, the node's entity ID or its
 * resource for the Properties view. contribute accepts only nodes flagged with a Boolean
 * attribute, and dispose releases every nested adapter before the superclass.
 */
package com.ez.java.project.graphs.callGraph;

import com.ez.common.ui.properties.AnalysisSelection;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.graphmodel.EZSelection;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.graphs.JavaAbstractModel;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.graph.model.GraphNodeIDSegment;
import com.ez.workspace.analysis.graph.mouseHook.GraphMouseActionsHookAdapter;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.model.segments.SourceSelectionInfoSg;
import com.tomsawyer.graphicaldrawing.TSENode;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mouse actions hook for mouse actions on java project graph. */

public class JavaMouseActionsHook extends GraphMouseActionsHookAdapter {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	
	/**
	 * Node attribute read by contribute; only a Boolean true value makes this hook apply to a
	 * node.
	 */
	static final String IS_JAVA_NODE_ATTRIBUTE = "is_java_node";
	
	private static final Logger L = LoggerFactory.getLogger(JavaMouseActionsHook.class);
	
	
	/**
	 * Nested adapters owned by this hook; dispose disposes each one, clears the set and nulls the
	 * field, so a second dispose skips them.
	 */
	public Set<GraphMouseActionsHookAdapter> mouseAdapters;

	
    /**
     * Returns the right click items of the super implementation.
     */
    @Override
	public List  getRightClickContributions(TSENode tsNode) {
    	List mItems = super.getRightClickContributions(tsNode);
    	
    	return mItems;
    }

    
	
	@Override
	public boolean containsInput(EZObjectType type) {
		return super.containsInput(type);
	}
	
	
	@Override
	public Action getClickSelection(TSENode tsNode) {
		
		return super.getClickSelection(tsNode);
	}

	@Override
	public Action getDoubleClickAction(TSENode node) {

		return super.getDoubleClickAction(node);
	}

	/**
	 * Make selection for a node
	 * 
	 * @param node
	 */
	public void makeSelection(TSENode node) {
		EZSelection selection = new EZSelection();
		EZEntityID entityid = new EZEntityID();
		// The model must be a JavaAbstractModel or this cast throws; a null resource skips the
		// source segment, leaving only the graph-node segment.
		IResource res = ((JavaAbstractModel) graphModel).getResource(node);
		if (res != null) {
			SourceSelectionInfoSg sg = new SourceSelectionInfoSg(res);
			// Bounds use the [startLine, startColumn, endLine, endColumn] layout described on the
			// model; JavaAbstractModel itself returns null here.
			int[] txtselsg = ((JavaAbstractModel) graphModel).getTxtSelSg(node);
			sg.setSgBounds(txtselsg);
			entityid.addSegment(sg);
		}
		
		GraphNodeIDSegment graphSg = new GraphNodeIDSegment(node);
		entityid.addSegment(graphSg);
		
		selection.setSelectedEntity(entityid);
		// set selection and activate select job
		selectJob.setSelection(selection);
		selectJob.schedule();
	}

	/**
	 * Make selection for Properties view when node is clicked
	 * 
	 * @param node
	 */
	public void makeSelection4Properties(TSENode node) {
		IResource res = null;
		IProject prj = null;
		try {
			EZEntityID nodeID = null;
			boolean showGeneric = false;
			res = ((JavaAbstractModel) graphModel).getResource(node);
			nodeID = ((JavaAbstractModel) graphModel).getFileEntity(node);
			// The generic selection is used only when both lookups are null; for example, a
			// resource with a null ID falls through to the resource branch below.
			if (res == null && nodeID == null) {
				showGeneric = true;
			} else if (res != null) {
				prj = res.getProject();
				EZProject ezPrj = EZWorkspace.getInstance().getPrjModel(prj);
				// The project segment is added at most once: it is skipped when the ID already has
				// one or when the workspace has no model for the project.
				if (ezPrj != null &&  nodeID != null && nodeID.getSegment(EZProjectIDSg.class)==null) {
					EZProjectIDSg prjSg = new EZProjectIDSg(ezPrj);
					nodeID.addSegment(prjSg);
				}
			}
			if (showGeneric) { // no associated resource
				AnalysisSelection sel = new AnalysisSelection();
				sel.setAnalysisName(analysis.getType().getName());
				sel.setAnalysisType(((AbstractAnalysis)analysis).getLabelType());
				sel.setInputs(((AbstractAnalysis)analysis).getInputSet());
				selectJob.setSelection(new StructuredSelection(sel));
				selectJob.schedule();
			} else if(nodeID !=null){
				selectJob.setSelection(new StructuredSelection(nodeID));
				selectJob.schedule();
			}
			else if ( res != null ){
				selectJob.setSelection(new StructuredSelection(res));
				selectJob.schedule();
			}
			else{
				selectJob.setSelection(new StructuredSelection(StructuredSelection.EMPTY));
				selectJob.schedule();
			}
		} catch (Exception ex) {
			// Any failure, such as a failed cast of the model or analysis, is logged rather than
			// rethrown, and then no selection is scheduled.
			L.error("makeSelection4Properties()", ex);
		}
	}
	
	public boolean contribute(TSENode node) {
		// A missing attribute yields null and counts as false; a non-Boolean value would make this
		// cast throw.
		Boolean b = (Boolean)node.getAttributeValue(IS_JAVA_NODE_ATTRIBUTE);
		if( b != null && b )
			return true;
		return false;
	}
	
	@Override
	public void dispose(){
		if (mouseAdapters != null){
			Iterator iterator = mouseAdapters.iterator();
			while (iterator.hasNext()) {
				GraphMouseActionsHookAdapter ad = (GraphMouseActionsHookAdapter)iterator.next();
			    ad.dispose();
			}
			mouseAdapters.clear();
			mouseAdapters = null;
		}
		super.dispose();	
	}
}
