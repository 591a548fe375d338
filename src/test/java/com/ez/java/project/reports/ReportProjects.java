package com.ez.java.project.reports;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IActionDelegate;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.report.generation.common.ui.ReportJob;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * The project the report tests run on, built by the real builder into its own repository, and the running of a
 * report through its navigator action (behind the licence check).
 */
public final class ReportProjects {

  /**
   * Static helpers only.
   */
  private ReportProjects() {
  }

  /**
   * shop.Cart (a used and an unused private method, an if and a for), shop.Pay (an import of the library), shop.Item (a subclass), a properties
   * file, lib/ext.jar, a JSP, a CSS, WEB-INF/web.xml and META-INF/persistence.xml.
   */
  public static IProject shop(String name) throws Exception {
    IProject p = Workspaces.project(name);
    // The database is named after the project, so each test gets its own repository.
    Repositories.settings(p, name, "sa", "pw");
    // The lib folder is a library entry. The jar put there holds only org/ext/readme.txt, so
    // org.ext exists as a package with no classes.
    Workspaces.file(p, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/>"
        + "<classpathentry kind=\"lib\" path=\"lib\"/></classpath>\n");
    // Cart.add has one if and one for, and calls negate. Only unused is never called.
    Workspaces.file(p, "src/shop/Cart.java", "package shop;\n"
        + "/** A cart. */\n"
        + "public class Cart {\n"
        + "  private int count;\n"
        + "  public int add(int n) {\n"
        + "    if (n > 0) { count += n; } else { count = negate(n); }\n"
        + "    for (int i = 0; i < n; i++) { count++; }\n"
        + "    return count;\n"
        + "  }\n"
        + "  private int negate(int n) { return -n; }\n"
        + "  private void unused() {}\n"
        + "}\n");
    Workspaces.file(p, "src/shop/Pay.java", "package shop;\nimport java.util.List;\nimport org.ext.Money;\n"
        + "public class Pay {\n  Money m;\n}\n");
    Workspaces.file(p, "src/shop/Item.java", "package shop;\npublic class Item extends Cart {\n  String name;\n}\n");
    Workspaces.file(p, "src/shop/shop.properties", "a=b\n");
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    try (JarOutputStream out = new JarOutputStream(jar)) {
      out.putNextEntry(new ZipEntry("org/ext/readme.txt"));
    }
    p.getFolder("lib").create(true, true, null);
    p.getFile("lib/ext.jar").create(new java.io.ByteArrayInputStream(jar.toByteArray()), true, null);
    Workspaces.file(p, "web/index.jsp", "<html/>");
    Workspaces.file(p, "web/css/site.css", "body {}");
    Workspaces.file(p, "web/WEB-INF/web.xml", "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
        + "<display-name>Shop</display-name><servlet><servlet-name>cart</servlet-name>"
        + "<servlet-class>shop.CartServlet</servlet-class></servlet><servlet-mapping><servlet-name>cart</servlet-name>"
        + "<url-pattern>/cart/*</url-pattern></servlet-mapping></web-app>");
    Workspaces.file(p, "src/META-INF/persistence.xml", "<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\">"
        + "<persistence-unit name=\"shopPU\"><jta-data-source>jdbc/Shop</jta-data-source></persistence-unit>"
        + "</persistence>");
    // Join the auto-build the nature change starts, so it does not overlap the full build. The
    // full build writes the model to the repository the reports read.
    ToggleNatureActionTest.toggle(p, "com.ez.java.project.builder.AddNatureAction");
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    return p;
  }

  /** A navigator selection of those resources. */
  public static ISelection selection(Object... resources) {
    // Each resource is a one-segment path with no parent. With no resources, the selection is
    // empty.
    TreePath[] paths = new TreePath[resources.length];
    for (int i = 0; i < resources.length; i++) {
      paths[i] = new TreePath(new Object[] { resources[i] });
    }
    return new TreeSelection(paths);
  }

  /**
   * Runs the navigator action on the selection, as the menu does once the licence allows it, and waits for the
   * report job of that class.
   */
  public static <T extends ReportJob> T run(IActionDelegate delegate, ISelection selection, Class<T> jobClass)
      throws InterruptedException {
    // A bare Action stands in for the menu item. The delegate is only handed an IAction.
    Action action = new Action() {
    };
    delegate.selectionChanged(action, selection);
    return await(() -> delegate.run(action), jobClass);
  }

  /** Runs the start and waits for the report job of that class to end. */
  public static <T extends ReportJob> T await(Runnable start, Class<T> jobClass) throws InterruptedException {
    // The listener is added before start runs, so a job that ends at once is not missed.
    List<T> done = new ArrayList<>();
    CountDownLatch latch = new CountDownLatch(1);
    JobChangeAdapter listener = new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        // Only jobs of jobClass count. The first to end releases the latch, and get(0) returns
        // that one even if more end later.
        if (jobClass.isInstance(event.getJob())) {
          done.add(jobClass.cast(event.getJob()));
          latch.countDown();
        }
      }
    };
    Job.getJobManager().addJobChangeListener(listener);
    try {
      start.run();
      // If no such job ends within three minutes, the assertion fails before done is read.
      assertTrue("report job ended", latch.await(3, TimeUnit.MINUTES));
    } finally {
      // Always removed, so a failed wait leaves no listener on the shared job manager.
      Job.getJobManager().removeJobChangeListener(listener);
    }
    return done.get(0);
  }

  /** The texts of the report, page by page, one per line. */
  public static String texts(JasperPrint print) {
    StringBuilder b = new StringBuilder();
    for (JRPrintPage page : print.getPages()) {
      texts(page.getElements(), b);
    }
    return b.toString();
  }

  /**
   * Frames are searched recursively, in element order. Elements that are neither text nor frame
   * add nothing.
   */
  private static void texts(List<JRPrintElement> elements, StringBuilder b) {
    for (JRPrintElement e : elements) {
      if (e instanceof JRPrintText) {
        b.append(((JRPrintText) e).getFullText()).append('\n');
      } else if (e instanceof JRPrintFrame) {
        texts(((JRPrintFrame) e).getElements(), b);
      }
    }
  }
}
