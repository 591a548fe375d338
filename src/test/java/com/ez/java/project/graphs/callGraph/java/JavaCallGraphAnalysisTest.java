package com.ez.java.project.graphs.callGraph.java;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.test.Graphs;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.graph.model.StructureContentProviderAdapter;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.preferences.WorkspacePrefUtils;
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
    Workspaces.file(p, "src/b/Worker.java", "package b;\nenum Mode {\n  ON\n}\npublic class Worker {\n"
        + "  public Worker() {\n    this(1);\n  }\n  Worker(int n) {\n  }\n"
        + "  public void work() {\n    take(() -> {\n    });\n  }\n  void take(Runnable r) {\n  }\n}\n");
    Workspaces.file(p, "web/index.jsp", "<%@ page import=\"a.Main\" %>\n<html><body>\n<% new Main().run(); %>\n</body></html>\n");
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");
    // "web" is a web folder, where the JSPs are
    ((JavaProject) EZWorkspace.getInstance().getPrjModel(p)).getInfo().addFolder("web", 10);
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
  }

  /** Runs the call graph on the whole project as the navigator action does, finishing its resource wizard. */
  private static TSGraph analyse() throws Exception {
    JavaCallGraphAnalysis analysis = Graphs.analysis(p, JavaCallGraphAnalysis.class);
    Graphs.finishWizard(dialog -> {
    });
    analysis.execute();
    JavaCallGraphAnalysisJob job = (JavaCallGraphAnalysisJob) analysis.getJob(null);
    Graphs.done(job);

    for (StructureContentProvider provider : job.getGraphInfo().getContentProviders()) {
      if (((StructureContentProviderAdapter) provider).isDefault()) {
        return Graphs.graph(provider);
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
    return Graphs.nodes(g, n -> shown(n)
        ? n.getText() + (n.getAttributeValue("is_incomplete") != null ? "*" : "") + " " + Graphs.type(n) : null);
  }

  /** The edges as "source>target", those to a node left out left out. */
  private static String edges(TSGraph g) {
    return Graphs.edges(g, e -> shown(e.getTargetNode()) ? Graphs.edge(e) : null);
  }

  /**
   * Every file of the project is a start: the files contain their classes (Worker, after an enum of its file), the
   * classes their methods, run calls Worker's constructor, which calls the other one with this(1), and work, which
   * calls take with a lambda. The JSP is a node of its own that leads, past its
   * hidden servlet class, to the servlet's _jspService, which makes the calls of the page: Main's constructor and run.
   */
  @Test
  public void drawsTheCallsOfTheProject() throws Exception {
    TSGraph g = analyse();
    assertEquals("[Main ClassNode, Main FileNode, Main.Main MethodCallNode, Worker ClassNode, Worker FileNode, "
        + "Worker MethodDefNode, _jspService MethodDefNode, b.Mode EnumNode, index JspFileNode, run MethodDefNode, "
        + "take MethodDefNode, work MethodDefNode]", nodes(g));
    assertEquals("[Main>Main, Main>run, Worker>Worker, Worker>b.Mode, Worker>take, Worker>work, _jspService>Main.Main, "
        + "_jspService>run, index>_jspService, run>Worker, run>work, work>take]", edges(g));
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
          + "Worker FileNode, Worker MethodDefNode, Worker.Worker* MethodCallNode, Worker.take* MethodCallNode, "
          + "Worker.work* MethodCallNode, _jspService MethodDefNode, b.Mode EnumNode, index JspFileNode, run MethodDefNode, "
          + "take MethodDefNode, work MethodDefNode]", nodes(g));
      assertEquals("[Main>Main, Main>run, Worker>Worker, Worker>Worker.Worker, Worker>b.Mode, Worker>take, Worker>work, "
          + "_jspService>Main.Main, _jspService>Main.run, index>_jspService, run>Worker.Worker, run>Worker.work, "
          + "work>Worker.take]", edges(g));
    } finally {
      store.setToDefault("callgraphLevelsLimitedPreference");
      store.setToDefault("callgraphLimitExceed");
    }
  }
}
