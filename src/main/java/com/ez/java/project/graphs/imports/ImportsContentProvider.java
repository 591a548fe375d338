/*
 * Builds a tree view of the graph inventory from a nested Map held as inputTree. getInputTree
 * converts it into a fresh GraphInnerElement tree. Each key becomes a node, Set values become leaf
 * children and Map values are converted recursively. Each node's name then gets its child count
 * appended. getChildren and getElements read that tree back for the viewer, and the provider also
 * carries the mouse hook, an export flag and an empty toolbar name.
 */
package com.ez.java.project.graphs.imports;

import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.Model;
import com.ez.workspace.analysis.graph.model.StructureContentProviderAdapter;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;
import com.tomsawyer.graph.TSGraphMember;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ImportsContentProvider extends StructureContentProviderAdapter {

    public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    private boolean hasExport = false;

    public ImportsContentProvider(MouseActionsHook mouseActionsHook) {
	this.mouseActionsHook = mouseActionsHook;
    }

    public Object[] getChildren(Object parentElement) {

	// Only GraphInnerElement nodes have children; any other element yields EMPTY_ARRAY.
	if (parentElement instanceof GraphInnerElement) {
	    GraphInnerElement elm = (GraphInnerElement) parentElement;
	    return elm.getElems().toArray();
	}
	return EMPTY_ARRAY;
    }

    public Object getParent(Object element) {
	if (element instanceof Model) {
	    return ((Model) element).getParent();
	}
	return null;
    }

    public boolean hasChildren(Object element) {
	if (getChildren(element).length > 0)
	    return true;
	else
	    return false;
    }

    /**
     * The root's children are the top-level entries, so the root itself is not shown.
     */
    public Object[] getElements(Object inputElement) {

	return getChildren(inputElement);
    }

    /**
     * A new tree is built on every call; null is returned while no input map is set.
     */
    public Object getInputTree() {
	Object result = null;

	if (inputTree != null) {
	    result = initialize(new GraphInnerElement(), (Map) inputTree);
	}

	return result;
    }

    private GraphInnerElement initialize(GraphInnerElement root, Map map) {

	Iterator entryIt = map.keySet().iterator();
	while (entryIt.hasNext()) {
	    Object key = entryIt.next();
	    String name = null;
	    TSGraphMember keyMember = null;
	    // The node name comes from a String key, or from a TSGraphMember's
	    // TAG_VISIBLE_ONLY_GRAPHINVENTORY attribute when present and its text otherwise. The
	    // member is kept on the node.
	    if (key instanceof String) {
		name = key.toString();
	    }
	    if (key instanceof TSGraphMember) {
		keyMember = (TSGraphMember) key;
		if (keyMember.hasAttribute("TAG_VISIBLE_ONLY_GRAPHINVENTORY")) {
		    name = (String) keyMember.getAttributeValue("TAG_VISIBLE_ONLY_GRAPHINVENTORY");
		} else {
		    name = keyMember.getText();
		}
	    }
	    GraphInnerElement innerElem = new GraphInnerElement(name, keyMember);
	    root.addElem(innerElem);

	    Object value = map.get(key);
	    if (value != null) {

		if (value instanceof Set) {
		    Set elemSet = (Set) value;
		    Iterator it = elemSet.iterator();
		    while (it.hasNext()) {
			Object item = it.next();
			String itemName = null;
			TSGraphMember itemMember = null;
			if (item instanceof String) {
			    itemName = item.toString();
			}
			if (item instanceof TSGraphMember) {
			    itemMember = (TSGraphMember) item;
			    itemName = itemMember.getText();
			    if (itemMember.hasAttribute("TAG_VISIBLE_ONLY_GRAPHINVENTORY")) {
				itemName = (String) itemMember.getAttributeValue("TAG_VISIBLE_ONLY_GRAPHINVENTORY");
			    } else {
				itemName = itemMember.getText();
			    }
			}

			GraphInnerElement childElem = new GraphInnerElement(itemName, itemMember);
			innerElem.addElem(childElem);
		    }
		}

		// Nested maps are converted under innerElem, and their nodes are annotated before this
		// one.
		if (value instanceof Map) {
		    Map elemMap = (HashMap) value;
		    initialize(innerElem, elemMap);
		}
	    }
	    // Runs after all children are added, so the count is final.
	    annotateName(innerElem);
	}
	return root;
    }

    /**
     * Appends the child count in parentheses; for example, a node named "java.util" with three
     * children becomes "java.util(3)".
     */
    protected void annotateName(GraphInnerElement elem) {

	if (elem != null && elem.getElems() != null) {
	    elem.setName(elem.getName().concat(new StringBuilder("(").append(elem.getElems().size()).append(")").toString()));
	}
    }

    /**
     * @return the mouseActionsHook
     */
    public MouseActionsHook getMouseActionsHook() {
	return mouseActionsHook;
    }

    public void setInputTree(Map map) {
	inputTree = map;
    }

    public void setHasExport(boolean hasExport) {
	this.hasExport = hasExport;
    }

    public boolean hasExport() {
	return this.hasExport;
    }
    
    @Override
	public String getToolbarName() {
		return "";
	}

}
