package com.ez.java.compiler.mem;

/**
 * Kinds of variables; the ordinal is stored in <code>variables.variablekind</code>. FIELD = 1.
 */
public enum EZJVariableKind {
	/**
	 * Stored by ordinal, so new kinds go after LOCAL_VARIABLE only.
	 */
	FORMAL_PARAMETER,
	FIELD,
	LOCAL_VARIABLE
}
