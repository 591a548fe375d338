package com.tomsawyer.graphicaldrawing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.tomsawyer.drawing.TSDEdge;

/**
 * Stand-in for the drawing library's edge (part of the commercial graph drawing and layout library that is not
 * rebuilt). Its look is in its attributes ("Color", "Edge_Style"); it has a tooltip and labels.
 */
public class TSEEdge extends TSDEdge {

	private String tooltipText;

	private final List<TSEEdgeLabel> labels = new ArrayList<TSEEdgeLabel>();

	public String getTooltipText() {
		return tooltipText;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	/** Adds a new label to the edge. */
	public TSEEdgeLabel addLabel() {
		TSEEdgeLabel label = new TSEEdgeLabel();
		labels.add(label);
		return label;
	}

	public List<TSEEdgeLabel> labels() {
		return Collections.unmodifiableList(labels);
	}
}
