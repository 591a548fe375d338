/*
 * Runs the McCabe report through its navigator action on Cart.java and Item.java of the shop
 * project. It checks each file's complexity value and, with changed thresholds, the region label
 * of each file.
 */
package com.ez.java.project.reports.mcCabe;

import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.preferences.JavaPreferencesUtil;
import com.ez.java.project.reports.ReportProjects;
import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class McCabeJavaAnalysisJobTest {

  @Test
  public void givesTheCyclomaticComplexityOfEachFile() throws Exception {
    IProject p = ReportProjects.shop("mccabe");
    McCabeJavaAnalysisJob job = ReportProjects.run(new McCabeNavigatorJavaAction(),
        ReportProjects.selection(p.getFile("src/shop/Cart.java"), p.getFile("src/shop/Item.java")),
        McCabeJavaAnalysisJob.class);
    String text = ReportProjects.texts(job.getJasperPrint());
    // one row per file: Cart has an if and a for over the base value 1
    assertTrue(text, text.contains("src/shop/Cart.java\n3\n"));
    // Item declares no branches, so it gets only the base value 1.
    assertTrue(text, text.contains("src/shop/Item.java\n1\n"));
  }

  /** A value is simple below the first threshold and moderate below the second, as the preference page says. */
  @Test
  public void thresholdsBoundTheRegionsFromBelow() throws Exception {
    IPreferenceStore store = JavaPreferencesUtil.getPreferenceStore();
    // With thresholds 1 and 3, Item's value 1 is not below 1, so it is moderate; Cart's 3 is not
    // below 3, so it is complex.
    store.setValue(JavaPreferencesUtil.P_MCCABE_FIRST, 1);
    store.setValue(JavaPreferencesUtil.P_MCCABE_SECOND, 3);
    try {
      IProject p = ReportProjects.shop("mccabeThresholds");
      McCabeJavaAnalysisJob job = ReportProjects.run(new McCabeNavigatorJavaAction(),
          ReportProjects.selection(p.getFile("src/shop/Cart.java"), p.getFile("src/shop/Item.java")),
          McCabeJavaAnalysisJob.class);
      String text = ReportProjects.texts(job.getJasperPrint());
      assertTrue(text, text.contains("src/shop/Cart.java\n3\ncomplex\n"));
      assertTrue(text, text.contains("src/shop/Item.java\n1\nmoderate\n"));
    } finally {
      // The thresholds are reset in finally, so later tests see the defaults.
      store.setToDefault(JavaPreferencesUtil.P_MCCABE_FIRST);
      store.setToDefault(JavaPreferencesUtil.P_MCCABE_SECOND);
    }
  }
}
