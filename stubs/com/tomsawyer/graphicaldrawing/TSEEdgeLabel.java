package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.graph.TSGraphMember;

/**
 * Stand-in for the drawing library's edge label (part of the commercial graph drawing and layout library that is not
 * rebuilt): its name is the text drawn beside the edge.
 */
public class TSEEdgeLabel extends TSGraphMember {
}
