/*
 * Builds a preference page with a description label and one checkbox for each graph key in
 * JavaPreferencesUtil.GRAPH_PREF, all backed by the plugin preference store. createFieldEditors
 * fills the label list and then creates the checkboxes, pairing each key with the label at the
 * same index. FieldEditorPreferencePage handles loading and storing the values. init takes a
 * snapshot of the current values of the same keys into a Properties object.
 */
package com.ez.java.project.preferences;

import com.ez.java.project.internal.Messages;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preference page for import report
 */
public class ImportAnalysisPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
   protected static final Logger L = LoggerFactory.getLogger(ImportAnalysisPrefPage.class);
   private String[] GRAPH_PREF;
   /**
    * Labels sit in the same order as GRAPH_PREF (imported, inherited, implemented); the loop in
    * createFieldEditors needs at least as many labels as keys, or get(i) throws
    * IndexOutOfBoundsException.
    */
   private ArrayList<String> LABEL_GRAF_PREF = new ArrayList<String>();
   private Properties defaults;
   private BooleanFieldEditor[] booleanFieldEditor;

   public ImportAnalysisPrefPage() {
      super(FieldEditorPreferencePage.GRID);
      setPreferenceStore(JavaPreferencesUtil.getPreferenceStore());
      GRAPH_PREF = JavaPreferencesUtil.GRAPH_PREF;
   }

   @Override
   protected void createFieldEditors() {
      Composite parent = getFieldEditorParent();
      // A single column overrides the GRID style passed to the constructor, so the label and each
      // checkbox sit on rows of their own.
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      parent.setLayout(layout);

      GridData data = new GridData(GridData.FILL_BOTH);
      data.grabExcessVerticalSpace = true;
      parent.setLayoutData(data);

      final Label label = new Label(parent, SWT.LEFT);
      label.setText(Messages.getString(ImportAnalysisPrefPage.class, "label.description"));

      // Has to run before the loop, which reads these labels by index.
      setLabelGraphPref();
      booleanFieldEditor = new BooleanFieldEditor[JavaPreferencesUtil.GRAPH_PREF.length];

      // For example, i = 1 binds the key "inherited" to the text of "inherit.btn.label".
      for (int i = 0; i < JavaPreferencesUtil.GRAPH_PREF.length; i++) {
         booleanFieldEditor[i] = new BooleanFieldEditor(GRAPH_PREF[i], LABEL_GRAF_PREF.get(i), parent);
         L.debug("{}...........//", GRAPH_PREF[i]);
         addField(booleanFieldEditor[i]);
      }
   }

   /**
    * Appends to the list on each call, so the first three entries always hold these labels in this
    * order.
    */
   private void setLabelGraphPref() {
      String LABEL_IMPORTED_RES = Messages.getString(ImportAnalysisPrefPage.class, "import.btn.label"); //$NON-NLS-1$
      String LABEL_INHERITED_RES = Messages.getString(ImportAnalysisPrefPage.class, "inherit.btn.label");
      String LABEL_IMPLEMENT_RES = Messages.getString(ImportAnalysisPrefPage.class, "impl.btn.label");

      LABEL_GRAF_PREF.add(LABEL_IMPORTED_RES);
      LABEL_GRAF_PREF.add(LABEL_INHERITED_RES);
      LABEL_GRAF_PREF.add(LABEL_IMPLEMENT_RES);

   }

   @Override
   public void init(IWorkbench workbench) {
      IPreferenceStore store = JavaPreferencesUtil.getPreferenceStore();
      defaults = new Properties();
      String[] graphpref = JavaPreferencesUtil.GRAPH_PREF;
      for (int i = 0; i < graphpref.length; i++) {
         String key = graphpref[i];
         // IPreferenceStore.getBoolean yields false for a key with no value and no default;
         // JavaPreferenceInitializer sets all three keys to true.
         boolean value = store.getBoolean(key);
         defaults.put(key, value);
         L.debug("{}:+++++++++++:{}", key, value);

      }

   }
}
