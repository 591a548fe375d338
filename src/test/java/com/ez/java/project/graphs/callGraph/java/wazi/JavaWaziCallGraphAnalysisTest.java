/*
 * Runs the Wazi Java call graph on one method and checks which inputs its filter offers it for. A
 * Wazi source project input is built by hand from a ProjectInfo, with its environment and
 * onMainframe entries set per test. The analysis is driven through its wizard page with a package,
 * class, method and depth. A job-change listener catches the job that execute schedules, and the
 * graph is read from that job's resolutions content provider. One project, built once for the
 * class, serves both tests.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.graphs.viewer.odb.ui.ResolutionsContentProvider;
import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.test.Graphs;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.ProjectType;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.StructureContentProvider;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.tomsawyer.graph.TSGraph;
import com.tomsawyer.graph.TSNode;

/**
 * The Wazi call graph of a method of an EZ Java project, as the stand-in Wazi proxy computes it from the project's
 * repository.
 */
@RunWith(InEclipse.class)
public class JavaWaziCallGraphAnalysisTest {

  /**
   * Shared by both tests; the inputs use only its name.
   */
  private static IProject p;

  @BeforeClass
  public static void buildProject() throws Exception {
    p = Workspaces.project("wazi");
    Repositories.settings(p, "wazi", "sa", "pw");
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>\n");
    // run calls helper and Util.log directly, and helper calls Util.log again one level deeper, so
    // a depth of 1 is visible in the result.
    Workspaces.file(p, "src/a/Main.java", "package a;\nimport b.Util;\npublic class Main {\n"
        + "  public void run() {\n    helper(1);\n    new Util().log(\"run\");\n  }\n"
        + "  void helper(int n) {\n    new Util().log(\"\" + n);\n  }\n}\n");
    Workspaces.file(p, "src/b/Util.java", "package b;\npublic class Util {\n"
        + "  public void log(String s) {\n    System.out.println(s);\n  }\n}\n");
    // The nature is added first, then the auto-build is waited for and a full build forced, so
    // both classes are built before any test asks for a graph.
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
  }

  /** The project as the Wazi source project of that name, running on a JVM off the mainframe unless told. */
  private static EZSourceProjectInputType input(String environment, boolean onMainframe) {
    // The environment and onMainframe entries are the two settings that the filter test varies;
    // the drawing test uses JVM off the mainframe.
    ProjectInfo info = new ProjectInfo(p.getName(), ProjectType.javaWazi);
    info.getInfo().put("environment", environment);
    info.getInfo().put("onMainframe", onMainframe);
    // The id holds only a source project segment made from the same info that is also set as the
    // PROJECT_INFO property below.
    EZEntityID id = new EZEntityID();
    id.addSegment(new EZSourceProjectIDSg(info));
    EZSourceProjectInputType input = new EZSourceProjectInputType();
    input.setEntID(id);
    input.setName(p.getName());
    input.setContext(NavigatorContext.class);
    input.setProperty("PROJECT_INFO", info);
    return input;
  }

  @Test
  public void drawsTheCallsOfTheMethodChosenInTheWizard() throws Exception {
    EZSourceProjectInputType input = input("JVM", false);
    // The instance is taken from the analysis type the workspace finds for this input; its inputs
    // still have to be set before the wizard and execute.
    JavaWaziCallGraphAnalysis analysis = (JavaWaziCallGraphAnalysis) EZWorkspace.getInstance()
        .getSpecificAnalysisType(input, JavaWaziCallGraphAnalysis.class).getImplementorInstance();
    analysis.setInputs(List.of(input));

    // The callback fills the page that finishWizard is handed. Depth "1" keeps the graph to run
    // and the methods it calls directly.
    Graphs.finishWizard(dialog -> {
      JavaWaziCallGraphAnalysisWizardPage page = (JavaWaziCallGraphAnalysisWizardPage) dialog.getCurrentPage();
      page.getPackageTxt().setText("a");
      page.getClassNameTxt().setText("Main");
      page.getMethodNameTxt().setText("run");
      page.getDepthTxt().setText("1");
    });
    // The anonymous listener needs a final holder it can set, and the job may be scheduled from
    // another thread.
    AtomicReference<Job> job = new AtomicReference<>();
    JobChangeAdapter listener = new JobChangeAdapter() {
      @Override
      public void scheduled(IJobChangeEvent event) {
        // Only the job of this analysis is kept; any other job scheduled meanwhile, such as an
        // auto-build, is ignored.
        if (event.getJob() instanceof JavaWaziCallGraphAnalysisJob) {
          job.set(event.getJob());
        }
      }
    };
    Job.getJobManager().addJobChangeListener(listener);
    // The listener is removed in finally, so it cannot go on catching jobs after this test even if
    // execute throws.
    try {
      analysis.execute();
    } finally {
      Job.getJobManager().removeJobChangeListener(listener);
    }
    Graphs.done(job.get());

    TSGraph g = null;
    for (StructureContentProvider provider : ((JavaWaziCallGraphAnalysisJob) job.get()).getGraphInfo()
        .getContentProviders()) {
      // Only the resolutions provider is used. Its input tree's first element wraps a node, and
      // that node's owner is the whole graph. g stays null if no such provider is present.
      if (provider instanceof ResolutionsContentProvider) {
        GraphInnerElement root = (GraphInnerElement) provider.getInputTree();
        g = ((TSNode) root.getElems().get(0).getMember()).getOwner();
      }
    }
    // depth 1: the calls of run, not those of helper
    assertEquals("[Main::helper, Main::run, Util::log]", Graphs.nodes(g));
    // There is no helper>Util::log edge, because helper's own calls lie past the depth of 1.
    assertEquals("[Main::run>Main::helper, Main::run>Util::log]", Graphs.edges(g));
  }

  @Test
  public void offeredForOneJvmProjectOffTheMainframeOnly() {
    JavaWaziCallGraphFilter filter = new JavaWaziCallGraphFilter();
    // A JVM project running on the mainframe is refused.
    assertFalse(filter.checkAnalysisAvailability(List.of(input("JVM", true))));
    // An environment other than JVM is refused even when the project is off the mainframe.
    assertFalse(filter.checkAnalysisAvailability(List.of(input("CICS", false))));
    // Two inputs are refused even though the first is the kind of project the other test analyses.
    assertFalse(filter.checkAnalysisAvailability(List.of(input("JVM", false), new EZJavaProject())));
  }
}
