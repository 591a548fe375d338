/*
 * Collects the Java resources affected by a clean and those produced by a build, then reports both
 * to EZChangingManager. updateCleanedResFromProject adds every .java resource of each resource
 * kind listed in the project's info, and updateBuiltResources adds resources that were built.
 * notifyDirtyResources first drops rebuilt resources from the cleaned set, so only resources that
 * were cleaned and not rebuilt are reported as cleaned. It then reports the built set and empties
 * each set once reported.
 */
package com.ez.java.project.builder;

import com.ez.java.project.model.JavaProject;
import com.ez.workspace.change.EZChangingManager;
import com.ez.workspace.model.EZWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class JavaDirtyResourceManager
{
	/**
	 * Resources removed by a clean; entries also present in builtResources are dropped before
	 * notification.
	 */
	Set<IResource> cleanedResources = new HashSet<IResource>();

	Set<IResource> builtResources = new HashSet<IResource>();

	public void updateCleanedResFromProject(IProject buildProject)
	{
		// The project model must be a JavaProject; only files with the java extension are
		// gathered, per resource kind.
		JavaProject ap = (JavaProject) EZWorkspace.getInstance().getPrjModel(buildProject);
		Set<Integer> resTypes = ap.getInfo().getAllLists().keySet();
		List<String> acceptedExtensions = new ArrayList<String>();
		acceptedExtensions.add(ProjectResourceVisitor.JAVA_EXT);

		for (Iterator<Integer> it = resTypes.iterator(); it.hasNext();)
		{
			Integer kind = (Integer) it.next();
			Set<IResource> resources = ap.getResources(kind, acceptedExtensions);

			if (resources != null)
			{
				cleanedResources.addAll(resources);
			}
		}
	}

	public void clearCleaned()
	{
		cleanedResources.clear();
	}

	public void clearBuilt()
	{
		builtResources.clear();
	}

	public void clearAll()
	{
		clearCleaned();
		clearBuilt();
	}

	public void updateBuiltResources(Collection<IResource> c)
	{
		// Null or empty collections are ignored; the sets discard duplicates.
		if ((c != null) && !c.isEmpty())
		{
			builtResources.addAll(c);
		}
	}

	public void notifyDirtyResources()
	{
		if (!cleanedResources.isEmpty())
		{
			// Example: cleaned {A, B} and built {B} report A as cleaned and then B as built.
			cleanedResources.removeAll(builtResources);

			if (!cleanedResources.isEmpty())
			{
				// The manager receives a copy, so clearing the sets afterwards does not empty the
				// list it was given.
				List<IResource> cleaned = new ArrayList<IResource>(cleanedResources);
				EZChangingManager.getManager().notifyCleanedResources(cleaned);
				cleaned.clear();
				cleanedResources.clear();
			}
		}

		if (!builtResources.isEmpty())
		{
			List<IResource> built = new ArrayList<IResource>(builtResources);
			EZChangingManager.getManager().notifyBuiltResources(built);
			built.clear();
			builtResources.clear();
		}
	}
}
