package com.ez.java.project.graphs.resdep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.graphs.imports.ImportsContentProvider;
import com.ez.java.project.test.Graphs;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.analysis.dialog.filtereddialog.SelectResourcesPage;
import com.ez.workspace.model.EZWorkspace;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;

@RunWith(InEclipse.class)
public class ResourceDependencyAnalysisTest {

  /**
   * A JSP that includes another, links a style sheet and loads a script: the project's JSPs, as the wizard offers
   * them, are the base nodes, and the page has an edge to each file it uses, a node of that file's type.
   */
  @Test
  public void drawsTheFilesAPageUses() throws Exception {
    // The page uses one file in each way: header.jsp by an include directive, site.css by a link
    // and app.js by a script tag.
    IProject p = project("resdep", "web/main.jsp", "<%@ include file=\"header.jsp\" %>\n<html><head>\n"
        + "<link rel=\"stylesheet\" type=\"text/css\" href=\"site.css\"/>\n"
        + "<script type=\"text/javascript\" src=\"app.js\"></script>\n</head><body></body></html>\n");

    // as the navigator action runs it on the project once the licence allows it
    ResourceDependencyAnalysis analysis = Graphs.analysis(p, ResourceDependencyAnalysis.class);

    // Filled inside the wizard callback and checked only after execute, once the wizard has been
    // finished.
    List<String> offered = new ArrayList<>();
    Graphs.finishWizard(dialog -> {
      SelectResourcesPage page = (SelectResourcesPage) dialog.getCurrentPage();
      page.getAvailable().forEach(e -> offered.add(e.toString()));
    });
    analysis.execute();
    Graphs.done(analysis.job);
    // Only the JSPs are offered as base nodes; the style sheet and the script in the same folder
    // are not.
    assertEquals("[header.jsp, main.jsp]", offered.toString());
    assertTrue(analysis.isAllResourcesTaken());

    TSGraph g = Graphs.graph((ImportsContentProvider) analysis.job.getGraphInfo().getContentProviders().iterator()
        .next());
    // Each node's type follows the extension of the file it stands for.
    assertEquals("[app.js JSNode, header.jsp JSPNode, main.jsp JSPNode, site.css CSSNode]", nodes(g));
    assertEquals("[main.jsp>app.js, main.jsp>header.jsp, main.jsp>site.css]", edges(g));
  }

  /**
   * The links of a page chosen in the navigator: an anchor in the page is none, a link with a query to a page of the
   * project is that page, any other link a link node; link edges are blue.
   */
  @Test
  public void linksArePagesOrLinks() throws Exception {
    // The "#top" anchor gives no node, the query of "header.jsp?id=3" is dropped to find the
    // project's page, and the outside address becomes a LinkNode.
    IProject p = project("resdepLinks", "web/links.jsp", "<html><body>\n<a href=\"#top\">top</a>\n"
        + "<a href=\"header.jsp?id=3\">head</a>\n<a href=\"http://example.com/\">out</a>\n</body></html>\n");
    // Run through the navigator delegate on the chosen file rather than through the wizard, so its
    // job is only reachable from a job listener.
    ResDependencyNavigatorDelegate delegate = new ResDependencyNavigatorDelegate();
    Action action = new Action() {
    };
    delegate.selectionChanged(action, new TreeSelection(new TreePath(new Object[] { p.getFile("web/links.jsp") })));
    List<Job> done = new ArrayList<>();
    // Counted down by the first finished ResourceDependencyAnalysisJob, which is the one read from
    // done.get(0).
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
    // Removed in finally, so a failed or timed-out wait leaves no listener on the shared job
    // manager.
    Job.getJobManager().addJobChangeListener(listener);
    try {
      delegate.run(action);
      // await returns false after three minutes without the job ending, and the assertion then
      // fails with this message.
      assertTrue("graph job ended", latch.await(3, TimeUnit.MINUTES));
    } finally {
      Job.getJobManager().removeJobChangeListener(listener);
    }
    ResourceDependencyAnalysisJob job = (ResourceDependencyAnalysisJob) done.get(0);
    // The result is the failure message, so a failed job shows its status.
    assertTrue(String.valueOf(job.getResult()), job.getResult().isOK());

    TSGraph g = Graphs.graph((ImportsContentProvider) job.getGraphInfo().getContentProviders().iterator().next());
    assertEquals("[header.jsp JSPNode, http://example.com/ LinkNode, links.jsp JSPNode]", nodes(g));
    assertEquals("[links.jsp>header.jsp blue, links.jsp>http://example.com/ blue]", edges(g));
  }

  /** A style sheet in a subfolder of the page's folder is that file: its node has the file's name. */
  @Test
  public void fileInASubfolderOfThePage() throws Exception {
    // The href "css/theme.css" is resolved from the page's folder web, giving web/css/theme.css.
    IProject p = project("resdepSub", "web/main.jsp", "<html><head>\n"
        + "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/theme.css\"/>\n</head><body></body></html>\n");
    Workspaces.file(p, "web/css/theme.css", "body {}\n");
    ResourceDependencyAnalysis analysis = Graphs.analysis(p, ResourceDependencyAnalysis.class);
    // An empty callback finishes the wizard with what it offers by default.
    Graphs.finishWizard(dialog -> {
    });
    analysis.execute();
    Graphs.done(analysis.job);
    TSGraph g = Graphs.graph((ImportsContentProvider) analysis.job.getGraphInfo().getContentProviders().iterator()
        .next());
    assertEquals("[main.jsp>theme.css]", edges(g));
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
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    // the web folder, as the new project wizard sets it
    EZWorkspace.getInstance().getPrjModel(p).getInfo().addFolder("web", 10);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    return p;
  }

  /** The nodes as "name type". */
  private static String nodes(TSGraph g) {
    // Nodes are listed as "text type", e.g. "main.jsp JSPNode".
    return Graphs.nodes(g, n -> n.getText() + " " + Graphs.type(n));
  }

  /** The edges as "source>target", with " blue" for a link. */
  private static String edges(TSGraph g) {
    // Link edges are blue; other edges get no suffix.
    return Graphs.edges(g, e -> Graphs.edge(e) + (TSEColor.blue.equals(e.getAttributeValue("Color")) ? " blue" : ""));
  }
}
