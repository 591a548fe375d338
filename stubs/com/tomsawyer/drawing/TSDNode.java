package com.tomsawyer.drawing;

import com.tomsawyer.graph.TSNode;

/**
 * Stand-in for the drawing library's node with a drawing (part of the commercial graph drawing and layout library that
 * is not rebuilt); the drawing nodes extend it.
 */
public class TSDNode extends TSNode {
}
