package com.tomsawyer.drawing.geometry.shared;

/**
 * Stand-in for the drawing library's node shape (part of the commercial graph drawing and layout library that is not
 * rebuilt).
 */
public abstract class TSShape {
}
