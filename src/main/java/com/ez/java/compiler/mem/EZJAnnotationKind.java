package com.ez.java.compiler.mem;

/**
 * Kinds of annotations; the ordinal is stored in <code>javaannotations.annotationkind</code>.
 */
public enum EZJAnnotationKind {
	/** with named element values */
	NORMAL,
	/** with one value */
	SINGLE,
	/** without values */
	MARKER
}
