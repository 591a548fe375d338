package com.ez.java.compiler.mem;

/**
 * Kinds of expressions; the ordinal is stored in <code>expressions.expressionkind</code>.
 * ARRAY_INITIALIZER = 3.
 */
public enum EZJExpressionKind {
	ALLOCATION,
	ANNOTATION,
	ARRAY_ACCESS,
	/**
	 * Readers expect ordinal 3 here, so inserting constants above it breaks them.
	 */
	ARRAY_INITIALIZER,
	BINARY,
	CAST,
	CONDITIONAL,
	INSTANCE_OF,
	LITERAL,
	REFERENCE,
	UNARY
}
