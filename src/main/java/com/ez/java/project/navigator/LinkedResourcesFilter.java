/*
 * Supplies a viewer filter whose select method accepts every element, so attaching it to a viewer
 * hides nothing. A private helper checks whether a resource's project maps to a JavaProject in the
 * workspace model.
 */
package com.ez.java.project.navigator;

import com.ez.java.project.model.JavaProject;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.EZWorkspace;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * viewer filter for linked resources; currently lets every element through
 */
public class LinkedResourcesFilter extends ViewerFilter {

   public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
                                          "Licensed Materials - Property of Acme Software\n" + //$NON-NLS-1$
                                          "5737-B16\n" + //$NON-NLS-1$
                                          "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n" + //$NON-NLS-1$
                                          "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                                          "restricted by GSA ADP Schedule Contract with Acme Software.\n\n"; //$NON-NLS-1$ 

   @Override
   public boolean select(Viewer viewer, Object parentElement, Object element) {
      // No element is hidden, whatever the viewer, parent or element.
      return true;
   }

   /**
    * Yields false for a null resource and for a project that has no workspace model or a model
    * that is not a JavaProject.
    */
   private boolean isJavaResource(IResource resource) {
      boolean result = false;
      if (resource != null) {
         IProject iProject = resource.getProject();

         EZProject ezProject = EZWorkspace.getInstance().getPrjModel(iProject);
         if (ezProject != null && ezProject instanceof JavaProject) {
            result = true;
         }
      }

      return result;
   }

}
