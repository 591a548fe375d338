package com.ez.reports.core;

import java.awt.Component;
import java.awt.Container;

import org.eclipse.swt.graphics.Image;

import com.ez.internal.id.EZEntityID;
import com.ez.report.generation.common.ui.ReportJob;
import com.ez.workspace.analysis.graph.model.GraphInfoAdapter;

/**
 * The tab of a report: its image, title and tooltip (given by the report), and the component shown in its canvas.
 */
public abstract class EZClientReportInfoAdapter extends GraphInfoAdapter {

	private Component canvasComponent;

	private Container container;

	private ReportJob closeHook;

	public EZClientReportInfoAdapter(EZEntityID id) {
		super(id);
	}

	@Override
	public abstract Image getImage();

	@Override
	public abstract String getText();

	/** The job told when the tab closes. */
	public void setCloseHook(ReportJob job) {
		closeHook = job;
	}

	/** Shows the component in the canvas (once the canvas is built). */
	public void setCanvasComponent(Component component) {
		// Remembered even without a frame, so setContainer can show it later.
		canvasComponent = component;
		if (container != null) {
			// The canvas holds one component at a time; the new one replaces the waiting label or
			// an earlier viewer.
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
		// Shows whatever was set before the frame existed.
		if (canvasComponent != null) {
			setCanvasComponent(canvasComponent);
		}
	}

	public Container getContainer() {
		return container;
	}

	/** The tab closes. */
	@Override
	public void dispose() {
		if (closeHook != null) {
			// The job drops its filled report before the tab itself is disposed.
			closeHook.closing();
		}
		super.dispose();
	}
}
