package com.ez.graphs.viewer.odb.ui;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.Model;
import com.ez.workspace.analysis.graph.model.StructureContentProviderAdapter;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;

/**
 * The resolutions tree of a graph: every node that the model filed in its categories, with the nodes it resolves to
 * (the targets of its edges) below it.
 */
public class ResolutionsContentProvider extends StructureContentProviderAdapter {

	private boolean hasExport;

	public ResolutionsContentProvider(MouseActionsHook mouseActionsHook) {
		this.mouseActionsHook = mouseActionsHook;
	}

	/** Whether the tree offers to export its content. */
	public void setHasExport(boolean hasExport) {
		this.hasExport = hasExport;
	}

	public boolean hasExport() {
		return hasExport;
	}

	@Override
	public void setInputTree(@SuppressWarnings("rawtypes") Map map) {
		// Kept as given. getInputTree rebuilds the tree from it on every call, so later filings
		// show up.
		inputTree = map;
	}

	/** A tree built anew from the nodes of the categories, or null when there are none. */
	@Override
	public Object getInputTree() {
		if (inputTree == null) {
			return null;
		}
		// Keeps the order of first discovery, and lists a node filed under several keys only once.
		Set<TSNode> nodes = new LinkedHashSet<TSNode>();
		collect((Map<?, ?>) inputTree, nodes);
		GraphInnerElement root = new GraphInnerElement();
		for (TSNode node : nodes) {
			GraphInnerElement elem = new GraphInnerElement(node.getText(), node);
			root.addElem(elem);
			// Only edges that leave the node count, so each child is a node it resolves to. The
			// children get no children of their own.
			for (Object o : node.buildIncidentIntergraphEdgeList(true, true, true, true, true)) {
				TSEdge edge = (TSEdge) o;
				if (edge.getSourceNode() == node) {
					elem.addElem(new GraphInnerElement(edge.getTargetNode().getText(), edge.getTargetNode()));
				}
			}
		}
		return root;
	}

	/**
	 * Walks nested maps to any depth. Values that are neither maps nor collections, and members
	 * that are not nodes, are skipped.
	 */
	private static void collect(Map<?, ?> map, Set<TSNode> nodes) {
		for (Object value : map.values()) {
			if (value instanceof Map) {
				collect((Map<?, ?>) value, nodes);
			} else if (value instanceof Collection) {
				for (Object o : (Collection<?>) value) {
					if (o instanceof TSNode) {
						nodes.add((TSNode) o);
					}
				}
			}
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is the root element, so the top level is its children.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof GraphInnerElement ? ((GraphInnerElement) parentElement).getElems().toArray()
				: EMPTY_ARRAY;
	}

	@Override
	public Object getParent(Object element) {
		// Null for any element that is not a Model.
		return element instanceof Model ? ((Model) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	@Override
	public String getToolbarName() {
		return "Resolutions"; //$NON-NLS-1$
	}
}
