package com.ez.analysis.db.utils;

/**
 * The repository database could not be reached or read.
 */
public class DbException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so service methods throw it without a throws clause.
	 */
	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
