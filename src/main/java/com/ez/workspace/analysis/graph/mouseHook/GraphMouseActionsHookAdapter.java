package com.ez.workspace.analysis.graph.mouseHook;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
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
 * opens the source file of a node marked "GOTOSOURCE" (its "JAVARESOURCE", else the model's resource of the node).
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
		// False when there is no analysis, no type or no inputs.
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
		// setSelectJob must have been called first.
		selectJob.setSelection(new StructuredSelection(node));
		selectJob.schedule();
	}

	/**
	 * Does nothing here. Hooks that feed the Properties view override it.
	 */
	@Override
	public void makeSelection4Properties(TSENode node) {
	}

	/**
	 * "Go to source" for a node marked GOTOSOURCE: it opens the node's file (its "JAVARESOURCE" attribute, else the
	 * graph model's resource of the node) and selects the node's element there when the model knows where it is.
	 */
	@Override
	public Action getDoubleClickAction(TSENode node) {
		// Only Boolean.TRUE counts: a missing attribute or the string "true" gives no action.
		if (!Boolean.TRUE.equals(node.getAttributeValue("GOTOSOURCE"))) { //$NON-NLS-1$
			return null;
		}
		Object res = node.getAttributeValue("JAVARESOURCE"); //$NON-NLS-1$
		// JAVARESOURCE wins when it is an IFile. Otherwise the model is asked, and a failure of
		// the model is logged and gives no action.
		if (!(res instanceof IFile) && graphModel != null) {
			try {
				res = graphModel.getResource(node);
			} catch (RuntimeException e) {
				L.error("no resource for node {}", node.getText(), e);
				res = null;
			}
		}
		if (!(res instanceof IFile)) {
			return null;
		}
		final IFile file = (IFile) res;
		// The bounds are read when the action is made, not when it runs. Without a model the file
		// opens with nothing selected.
		final int[] bounds = graphModel == null ? null : graphModel.getTxtSelSg(node);
		return new Action("Go to source") { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					// getActiveWorkbenchWindow is null off the UI thread, so the action has to run
					// there.
					IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							file);
					// A selection that cannot be made leaves the editor open without it.
					select(editor, bounds);
				} catch (PartInitException e) {
					L.error("cannot open {}", file, e);
				}
			}
		};
	}

	/** Selects the text of the bounds ([start line, start column, end line, end column], 1-based) in the editor. */
	private static void select(IEditorPart editor, int[] bounds) {
		// An editor that is no text editor still opens the file, but nothing is selected.
		ITextEditor text = editor == null ? null : editor.getAdapter(ITextEditor.class);
		// Four bounds and a start line of at least 1 are needed. Otherwise nothing is selected.
		if (text == null || bounds == null || bounds.length < 4 || bounds[0] < 1) {
			return;
		}
		IDocument doc = text.getDocumentProvider().getDocument(text.getEditorInput());
		try {
			int start = doc.getLineOffset(bounds[0] - 1) + Math.max(0, bounds[1] - 1);
			// An end line below 1 gives an empty selection at the start.
			int end = bounds[2] < 1 ? start : doc.getLineOffset(bounds[2] - 1) + Math.max(0, bounds[3]);
			// Both ends are clamped to the document, and end never falls below start, so the
			// length is never negative.
			start = Math.min(start, doc.getLength());
			end = Math.max(start, Math.min(end, doc.getLength()));
			text.selectAndReveal(start, end - start);
		} catch (BadLocationException e) {
			// A line past the end of the document throws. The selection is then skipped and only
			// logged.
			L.debug("bounds {} out of {}", bounds, editor.getTitle());
		}
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getRightClickContributions(TSENode node) {
		// The context menu holds only "Go to source", when the node has it.
		List items = new ArrayList();
		Action goTo = getDoubleClickAction(node);
		if (goTo != null) {
			items.add(goTo);
		}
		return items;
	}

	@Override
	public void dispose() {
		// The graph info and select job stay set. After this, "Go to source" uses only
		// JAVARESOURCE.
		analysis = null;
		graphModel = null;
	}
}
