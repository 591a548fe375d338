package com.ez.workspace.analysis.graph.mouseHook;

import java.awt.event.MouseEvent;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.interactive.tool.TSTool;

/**
 * The mouse tool of a graph canvas: it hands the clicks on the canvas to the graph's mouse actions hook.
 */
public class EZMouseTool extends TSTool {

	private final MouseActionsHook hook;

	public EZMouseTool(MouseActionsHook hook) {
		this.hook = hook;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The node is looked up once for every kind of click. It is null on empty canvas.
		final TSENode node = getCanvas().getNodeAt(e.getX(), e.getY());
		// A right click only opens a menu, and only over a node. The click count does not matter
		// then.
		if (e.getButton() == MouseEvent.BUTTON3) {
			if (node != null) {
				showMenu(hook.getRightClickContributions(node));
			}
		} else if (e.getClickCount() >= 2) {
			// A double click on empty canvas, or on a node with no action, does nothing. The
			// action runs later on the SWT display thread, not inside the click.
			IAction action = node == null ? null : hook.getDoubleClickAction(node);
			if (action != null) {
				Display.getDefault().asyncExec(action::run);
			}
		} else {
			if (node != null) {
				hook.makeSelection(node);
			}
			// Called for a null node too, which the hook takes as the graph itself.
			hook.makeSelection4Properties(node);
		}
	}

	/** Shows the actions and contribution items in a context menu of the SWT control under the cursor. */
	@SuppressWarnings("rawtypes")
	private void showMenu(final List actions) {
		// An empty list shows no menu at all.
		if (actions.isEmpty()) {
			return;
		}
		final Display display = Display.getDefault();
		display.asyncExec(() -> {
			// The menu opens on the SWT control under the cursor when the runnable runs. If there
			// is none, no menu is shown.
			Control control = display.getCursorControl();
			if (control == null) {
				return;
			}
			MenuManager manager = new MenuManager();
			// hooks give actions, and contribution items (separators, action items) too
			for (Object item : actions) {
				// Items of any other type are skipped.
				if (item instanceof IAction) {
					manager.add((IAction) item);
				} else if (item instanceof IContributionItem) {
					manager.add((IContributionItem) item);
				}
			}
			manager.createContextMenu(control).setVisible(true);
		});
	}
}
