package com.ez.java.project.graphs;

import com.tomsawyer.drawing.geometry.shared.TSConstSize;
import com.tomsawyer.graphicaldrawing.TSEConnector;

/**
 * Connector of a graph node carrying an internal type that identifies the kind of link between nodes.
 */
public class EZConnector extends TSEConnector {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	/**	internal edge type, meaning kind of link between nodes */
	private int type = 0;
	
	/**	signifies the constant height and width of the connector. */
	private int edgeSide = 15;
	
	/**
	 * gets the internal type set on this connector
	 * @return the internal type */
	public int getType() {
		// Zero until setType is called, since the field starts at 0.
		return type;
	}

	/**
	 * sets the internal type set on this connector, also resetting the size of this connector to zero
	 * @param type internal type of the connector
	 */
	public void setType( int type ){
		// The size is cleared before the type is stored, so every connector created through
		// EZNode.getConnector starts at zero size whatever its type.
		setSize(new TSConstSize(0.0, 0.0));
		this.type = type;
	}

	/**
	 * Getter for the connector edge side.
	 * @return the edge size which is always 15
	 */
	public int getEdgeSide() {
		// Nothing in this class writes edgeSide, so this returns its initial 15.
		return edgeSide;
	}
}
