package com.ez.java.project.graphs.callGraph.java;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.IPreferenceStore;
import java.util.ArrayList;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

import com.ez.java.compiler.api.files.FileType;
import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.graphs.callGraph.java.nodes.ClassNode;
import com.ez.java.project.graphs.callGraph.java.nodes.FileNode;
import com.ez.java.project.graphs.callGraph.java.visitors.NodeDetailsVisitor;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.test.Graphs;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.analysis.graph.gui.GraphView;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.analysis.graph.model.StructureContentProviderAdapter;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.preferences.WorkspacePrefUtils;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSENode;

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
    return analyse(p);
  }

  private static TSGraph analyse(IProject p) throws Exception {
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
   * calls take with a lambda. The JSP is a node of its own that makes, past its
   * hidden servlet class and the servlet's hidden _jspService, the calls of the page: Main's constructor and run, and its use of class Main.
   */
  @Test
  public void drawsTheCallsOfTheProject() throws Exception {
    TSGraph g = analyse();
    assertEquals("[Main ClassNode, Main FileNode, Main.Main MethodCallNode, Worker ClassNode, Worker FileNode, "
        + "Worker MethodDefNode, b.Mode EnumNode, index JspFileNode, run MethodDefNode, "
        + "take MethodDefNode, work MethodDefNode]", nodes(g));
    assertEquals("[Main>Main, Main>run, Worker>Worker, Worker>b.Mode, Worker>take, Worker>work, index>Main, index>Main.Main, "
        + "index>run, run>Worker, run>work, work>take]", edges(g));
  }

  /** The full path of a Java file node is its file name, whatever the package of the node asked before. */
  @Test
  public void fileNodePathHasNoPackageOfAnotherNode() {
    NodeDetailsVisitor visitor = new NodeDetailsVisitor();
    ClassNode worker = new ClassNode(1);
    worker.setClassName("Worker");
    worker.setPackageName("b");
    worker.setFullFileName("Worker.java");
    worker.setFileType(FileType.Java);
    assertEquals("b.Worker.java", visitor.getFullFilePath(worker));
    assertEquals("Main.java", visitor.getFullFilePath(new FileNode(2, "Main.java", "Main.java", "src/a")));
  }

  /** A call whose result is indexed, items()[0].touch(), is drawn as well as the call on the element. */
  @Test
  public void callInAnIndexedReceiver() throws Exception {
    IProject q = Workspaces.project("callgraph2");
    Repositories.settings(q, "callgraph2", "sa", "pw");
    Workspaces.file(q, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    Workspaces.file(q, "src/c/Box.java", "package c;\npublic class Box {\n  Box[] items() {\n    return null;\n  }\n"
        + "  void touch() {\n  }\n  public void first() {\n    items()[0].touch();\n  }\n}\n");
    ToggleNatureActionTest.toggle(q, "com.ez.java.project.builder.AddNatureAction");
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    q.build(IncrementalProjectBuilder.FULL_BUILD, null);
    TSGraph g = analyse(q);
    assertEquals("[Box>Box, Box>first, Box>items, Box>touch, first>items, first>touch]", edges(g));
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
          + "Worker.work* MethodCallNode, b.Mode EnumNode, index JspFileNode, run MethodDefNode, "
          + "take MethodDefNode, work MethodDefNode]", nodes(g));
      assertEquals("[Main>Main, Main>run, Worker>Worker, Worker>Worker.Worker, Worker>b.Mode, Worker>take, Worker>work, "
          + "index>Main.Main, index>Main.run, run>Worker.Worker, run>Worker.work, "
          + "work>Worker.take]", edges(g));
    } finally {
      store.setToDefault("callgraphLevelsLimitedPreference");
      store.setToDefault("callgraphLimitExceed");
    }
  }

  /**
   * In the workbench the graph is shown in its view, the legend beside it with a width, and a click on a node is the
   * selection that the workbench's selection service (the Properties view) gets from the view.
   */
  @Test
  public void clickInTheViewIsTheWorkbenchSelection() throws Exception {
    Display display = Display.getDefault();
    List<String> seen = new ArrayList<>();
    // the workbench reads its arguments from the running application's context, which a test has not
    ServiceRegistration<?> app = FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(IApplicationContext.class,
        (IApplicationContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IApplicationContext.class},
            (o, m, a) -> m.getName().equals("getArguments") ? Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]) : null), null);
    PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
      @Override
      public String getInitialWindowPerspectiveId() {
        return "org.eclipse.ui.resourcePerspective";
      }

      @Override
      public void postStartup() {
        display.asyncExec(() -> {
          try {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            window.getSelectionService().addSelectionListener((part, selection) -> {
              Object first = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : selection;
              if (part instanceof GraphView && first != null) {
                seen.add(first instanceof ISelection ? first.getClass().getSimpleName() : first.toString());
              }
            });
            TSENode main = (TSENode) analyse().nodes().stream().filter(n -> "Main ClassNode".equals(n.getText() + " " + Graphs.type(n))).findFirst().get();
            Graphs.spin(display, () -> Graphs.find(window.getShell(), SashForm.class) != null);
            SashForm sash = (SashForm) Graphs.find(window.getShell(), SashForm.class);
            Graphs.spin(display, () -> sash.getSize().x > 0);
            seen.add("legend " + (sash.getChildren()[1].getSize().x > 0));
            Event click = new Event();
            click.x = (int) main.getCenterX();
            click.y = (int) main.getCenterY();
            click.button = 1;
            click.count = 1;
            Graphs.find((Composite) sash.getChildren()[0], Canvas.class).notifyListeners(SWT.MouseUp, click);
            Graphs.spin(display, () -> seen.size() >= 3);
          } catch (Throwable e) {
            seen.add(e.toString());
          } finally {
            PlatformUI.getWorkbench().close();
          }
        });
      }
    });
    app.unregister();
    assertEquals("[legend true, EZSelection, /Main/callgraph]", seen.toString());
  }
}
