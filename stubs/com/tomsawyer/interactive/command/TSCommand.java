package com.tomsawyer.interactive.command;

/**
 * Stand-in for the interactive library's command (part of the commercial graph drawing and layout library that is not
 * rebuilt): a change of the drawing that the library can undo. The stand-in keeps no history of changes.
 */
public class TSCommand {
}
