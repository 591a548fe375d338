package com.tomsawyer.graphicaldrawing;

import java.util.ArrayList;
import java.util.List;

import com.tomsawyer.drawing.geometry.shared.TSShape;
import com.tomsawyer.drawing.TSDNode;

/**
 * Stand-in for the drawing library's node (part of the commercial graph drawing and layout library that is not
 * rebuilt): a graph node with a tooltip, a shape, its connectors and a drawing position.
 */
public class TSENode extends TSDNode {

	private String tooltipText;

	private TSShape shape;

	private final List<TSEConnector> connectors = new ArrayList<TSEConnector>();

	private int resizability;

	private double centerX;

	private double centerY;

	public String getTooltipText() {
		return tooltipText;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	/** The shape; null for the default rectangle. */
	public TSShape getShape() {
		return shape;
	}

	public void setShape(TSShape shape) {
		this.shape = shape;
	}

	/** Adds the connector to this node. */
	public void insert(TSEConnector connector) {
		connector.owner = this;
		connectors.add(connector);
	}

	/** How the node may be resized when drawn (kept; the plain drawing uses a fixed size). */
	public int getResizability() {
		return resizability;
	}

	public void setResizability(int resizability) {
		this.resizability = resizability;
	}

	public double getCenterX() {
		return centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public void setCenter(double x, double y) {
		this.centerX = x;
		this.centerY = y;
	}
}
