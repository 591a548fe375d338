package com.tomsawyer.graph;

/**
 * Stand-in for the graph library's node (part of the commercial graph drawing and layout library that is not rebuilt).
 */
public class TSNode extends TSGraphMember {
}
