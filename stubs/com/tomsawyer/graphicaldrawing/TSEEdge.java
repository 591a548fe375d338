package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.graph.TSEdge;

/**
 * Stand-in for the drawing library's edge (part of the commercial graph drawing and layout library that is not
 * rebuilt). Its look is in its attributes ("Color", "Edge_Style").
 */
public class TSEEdge extends TSEdge {
}
