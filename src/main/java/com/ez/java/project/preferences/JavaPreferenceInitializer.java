/*
 * Registers the plugin store's defaults. The three graph keys default to true. The simple and
 * moderate McCabe thresholds default to 10 and 50. The three McCabe colors are saved as strings,
 * since the store holds no RGB type.
 */
package com.ez.java.project.preferences;

import com.ez.reports.core.utils.Utils;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * initializer for Java preferences
 */
public class JavaPreferenceInitializer extends AbstractPreferenceInitializer {

   public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
                                          "Licensed Materials - Property of Acme Software\n" + //$NON-NLS-1$
                                          "5737-B16\n" + //$NON-NLS-1$
                                          "\ufffd\ufffd Copyright Acme Software 2003, 2016.\n" + //$NON-NLS-1$
                                          "US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
                                          "restricted by GSA ADP Schedule Contract with Acme Software.\n\n"; //$NON-NLS-1$    

   @Override
   public void initializeDefaultPreferences() {
      IPreferenceStore store = JavaPreferencesUtil.getPreferenceStore();
      // STATE is a Boolean true and is unboxed for the boolean overload of setDefault.
      store.setDefault(JavaPreferencesUtil.IMPORTED_RES, JavaPreferencesUtil.STATE);
      store.setDefault(JavaPreferencesUtil.INHERITED_RES, JavaPreferencesUtil.STATE);
      store.setDefault(JavaPreferencesUtil.IMPLEMENT_RES, JavaPreferencesUtil.STATE);

      // The Integer constants are unboxed for the int overload, giving defaults of 10 and 50.
      store.setDefault(JavaPreferencesUtil.P_MCCABE_FIRST, JavaPreferencesUtil.DEF_MCCABE_FIRST);
      store.setDefault(JavaPreferencesUtil.P_MCCABE_SECOND, JavaPreferencesUtil.DEF_MCCABE_SECOND);
      // The color is turned into text by Utils.rgbToString, so it has to be parsed back in the
      // same format when read.
      store.setDefault(JavaPreferencesUtil.P_MCCABE_FIRST_COLOR, Utils.rgbToString(JavaPreferencesUtil.DEF_MCCABE_FIRST_COLOR));
      store.setDefault(JavaPreferencesUtil.P_MCCABE_SECOND_COLOR, Utils.rgbToString(JavaPreferencesUtil.DEF_MCCABE_SECOND_COLOR));
      store.setDefault(JavaPreferencesUtil.P_MCCABE_THIRD_COLOR, Utils.rgbToString(JavaPreferencesUtil.DEF_MCCABE_THIRD_COLOR));
   }
}
