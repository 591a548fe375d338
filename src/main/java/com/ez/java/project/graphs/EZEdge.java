package com.ez.java.project.graphs;

import com.tomsawyer.graphicaldrawing.TSEEdge;

/**
 * Edge of a Java project graph, made by {@link EZGraphManager}.
 */
public class EZEdge extends TSEEdge {
}
