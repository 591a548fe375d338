package com.ez.java.compiler.mem;

/**
 * Where a name is used; the ordinal is stored in <code>referrences.context</code>.
 * THIS = 0 (a call on <code>this</code> is a local call), FUNCTION_CALL = 7, the four imports 8 to 11.
 */
public enum EZJReferenceContext {
	/**
	 * The ordinal is what is stored, so add new constants only at the end. Moving or inserting one
	 * changes the meaning of the rows already stored.
	 */
	THIS,
	SUPER,
	NAME_INVOCATION,
	/** a type used by name; with isclass off, the type of an allocation (a constructor call) */
	TYPE_INVOCATION,
	EXTENSION,
	IMPLEMENTATION,
	THROWS,
	FUNCTION_CALL,
	SINGLE_IMPORT,
	ONDEMAND_IMPORT,
	SINGLE_STATIC_IMPORT,
	ONDEMAND_STATIC_IMPORT
}
