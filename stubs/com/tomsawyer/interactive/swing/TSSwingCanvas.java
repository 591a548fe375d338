package com.tomsawyer.interactive.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;

import com.tomsawyer.drawing.geometry.shared.TSOvalShape;
import com.tomsawyer.drawing.geometry.shared.TSPolygonShape;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEEdgeLabel;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.interactive.tool.TSToolManager;

/**
 * Stand-in for the interactive library's Swing canvas (part of the commercial graph drawing and layout library that
 * is not rebuilt). There is no layout algorithm: it places the nodes of each graph of its manager on a plain grid, in
 * the order they were added, and paints them as boxes (ovals, rounded boxes) filled with their "Fill_Color", the
 * edges as lines in their "Color", dotted for "Edge_Style" 3, with the texts of their labels.
 */
public class TSSwingCanvas extends JComponent {

	private static final long serialVersionUID = 1L;

	static final int CELL_W = 170;
	static final int CELL_H = 70;
	static final int NODE_W = 150;
	static final int NODE_H = 30;

	private final TSEGraphManager graphManager;

	private final TSToolManager toolManager = new TSToolManager(this);

	public TSSwingCanvas(TSEGraphManager graphManager) {
		this.graphManager = graphManager;
		graphManager.setCurrentCanvas(this);
	}

	public TSToolManager getToolManager() {
		return toolManager;
	}

	/** Places the nodes not placed yet; returns the size of the drawing. */
	private Dimension place() {
		int top = 0;
		int width = 0;
		for (TSGraph graph : graphManager.graphs()) {
			int n = graph.nodes().size();
			int cols = Math.max(1, (int) Math.ceil(Math.sqrt(n)));
			if (!graph.isPlaced()) {
				for (int i = 0; i < n; i++) {
					((TSENode) graph.nodes().get(i)).setCenter(10 + (i % cols) * CELL_W + NODE_W / 2,
							top + 10 + (i / cols) * CELL_H + NODE_H / 2);
				}
				graph.setPlaced(true);
			}
			top += ((n + cols - 1) / cols) * CELL_H + 10;
			width = Math.max(width, cols * CELL_W + 10);
		}
		return new Dimension(width, top);
	}

	@Override
	public Dimension getPreferredSize() {
		return place();
	}

	/** The visible node drawn at that point, or null. */
	public TSENode getNodeAt(int x, int y) {
		place();
		for (TSGraph graph : graphManager.graphs()) {
			for (TSNode n : graph.nodes()) {
				TSENode node = (TSENode) n;
				if (node.isVisible() && Math.abs(x - node.getCenterX()) <= NODE_W / 2
						&& Math.abs(y - node.getCenterY()) <= NODE_H / 2) {
					return node;
				}
			}
		}
		return null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.white);
		g2.fillRect(0, 0, getWidth(), getHeight());
		place();
		Stroke plain = g2.getStroke();
		Stroke dotted = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 3f, 3f }, 0f);
		for (TSGraph graph : graphManager.graphs()) {
			for (TSEdge edge : graph.edges()) {
				TSENode s = (TSENode) edge.getSourceNode();
				TSENode t = (TSENode) edge.getTargetNode();
				if (!edge.isVisible() || !s.isVisible() || !t.isVisible()) {
					continue;
				}
				Object color = edge.getAttributeValue("Color"); //$NON-NLS-1$
				g2.setColor(color instanceof Color ? (Color) color : Color.black);
				g2.setStroke(Integer.valueOf(3).equals(edge.getAttributeValue("Edge_Style")) ? dotted : plain); //$NON-NLS-1$
				int x1 = (int) s.getCenterX(), y1 = (int) s.getCenterY(), x2 = (int) t.getCenterX(), y2 = (int) t.getCenterY();
				g2.drawLine(x1, y1, x2, y2);
				// the arrow head, half way towards the target
				double a = Math.atan2(y2 - y1, x2 - x1);
				int mx = (x1 + x2) / 2, my = (y1 + y2) / 2;
				g2.drawLine(mx, my, (int) (mx - 8 * Math.cos(a - 0.4)), (int) (my - 8 * Math.sin(a - 0.4)));
				g2.drawLine(mx, my, (int) (mx - 8 * Math.cos(a + 0.4)), (int) (my - 8 * Math.sin(a + 0.4)));
				if (edge instanceof TSEEdge) {
					for (TSEEdgeLabel label : ((TSEEdge) edge).labels()) {
						g2.drawString(label.getText(), mx + 4, my - 4);
					}
				}
			}
			g2.setStroke(plain);
			for (TSNode n : graph.nodes()) {
				TSENode node = (TSENode) n;
				if (!node.isVisible()) {
					continue;
				}
				int x = (int) node.getCenterX() - NODE_W / 2, y = (int) node.getCenterY() - NODE_H / 2;
				Object fill = node.getAttributeValue("Fill_Color"); //$NON-NLS-1$
				g2.setColor(fill instanceof Color ? (Color) fill : Color.lightGray);
				if (node.getShape() instanceof TSOvalShape) {
					g2.fillOval(x, y, NODE_W, NODE_H);
				} else if (node.getShape() instanceof TSPolygonShape) {
					g2.fillRoundRect(x, y, NODE_W, NODE_H, 12, 12);
				} else {
					g2.fillRect(x, y, NODE_W, NODE_H);
				}
				g2.setColor(Color.black);
				FontMetrics fm = g2.getFontMetrics();
				String text = node.getText();
				g2.drawString(text, x + Math.max(2, (NODE_W - fm.stringWidth(text)) / 2), y + (NODE_H + fm.getAscent()) / 2 - 2);
			}
		}
	}
}
