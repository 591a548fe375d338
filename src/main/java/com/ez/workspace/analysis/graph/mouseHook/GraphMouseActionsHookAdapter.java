package com.ez.workspace.analysis.graph.mouseHook;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.workspace.analysis.AbstractSharedAnalysis;
import com.ez.workspace.analysis.graph.job.SelectJob;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.graph.model.GraphInfo;
import com.tomsawyer.graphicaldrawing.TSENode;

/**
 * The mouse actions of a graph: a click selects the node, a double click (or "Go to source" in its context menu)
 * opens the source file of a node that has one (attributes "GOTOSOURCE" and "JAVARESOURCE").
 */
public class GraphMouseActionsHookAdapter implements MouseActionsHook {

	private static final Logger L = LoggerFactory.getLogger(GraphMouseActionsHookAdapter.class);

	protected AbstractSharedAnalysis analysis;

	protected GraphInfo graphInfo;

	protected AbstractAnalysisGraphModel graphModel;

	protected SelectJob selectJob;

	public void setAnalysis(AbstractSharedAnalysis analysis) {
		this.analysis = analysis;
	}

	public void setGraphInfo(GraphInfo graphInfo) {
		this.graphInfo = graphInfo;
	}

	public void setGraphModel(AbstractAnalysisGraphModel graphModel) {
		this.graphModel = graphModel;
	}

	public void setSelectJob(SelectJob selectJob) {
		this.selectJob = selectJob;
	}

	/** Whether the analysis was run on that input. */
	public boolean containsInput(EZObjectType type) {
		return analysis != null && type != null && analysis.getInputs() != null
				&& analysis.getInputs().contains(type.getEntID());
	}

	/** The action of a click on the node: it selects the node, for the workbench and the Properties view. */
	public Action getClickSelection(final TSENode node) {
		return new Action() {
			@Override
			public void run() {
				makeSelection(node);
				makeSelection4Properties(node);
			}
		};
	}

	@Override
	public void makeSelection(TSENode node) {
		selectJob.setSelection(new StructuredSelection(node));
		selectJob.schedule();
	}

	@Override
	public void makeSelection4Properties(TSENode node) {
	}

	@Override
	public Action getDoubleClickAction(TSENode node) {
		if (!Boolean.TRUE.equals(node.getAttributeValue("GOTOSOURCE")) //$NON-NLS-1$
				|| !(node.getAttributeValue("JAVARESOURCE") instanceof IFile)) { //$NON-NLS-1$
			return null;
		}
		final IFile file = (IFile) node.getAttributeValue("JAVARESOURCE"); //$NON-NLS-1$
		return new Action("Go to source") { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
				} catch (PartInitException e) {
					L.error("cannot open {}", file, e);
				}
			}
		};
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getRightClickContributions(TSENode node) {
		List items = new ArrayList();
		Action goTo = getDoubleClickAction(node);
		if (goTo != null) {
			items.add(goTo);
		}
		return items;
	}

	@Override
	public void dispose() {
		analysis = null;
		graphModel = null;
	}
}
