package com.ez.reports.core.preferences.pages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The McCabe report settings shared by the plug-ins: two thresholds that split the methods into simple, moderate
 * and complex ones, and the colour of each band. A plug-in names the preference keys (and may give labels and
 * bounds); a field whose key is not set is not shown.
 */
public class McCabePreferencePanel {

	private static final String[] DEFAULT_LABELS = { "Simple below:", "Simple colour:", "Moderate below:", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Moderate colour:", "Complex colour:" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The slots are 0 simple threshold, 1 simple colour, 2 moderate threshold, 3 moderate colour,
	 * 4 complex colour. A null key hides that slot.
	 */
	private final String[] keys = new String[5];
	private final String[] labels = new String[5];
	private final Integer[] minimums = new Integer[5];
	private final Integer[] maximums = new Integer[5];

	private final List<FieldEditor> editors = new ArrayList<FieldEditor>();

	public void setSimpleFieldProperties(String key, String label, Integer min, Integer max) {
		setField(0, key, label, min, max);
	}

	public void setSimpleColorProperties(String key, String label) {
		setField(1, key, label, null, null);
	}

	public void setModerateFieldProperties(String key, String label, Integer min, Integer max) {
		setField(2, key, label, min, max);
	}

	public void setModerateColorProperties(String key, String label) {
		setField(3, key, label, null, null);
	}

	public void setComplexColorProperties(String key, String label) {
		setField(4, key, label, null, null);
	}

	private void setField(int i, String key, String label, Integer min, Integer max) {
		keys[i] = key;
		labels[i] = label;
		minimums[i] = min;
		maximums[i] = max;
	}

	/**
	 * Creates the field editors of the keys that are set, loaded from the store.
	 */
	public Composite createControls(Composite parent, IPreferenceStore store, DialogPage page, IPropertyChangeListener listener) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null) {
				continue;
			}
			// A null label falls back to the slot's default, e.g. slot 2 shows "Moderate below:".
			String label = labels[i] != null ? labels[i] : DEFAULT_LABELS[i];
			FieldEditor editor;
			// Only slots 0 and 2 are numbers; slot 4 is even but a colour.
			if (i % 2 == 0 && i < 4) {
				IntegerFieldEditor integer = new IntegerFieldEditor(keys[i], label, comp);
				// Unset bounds default to 0 and Integer.MAX_VALUE.
				integer.setValidRange(minimums[i] != null ? minimums[i] : 0, maximums[i] != null ? maximums[i] : Integer.MAX_VALUE);
				editor = integer;
			} else {
				editor = new ColorFieldEditor(keys[i], label, comp);
			}
			// The page shows the editors' error messages, and the listener hears their validity
			// changes.
			editor.setPage(page);
			editor.setPreferenceStore(store);
			editor.setPropertyChangeListener(listener);
			// Each editor starts with the stored value of its key.
			editor.load();
			editors.add(editor);
		}
		return comp;
	}

	/**
	 * True when no field is shown.
	 */
	public boolean isValid() {
		for (FieldEditor editor : editors) {
			if (!editor.isValid()) {
				return false;
			}
		}
		return true;
	}

	public void loadDefault() {
		for (FieldEditor editor : editors) {
			editor.loadDefault();
		}
	}

	public void store() {
		for (FieldEditor editor : editors) {
			editor.store();
		}
	}
}
