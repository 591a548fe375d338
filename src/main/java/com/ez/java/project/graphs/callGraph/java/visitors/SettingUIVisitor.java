/*
 * Styles the drawing node for each call-graph node by double dispatch. setUIFor stores the drawing
 * node in a field, clears the pending image and calls accept on the call-graph node, which calls
 * back the visit method for its type. That visit method writes fill, text-color and shape
 * attributes onto the stored node and may pick an SVG image. setUIFor then attaches the image and
 * sets the "svg" or "!svg" style from uiStyle. gnode and svgimage are shared fields, so one
 * instance must style one node at a time, and a visit method called before any setUIFor would find
 * gnode null.
 */
package com.ez.java.project.graphs.callGraph.java.visitors;

import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.graphs.callGraph.images.LoadSVGImages;
import com.ez.java.project.graphs.callGraph.java.nodes.CallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.nodes.DSourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EndCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.EnumNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.nodes.InterfaceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodCallNode;
import com.ez.java.project.graphs.callGraph.java.nodes.MethodDefNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ResourceNode;
import com.ez.java.project.graphs.callGraph.java.nodes.ThirdPartyNode;
import com.ez.workspace.analysis.graph.LoadTSESVGImage;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSESVGImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingUIVisitor implements CallNodeVisitor {

	/** The copyright. */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	private static final Logger L = LoggerFactory.getLogger(SettingUIVisitor.class);
	
	/**
	 * Image chosen by the visit method of the current node; setUIFor reads it once accept returns.
	 */
	private TSESVGImage svgimage = null;
	private TSENode gnode = null;
	/**
	 * Checked as 2 (SVG images with image text color) and 0 (plain text colored from "Color"); any
	 * other value attaches the image with the "!svg" style and changes no text color.
	 */
	private int uiStyle = 0;
	
	private static final TSEColor midDarkYellowColor = new TSEColor(215, 217, 3);
	/**
	 * Outline color for method calls whose isIncomplete is true.
	 */
	private static final TSEColor orangeColor = new TSEColor(255, 128, 0);
	
	public int getUIStyle() {
		return uiStyle;
	}

	public void setUIStyle(int uiStyle) {
		this.uiStyle = uiStyle;
	}
	
	public void setUIFor(TSENode gnode, CallNode node) {
		this.gnode = gnode;

		gnode.setResizability(3);
		
		// style 2 draws nodes with SVG images
		if(uiStyle == 2 && !TSESVGImage.isBatikInitialized()) {
			// Done before accept, because the visit methods load their SVG images during accept;
			// the guard keeps the initialization to the first call.
			TSESVGImage.initBatik();
		}
		
		// Cleared so that a node whose visit sets no image, such as an end node, does not inherit
		// the previous node's image.
		svgimage = null;
		
		try {
			// An exception from a visit method is only logged; the attributes set before it stay,
			// and the image may still be null.
			node.accept(this);
		}
		catch(Exception e) {
			L.error("",e);
		}
		
		if(svgimage != null) {
			gnode.setAttribute("uiImage", svgimage);
			
			if(uiStyle == 2) {
				gnode.setAttribute("uiStyle", "svg"); //$NON-NLS-1$ //$NON-NLS-2$
				// This attribute is set by the end-node and XHTML-resource visits. For example, an
				// XHTML resource sets Text_Color white but this one black, so under style 2 its
				// text ends up black.
				TSEColor color = (TSEColor)gnode.getAttributeValue("color text for node with image"); //$NON-NLS-1$
				if(color != null) {
					gnode.setAttribute("Text_Color", color);
				}
			}
			else {
				gnode.setAttribute("uiStyle", "!svg"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		// style 0 draws plain text nodes
		if(uiStyle == 0) {
			// Runs after the image block and overrides its style. Text takes the "Color"
			// attribute, so in style 0 an incomplete method call gets orange text instead of the
			// black set by its visit.
			gnode.setAttribute("uiStyle", "!svg"); //$NON-NLS-1$ //$NON-NLS-2$
			TSEColor color = (TSEColor)gnode.getAttributeValue("Color"); //$NON-NLS-1$
			if(color != null) {
				gnode.setAttribute("Text_Color", color);
			}
		}
	}
		
	/**
	 * End nodes load no image, so setUIFor leaves them without an image and keeps only these
	 * colors.
	 */
	public void visitEndNode(EndCallNode endCallNode) {
		
		gnode.setAttribute("Fill_Color", TSEColor.black);
		gnode.setAttribute("Text_Color", TSEColor.white);
		gnode.setAttribute("color text for node with image", TSEColor.white); //$NON-NLS-1$
	}
	
	public void visitMethodDefNode(MethodDefNode methodDefNode) {
		
		gnode.setAttribute("Fill_Color", new TSEColor(TSEColor.darkYellow));
		svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "method.svg"); //$NON-NLS-1$
	}
	
	public void visitClassNode(ClassNode classNode) {

		gnode.setAttribute("Fill_Color", TSEColor.paleRed);
		gnode.setAttribute("drawing","roundtext");  //$NON-NLS-1$//$NON-NLS-2$
		svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "javaClass.svg"); //$NON-NLS-1$
	}

	public void visitFileNode(FileNode fileNode) {

		// JSP files get the red JSP icon; every other file type is drawn as a Java file.
		if(fileNode.getFileType() == FileType.JSP) {
			gnode.setAttribute("Fill_Color", TSEColor.darkRed); //$NON-NLS-1$
			gnode.setAttribute("drawing", "roundtext");  //$NON-NLS-1$ //$NON-NLS-2$
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "jspFile.svg"); //$NON-NLS-1$
		}
		else {
			gnode.setAttribute("Fill_Color", TSEColor.paleBlue);  //$NON-NLS-1$
			gnode.setAttribute("drawing", "roundtext");  //$NON-NLS-1$ //$NON-NLS-2$
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "javaFile.svg"); //$NON-NLS-1$
		}
	}

	public void visitMethodCallNode(MethodCallNode methodCallNode) {

		// External calls share the blue fill and icon with third-party nodes; internal calls get
		// magenta and the method-call icon.
		boolean isExternalCall = methodCallNode.isExtern();
		if(isExternalCall) {
			gnode.setAttribute("Fill_Color", TSEColor.blue); //$NON-NLS-1$
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "externalCall.svg"); //$NON-NLS-1$
		}
		else {
			gnode.setAttribute("Fill_Color", TSEColor.darkMagenta); //$NON-NLS-1$
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "methodCall.svg"); //$NON-NLS-1$
		}
		
		if(methodCallNode.isIncomplete()) {
			gnode.setAttribute("Color", orangeColor); //$NON-NLS-1$
		}
		else {
			gnode.setAttribute("Color", TSEColor.white); //$NON-NLS-1$
		}

		gnode.setAttribute("drawing","roundtext"); //$NON-NLS-1$ //$NON-NLS-2$
		gnode.setAttribute("Text_Color", TSEColor.black);
	}

	public void visitInterfaceNode(InterfaceNode intfNode) {
		
		gnode.setAttribute("Fill_Color", TSEColor.darkGreen); //$NON-NLS-1$
		gnode.setAttribute("drawing","roundtext");  //$NON-NLS-1$//$NON-NLS-2$
		svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "interface.svg"); //$NON-NLS-1$
	}
	
	public void visitResourceNode(ResourceNode resNode) {
		
		// An XHTML resource gets the JSF icon and its own text colors; every other resource type is
		// drawn as a JSP file.
		if(resNode.getType() == CallNode.XHTML_RESOURCE) {
			gnode.setAttribute("Fill_Color", TSEColor.darkBlue); //$NON-NLS-1$
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "jsfFile.svg"); //$NON-NLS-1$
			gnode.setAttribute("Text_Color", TSEColor.white);
			gnode.setAttribute("color text for node with image", TSEColor.black); //$NON-NLS-1$
		}
		else {
			gnode.setAttribute("Fill_Color", TSEColor.darkRed); //$NON-NLS-1$
			svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "jspFile.svg"); //$NON-NLS-1$
		}
		gnode.setAttribute("drawing", "roundtext");  //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void visitDataSourceNode(DSourceNode dsNode) {
		
		gnode.setAttribute("Fill_Color", TSEColor.darkCyan); //$NON-NLS-1$
		gnode.setAttribute("drawing","roundtext");  //$NON-NLS-1$ //$NON-NLS-2$
		svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "DBTable.svg"); //$NON-NLS-1$
	}
	
	/**
	 * Always outlined in white, unlike method calls, which turn orange when incomplete.
	 */
	@Override
	public void visitThirdPartyNode(ThirdPartyNode thirdPartyNode) {
		
		gnode.setAttribute("Fill_Color", TSEColor.blue); //$NON-NLS-1$
		gnode.setAttribute("Color", TSEColor.white); //$NON-NLS-1$
		gnode.setAttribute("drawing", "roundtext"); //$NON-NLS-1$ //$NON-NLS-2$
		svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "externalCall.svg"); //$NON-NLS-1$
		gnode.setAttribute("Text_Color", TSEColor.black);
		
	}

	public void visitEnumNode(EnumNode enumNode) {
		
		gnode.setAttribute("Fill_Color", TSEColor.magenta); //$NON-NLS-1$
		gnode.setAttribute("drawing","roundtext");  //$NON-NLS-1$ //$NON-NLS-2$
		svgimage = LoadTSESVGImage.loadImage(LoadSVGImages.class, "enum.svg"); //$NON-NLS-1$
	}

}
