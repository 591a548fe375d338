package com.ez.mainframe.gui.graphs;

import java.util.Collection;
import java.util.Map;

import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.Model;
import com.ez.workspace.analysis.graph.model.StructureContentProviderAdapter;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;
import com.tomsawyer.graph.TSGraphMember;

/**
 * The inventory tree of a mainframe graph: the model's categories (names to the members filed under them, or to
 * further categories), each named with the count of what it holds.
 */
public class ContentProvider extends StructureContentProviderAdapter {

	private boolean hasExport;

	public ContentProvider(MouseActionsHook mouseActionsHook) {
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
		inputTree = map;
	}

	/** A tree built anew from the categories, or null when there are none. */
	@Override
	public Object getInputTree() {
		// Each call builds a new tree, so the elements of one call are not those of the next. The
		// map itself is kept as given.
		return inputTree == null ? null : fill(new GraphInnerElement(), (Map<?, ?>) inputTree);
	}

	private GraphInnerElement fill(GraphInnerElement parent, Map<?, ?> map) {
		for (Map.Entry<?, ?> e : map.entrySet()) {
			// Created with its bare name, then renamed with its count only after its children are
			// added.
			GraphInnerElement category = new GraphInnerElement(String.valueOf(e.getKey()), null);
			parent.addElem(category);
			if (e.getValue() instanceof Map) {
				fill(category, (Map<?, ?>) e.getValue());
			} else if (e.getValue() instanceof Collection) {
				for (Object o : (Collection<?>) e.getValue()) {
					// A member is shown by its text and carries itself. Any other value is shown
					// by String.valueOf and carries null.
					TSGraphMember member = o instanceof TSGraphMember ? (TSGraphMember) o : null;
					category.addElem(new GraphInnerElement(member == null ? String.valueOf(o) : member.getText(), member));
				}
			}
			// Counts direct children only: a nested map counts its sub-categories, not their
			// members, e.g. "Programs(3)". A value that is neither a map nor a collection gives
			// "(0)".
			category.setName(category.getName() + "(" + category.getElems().size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return parent;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof GraphInnerElement ? ((GraphInnerElement) parentElement).getElems().toArray()
				: EMPTY_ARRAY;
	}

	@Override
	public Object getParent(Object element) {
		// Only a Model element reports a parent.
		return element instanceof Model ? ((Model) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// An element that is not a GraphInnerElement has no children.
		return getChildren(element).length > 0;
	}

	@Override
	public String getToolbarName() {
		return "Inventory"; //$NON-NLS-1$
	}
}
