package com.ez.java.project.graphs;

import com.ez.java.project.model.JavaProject;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.listeners.WUStateListener;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

import org.eclipse.core.resources.IResource;

/**
 * Common superclass model for java project graphs 
 */
public class JavaAbstractModel extends AbstractAnalysisGraphModel {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n"
			+ "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	/** Java project */
	protected JavaProject jPrj;
	
	protected WUStateListener wuStateListener = null;
	
	/**
	 * give a 4 position int array  [startLN,startCol,endLN,endCol]
	 * @param gNode
	 * @return
	 */
	public int[] getTxtSelSg(TSNode gNode) {
		// Returns null here; makeSelection passes this result straight to setSgBounds, so a
		// subclass providing a resource should also provide these bounds.
		return null;
	}

	/**
	 * Returns null here, which leads the mouse hook to skip the source segment and treat the node
	 * as having no resource.
	 */
	public IResource getResource(TSNode gNode) {
		return null;
	}
	
	/**
	 * Sets the java project
	 * @param jProject
	 */
	public void setProject(JavaProject jProject) {
		this.jPrj = jProject;
	}
	
	/**
	 * Gets the java project
	 * @return
	 */
	public JavaProject getJavaPrj() {
		return jPrj;
	}

	/**
	 * Sets the UI style attributes of a node: the svg image when the svg style (2) is active and an
	 * image is given, otherwise the fill color
	 * @param node
	 * @param asTextColor
	 * @param svgimage
	 */
	protected void setUIStyle( TSENode node ,TSEColor asTextColor, TSESVGImage svgimage ){
		// The svg branch needs both style 2 and an image; with a null image the node gets the fill
		// color even when style 2 is active.
		if( uiStyle == 2 && svgimage != null ){
			node.setAttribute( "uiStyle", "svg" );
			node.setAttribute( "uiImage", svgimage );
		}else{
			// "!svg" is written explicitly so a node that was previously svg-styled is switched
			// back.
			node.setAttribute( "uiStyle", "!svg" );
			node.setAttribute( "Fill_Color", asTextColor );
		}
	}
	/**
	 * Sets UI listener
	 * @param wuStateListener
	 */
	public void setStateListener(WUStateListener wuStateListener){
		this.wuStateListener = wuStateListener;
	}
}
