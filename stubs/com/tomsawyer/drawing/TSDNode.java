package com.tomsawyer.drawing;

import com.tomsawyer.graph.TSNode;

/**
 * Stand-in for the drawing library's drawn node (part of the commercial graph drawing and layout library that is not
 * rebuilt): the layer between the graph's node and the interactive node.
 */
public class TSDNode extends TSNode {
}
