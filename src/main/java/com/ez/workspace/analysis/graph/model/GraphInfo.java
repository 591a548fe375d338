package com.ez.workspace.analysis.graph.model;

/**
 * What an analysis job tells about the graph it built.
 */
public interface GraphInfo {
}
