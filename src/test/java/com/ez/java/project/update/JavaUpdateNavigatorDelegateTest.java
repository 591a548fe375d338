/*
 * Checks the Java update started from the navigator. update() registers a job listener, gives
 * JavaUpdateNavigatorDelegate one input for a project and waits up to 60 seconds for the first
 * JavaUpdateJob to end, returning its status, or null when no such job was scheduled. The tests
 * cover a local project with a file written on disk, a file input that starts nothing, and shared
 * projects built through a started multi-user server. They also cover a request the server handed
 * that ends with the job, and a shared project whose server is not reached.
 */
package com.ez.java.project.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.internal.analysis.config.context.NavigatorContext;
import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.java.project.builder.JavaBuildAnalysisTest;
import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.model.proxy.JavaFileProxy;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.MuServers;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.java.project.utils.Utils;
import com.ez.mu.itf.RequestConstants.AnalysisRequestKeys;
import com.ez.mu.server.MUServer;
import com.ez.workspace.model.EZWorkspace;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;

@RunWith(InEclipse.class)
public class JavaUpdateNavigatorDelegateTest {

  /** The update jobs that ended, with their results. */
  private final List<IStatus> results = Collections.synchronizedList(new ArrayList<>());
  /**
   * Read by update() right after buildAnalysis to tell whether the delegate started an update job.
   */
  private final List<Job> scheduled = Collections.synchronizedList(new ArrayList<>());
  /**
   * A count of one, released by the first update job that ends; JUnit makes a new instance per
   * test, so each test gets a fresh latch.
   */
  private final CountDownLatch done = new CountDownLatch(1);
  /**
   * Only JavaUpdateJob events are kept, so auto-build and other jobs neither fill the lists nor
   * release the latch.
   */
  private final JobChangeAdapter listener = new JobChangeAdapter() {
    @Override
    public void scheduled(IJobChangeEvent event) {
      if (event.getJob() instanceof JavaUpdateJob) scheduled.add(event.getJob());
    }

    @Override
    public void done(IJobChangeEvent event) {
      if (event.getJob() instanceof JavaUpdateJob) {
        // The status is stored before the latch is released, so results.get(0) sees it once await
        // returns.
        results.add(event.getResult());
        done.countDown();
      }
    }
  };

  @After
  public void removeListener() {
    // Without this, the listener would stay on the global job manager and record the update jobs
    // of later tests.
    Job.getJobManager().removeJobChangeListener(listener);
  }

  private IStatus update(IProject p, EZObjectType input) throws Exception {
    // Added before buildAnalysis, so the scheduled event of the job it starts cannot be missed.
    Job.getJobManager().addJobChangeListener(listener);
    input.setName(p.getName());
    input.setContext(NavigatorContext.class);
    new JavaUpdateNavigatorDelegate().buildAnalysis(Set.of(EZWorkspace.getInstance().getProjID(p)), new ArrayList<>(List.of(input)));
    // No update job was scheduled while buildAnalysis ran: null, without waiting on the latch.
    if (scheduled.isEmpty()) return null;
    // Fails the test if no update job ends within 60 seconds.
    assertTrue(done.await(60, TimeUnit.SECONDS));
    return results.get(0);
  }

  private static EZJavaProject projectInput(IProject p) {
    EZJavaProject input = new EZJavaProject();
    input.setEntID(EZWorkspace.getInstance().getProjID(p));
    return input;
  }

  /**
   * Counts the rows of the repository's structures table; the connection and result set are closed
   * on return.
   */
  private static int structures(IProject p) throws Exception {
    try (java.sql.Connection c = com.ez.java.project.reports.db.DBConnection.getConnection(p, null, null);
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM structures")) {
      rs.next();
      return rs.getInt(1);
    }
  }

  /** A file written outside Eclipse comes into the workspace and the repository after the update. */
  @Test
  public void updateRefreshesAndBuildsTheProject() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("updated");
    Repositories.settings(p, "updated", "sa", "pw");
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    int before = structures(p);
    // Written with java.nio, so the workspace does not know the file until the update refreshes
    // the project.
    Files.writeString(p.getLocation().append("src/a/B.java").toFile().toPath(), "package a; public class B {}\n");

    IStatus result = update(p, projectInput(p));

    assertTrue(result.toString(), result.isOK());
    assertTrue(p.getFile("src/a/B.java").exists());
    // Class B adds exactly one structure.
    assertEquals(before + 1, structures(p));
  }

  /** The update's filter offers it for projects only: a file alone starts nothing. */
  @Test
  public void aFileAloneIsNoInputOfTheUpdate() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("updatedFile");
    IFile file = p.getFile("src/a/A.java");
    EZEntityID id = EZWorkspace.getInstance().getModelEntityID(file);
    // The input type that applies to the file's proxy, which the next line checks is a Java file
    // proxy.
    EZObjectType input = Utils.createApplicableInputType(((EZProxyIDSg) id.getSegment(EZProxyIDSg.class)).getProxy().getType());
    assertTrue(((EZProxyIDSg) id.getSegment(EZProxyIDSg.class)).getProxy() instanceof JavaFileProxy);
    input.setEntID(id);

    assertEquals(null, update(p, input));
    assertTrue(scheduled.isEmpty());
  }

  /** A shared project is updated too: its build asks its server. */
  @Test
  public void aSharedProjectIsUpdatedWithItsServer() throws Exception {
    // A server on a fresh temporary directory, stopped in finally even when an assertion fails.
    MUServer server = MuServers.start(Files.createTempDirectory("mu"));
    try {
      IProject p = JavaBuildAnalysisTest.sharedProject("updatedWithServer");
      Workspaces.file(p, "src/a/A.java", "package a;\npublic class A {}\n");
      Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
      Files.writeString(p.getLocation().append("src/a/B.java").toFile().toPath(), "package a; public class B {}\n");

      IStatus result = update(p, projectInput(p));

      assertTrue(result.toString(), result.isOK());
      // A, created in the workspace, and B, written on disk, give two structures.
      assertEquals(2, structures(p));
    } finally {
      MuServers.stop(server);
    }
  }

  /** A request that the server handed the update ends at that server when the job ends. */
  @Test
  public void aRequestTheServerHandedEndsWithTheJob() throws Exception {
    MUServer server = MuServers.start(Files.createTempDirectory("mu"));
    try {
      JavaBuildAnalysisTest.sharedProject("handed");
      Map<String, Object> project = Map.of(AnalysisRequestKeys.ANALYSIS_KEY_PROJECT_NAME, "handed");
      // The server hands out a request for the project "handed" before any analysis exists.
      Integer handed = server.requestAnalysis("client", "JAVA_UPDATE_ANALYSIS", project);
      IProject p = ToggleNatureActionTest.javaProject("handedUpdate");
      Job.getJobManager().addJobChangeListener(listener);
      // The instance initializer sets the fields and runs the job under the handed ID directly,
      // without askPermission.
      new JavaUpdateAnalysis() {
        {
          serverHost = "127.0.0.1";
          inputs = new ArrayList<>(List.of(projectInput(p)));
          id = makeID();
          executeWaitAnalysis(handed);
        }
      };
      assertTrue(done.await(60, TimeUnit.SECONDS));

      // With a wait of 0, waitPermission is true only if the project has no running request, which
      // shows that the handed request ended with the job.
      assertTrue(server.waitPermission(server.requestAnalysis("client", "BUILD_JAVA", project), 0));
    } finally {
      MuServers.stop(server);
    }
  }

  /** A shared project whose server is not reached is not updated: the job says so. */
  @Test
  public void aSharedProjectIsReportedNotUpdated() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("updatedShared");
    // The project is marked shared without any server started, so its server cannot be reached.
    p.setPersistentProperty(com.ez.workspace.mu.client.Utils.buildProjectSharedPropertyName(p.getName()), "true");

    IStatus result = update(p, projectInput(p));

    assertEquals(IStatus.ERROR, result.getSeverity());
    // The first child's message is also the failure message, so the test shows what the job
    // reported.
    assertTrue(result.getChildren()[0].getMessage(), result.getChildren()[0].getMessage().contains("updatedShared is shared"));
  }
}
