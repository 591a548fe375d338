package com.ez.workspace.analysis.graph;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;

/**
 * The hiding manager of an analysis graph. It knows the member whose hiding (or showing) started the members hidden
 * or shown together: the group source; its hiding listeners act only on such a group.
 */
public class EZNodeHidingManager extends TSEHidingManager {

	private Object groupSource;

	public EZNodeHidingManager(TSEGraphManager graphManager) {
		super(graphManager);
	}

	/** The member that started the current group, or null when no group is being hidden or shown. */
	public Object getGroupSource() {
		return groupSource;
	}

	public void setGroupSource(Object groupSource) {
		this.groupSource = groupSource;
	}
}
