package com.ez.java.compiler.mem;

/**
 * Kinds of blocks; the ordinal is stored in <code>blocks.blockkind</code>. BODY (a function body,
 * whose statements are read through the function) is the only kind with ordinal 0.
 */
public enum EZJBlockKind {
	/**
	 * Keep first and keep this order, since stored ordinals would change meaning.
	 */
	BODY,
	STATEMENT,
	CASE,
	SYNCHRONIZED,
	TRY,
	CATCH,
	FINALLY
}
