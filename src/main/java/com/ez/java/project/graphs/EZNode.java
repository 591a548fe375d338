package com.ez.java.project.graphs;

import com.tomsawyer.graphicaldrawing.TSENode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for nodes from java project graph */

public class EZNode extends TSENode {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	
	private static final long serialVersionUID = 2636523964328487180L;
	
	/**  Map with functional connectors of this node. */
	Map connectorMap = new HashMap(); 
	
	/**  Special connectors owned by this node. */
	public List connectors = null;
	
	
	/** If this node is expandable or not */
	private boolean expandable = true;

	public int type=0;

	
	/**
	 * Returns the functional connector of the given type.
	 * <p>
	 * If no connector is associated with the type yet, a new one is
	 * constructed, inserted in the node and associated with the type.
	 *
	 * @param type Functional id of a connector to be returned.
	 * @return The functional connector of the node.
	 */
	public EZConnector getConnector(int type){
		EZConnector con = null;
		// Keys are boxed Integers so equal type values find the same map entry.
		Integer key = new Integer(type);
		if (connectorMap.containsKey(key)){
			con = (EZConnector) connectorMap.get(key);
		}
		else{
			// Type is set before insert, which means the connector is already at zero size when it
			// joins the node.
			con = new EZConnector();
			con.setType(type);
			// A connector is created only on the first request for a type; later calls return the
			// same instance.
			insert(con);
			connectorMap.put(key,con);
		}
		return con;
	}
	
	/**
	 * Maps an extra functional type onto an existing connector; a connector already mapped under
	 * that type is replaced without being removed from the node.
	 */
	public void markConnectorAs(EZConnector con, int functionalType){
		if(con == null){
			throw new IllegalArgumentException("null connector as argument");
		}
		// Only connectors inserted in this node are accepted, so the map never refers to another
		// node's connector.
		if (con.isOwned() && con.getOwner() == this){
			connectorMap.put(new Integer(functionalType),con);
		}
		else{
			throw new IllegalArgumentException("connector not owned by the current node");
		}
	}
	
	/**
	 * Getter for expandable property
	 * @return if the node is expandable or not
	 */
	public boolean isExpandable(){
		return this.expandable;
	}
	
	/**
	 * Method for setting the expandable property of a node
	 * @param expandable if the node is expandable or not
	 */
	public void setExpandable(boolean expandable){
		this.expandable = expandable;
	}
	
	
	/**
	 * Sets the tag of the node, calling the setName method.
	 * In case the tag is null then instead the name will be set "erroneous"
	 * @param obj the object representing the name
	 */
	public void setTag(Object obj){
		// A null tag would otherwise reach setName; the name "erroneous" stands in for it.
		if (obj == null){
			obj = "erroneous";
		}
		super.setName(obj);
	}
}
