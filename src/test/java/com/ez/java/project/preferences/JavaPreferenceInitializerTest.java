/*
 * Reads only the default layer of the plug-in's store through getDefault calls, so values other
 * tests set don't change the outcome. It expects both import options true, McCabe thresholds of 10
 * and 50, and the second threshold's colour equal to DEF_MCCABE_SECOND_COLOR.
 */
package com.ez.java.project.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class JavaPreferenceInitializerTest {

  /** The plug-in's store gets the defaults from the registered initializer, colours in the form editors read. */
  @Test
  public void storeHasTheDefaults() {
    IPreferenceStore store = JavaPreferencesUtil.getPreferenceStore();
    assertTrue(store.getDefaultBoolean(JavaPreferencesUtil.IMPORTED_RES));
    assertTrue(store.getDefaultBoolean(JavaPreferencesUtil.IMPLEMENT_RES));
    assertEquals(10, store.getDefaultInt(JavaPreferencesUtil.P_MCCABE_FIRST));
    assertEquals(50, store.getDefaultInt(JavaPreferencesUtil.P_MCCABE_SECOND));
    // PreferenceConverter parses the stored default string into an RGB, so the default must be
    // stored in the form it reads.
    assertEquals(JavaPreferencesUtil.DEF_MCCABE_SECOND_COLOR,
        PreferenceConverter.getDefaultColor(store, JavaPreferencesUtil.P_MCCABE_SECOND_COLOR));
  }
}
