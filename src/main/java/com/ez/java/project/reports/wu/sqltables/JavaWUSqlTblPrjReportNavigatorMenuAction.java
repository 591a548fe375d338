/*
 * Navigator context-menu action that runs the Java SQL-table analysis on the selected workspace
 * projects. selectionChanged stores the selection in sel. It enables the action only when
 * Utils.readyToAnalyse accepts the selection, any project is the single selected item, and the
 * registry check passes. run later reads the same sel, wraps each known project as an
 * EZJavaProject input, and passes the inputs and a scope of project IDs to a new analysis
 * instance.
 */
package com.ez.java.project.reports.wu.sqltables;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.reports.thirdParties.ThirdPartyReportAnalysis;
import com.ez.protection.Registry;
import com.ez.workspace.analysis.EZAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.mu.client.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaWUSqlTblPrjReportNavigatorMenuAction implements IActionDelegate
{
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Example Corp\n" + "5737-B16\n" + "\ufffd\ufffd Copyright Example Corp. 2003, 2016." + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Corp." + "\n\n";

	private static final Logger L = LoggerFactory.getLogger(JavaWUSqlTblPrjReportNavigatorMenuAction.class);
	/**
	 * Last selection seen by selectionChanged; run reads it, so run acts on what was selected when
	 * the menu state was last updated.
	 */
	private ISelection sel;

	@Override
	public void selectionChanged(final IAction action, final ISelection selection)
	{
		// Stored before the null check, so a null selection also replaces what run will use.
		sel = selection;
		if (selection != null)
		{
			L.info("selection: " + selection);
			if (selection instanceof TreeSelection)
			{
				final List sl = ((TreeSelection) selection).toList();
				boolean enabled = true;
				boolean canMakeAnalyze = Utils.readyToAnalyse(sl);

				if (canMakeAnalyze == true)
				{
					for (final Object obj : sl)
					{
						// A project is accepted only as the single selected item: with two
						// entries, one an IProject, the loop stops and the action is disabled.
						if ( (obj instanceof IProject) && (sl.size() > 1))
						{
							enabled = false;
							break;
						}
					}

					if (enabled == true)
					{
						final Registry reg = Registry.getInstance();
						final String className = ThirdPartyReportAnalysis.class.getName();
						// The registry is checked for the ThirdPartyReportAnalysis class name, and
						// its answer becomes the enabled state.
						enabled = reg.check(className);

						// Listeners on the workbench preference store are told the new state under
						// the "action" key, always with false as the old value.
						PlatformUI.getPreferenceStore().firePropertyChangeEvent("action", new Boolean(false), new Boolean(enabled));
					}
					action.setEnabled(enabled);
				}
				else
				{
					action.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void run(final IAction action)
	{
		if ( (sel != null) && (sel instanceof TreeSelection))
		{
			final List selection = ((TreeSelection) sel).toList();

			EZProjectInputType inputType = null;
			final Set<EZEntityID> scopeSet = new HashSet<EZEntityID>();
			final List inputIDs = new ArrayList();

			final EZWorkspace wk = EZWorkspace.getInstance();
			for (final Iterator sit = selection.iterator(); sit.hasNext();)
			{
					final Object obj = sit.next();
					if (obj instanceof IProject)
					{
						final IProject iProj = (IProject) obj;
						// Projects the workspace has no ID for are skipped without logging, so
						// they add neither an input nor a scope entry.
						final EZEntityID projID = wk.getProjID(iProj);

						if (projID != null)
						{
							inputType = new EZJavaProject();
							inputType.setEntID(projID);
							inputType.setName(iProj.getName());
							inputType.setContext(NavigatorContext.class);

							scopeSet.add(projID);
							inputIDs.add(inputType);
						}
					}
			}

			// inputType is the last project wrapped in the loop; it is used only to look up the
			// analysis type, while every project goes into inputIDs.
			inputType.setContext(NavigatorContext.class);
			final EZAnalysisType analysisType = wk.getSpecificAnalysisType(inputType, JavaWUSqlTableAnalysis.class);

			if (analysisType != null)
			{
				final EZAnalysis analysis = analysisType.getImplementorInstance();
				analysis.setInputs(inputIDs);
				// The scope holds the same project IDs as the inputs; the HashSet drops repeated
				// IDs.
				analysis.setScope(1, scopeSet);
				analysis.execute();
			}
			else
			{
				L.warn("no analysis type found");
			}
		}
	}

}
