package com.tomsawyer.interactive.command;

/**
 * Stand-in for the interactive library's command (part of the commercial graph drawing and layout library that is not
 * rebuilt): a change of a drawing, done when the command is transmitted.
 */
public abstract class TSCommand {

	/** Does the change. */
	public abstract void doAction();
}
