package com.ez.workspace.analysis.graph;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;

/**
 * The graph manager of an analysis graph: it holds the graphs that the analysis' model draws.
 */
public class AnalysisGraphManager extends TSEGraphManager {
}
