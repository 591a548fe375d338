package com.ez.java.compiler.mem;

import java.lang.reflect.Modifier;

/**
 * The modifiers of a declaration, as stored in a <code>modifiers</code> row.
 */
public final class EZJModifiers {

	/**
	 * Access of a declaration; the ordinal is stored in <code>modifiers.accesskind</code>. PRIVATE = 2
	 * (the dead code report).
	 */
	public enum AccessType {
		PUBLIC,
		PROTECTED,
		/**
		 * Must stay third, because the dead code report matches ordinal 2.
		 */
		PRIVATE,
		DEFAULT;

		/**
		 * @param flags modifier flags as in {@link Modifier}
		 * @return the access they give
		 */
		public static AccessType of(int flags) {
			if (Modifier.isPublic(flags)) {
				return PUBLIC;
			}
			if (Modifier.isProtected(flags)) {
				return PROTECTED;
			}
			// Checks run public, protected, private, so with several flags the first wins. No
			// access flag gives DEFAULT.
			return Modifier.isPrivate(flags) ? PRIVATE : DEFAULT;
		}
	}

	private EZJModifiers() {
	}
}
