package com.ez.java.project.graphs.callGraph.java;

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
import org.eclipse.jface.preference.IPreferenceStore;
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
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.graph.model.StructureContentProviderAdapter;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.preferences.WorkspacePrefUtils;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;

@RunWith(InEclipse.class)
public class JavaCallGraphAnalysisTest {

  private static IProject p;

  @BeforeClass
  public static void buildProject() throws Exception {
    p = Workspaces.project("callgraph");
    Repositories.settings(p, "callgraph", "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    Workspaces.file(p, "src/a/Main.java", "package a;\nimport b.Worker;\npublic class Main {\n"
        + "  public void run() {\n    new Worker().work();\n  }\n}\n");
    Workspaces.file(p, "src/b/Worker.java", "package b;\npublic class Worker {\n"
        + "  public void work() {\n  }\n}\n");
    Workspaces.file(p, "web/index.jsp", "<%@ page import=\"a.Main\" %>\n<html><body>\n<% new Main().run(); %>\n</body></html>\n");
    IAction add = new Action() {
    };
    add.setId("com.ez.java.project.builder.AddNatureAction");
    ToggleNatureAction toggle = new ToggleNatureAction();
    toggle.selectionChanged(add, new StructuredSelection(p));
    toggle.run(add);
    // "web" is a web folder, where the JSPs are
    ((JavaProject) EZWorkspace.getInstance().getPrjModel(p)).getInfo().addFolder("web", 10);
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
  }

  /** Runs the call graph on the whole project as the navigator action does, finishing its resource wizard. */
  private static TSGraph analyse() throws Exception {
    EZWorkspace wk = EZWorkspace.getInstance();
    EZEntityID projID = wk.getProjID(p);
    EZObjectType input = new EZJavaProject();
    input.setEntID(projID);
    input.setName(p.getName());
    input.setContext(NavigatorContext.class);
    JavaCallGraphAnalysis analysis = (JavaCallGraphAnalysis) wk.getSpecificAnalysisType(input, JavaCallGraphAnalysis.class)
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
            finish(s).notifyListeners(SWT.Selection, new Event());
            return;
          }
        }
        display.timerExec(100, this);
      }
    });
    analysis.execute();
    JavaCallGraphAnalysisJob job = (JavaCallGraphAnalysisJob) analysis.getJob(null);
    job.join();
    assertTrue(String.valueOf(job.getResult()), job.getResult().isOK());

    for (StructureContentProvider provider : job.getGraphInfo().getContentProviders()) {
      if (((StructureContentProviderAdapter) provider).isDefault()) {
        GraphInnerElement category = ((GraphInnerElement) provider.getInputTree()).getElems().get(0);
        return ((TSNode) category.getElems().get(0).getMember()).getOwner();
      }
    }
    return null;
  }

  private static Button finish(Composite c) {
    for (Control child : c.getChildren()) {
      if (child instanceof Button && Integer.valueOf(IDialogConstants.FINISH_ID).equals(child.getData())) {
        return (Button) child;
      } else if (child instanceof Composite) {
        Button b = finish((Composite) child);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  /** The calls to the JDK and the servlet API (those of every servlet) are left out. */
  private static boolean shown(TSNode n) {
    return !n.getText().matches("javax?\\..*");
  }

  /** The nodes as "name kind", the name with "*" when the node is incomplete. */
  private static String nodes(TSGraph g) {
    Set<String> names = new TreeSet<>();
    for (TSNode n : g.nodes()) {
      if (shown(n)) {
        names.add(n.getText() + (n.getAttributeValue("is_incomplete") != null ? "*" : "") + " "
            + ((Class<?>) n.getAttributeValue("class_name")).getSimpleName());
      }
    }
    return names.toString();
  }

  /** The edges as "source>target", those to a node left out left out. */
  private static String edges(TSGraph g) {
    Set<String> names = new TreeSet<>();
    for (TSEdge e : g.edges()) {
      if (shown(e.getTargetNode())) {
        names.add(e.getSourceNode().getText() + ">" + e.getTargetNode().getText());
      }
    }
    return names.toString();
  }

  /**
   * Every file of the project is a start: the files contain their classes, the classes their methods, run calls the
   * constructor (not declared, so it stays a call) and work. The JSP is a node of its own that leads, past its
   * hidden servlet class, to the servlet's _jspService, which makes the calls of the page: Main's constructor and run.
   */
  @Test
  public void drawsTheCallsOfTheProject() throws Exception {
    TSGraph g = analyse();
    assertEquals("[Main ClassNode, Main FileNode, Main.Main MethodCallNode, Worker ClassNode, Worker FileNode, "
        + "Worker.Worker MethodCallNode, _jspService MethodDefNode, index JspFileNode, run MethodDefNode, work MethodDefNode]",
        nodes(g));
    assertEquals("[Main>Main, Main>run, Worker>Worker, Worker>work, _jspService>Main.Main, _jspService>run, "
        + "index>_jspService, run>Worker.Worker, run>work]", edges(g));
  }

  /** With the levels limited to 1 the call of work is not followed: it stays a call, marked incomplete. */
  @Test
  public void depthLimit() throws Exception {
    IPreferenceStore store = WorkspacePrefUtils.getPreferenceStore();
    store.setValue("callgraphLevelsLimitedPreference", true);
    store.setValue("callgraphLimitExceed", 1);
    try {
      TSGraph g = analyse();
      assertEquals("[Main ClassNode, Main FileNode, Main.Main MethodCallNode, Main.run* MethodCallNode, Worker ClassNode, "
          + "Worker FileNode, Worker.Worker MethodCallNode, Worker.work* MethodCallNode, _jspService MethodDefNode, "
          + "index JspFileNode, run MethodDefNode, work MethodDefNode]", nodes(g));
      assertEquals("[Main>Main, Main>run, Worker>Worker, Worker>work, _jspService>Main.Main, _jspService>Main.run, "
          + "index>_jspService, run>Worker.Worker, run>Worker.work]", edges(g));
    } finally {
      store.setToDefault("callgraphLevelsLimitedPreference");
      store.setToDefault("callgraphLimitExceed");
    }
  }
}
