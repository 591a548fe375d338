/*
 * Holds the preference keys and default values shared by the Java preferences pages and by the
 * initializer, and gives access to the plugin preference store through the Activator. Each access
 * method fetches the store from Activator.getDefault() on every call, so the pages, the
 * initializer and listeners all work on the same store.
 */
package com.ez.java.project.preferences;

import com.ez.java.project.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.graphics.RGB;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a utility class for Java preferences
 */
public class JavaPreferencesUtil {

   public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n5737-B16\n\ufffd" +
                                          " Copyright Acme Software 2003, 2021.\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
                                          "restricted by GSA ADP Schedule Contract with Acme Software.\n\n";
   private static final Logger L = LoggerFactory.getLogger(JavaPreferencesUtil.class);
   //graph preferences
   public static final String IMPORTED_RES = "imported";
   public static final String INHERITED_RES = "inherited";
   public static final String IMPLEMENT_RES = "implemented";

   public static final String PACKAGE_RES = "packageTxt"; //$NON-NLS-1$
   public static final String CLASS_RES = "classNameTxt"; //$NON-NLS-1$  
   public static final String METHOD_RES = "methodNameTxt"; //$NON-NLS-1$
   public static final String GRAPH_DEPTH_RES = "depthTxt"; //$NON-NLS-1$
   public static final Boolean STATE = true;
   /**
    * The order of this array sets the order of checkboxes on ImportAnalysisPrefPage and has to
    * match the label order built there.
    */
   public static final String[] GRAPH_PREF = { IMPORTED_RES, INHERITED_RES, IMPLEMENT_RES };

   /**
    * The first key is the threshold for the simple level and the second for the moderate level;
    * JavaMcCabeReportPreferencePage binds them to those panel fields.
    */
   public static final String P_MCCABE_FIRST = "javaMcCabeSimpleThresholdPreference";
   public static final String P_MCCABE_SECOND = "javaMcCabeModerateThresholdPreference";

   public static final String P_MCCABE_FIRST_COLOR = "javaMcCabeSimpleColorPreference";
   public static final String P_MCCABE_SECOND_COLOR = "javaMcCabeModerateColorPreference";
   public static final String P_MCCABE_THIRD_COLOR = "javaMcCabeComplexColorPreference";
   /**
    * Parsed from strings into Integer values 10 and 50, which become the store defaults.
    */
   public static final Integer DEF_MCCABE_FIRST = Integer.valueOf("10");
   public static final Integer DEF_MCCABE_SECOND = Integer.valueOf("50");
   /**
    * Default colors for the simple, moderate and complex levels, in the same order as the three
    * color keys above.
    */
   public static final RGB DEF_MCCABE_FIRST_COLOR = new RGB(0, 255, 0);
   public static final RGB DEF_MCCABE_SECOND_COLOR = new RGB(250, 196, 69);
   public static final RGB DEF_MCCABE_THIRD_COLOR = new RGB(221, 0, 0);

   /**
    * The listener gets changes to every key in the plugin store, not only the keys declared here;
    * removal needs the same listener instance.
    */
   public static void addPropertyChangeListener(IPropertyChangeListener listener) {
      IPreferenceStore store = Activator.getDefault().getPreferenceStore();
      store.addPropertyChangeListener(listener);
   }

   public static void removePropertyChangeListener(IPropertyChangeListener listener) {
      IPreferenceStore store = Activator.getDefault().getPreferenceStore();
      store.removePropertyChangeListener(listener);
   }

   public static IPreferenceStore getPreferenceStore() {
      return Activator.getDefault().getPreferenceStore();
   }

}
