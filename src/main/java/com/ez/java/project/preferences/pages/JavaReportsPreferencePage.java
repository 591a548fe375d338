/*
 * Parent preference page for Java reports, which gives its generic base class only the page id
 * below.
 */
package com.ez.java.project.preferences.pages;

import com.ez.common.ui.preferences.pages.GenericParentPreferencePage;

import org.eclipse.ui.IWorkbenchPreferencePage;

public class JavaReportsPreferencePage extends GenericParentPreferencePage implements IWorkbenchPreferencePage {

   private static final String PAGE_ID = "com.ez.java.reports.generalpage"; //$NON-NLS-1$

   @Override
   protected String getPageID() {
      return PAGE_ID;
   }
}
