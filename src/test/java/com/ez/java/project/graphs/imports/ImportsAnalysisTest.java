package com.ez.java.project.graphs.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.builder.ToggleNatureAction;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.model.EZWorkspace;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

@RunWith(InEclipse.class)
public class ImportsAnalysisTest {

  private static IProject p;

  @BeforeClass
  public static void buildProject() throws Exception {
    p = Workspaces.project("imports");
    Repositories.settings(p, "imports", "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    Workspaces.file(p, "src/a/Base.java", "package a;\npublic class Base {\n}\n");
    Workspaces.file(p, "src/a/Shape.java", "package a;\npublic interface Shape {\n}\n");
    Workspaces.file(p, "src/b/Circle.java", "package b;\nimport a.Base;\nimport a.Shape;\nimport java.util.*;\n"
        + "public class Circle extends Base implements Shape {\n  List<String> names;\n}\n");
    IAction add = new Action() {
    };
    add.setId("com.ez.java.project.builder.AddNatureAction");
    ToggleNatureAction toggle = new ToggleNatureAction();
    toggle.selectionChanged(add, new StructuredSelection(p));
    toggle.run(add);
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
  }

  /** Runs the analysis on the project as the navigator action does, with these options chosen in its wizard. */
  private static TSGraph analyse(boolean imported, boolean inherited, boolean implemented) throws Exception {
    EZWorkspace wk = EZWorkspace.getInstance();
    EZEntityID projID = wk.getProjID(p);
    EZObjectType input = new EZJavaProject();
    input.setEntID(projID);
    input.setName(p.getName());
    input.setContext(NavigatorContext.class);
    ImportsAnalysis analysis = (ImportsAnalysis) wk.getSpecificAnalysisType(input, ImportsAnalysis.class)
        .getImplementorInstance();
    List<Object> inputs = new ArrayList<>();
    inputs.add(input);
    analysis.setInputs(inputs);
    analysis.setScope(1, Set.of(projID));

    Display display = Display.getDefault();
    display.asyncExec(new Runnable() {
      @Override
      public void run() {
        for (Shell s : display.getShells()) {
          if (s.getData() instanceof WizardDialog) {
            List<Button> checks = new ArrayList<>();
            Button finish = buttons(s, checks);
            boolean[] options = { imported, inherited, implemented };
            for (int i = 0; i < 3; i++) {
              checks.get(i).setSelection(options[i]);
              checks.get(i).notifyListeners(SWT.Selection, new Event());
            }
            finish.notifyListeners(SWT.Selection, new Event());
            return;
          }
        }
        display.timerExec(100, this);
      }
    });
    analysis.execute();
    analysis.job.join();
    assertTrue(String.valueOf(analysis.job.getResult()), analysis.job.getResult().isOK());

    ImportsContentProvider provider = (ImportsContentProvider) analysis.job.getGraphInfo().getContentProviders()
        .iterator().next();
    GraphInnerElement category = ((GraphInnerElement) provider.getInputTree()).getElems().get(0);
    return ((TSNode) category.getElems().get(0).getMember()).getOwner();
  }

  /** The check boxes of the wizard, in their order, and its Finish button. */
  private static Button buttons(Composite c, List<Button> checks) {
    Button finish = null;
    for (Control child : c.getChildren()) {
      if (child instanceof Button && (child.getStyle() & SWT.CHECK) != 0) {
        checks.add((Button) child);
      } else if (child instanceof Button && Integer.valueOf(IDialogConstants.FINISH_ID).equals(child.getData())) {
        finish = (Button) child;
      } else if (child instanceof Composite) {
        Button b = buttons((Composite) child, checks);
        finish = b == null ? finish : b;
      }
    }
    return finish;
  }

  private static String nodes(TSGraph g) {
    Set<String> names = new TreeSet<>();
    for (TSNode n : g.nodes()) {
      names.add(n.getText());
    }
    return names.toString();
  }

  /** The edges as "source>target kind": import (dotted), implements (red), extends (plain). */
  private static String edges(TSGraph g) {
    Set<String> names = new TreeSet<>();
    for (TSEdge e : g.edges()) {
      String kind = Integer.valueOf(3).equals(e.getAttributeValue("Edge_Style")) ? "import"
          : TSEColor.red.equals(e.getAttributeValue("Color")) ? "implements" : "extends";
      names.add(e.getSourceNode().getText() + ">" + e.getTargetNode().getText() + " " + kind);
    }
    return names.toString();
  }

  @Test
  public void drawsImportsAndInheritance() throws Exception {
    TSGraph g = analyse(true, true, true);
    assertEquals("[Base, Circle, Shape, util.*]", nodes(g));
    assertEquals("[Circle>Base extends, Circle>Base import, Circle>Shape implements, Circle>Shape import, "
        + "Circle>util.* import]", edges(g));
  }

  /** Without "imported" the imports are not read: the imported classes stay, as supertypes, the package goes. */
  @Test
  public void withoutImportedOnlyInheritance() throws Exception {
    TSGraph g = analyse(false, true, true);
    assertEquals("[Base, Circle, Shape]", nodes(g));
    assertEquals("[Circle>Base extends, Circle>Shape implements]", edges(g));
  }
}
