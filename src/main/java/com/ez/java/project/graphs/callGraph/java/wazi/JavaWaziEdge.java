package com.ez.java.project.graphs.callGraph.java.wazi;

/**
 * Directed call edge; either end may be null and the model then skips the edge.
 */
public class JavaWaziEdge {
	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n" +
					"\ufffd Copyright Example Vendor 2003, 2021.\n" +
					"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
					"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
	
	private JavaWaziNode from;
	private JavaWaziNode to;
	
	/**
	 * @return the from
	 */
	public JavaWaziNode getFrom() {
		return from;
	}
	/**
	 * @param from the from to set
	 */
	public void setFrom(JavaWaziNode from) {
		this.from = from;
	}
	/**
	 * @return the to
	 */
	public JavaWaziNode getTo() {
		return to;
	}
	/**
	 * @param to the to to set
	 */
	public void setTo(JavaWaziNode to) {
		this.to = to;
	}

}
