/*
 * Mouse hook for the Java Wazi call graph that passes right-click requests to the base hook and
 * returns the base items in a new list. Both getRightClickContributions overloads go through
 * getRightClick, which picks the base overload with or without a node. containsInput answers false
 * for every object type.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import com.ez.graphs.viewer.odb.ui.ResolutionBasedMouseHook;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.tomsawyer.graphicaldrawing.TSENode;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of ResolutionBasedMouseActionHook to add java specific functionality.
 */
public class JavaWaziGraphMouseActionHook extends ResolutionBasedMouseHook {
	public static final String COPYRIGHT = "\n\n" +
			 "Licensed Materials - Property of Example Vendor\n" +
			 "5737-B16\n" +
			 "\ufffd\ufffd Copyright Example Vendor 2003, 2021.\n" +
			 "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			 "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	/**
	 * 
	 * @param entityId
	 */
	public JavaWaziGraphMouseActionHook(EZEntityID entityId) {
		super(entityId);
	}
	/**
	 * @param objType
	 * @return <code>false</code>
	 */
	public boolean containsInput(EZObjectType objType) {
		return false;
	}
	/**
	 *<p>
	 * {@inheritDoc}
	 */
	public List getRightClickContributions() {
		return getRightClick(null);
	}
	/**
	 * <p>
	 * {@inheritDoc}
	 */
	public List getRightClickContributions(TSENode tsNode) {
		return getRightClick(tsNode);
	}
	
	/**
	 * A null node selects the base contributions that take no node; changes to the returned list
	 * do not touch the list the base returned.
	 */
	private List getRightClick(TSENode tsNode) {
		List contextItems = new ArrayList();
		/* add the right click context of parent */
		if (tsNode != null) {
			contextItems.addAll(super.getRightClickContributions(tsNode));
		} else {	
			contextItems.addAll(super.getRightClickContributions());	
		}
	return contextItems;
	}


}
