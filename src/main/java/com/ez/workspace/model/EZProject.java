package com.ez.workspace.model;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.ez.internal.id.EZEntityID;

/**
 * The platform's model of an Eclipse project that has one of its natures: the project's info (its folders by kind)
 * and the entity IDs of its resources.
 */
public abstract class EZProject {

	/** The file in the project that holds the serialized info. */
	public static final String SERIALIZATION_FILE = ".prop"; //$NON-NLS-1$

	/**
	 * getName, getLocation and getResources dereference this, so a subclass must set it before
	 * they are called.
	 */
	protected IProject project;

	/** Entity IDs of the project's resources, by project-relative path (without extension). */
	protected Map<IPath, EZEntityID> proxiesMap = new HashMap<IPath, EZEntityID>();

	public IProject getProject() {
		return project;
	}

	public String getName() {
		return project.getName();
	}

	/** The project's folder in the file system. */
	public IPath getLocation() {
		// The platform returns null here when the location cannot be determined.
		return project.getLocation();
	}

	public abstract EZProjectInfo getInfo();

	/** The info read from the project's serialization file, or null. */
	public abstract EZProjectInfo readInfo(IProject project);

	/** Writes the info to the project's serialization file; with makeBuild, analyses added folders and drops removed ones. */
	public abstract void saveInfo(boolean makeBuild);

	public abstract EZEntityID getModelID(IResource resource);

	public abstract IResource getResource(String name, int type);

	public abstract Set<IResource> getResources(Integer resType, List<String> acceptedExtensions);

	public abstract int getResourceType(IResource res, EZProjectInfo clonedInfo, boolean deepSearch);

	/**
	 * The contributor of the tabbed Properties view for an object of the project (the platform's adapter asks for
	 * it); null when the project has none.
	 */
	@SuppressWarnings("rawtypes")
	public Object getPropertiesContributor(Object adaptableObject, Class adapterType) {
		return null;
	}

	public File getSerializationFile(IProject project) {
		// This uses the given project, not the field, so it works before the field is set.
		return project.getLocation().append(SERIALIZATION_FILE).toFile();
	}

	/** The project's members at these project-relative paths; an entry is null where none exists. */
	protected IResource[] getResources(String[] names) {
		IResource[] res = new IResource[names.length];
		for (int i = 0; i < names.length; i++) {
			res[i] = project.findMember(names[i]);
		}
		return res;
	}

	/**
	 * The first resource, among the given ones and below them, whose name, project-relative path or full path is the
	 * name; or null.
	 */
	protected IResource findResource(String name, IResource[] searchIn) throws CoreException {
		for (IResource r : searchIn) {
			// Null entries come from getResources(String[]) for paths that have no member.
			if (r == null) {
				continue;
			}
			// The search is depth first and a container is tested before its children. So the
			// first match in searchIn order wins, and a folder named "src" hides any deeper "src".
			if (name.equals(r.getName()) || name.equals(r.getProjectRelativePath().toString())
					|| name.equals(r.getFullPath().toString())) {
				return r;
			}
			if (r instanceof IContainer) {
				// members() throws CoreException when the container is missing or its project is
				// closed; that exception ends the whole search.
				IResource found = findResource(name, ((IContainer) r).members());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * True when the list holds the path; with deepSearch also when it holds a folder that contains the path.
	 */
	protected boolean listContainsPath(Set<String> list, IPath path, boolean deepSearch) {
		if (list == null) {
			return false;
		}
		// This walks up the path: "a/b/c" tests "a/b/c", then "a/b", then "a". The empty path is
		// never tested.
		for (IPath p = path; p.segmentCount() > 0; p = p.removeLastSegments(1)) {
			if (list.contains(p.toString())) {
				return true;
			}
			if (!deepSearch) {
				break;
			}
		}
		return false;
	}

	/** The workbench's own image of the resource's kind. */
	protected Image getDefaultImage(IResource res) {
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		// Projects and folders get their own images; every other type, the workspace root
		// included, gets the file image.
		switch (res.getType()) {
		case IResource.PROJECT:
			return images.getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
		case IResource.FOLDER:
			return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
		default:
			return images.getImage(ISharedImages.IMG_OBJ_FILE);
		}
	}
}
