/*
 * Builds the Java McCabe preference page in a plain shell and collects its text fields
 * depth-first; the second field is the moderate threshold, shown at 50. The test types a
 * non-number and then 40, sending a KeyUp after each change, and checks the page's validity each
 * time. It then saves, reads 40 back from the store and resets the key.
 */
package com.ez.java.project.preferences.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.preferences.JavaPreferencesUtil;
import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class JavaMcCabeReportPreferencePageTest {

  /** The texts of the page, in order. */
  private static void texts(Composite c, List<Text> texts) {
    for (Control child : c.getChildren()) {
      if (child instanceof Text) texts.add((Text) child);
      else if (child instanceof Composite) texts((Composite) child, texts);
    }
  }

  /** The page edits the Java thresholds; a threshold that is no number makes it invalid. */
  @Test
  public void pageStoresTheThresholds() {
    Shell shell = new Shell(Display.getDefault());
    try {
      JavaMcCabeReportPreferencePage page = new JavaMcCabeReportPreferencePage();
      page.createControl(shell);
      List<Text> texts = new ArrayList<>();
      texts((Composite) page.getControl(), texts);
      // Index 1 relies on the order in which the page lays out its text fields.
      Text moderate = texts.get(1);
      assertEquals("50", moderate.getText());

      moderate.setText("x");
      // setText sends no key event, so this KeyUp is what makes the page check the new text again.
      moderate.notifyListeners(SWT.KeyUp, new Event()); // as typed
      assertFalse(page.isValid());
      moderate.setText("40");
      moderate.notifyListeners(SWT.KeyUp, new Event());
      assertTrue(page.isValid());
      assertTrue(page.performOk());

      IPreferenceStore store = JavaPreferencesUtil.getPreferenceStore();
      assertEquals(40, store.getInt(JavaPreferencesUtil.P_MCCABE_SECOND));
      // Resets the key so the store gives 50 again for later readers.
      store.setToDefault(JavaPreferencesUtil.P_MCCABE_SECOND);
    } finally {
      // Disposing the shell also disposes the page's controls, even when an assertion fails.
      shell.dispose();
    }
  }
}
