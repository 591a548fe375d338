/*
 * Checks that the file property section shows a selected file's kind label, name and folder. It
 * does this first for a model entity ID and then for a workspace resource selected after it. The
 * test builds a Java project and creates the section on a bare shell through a property sheet page
 * whose widget factory is overridden. It then feeds each selection through setInput, calls
 * refresh, and reads back the texts of the section's controls.
 */
package com.ez.java.project.properties.sections;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.common.ui.properties.EZTypeMapper;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.model.proxy.JavaFileProxy;
import com.ez.java.project.properties.JavaPropertyContributor;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.model.EZWorkspace;

@RunWith(InEclipse.class)
public class FileSectionTest {

  /** A graph's selection of a file (its entity ID) maps to the file's proxy type and shows its name, folder and kind. */
  @Test
  public void showsTheFileOfAnEntityID() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("fileSection");
    Workspaces.file(p, "web/pages/index.jsp", "<html/>");
    EZEntityID id = EZWorkspace.getInstance().getModelEntityID(p.getFile("web/pages/index.jsp"));
    // This ID serves only to confirm that the type mapper turns a Java file's entity ID into
    // JavaFileProxy; the later assertion on A.java shows that the file exists in the project made
    // above.
    EZEntityID javaId = EZWorkspace.getInstance().getModelEntityID(p.getFile("src/a/A.java"));
    assertEquals(JavaFileProxy.class, new EZTypeMapper().mapType(javaId));

    Shell shell = new Shell(Display.getDefault());
    try {
      FileSection section = new FileSection();
      final TabbedPropertySheetWidgetFactory factory = new TabbedPropertySheetWidgetFactory();
      // The anonymous page overrides getWidgetFactory, so createControls builds its widgets with
      // the factory created just above.
      section.createControls(shell, new TabbedPropertySheetPage(JavaPropertyContributor.getInstance()) {
        @Override
        public TabbedPropertySheetWidgetFactory getWidgetFactory() {
          return factory;
        }
      });
      section.setInput(null, new StructuredSelection(id));
      section.refresh();

      List<String> shown = new ArrayList<>();
      // The section's controls sit in the shell's first child, with labels and values alternating,
      // for example "JSP file:" then "index.jsp". Each control is read as a Text, or else cast to
      // CLabel, so a control of any other type would make this cast fail.
      for (Control c : ((Composite) shell.getChildren()[0]).getChildren()) {
        shown.add(c instanceof Text ? ((Text) c).getText() : ((CLabel) c).getText());
      }
      assertEquals(List.of("JSP file:", "index.jsp", "Path:", "web/pages/"), shown);

      // a resource selected next replaces the graph's file
      section.setInput(null, new StructuredSelection(p.getFile("src/a/A.java")));
      section.refresh();
      // The list is cleared so the second assertion compares only the controls shown after the new
      // selection.
      shown.clear();
      for (Control c : ((Composite) shell.getChildren()[0]).getChildren()) {
        shown.add(c instanceof Text ? ((Text) c).getText() : ((CLabel) c).getText());
      }
      assertEquals(List.of("Java file:", "A.java", "Path:", "src/a/"), shown);
    } finally {
      // Disposing the shell in finally releases the section's widgets even when an assertion
      // fails.
      shell.dispose();
    }
  }
}
