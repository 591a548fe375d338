package com.ez.java.compiler.mem;

/**
 * Kinds of the declarations that share the referable id space; the ordinal is stored in
 * <code>referables.referablekind</code> (and in <code>functions.functionkind</code>).
 * The order is fixed by the readers: CLASS = 1 and INTERFACE = 2 (the imports graph's node types),
 * ENUM = 3 (the dead code report leaves out enum constructors), BINARY_ELEMENT = 13.
 */
public enum EZJReferableKind {
	/**
	 * Add new kinds only at the end, since reordering shifts the stored ordinals.
	 */
	PACKAGE,
	CLASS,
	INTERFACE,
	ENUM,
	ENUM_CONSTANT,
	ANNOTATION_TYPE,
	ANONYMOUS,
	FUNCTION,
	CONSTRUCTOR,
	ANNOTATION_ELEMENT,
	VARIABLE,
	TYPE_PARAMETER,
	PRIMITIVE,
	/**
	 * Readers expect ordinal 13 for this constant.
	 */
	BINARY_ELEMENT
}
