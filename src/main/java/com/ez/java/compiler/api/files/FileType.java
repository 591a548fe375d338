package com.ez.java.compiler.api.files;

/**
 * Types of the source files of the repository; the id is stored in <code>files.kind</code>.
 */
public enum FileType {
	/**
	 * The ids are stored in the repository, so they must not change. forFileName tries the
	 * constants in this order.
	 */
	Java(1, "java"), //$NON-NLS-1$
	JSP(2, "jsp"), //$NON-NLS-1$
	JS(3, "js"); //$NON-NLS-1$

	private final int id;

	private final String extension;

	private FileType(int id, String extension) {
		this.id = id;
		this.extension = extension;
	}

	public int getId() {
		return id;
	}

	/**
	 * @param id a stored file kind
	 * @return the type of that id, null for an unknown id
	 */
	public static FileType getById(int id) {
		for (FileType t : values()) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Same as {@link #getById(int)}.
	 */
	public static FileType findById(int id) {
		return getById(id);
	}

	/**
	 * @param fileName a file name
	 * @return the type of the file by its extension (case ignored), null for any other file
	 */
	public static FileType forFileName(String fileName) {
		for (FileType t : values()) {
			// Matches the whole extension after a dot, ignoring case: "a.JS" is JS, and "a.json"
			// is none. A null name throws.
			if (fileName.toLowerCase().endsWith("." + t.extension)) { //$NON-NLS-1$
				return t;
			}
		}
		return null;
	}
}
