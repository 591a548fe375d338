package com.ez.java.project.graphs;

import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.service.TSServiceInputData;
import com.tomsawyer.service.layout.TSLayoutInputTailor;
import com.tomsawyer.service.layout.client.TSLayoutProxy;

/**
 * Manager for Java project graph model */
public class EZGraphManager extends TSEGraphManager {
	
	 
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	
	private static final long serialVersionUID = 533272885036629039L;
	
	/**
	 * EZGRAPH and EZEDGE share the value 1000; they are told apart only by which factory method
	 * receives them.
	 */
	public static final int EZGRAPH = 1000;
	public static final int EZEDGE = 1000;
	public TSLayoutProxy layoutProxy = new TSLayoutProxy();
	public TSServiceInputData inputData = new TSServiceInputData();
	/**
	 * inputTailor wraps this same inputData instance, so settings made through the tailor land in
	 * inputData.
	 */
	public TSLayoutInputTailor inputTailor = new TSLayoutInputTailor(inputData);

	public EZGraphManager(){
		super();
	}
	
	
	/**
	 * creates a new graph. If the type is eq to EZGRAPH an EZGraph will be created, otherwise a
	 * default tomsawyer graph.
	 */
	@Override
	public TSGraph newGraph(int type){
		TSGraph graph = null;
		if (type == EZGRAPH){
			graph = new EZGraph();
		}else{
			graph = super.newGraph(type);
		}
		return graph;	
	}
	
	/**
	 * creates a new EZEdge instance
	 * @return an instance of EZEdge class
	 */
	protected TSEdge newEdge() {
		// The no-argument factory always asks for EZEDGE, so edges created without a type are
		// EZEdge instances.
		return newEdge(EZEDGE);
	}
	
	
	/**
	 * creates a new instance of an EZEdge if the type is EZEDGE otherwise
	 * the super implementation is used.
	 * 
	 * @param type the type of the edge used
	 * 
	 */
	@Override
	protected TSEdge newEdge(int type){
		// Any type other than 1000 falls through to the Tom Sawyer default edge.
		if (type==EZEDGE){
			return new EZEdge();
		}
		else{
			return super.newEdge(type);
		}
	}
}
