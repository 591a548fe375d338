package com.ez.reports.core;

import java.awt.Component;
import java.awt.Container;

import org.eclipse.swt.graphics.Image;

import com.ez.internal.id.EZEntityID;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.workspace.analysis.graph.model.GraphInfo;

/**
 * The tab of a report: its image, title and tooltip (given by the report), and the component shown in its canvas.
 */
public abstract class EZClientReportInfoAdapter implements GraphInfo {

	protected EZEntityID id;

	/** The tab's image, made by the subclass on first use and disposed when the tab closes. */
	protected Image image;

	private Component canvasComponent;

	private Container container;

	private ReportJob closeHook;

	public EZClientReportInfoAdapter(EZEntityID id) {
		this.id = id;
	}

	public abstract Image getImage();

	public abstract String getText();

	public String getTooltip() {
		return getText();
	}

	/** The job told when the tab closes. */
	public void setCloseHook(ReportJob job) {
		closeHook = job;
	}

	/** Shows the component in the canvas (once the canvas is built). */
	public void setCanvasComponent(Component component) {
		canvasComponent = component;
		if (container != null) {
			container.removeAll();
			container.add(component);
			container.validate();
		}
	}

	public Component getCanvasComponent() {
		return canvasComponent;
	}

	/** The frame of the canvas, made by the job's buildComponents. */
	public void setContainer(Container container) {
		this.container = container;
		if (canvasComponent != null) {
			setCanvasComponent(canvasComponent);
		}
	}

	public Container getContainer() {
		return container;
	}

	/** The tab closes. */
	public void close() {
		if (closeHook != null) {
			closeHook.closing();
		}
		if (image != null) {
			image.dispose();
			image = null;
		}
	}
}
