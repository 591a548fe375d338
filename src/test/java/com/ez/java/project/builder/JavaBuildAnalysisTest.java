/*
 * Tests that builds of projects shared through a local MU server wait for the server's permission
 * and do not run when it is refused. Each test gets a freshly started server in a temporary
 * directory. Afterwards both test projects are deleted with their contents and the server is
 * stopped. sharedProject creates a shared project the way the wizard does, with a SQL Server
 * repository named after it. One test has another client hold the build permission while a change
 * is written, then releases it; the other marks an unknown project as shared and expects
 * cancellation.
 */
package com.ez.java.project.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.model.JavaProjectInfo;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.MuServers;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.java.project.wizard.CreateJavaSharedPrj;
import com.ez.mu.itf.RequestConstants.AnalysisRequestKeys;
import com.ez.mu.server.MUServer;
import com.ez.workspace.mu.client.Utils;

/** The build of a shared project runs with its server's permission. */
@RunWith(InEclipse.class)
public class JavaBuildAnalysisTest {

  /**
   * Started anew before each test and stopped after it.
   */
  private MUServer server;

  @Before
  public void startServer() throws Exception {
    server = MuServers.start(Files.createTempDirectory("mu"));
  }

  @After
  public void stopServer() throws Exception {
    // Deleting by fixed names with content and force removes leftovers, so a later run does not
    // find these projects already present.
    for (String name : new String[] { "sharedBuilt", "sharedRefused" }) {
      ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
    }
    MuServers.stop(server);
  }

  private static void joinAutoBuild() throws InterruptedException {
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
  }

  /** While another client's build of the project runs, the build waits; it runs after, and tells the server. */
  /** A shared project made as the new project wizard makes it, with its own repository database. */
  public static IProject sharedProject(String name) throws Exception {
    JavaProjectInfo info = new JavaProjectInfo(null);
    info.addSrc("src");
    // The project is pointed at the local host on the client's default server port.
    CreateJavaSharedPrj create = new CreateJavaSharedPrj("127.0.0.1", null, Utils.getDefaultServerPort(), name,
        null, false, info);
    // These properties give the project its own repository database named after the project.
    Properties db = new Properties();
    db.setProperty("database.server.type", "sqlServer");
    db.setProperty("database.name", name);
    db.setProperty("database.user", "sa");
    db.setProperty("database.pass", "pw");
    create.setDbProperties(db);
    IProject p = create.execute(null);
    // Waits so the project's first auto-build is over before the caller continues.
    joinAutoBuild();
    return p;
  }

  @Test
  public void aSharedProjectIsBuiltInItsTurn() throws Exception {
    IProject p = sharedProject("sharedBuilt");
    Map<String, Object> project = Map.of(AnalysisRequestKeys.ANALYSIS_KEY_PROJECT_NAME, "sharedBuilt");
    // Another client asks to build the same project, and waitPermission is asserted true, so that
    // client holds the permission while the change below is written.
    Integer other = server.requestAnalysis("other", "BUILD_JAVA", project);
    assertTrue(server.waitPermission(other, 0));

    Workspaces.file(p, "src/a/A.java", "package a;\npublic class A {\n  void run() {}\n}\n");
    // The pause gives the auto-build time to run had it not waited; the repository still being
    // empty shows it is waiting.
    Thread.sleep(1500);
    assertEquals("[]", EZJavaBuilderTest.classes(p));

    // Finishing the other job frees the permission, and the join waits for the builder that was
    // held back.
    server.jobFinished(other);
    joinAutoBuild();
    assertEquals("[a.A]", EZJavaBuilderTest.classes(p));
    // A new request being granted shows the builder finished its own job with the server.
    Integer next = server.requestAnalysis("other", "BUILD_JAVA", project);
    assertTrue(server.waitPermission(next, 0));
    server.jobFinished(next);
  }

  /** The server refuses a project it does not know: the build does not run. */
  @Test
  public void aRefusedBuildDoesNotRun() throws Exception {
    // Made without the wizard, so the server has never registered this project.
    IProject p = Workspaces.project("sharedRefused");
    Repositories.settings(p, "sharedRefused", "sa", "pw");
    Workspaces.file(p, "src/a/A.java", "package a;\npublic class A {}\n");
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");
    // The first auto-build runs before the sharing properties are set, so it records A.
    joinAutoBuild();
    // These properties make the builder treat the project as shared on the server at localhost.
    p.setPersistentProperty(Utils.buildProjectSharedPropertyName(p.getName()), "true");
    p.setPersistentProperty(Utils.buildServerIDPropertyName(p.getName()), "localhost");

    Workspaces.file(p, "src/a/B.java", "package a;\npublic class B {}\n");
    joinAutoBuild();
    try {
      // The server refuses the unknown project, and the build ends in OperationCanceledException
      // instead of returning.
      p.build(IncrementalProjectBuilder.FULL_BUILD, null);
      org.junit.Assert.fail("a refused build is canceled");
    } catch (org.eclipse.core.runtime.OperationCanceledException e) {
      // the builder keeps the change for its next build
    }
    // B was never recorded, while A from the unshared build remains.
    assertEquals("[a.A]", EZJavaBuilderTest.classes(p));
  }
}
