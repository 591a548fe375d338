package com.tomsawyer.drawing;

import com.tomsawyer.graph.TSEdge;

/**
 * Stand-in for the drawing library's edge with a drawing (part of the commercial graph drawing and layout library that
 * is not rebuilt); the drawing edges extend it.
 */
public class TSDEdge extends TSEdge {
}
