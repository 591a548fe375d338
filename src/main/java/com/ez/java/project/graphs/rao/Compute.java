package com.ez.java.project.graphs.rao;

/**
 * Result kinds as distinct bit values: 1, 2, 4 and 8. They can be combined, for example
 * ALL|EXTENDED = 9.
 */
public interface Compute {
	
	
	/**constant for all classes from resource*/
	public static final int ALL = 1;
	/**constant for imported classes from resource*/
	public static final int IMPORTED = 2;
	/**constant for implemented classes from resource*/
	public static final int IMPLEMENTED = 4;
	/**constant for extended classes from resource*/
	public static final int EXTENDED = 8;

}
