/*
 * Gives the report preference page for Java McCabe complexity settings, built on
 * AbstractReportPreferencePage. It binds the panel's simple and moderate threshold fields and its
 * three level colors to the McCabe keys in JavaPreferencesUtil. Both the constructor and
 * getSpecificPreferenceStore point at the same plugin store.
 */
package com.ez.java.project.preferences.pages;

import com.ez.java.project.internal.Messages;
import com.ez.java.project.preferences.JavaPreferencesUtil;
import com.ez.reports.core.preferences.pages.AbstractReportPreferencePage;

import org.eclipse.jface.preference.IPreferenceStore;

public class JavaMcCabeReportPreferencePage extends AbstractReportPreferencePage {

   public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
                                          "Licensed Materials - Property of Acme Software\n" + //$NON-NLS-1$
                                          "5737-B16\n" + //$NON-NLS-1$
                                          "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n" + //$NON-NLS-1$
                                          "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                                          "restricted by GSA ADP Schedule Contract with Acme Software.\n\n"; //$NON-NLS-1$

   public JavaMcCabeReportPreferencePage() {
      setDescription(Messages.getString(JavaMcCabeReportPreferencePage.class, "page.description"));
      setPreferenceStore(JavaPreferencesUtil.getPreferenceStore());
   }

   @Override
   protected void setFieldsProperties() {
      // Threshold defaults come from JavaPreferenceInitializer, 10 for simple and 50 for moderate.
      panel.setSimpleFieldProperties(JavaPreferencesUtil.P_MCCABE_FIRST, null, null, null);
      panel.setSimpleColorProperties(JavaPreferencesUtil.P_MCCABE_FIRST_COLOR, null);
      panel.setModerateFieldProperties(JavaPreferencesUtil.P_MCCABE_SECOND, null, null, null);
      panel.setModerateColorProperties(JavaPreferencesUtil.P_MCCABE_SECOND_COLOR, null);
      // The complex level has a color but no threshold field of its own.
      panel.setComplexColorProperties(JavaPreferencesUtil.P_MCCABE_THIRD_COLOR, null);
   }

   @Override
   protected IPreferenceStore getSpecificPreferenceStore() {
      return JavaPreferencesUtil.getPreferenceStore();
   }
}
