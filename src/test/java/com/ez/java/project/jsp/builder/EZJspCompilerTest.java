/*
 * Tests how JSPs reach the repository. Each test makes a Java project with the nature and a "web"
 * folder, writes JSPs there and waits for the auto-build. servletMethods reads back the methods
 * beginning with hello from generated files, so the method each JSP declares shows which version
 * of its servlet was compiled. The other tests check the JSP id counter kept in the project info
 * and the text of a Latin-1 JSP in its generated servlet.
 */
package com.ez.java.project.jsp.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;
import com.ez.workspace.model.EZWorkspace;

@RunWith(InEclipse.class)
public class EZJspCompilerTest {

  /**
   * Gives the project repository settings named after it, then adds "web" with kind 10 to the
   * project's workspace model.
   */
  private static IProject webProject(String name) throws Exception {
    IProject p = ToggleNatureActionTest.javaProject(name);
    Repositories.settings(p, name, "sa", "pw");
    ((JavaProject) EZWorkspace.getInstance().getPrjModel(p)).getInfo().addFolder("web", 10);
    return p;
  }

  /**
   * Waits for the auto-build family, so the build set off by the latest file change has run before
   * the repository is read.
   */
  private static void join() throws Exception {
    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
  }

  /** The servlet methods named hello* in the repository, as "servlet file|method". */
  private static String servletMethods(IProject p) throws Exception {
    // A TreeSet sorts the rows, so the string is the same whatever order the query returns them
    // in.
    TreeSet<String> rows = new TreeSet<>();
    // Only rows of files flagged generated = 1 are matched, so a hello method in a file without
    // that flag is not counted.
    try (Connection c = DBConnection.getConnection(p, null, null);
        ResultSet rs = c.createStatement().executeQuery("SELECT fi.fullfname, f.fname FROM functions f "
            + "JOIN referables r ON r.referableid = f.referableid JOIN files fi ON fi.fileid = r.fileid "
            + "WHERE fi.generated = 1 AND f.fname LIKE 'hello%'")) {
      while (rs.next()) rows.add(rs.getString(1) + "|" + rs.getString(2));
    }
    return rows.toString();
  }

  /** The incremental builds compile the servlet of an edited or added JSP, and drop the servlet of a deleted one. */
  @Test
  public void jspChangesReachTheRepository() throws Exception {
    IProject p = webProject("jspChanges");
    IFile jsp = Workspaces.file(p, "web/index.jsp", "<html><%! void hello1() {} %></html>\n");
    join();
    // One full build at the start; every later step relies only on the builds started by the file
    // changes, waited for by join.
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    join();
    // The servlet name joins the JSP's name and an id. index gets 1 and keeps it when edited, and
    // other, added later, gets 2.
    assertEquals("[index_jsp_1.java|hello1]", servletMethods(p));
    Workspaces.file(p, "web/index.jsp", "<html><%! void hello2() {} %></html>\n");
    join();
    assertEquals("[index_jsp_1.java|hello2]", servletMethods(p));
    Workspaces.file(p, "web/other.jsp", "<html><%! void hello3() {} %></html>\n");
    join();
    assertEquals("[index_jsp_1.java|hello2, other_jsp_2.java|hello3]", servletMethods(p));
    // Deleting index.jsp must remove its servlet's methods, while other's row stays.
    jsp.delete(true, null);
    join();
    assertEquals("[other_jsp_2.java|hello3]", servletMethods(p));
  }

  /** The JSP id counter is kept with the project's info, so a model read again gives no id twice. */
  @Test
  public void jspIdCounterIsKept() throws Exception {
    IProject p = webProject("jspIds");
    Workspaces.file(p, "web/a/index.jsp", "<html/>");
    join();
    // The JavaProject is built anew here rather than taken from the workspace model, and its
    // counter of 1 after one JSP shows the value was kept in the info.
    assertEquals(1, new JavaProject(p, true).getInfo().getJspIdCounter());
  }

  /** A JSP that declares no encoding is read as ISO-8859-1, as Jasper reads it, whatever the platform's charset. */
  @Test
  public void jspWithoutEncodingKeepsItsText() throws Exception {
    IProject p = webProject("jspLatin1");
    // The file is created empty and its bytes are set next, so its content is exactly the
    // ISO-8859-1 encoding of the text, with one byte for é, whatever charset the helper writes
    // with.
    IFile jsp = Workspaces.file(p, "web/latin.jsp", "");
    jsp.setContents(new ByteArrayInputStream("<html>caf\u00e9</html>\n".getBytes(StandardCharsets.ISO_8859_1)), true, false, null);
    join();
    p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    join();
    // The servlet is expected under generated_jsp/web/org/apache/jsp as latin_jsp_1.java.
    IFile servlet = p.getFolder("generated_jsp/web/org/apache/jsp").getFile("latin_jsp_1.java");
    // The servlet is read as UTF-8, so the check passes only if the single Latin-1 byte was
    // decoded to é before the servlet was written.
    assertTrue(Files.readString(servlet.getLocation().toFile().toPath(), StandardCharsets.UTF_8).contains("caf\u00e9"));
  }
}
