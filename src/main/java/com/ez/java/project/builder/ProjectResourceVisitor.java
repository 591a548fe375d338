package com.ez.java.project.builder;

import com.ez.java.compiler.compiler.manager.JavaUnit;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.resources.PropertyManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walks a project tree and creates one JavaUnit for each file whose extension matches, keyed by
 * its project-relative path without the extension.
 */
public class ProjectResourceVisitor implements IResourceVisitor
{
	private static final Logger log = LoggerFactory.getLogger(ProjectResourceVisitor.class);

	public static final String JAVA_EXT = "java";

	public static final String JSP_EXT = "jsp";

	private SubMonitor monitor = null;

	// TODO: this resource visitor should not know the build project, nor should it have
	// resource management code: EZJavaProject obtaining, resource type allocation
	private JavaProject jp = null;

	private int kind; // resource types
	
	private String extension = JAVA_EXT; // "java" or "jsp"

	private Set<String> filterFolders;

	private Map<String, JavaUnit> units = new HashMap<String, JavaUnit>();

	private Set<IResource> resources = new HashSet<IResource>();

	/**
	 * Creates an instance of <code>ProjectResourceVisitor</code> for processing
	 * <code>extension</code> files
	 * 
	 * @param extension String
	 * @param kind int
	 */
	public ProjectResourceVisitor(String extension, int kind)
	{
		if (extension == null)
		{
			throw new IllegalArgumentException("extension");
		}
		
		this.extension = extension;
		this.kind = kind;
	}

	public boolean visit(IResource resource)
	{
		boolean goToChildren = false;
		// setMonitor must be called first; otherwise monitor is null here.
		this.monitor.subTask(Messages.getString(ProjectResourceVisitor.class, "prepare.subTask.name") + resource.getName());

		try
		{
			switch (resource.getType())
			{
				case IResource.FILE:
					// 	don't process .hidden files, .java, .jsp etc
					String fileName = resource.getName();
					// Hidden files are skipped, and setFilterFolder must be called first because
					// isInSet reads filterFolders without a null check.
					if (!fileName.startsWith(".") && hasValidFolder(resource))
					{
						// the resource contains in filterFolders
						this.handleResource(resource);
					}

					goToChildren = false; // U R A LEAF !!!
					break;
				case IResource.FOLDER:
					String folderName = resource.getName();
					// Hidden folders are pruned together with their whole subtree.
					if (folderName.startsWith("."))
					{
						// don't process .hidden folders
						goToChildren = false;
					}
					else
					{
						goToChildren = true;
					}

					break;
				case IResource.PROJECT:
					goToChildren = true;
					break;

				default:
					log.error("resource not considered");
					goToChildren = false;
			}

			log.debug("{}", resource);
			return goToChildren;
		}
		catch (Exception e)
		{
			// FIXME replace with some logger 
			e.printStackTrace();
			// Any failure aborts the whole traversal.
			throw new OperationCanceledException();
		}
	}

	/**
	 * Resets the collected units and resources, the monitor and the project.
	 */
	public void clean()
	{
		units.clear();
		resources.clear();

		if (monitor != null)
		{
			monitor = null;
		}

		if (jp != null)
		{
			jp = null;
		}
	}

	/**
	 * Changes the progress monitor used to show progress of the ProjectResourceVisitor
	 * 
	 * @param pmonitor
	 */
	public void setMonitor(IProgressMonitor pmonitor)
	{
		this.monitor = SubMonitor.convert(pmonitor, 10);
		this.monitor.setTaskName("collecting resources"); // TODO i18n
	}

	/**
	 * Changes the project used by ProjectResourceVisitor
	 * 
	 * @param jp
	 */
	public void setProject(JavaProject jp)
	{
		this.jp = jp;
	}

	/**
	 * Creates or updates the unit for a file with the visitor's extension.
	 * 
	 * @param res
	 * @throws Exception
	 */
	private void handleResource(IResource res) throws Exception
	{
		String ext = res.getFileExtension();
		// A file with no extension is given an empty one, so the substring below removes just the
		// last character, for example "Makefile" becomes "Makefil".
		ext = ext == null ? "" : ext;
		String path = res.getProjectRelativePath().toString();
		path = path.substring(0, path.length() - ext.length() - 1); // no virtual
		// extension
		boolean isJava = ext.equalsIgnoreCase(extension);

		if (isJava)
		{
			int kind = this.kind;
			JavaUnit unit = null;

			// A path seen again keeps its existing unit and only has its URL refreshed.
			if (units.containsKey(path))
			{
				unit = units.get(path);
			}
			else
			{
				unit = new JavaUnit();
				String uname = res.getName();
				String pname = res.getProject().getName();
				uname = uname.substring(0, uname.length() - ext.length() - 1); // no virtual
				// extension
				unit.setName(uname);
				unit.setLinked(res.isLinked(IResource.CHECK_ANCESTORS));
				unit.setUnitType(kind);
				unit.setProjectName(pname);
				unit.setIsGenerated(PropertyManager.isDerived(res));
				unit.setPathInProject(path);
				units.put(path, unit);
				resources.add(res);

				// need to delete all problem markers associated with this resource
				jp.deleteMarker(res);
			}

			if (unit != null) // always true here
			{
				IPath ipath = res.getLocation(); // absolute path - system specific

				/*
				 * Generate the URL
				 */
				URL url = ipath.toFile().toURI().toURL();
				unit.setURL(url);
			}
		}
	}

	/**
	 * for the path of res find if it is contained in the filterFolders collection.
	 * 
	 * @param res
	 * @return true if the path starts with one of the filter folders or no filter is set
	 */
	private boolean hasValidFolder(IResource res)
	{
		IPath path = res.getProjectRelativePath();
		String spath = path.toString();
		boolean result = isInSet(spath);

		return result;
	}

	private boolean isInSet(String path)
	{
		boolean result = false;

		// An empty filter accepts every path.
		if (!filterFolders.isEmpty())
		{
			Iterator iterator = filterFolders.iterator();

			while (iterator.hasNext())
			{
				String folder = (String) iterator.next();
				String pathSys = FilenameUtils.separatorsToSystem(path);
				String folderSys = FilenameUtils.separatorsToSystem(folder);

				// Matching is by prefix only, so a folder "src" also accepts "src2/A.java".
				int i = pathSys.indexOf(folderSys);

				if (i == 0)
				{
					result = true;
					break;
				}
			}
		}
		else
		{
			result = true;
		}

		return result;
	}

	public void setFilterFolder(Set<String> folders)
	{
		// The set is wrapped, not copied, so later changes to the caller's set are still seen.
		this.filterFolders = Collections.unmodifiableSet(folders);
	}

	public List<JavaUnit> getUnits()
	{
		return new ArrayList<JavaUnit>(units.values());
	}

	public Set<IResource> getResources()
	{
		// The live internal set is returned, and clean() empties it.
		return resources;
	}

}
