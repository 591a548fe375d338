/*
 * Mouse hook for the imports graph that turns a clicked node into workbench selections.
 * makeSelection builds an entity ID that always carries a graph-node segment, adds a source-file
 * segment when the node has a JAVARESOURCE attribute, and publishes the ID through the inherited
 * selectJob. makeSelection4Properties chooses what the properties view shows. That is the node's
 * resource, a resource reached through the node's proxy ID, an analysis summary when no node is
 * given, or an empty selection. Right-click menus are left to the adapter.
 */
package com.ez.java.project.graphs.imports;

import com.ez.common.ui.properties.AnalysisSelection;
import com.ez.internal.graphmodel.EZSelection;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.graph.model.GraphNodeIDSegment;
import com.ez.workspace.analysis.graph.mouseHook.GraphMouseActionsHookAdapter;
import com.ez.workspace.model.segments.SourceSelectionInfoSg;
import com.tomsawyer.graphicaldrawing.TSENode;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * ImportMouseActionsHook mouse actions implementation for ImportsAnalysis
 */
public class ImportMouseActionsHook extends GraphMouseActionsHookAdapter {
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Contoso Ltd.\n" +
                    "5737-B16\n" +
                "\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\n" +
                    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
                    "restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

    protected final static Logger L = LoggerFactory.getLogger(ImportMouseActionsHook.class);

    /**
     * Executed on right click over the node. Returns the default pop-up
     * menu contributions
     */
    @Override
    @SuppressWarnings("rawtypes")
    public List getRightClickContributions(TSENode tsNode) {
        return super.getRightClickContributions(tsNode);
    }

    /**
     * Selects the node together with its Java resource, if any
     */
    @Override
    public void makeSelection(TSENode node) {
        EZSelection selection = new EZSelection();

        EZEntityID entityid = new EZEntityID();

        // Without this attribute the ID gets no source segment, and only the graph segment
        // identifies the node.
        if (node.hasAttribute("JAVARESOURCE")) {
            IResource res = (IResource) node.getAttributeValue("JAVARESOURCE");
            SourceSelectionInfoSg sg = new SourceSelectionInfoSg(res);
            entityid.addSegment(sg);
        }

        selection.setSelectedEntity(entityid);

        // adding graph information in the segment
        GraphNodeIDSegment graphSg = new GraphNodeIDSegment(node);
        entityid.addSegment(graphSg);
        // The selection is published by scheduling the adapter's selectJob rather than being set
        // inline.
        selectJob.setSelection(selection);
        selectJob.schedule();
    }

    @Override
	public void makeSelection4Properties(TSENode node){
    	IResource res = null;
		try {
			EZEntityID nodeID = null;
			boolean showGeneric = false;

			if (node != null) {
				res = (IResource) node.getAttributeValue("JAVARESOURCE");

				// When no resource is attached directly, the resource is looked up through the
				// proxy segment of the node's nodeEntityID. A missing ID is only logged and ends
				// in the empty selection.
				if (res == null) {
					nodeID = (EZEntityID) node.getAttributeValue("nodeEntityID");
					if (nodeID != null) {
						EZProxyIDSg proxySg = (EZProxyIDSg) nodeID.getSegment(EZProxyIDSg.class);

						if (proxySg != null && proxySg.getProxy() != null) {
							res = proxySg.getProxy().getResource();
						}
					} else {
						L.warn("entityID not specified for node: " + node.getText());
					}
				}
			} else {
				// A null node selects the analysis itself, described by its type name, label type
				// and input set.
				showGeneric = true;
			}

			if (showGeneric) {
				AnalysisSelection sel = new AnalysisSelection();
				sel.setAnalysisName(analysis.getType().getName());
				// These casts require the hook's analysis to be an AbstractAnalysis.
				sel.setAnalysisType(((AbstractAnalysis) analysis).getLabelType());
				sel.setInputs(((AbstractAnalysis) analysis).getInputSet());

				selectJob.setSelection(new StructuredSelection(sel));
				selectJob.schedule();
			} else if (res != null) {
				selectJob.setSelection(new StructuredSelection(res));
				selectJob.schedule();
			} else {
				// Even when no resource is found, a selection is still scheduled, so the view is
				// updated rather than left as it was.
				selectJob.setSelection(new StructuredSelection(StructuredSelection.EMPTY));
				selectJob.schedule();
			}
		} catch (Exception ex) {
			// Any exception, including a failed attribute cast, is logged and swallowed.
			L.error("makeSelection4Properties()", ex);
		}
    }

}
