/*
 * Builds the imports analysis preference page in a plain shell, finds its check boxes depth-first,
 * clears the second box and saves. It then reads the plug-in's preference store under the keys
 * "inherited" and "imported". Afterwards it resets "inherited" so later tests see its default.
 */
package com.ez.java.project.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.test.InEclipse;

@RunWith(InEclipse.class)
public class ImportAnalysisPrefPageTest {

  /**
   * Depth-first over the children, collecting only buttons with the CHECK style bit, in the order
   * their parents list them.
   */
  private static void checks(Composite c, List<Button> found) {
    for (Control child : c.getChildren()) {
      if (child instanceof Button && (child.getStyle() & SWT.CHECK) != 0) found.add((Button) child);
      else if (child instanceof Composite) checks((Composite) child, found);
    }
  }

  /** The page's boxes, in the order imported, inherited, implemented, store the imports analysis' default options. */
  @Test
  public void pageStoresTheDefaultOptions() {
    Shell shell = new Shell(Display.getDefault());
    IPreferenceStore store = JavaPreferencesUtil.getPreferenceStore();
    try {
      ImportAnalysisPrefPage page = new ImportAnalysisPrefPage();
      // init is given null before the control is created.
      page.init(null);
      page.createControl(shell);
      List<Button> boxes = new ArrayList<>();
      checks((Composite) page.getControl(), boxes);
      assertEquals(3, boxes.size());
      // No Selection event is sent, so the test passes only if performOk reads each box's current
      // state.
      boxes.get(1).setSelection(false);
      assertTrue(page.performOk());
      assertFalse(store.getBoolean("inherited"));
      // The first box was left alone, so imported still reads true.
      assertTrue(store.getBoolean("imported"));
    } finally {
      // Reset in finally, so a failed assertion still leaves the store as other tests expect.
      // "imported" is never changed, so it needs no reset.
      store.setToDefault("inherited");
      shell.dispose();
    }
  }
}
