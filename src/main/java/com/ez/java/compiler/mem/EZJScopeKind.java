package com.ez.java.compiler.mem;

/**
 * The scope a structure is declared in, or a name is used in; the ordinal is stored in the
 * <code>scopekind</code> columns, the scope's id in <code>scopeid</code>. FILE = 3 (imports).
 */
public enum EZJScopeKind {
	/**
	 * Stored by ordinal, so new kinds go after FILE and never between.
	 */
	BLOCK,
	FUNCTION,
	STRUCTURE,
	FILE
}
