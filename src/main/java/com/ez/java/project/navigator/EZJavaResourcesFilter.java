/*
 * Decides which files appear under a folder in a navigator tree, and only when the parent comes as
 * a TreePath ending in a folder and the element is a file. Files with no extension are always
 * hidden. The rest are checked against the resource type that a cached JavaProject model reports
 * for the folder: type 5 keeps only .jar files, type 4 keeps only .java files, and other types
 * keep everything. The cached model lives in a field and is reused from one select call to the
 * next, so the workspace lookup runs only when the folder belongs to another project.
 */
package com.ez.java.project.navigator;

import com.ez.java.project.model.JavaProject;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class EZJavaResourcesFilter extends ViewerFilter {

   public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
                                          "Licensed Materials - Property of Acme Software\n" + //$NON-NLS-1$
                                          "5737-B16\n" + //$NON-NLS-1$
                                          "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n" + //$NON-NLS-1$
                                          "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                                          "restricted by GSA ADP Schedule Contract with Acme Software.\n\n"; //$NON-NLS-1$

   private JavaProject prjModel;
   private EZWorkspace INSTANCE = EZWorkspace.getInstance();

   @Override
   public boolean select(Viewer viewer, Object parentElement, Object element) {

      // Only a TreePath parent is examined; a parent passed in any other form, and any non-file
      // element, falls through to return true.
      if (parentElement instanceof TreePath) {
         TreePath parentPath = (TreePath) parentElement;
         Object obj = parentPath.getLastSegment();
         if (obj instanceof IFolder && element instanceof IFile) {
            IFolder parent = (IFolder) obj;
            IFile file = (IFile) element;

            IProject prj = parent.getProject();
            // The cached model is replaced only when the folder's project maps to a JavaProject
            // for which isJavaNWProject is false; otherwise the previous value, possibly still
            // null, stays and is used below.
            if (prjModel == null || !prjModel.getProject().equals(prj)) {
               EZProject ezprj = INSTANCE.getPrjModel(prj);
               if (ezprj instanceof JavaProject) {
                  JavaProject proj = (JavaProject) ezprj;
                  if (!proj.isJavaNWProject())
                     prjModel = (JavaProject) ezprj;
               }

            }

            // files without an extension are hidden
            if (file.getFileExtension() == null)
               return false;

            // restrict the visible files according to the folder's resource type
            if (prjModel != null) {
               int resourceType = prjModel.getResourceType(parent, null, true);
               // Extensions are compared ignoring case, so Lib.JAR shows under a type 5 folder
               // while Main.java does not.
               switch (resourceType) {
                  case 5:
                     if (file.getFileExtension() != null && !file.getFileExtension().equalsIgnoreCase("jar")) //$NON-NLS-1$
                        return false;
                     break;
                  case 4:
                     if (file.getFileExtension() != null && !file.getFileExtension().equalsIgnoreCase("java")) //$NON-NLS-1$
                        return false;
                     break;
               }
            }
         }
      }

      return true;
   }
}
