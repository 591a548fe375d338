package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.geometry.shared.TSConstSize;

/**
 * Stand-in for the drawing library's connector (part of the commercial graph drawing and layout library that is not
 * rebuilt): the point of a node where edges attach.
 */
public class TSEConnector {

	TSENode owner;

	private TSConstSize size = new TSConstSize(0.0, 0.0);

	public boolean isOwned() {
		return owner != null;
	}

	/** The node this connector was inserted in, or null. */
	public TSENode getOwner() {
		return owner;
	}

	public void setSize(TSConstSize size) {
		this.size = size;
	}
}
