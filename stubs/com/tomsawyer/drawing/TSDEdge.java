package com.tomsawyer.drawing;

import com.tomsawyer.graph.TSEdge;

/**
 * Stand-in for the drawing library's drawn edge (part of the commercial graph drawing and layout library that is not
 * rebuilt): the layer between the graph's edge and the interactive edge.
 */
public class TSDEdge extends TSEdge {
}
