package com.ez.java.project.jsp.builder;

import com.ez.java.project.model.JavaProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Base class for resource visitors that want to locate JSP sources
 * in a project build. 
 */
public class BaseResourceVisitor implements IResourceVisitor {
    protected JavaProject project;
    protected IFolder restrictFolder;

    public BaseResourceVisitor(JavaProject project) {
        this(project, null);
    }

    /**
     * A null rootFolder means no folder restriction. A non-null value is resolved relative to the
     * project, so project must not be null.
     */
    public BaseResourceVisitor(JavaProject project, String rootFolder) {
        this.project = project;
        if(rootFolder != null) {
            restrictFolder = project.getProject().getFolder(rootFolder);
        }
    }

    @Override
    public boolean visit(IResource res) throws CoreException {
        boolean cont = false;

        int type = res.getType();
        switch (type) {
        case IResource.ROOT:
            cont = true;
            break;
        case IResource.PROJECT:
            // Returning false for any other project prunes its whole subtree, so only the
            // configured project is descended into.
            cont = project.getProject().equals((IProject)res);
            break;
        case IResource.FILE:
            boolean enterFile = false;
            if(restrictFolder != null) {
                // Files are reported only inside the restricting folder; a file outside it is
                // skipped but the walk keeps going.
                enterFile = ProjectUtils.folderContains(restrictFolder, res);
            } else {
                enterFile = project == null ? true : res.getProject().equals(project.getProject());
            }
            if (enterFile && filterFile(res)) {
                onFileFound((IFile)res);
            }
            // Files have no children, so returning true only lets the walk carry on.
            cont = true;
            break;
        case IResource.FOLDER:
            if(restrictFolder != null) {
                // A folder outside the restriction prunes its subtree, so nothing under it is
                // visited or reported.
                cont = ProjectUtils.folderContains(restrictFolder, res);
            } else {
                cont = project == null ? true : res.getProject().equals(project.getProject());
            }
            if (cont) {
                onFolderFound((IFolder)res);
            }
            break;
        default:
            break;
        }
        return cont;
    }

    /**
     * Subclasses may want to filter here the JSP files that they want to analyze.
     * 
     * @param res the resource to be evaluated.
     * 
     * @return false to discard this resource.
     */
    protected boolean filterFile(IResource res) {
        return true;
    }

    /**
     * Subclasses will be interested in implementing this method.
     * 
     * @param res the JSP resource that was filtered previously.
     */
    protected void onFileFound(IFile res) {
    }

    protected void onFolderFound(IFolder res) {
    }
}
