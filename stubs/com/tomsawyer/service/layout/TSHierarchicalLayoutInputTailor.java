package com.tomsawyer.service.layout;

import com.tomsawyer.service.TSServiceInputData;

/**
 * Stand-in for the layout service's tailor of the hierarchical layout (part of the commercial graph drawing and layout
 * library that is not rebuilt): it keeps the spacing options; the stand-in has no layout algorithm to use them.
 */
public class TSHierarchicalLayoutInputTailor extends TSLayoutInputTailor {

	private double horizontalNodeSpacing;
	private double verticalNodeSpacing;
	private double horizontalEdgeSpacing;
	private double verticalEdgeSpacing;
	private boolean keepNodeSizes;
	private boolean variableLevelSpacing;

	public TSHierarchicalLayoutInputTailor(TSServiceInputData inputData) {
		super(inputData);
	}

	public void setConstantHorizontalSpacingBetweenNodes(double spacing) {
		horizontalNodeSpacing = spacing;
	}

	public void setConstantVerticalSpacingBetweenNodes(double spacing) {
		verticalNodeSpacing = spacing;
	}

	public void setHorizontalSpacingBetweenEdges(double spacing) {
		horizontalEdgeSpacing = spacing;
	}

	public void setVerticalSpacingBetweenEdges(double spacing) {
		verticalEdgeSpacing = spacing;
	}

	public void setKeepNodeSizes(boolean keep) {
		keepNodeSizes = keep;
	}

	public void setVariableLevelSpacing(boolean variable) {
		variableLevelSpacing = variable;
	}
}
