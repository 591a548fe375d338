package com.ez.java.project.graphs.resdep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.builder.ToggleNatureAction;
import com.ez.java.project.graphs.imports.ImportsContentProvider;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.analysis.dialog.filtereddialog.SelectResourcesPage;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.model.EZWorkspace;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

@RunWith(InEclipse.class)
public class ResourceDependencyAnalysisTest {

  /**
   * A JSP that includes another, links a style sheet and loads a script: the project's JSPs, as the wizard offers
   * them, are the base nodes, and the page has an edge to each file it uses, a node of that file's type.
   */
  @Test
  public void drawsTheFilesAPageUses() throws Exception {
    IProject p = project("resdep", "web/main.jsp", "<%@ include file=\"header.jsp\" %>\n<html><head>\n"
        + "<link rel=\"stylesheet\" type=\"text/css\" href=\"site.css\"/>\n"
        + "<script type=\"text/javascript\" src=\"app.js\"></script>\n</head><body></body></html>\n");
    EZWorkspace wk = EZWorkspace.getInstance();

    // as the navigator action runs it on the project once the licence allows it
    EZEntityID projID = wk.getProjID(p);
    EZObjectType input = new EZJavaProject();
    input.setEntID(projID);
    input.setName(p.getName());
    input.setContext(NavigatorContext.class);
    ResourceDependencyAnalysis analysis = (ResourceDependencyAnalysis) wk
        .getSpecificAnalysisType(input, ResourceDependencyAnalysis.class).getImplementorInstance();
    List<Object> inputs = new ArrayList<>();
    inputs.add(input);
    analysis.setInputs(inputs);
    analysis.setScope(1, Set.of(projID));

    List<String> offered = new ArrayList<>();
    Display display = Display.getDefault();
    display.asyncExec(new Runnable() {
      @Override
      public void run() {
        for (Shell s : display.getShells()) {
          if (s.getData() instanceof WizardDialog) {
            SelectResourcesPage page = (SelectResourcesPage) ((WizardDialog) s.getData()).getCurrentPage();
            page.getAvailable().forEach(e -> offered.add(e.toString()));
            finish(s).notifyListeners(SWT.Selection, new Event());
            return;
          }
        }
        display.timerExec(100, this);
      }
    });
    analysis.execute();
    analysis.job.join();
    assertTrue(String.valueOf(analysis.job.getResult()), analysis.job.getResult().isOK());
    assertEquals("[header.jsp, main.jsp]", offered.toString());
    assertTrue(analysis.isAllResourcesTaken());

    ImportsContentProvider provider = (ImportsContentProvider) analysis.job.getGraphInfo().getContentProviders()
        .iterator().next();
    GraphInnerElement category = ((GraphInnerElement) provider.getInputTree()).getElems().get(0);
    TSGraph g = category.getElems().get(0).getMember().getOwner();
    assertEquals("[app.js JSNode, header.jsp JSPNode, main.jsp JSPNode, site.css CSSNode]", nodes(g));
    assertEquals("[main.jsp>app.js, main.jsp>header.jsp, main.jsp>site.css]", edges(g));
  }

  /**
   * The links of a page chosen in the navigator: an anchor in the page is none, a link with a query to a page of the
   * project is that page, any other link a link node; link edges are blue.
   */
  @Test
  public void linksArePagesOrLinks() throws Exception {
    IProject p = project("resdepLinks", "web/links.jsp", "<html><body>\n<a href=\"#top\">top</a>\n"
        + "<a href=\"header.jsp?id=3\">head</a>\n<a href=\"http://example.com/\">out</a>\n</body></html>\n");
    ResDependencyNavigatorDelegate delegate = new ResDependencyNavigatorDelegate();
    Action action = new Action() {
    };
    delegate.selectionChanged(action, new TreeSelection(new TreePath(new Object[] { p.getFile("web/links.jsp") })));
    List<Job> done = new ArrayList<>();
    CountDownLatch latch = new CountDownLatch(1);
    JobChangeAdapter listener = new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        if (event.getJob() instanceof ResourceDependencyAnalysisJob) {
          done.add(event.getJob());
          latch.countDown();
        }
      }
    };
    Job.getJobManager().addJobChangeListener(listener);
    try {
      delegate.run(action);
      assertTrue("graph job ended", latch.await(3, TimeUnit.MINUTES));
    } finally {
      Job.getJobManager().removeJobChangeListener(listener);
    }
    ResourceDependencyAnalysisJob job = (ResourceDependencyAnalysisJob) done.get(0);
    assertTrue(String.valueOf(job.getResult()), job.getResult().isOK());

    ImportsContentProvider provider = (ImportsContentProvider) job.getGraphInfo().getContentProviders().iterator().next();
    GraphInnerElement category = ((GraphInnerElement) provider.getInputTree()).getElems().get(0);
    TSGraph g = category.getElems().get(0).getMember().getOwner();
    assertEquals("[header.jsp JSPNode, http://example.com/ LinkNode, links.jsp JSPNode]", nodes(g));
    assertEquals("[links.jsp>header.jsp blue, links.jsp>http://example.com/ blue]", edges(g));
  }

  /** A project with the nature, its web folder "web" with that page, a JSP it may include, a style sheet and a script. */
  private static IProject project(String name, String page, String text) throws Exception {
    IProject p = Workspaces.project(name);
    Repositories.settings(p, name, "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    Workspaces.file(p, page, text);
    Workspaces.file(p, "web/header.jsp", "<h1>head</h1>\n");
    Workspaces.file(p, "web/site.css", "body {}\n");
    Workspaces.file(p, "web/app.js", "var a = 1;\n");
    IAction add = new Action() {
    };
    add.setId("com.ez.java.project.builder.AddNatureAction");
    ToggleNatureAction toggle = new ToggleNatureAction();
    toggle.selectionChanged(add, new StructuredSelection(p));
    toggle.run(add);
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    // the web folder, as the new project wizard sets it
    EZWorkspace.getInstance().getPrjModel(p).getInfo().addFolder("web", 10);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    return p;
  }

  /** The nodes as "name type". */
  private static String nodes(TSGraph g) {
    Set<String> nodes = new TreeSet<>();
    for (TSNode n : g.nodes()) {
      nodes.add(n.getText() + " " + ((Class<?>) n.getAttributeValue("class_name")).getSimpleName());
    }
    return nodes.toString();
  }

  /** The edges as "source>target", with " blue" for a link. */
  private static String edges(TSGraph g) {
    Set<String> edges = new TreeSet<>();
    for (TSEdge e : g.edges()) {
      edges.add(e.getSourceNode().getText() + ">" + e.getTargetNode().getText()
          + (TSEColor.blue.equals(e.getAttributeValue("Color")) ? " blue" : ""));
    }
    return edges.toString();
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
}
