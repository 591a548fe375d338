/*
 * Navigator action that runs the project builder "com.ez.java.project.ezjavabuilder" incrementally
 * on selected files. selectionChanged keeps the selection and enables the action only when the
 * selection holds no project, the deciding file's model is a JavaProject of an accepted kind, and
 * the registry check for the imports analysis passes. run groups the selected files by project and
 * schedules a background job, whose callBuilder builds each project once, passing its own file set
 * as the "inputs" argument.
 */
package com.ez.java.project.seqbuild;

import com.ez.java.project.graphs.imports.ImportsAnalysis;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.protection.Registry;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.mu.client.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeqBuildAnalysisNavigatorDelegate implements IActionDelegate
{
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Example Corp\n" + "5737-B16\n" + "\ufffd\ufffd Copyright Example Corp. 2003, 2016." + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Example Corp." + "\n\n";

	private static Logger L = LoggerFactory.getLogger(SeqBuildAnalysisNavigatorDelegate.class);
	/**
	 * Written by selectionChanged and read by run; it is the only state the two share.
	 */
	private ISelection selection = null;

	@Override
	public void run(final IAction action)
	{
		if (selection != null)
		{
			L.debug("{}", selection);
			if (selection instanceof TreeSelection)
			{
				final List sel = ((TreeSelection) selection).toList();
				// Grouping by project gives one build per project; for example, A.java and B.java
				// in project P become {P=[A.java, B.java]}.
				final Map<IProject, Set<IFile>> buildInputs = new HashMap<IProject, Set<IFile>>();
				IFile file;
				Set<IFile> inputFiles;

				for (final Iterator sit = sel.iterator(); sit.hasNext();)
				{
					final Object obj = sit.next();
					// Items that are not files, such as folders or projects, are left out of the
					// build inputs.
					if (obj instanceof IFile)
					{
						file = (IFile) obj;
						inputFiles = buildInputs.get(file.getProject());
						if (inputFiles == null)
						{
							inputFiles = new HashSet<IFile>();
							buildInputs.put(file.getProject(), inputFiles);
						}
						inputFiles.add(file);
					}
				}

				// build task
				final Job buildJob = new Job(Messages.getString(SeqBuildAnalysisNavigatorDelegate.class, "job.build.task.name"))
				{
					@Override
					protected IStatus run(final IProgressMonitor monitor)
					{
						callBuilder(buildInputs, monitor);
						// OK is returned even when some builds fail, since callBuilder only logs
						// their exceptions.
						return Status.OK_STATUS;
					}
				};
				// Marking the job as a user job lets the platform show its progress; run returns
				// as soon as the job is scheduled.
				buildJob.setUser(true);
				buildJob.schedule();
			}
		}
	}

	@Override
	public void selectionChanged(final IAction action, final ISelection selection)
	{
		this.selection = selection;
		if (selection != null)
		{
			L.info("selection: {}", selection);
			if (selection instanceof TreeSelection)
			{
				final List sl = ((TreeSelection) selection).toList();
				boolean enabled = true;
				boolean canMakeAnalyze = Utils.readyToAnalyse(sl);

				if (canMakeAnalyze == true)
				{
					for (final Iterator sit = sl.iterator(); sit.hasNext();)
					{
						final Object obj = sit.next();
						IResource file;

						if (obj instanceof IFile)
						{
							file = (IResource) obj;

							JavaProject prj = null;

							Object model = EZWorkspace.getInstance().getPrjModel(file.getProject());
							// A file of a project whose model is not a JavaProject disables the action.
							if (!(model instanceof JavaProject))
							{
								enabled = false;
								break;
							}
							prj = (JavaProject) model;
							final int kind = prj.getResourceType(file, null, true);

							// Each file overwrites enabled, so unless a later item breaks the
							// loop, the last file's kind decides; only kinds 1 and 4 are accepted.
							switch (kind)
							{
								case 1:
								case 4:
									enabled = true;
									break;
								default:
									enabled = false;
									break;
							}
						}

						// select java project
						if (obj instanceof IProject)
						{
							// A project anywhere in the selection disables the action, even when
							// files before it were accepted.
							enabled = false;
							break;
						}
					}

					if (enabled == true)
					{
						final Registry reg = Registry.getInstance();
						final String className = ImportsAnalysis.class.getName();
						enabled = reg.check(className);

						// Fired only when the loop left the action enabled, telling
						// preference-store listeners the registry result under the "action" key.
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

	private void callBuilder(final Map<IProject, Set<IFile>> inputs, final IProgressMonitor monitor)
	{
		if ( (inputs == null) || (inputs.isEmpty() == true))
		{
			// An empty map, for example from a selection with no files, builds nothing.
			return;
		}

		final Iterator iterator = inputs.keySet().iterator();
		IProject project;
		Map args;

		while (iterator.hasNext())
		{
			project = (IProject) iterator.next();
			args = new HashMap();
			// The builder receives only this project's files, under the key "inputs".
			args.put("inputs", inputs.get(project));

			try
			{
				project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, "com.ez.java.project.ezjavabuilder", args, monitor);
			} catch (final CoreException e)
			{
				// A failed build is logged and the loop moves on to the next project.
				L.error("", e);
			}
		}
	}

}
