package com.ez.java.compiler.mem;

/**
 * Kinds of statements; the ordinal is stored in <code>javastatements.statementkind</code>.
 * EXPRESSION = 8.
 */
public enum EZJStatementKind {
	/**
	 * Stored by ordinal: reordering or inserting kinds changes the meaning of stored rows.
	 */
	ASSERT,
	BASIC_FOR,
	BLOCK,
	BREAK,
	CONTINUE,
	DO,
	EMPTY,
	ENHANCED_FOR,
	EXPRESSION,
	IF,
	LABELED,
	RETURN,
	SWITCH,
	SYNCHRONIZED,
	THROW,
	TRY,
	WHILE
}
