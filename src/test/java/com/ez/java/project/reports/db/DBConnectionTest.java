/*
 * Checks how DBConnection picks a database: from a project's repository settings, from the
 * preferences when no project is given, or from a server host's node under the dbSettings
 * preferences. It also runs SQL texts taken from report and graph sources against the new, empty
 * schema. Each connection is opened in try-with-resources, so it is closed after its assertions.
 */
package com.ez.java.project.reports.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.service.prefs.Preferences;

import com.ez.internal.utils.PasswUtil;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class DBConnectionTest {

  @Test
  public void connectsToTheDatabaseOfTheProjectSettingsWithItsSchema() throws Exception {
    IProject p = Workspaces.project("repoConn");
    Repositories.settings(p, "repoConn", "sa", "secret");

    try (Connection c = DBConnection.getConnection(p, null, null)) {
      // Both sides are upper-cased, so the comparison does not depend on the case in which the
      // server reports the catalog name.
      assertEquals("repoConn".toUpperCase(), c.getCatalog().toUpperCase());
      ResultSet rs = c.createStatement().executeQuery("select count(*) from referrences");
      rs.next();
      assertEquals(0, rs.getInt(1));
    }
    assertEquals("sqlServer", DBConnection.getRepositorySettings(p, null, null).getDBServerType());
  }

  @Test
  public void withoutProjectConnectsToTheDatabaseOfThePreferences() throws Exception {
    try (Connection c = DBConnection.getConnection((IProject) null, null, null)) {
      assertEquals("EZREPOSITORY", c.getCatalog().toUpperCase());
    }
  }

  @Test
  public void withoutProjectConnectsToTheDatabaseOfTheServerHost() throws Exception {
    // The host's node holds the server type, address, database, user and password. The password is
    // stored encrypted by PasswUtil under a DES key built from PasswUtil.KDBDEF, and the
    // connection below succeeds only if it is read back.
    Preferences server = InstanceScope.INSTANCE.getNode("com.ez.workspace").node("dbSettings")
        .node("srv.example");
    server.put("database.server.type", "sqlServer");
    server.put("database.server.ip", "srv.example");
    server.put("database.name", "repoShared");
    server.put("database.user", "ez");
    server.put("database.pass", new PasswUtil(new SecretKeySpec(PasswUtil.KDBDEF, "DES")).encrypt("pw"));

    // With a null project, the host and port arguments select the server node written above, so
    // the catalog is repoShared rather than the preferences' default database.
    try (Connection c = DBConnection.getConnection(null, "srv.example", 1099)) {
      assertEquals("REPOSHARED", c.getCatalog().toUpperCase());
    }
  }

  @Test
  public void deadCodeAndNamedTableSqlRunOnTheEmptySchema() throws Exception {
    IProject p = Workspaces.project("repoSql");
    Repositories.settings(p, "repoSql", "sa", "secret");

    try (Connection c = DBConnection.getConnection(p, null, null)) {
      PreparedStatement dead = c.prepareStatement(
          Repositories.constant("reports/deadCode/JavaDeadCodeReportAnalysisJob.java", "deadCodeQuery"));
      // The dead-code query takes one long parameter; on an empty schema it must return no rows.
      dead.setLong(1, 1);
      assertFalse(dead.executeQuery().next());

      // XHTMLUtils.searchForJavaClass: create if missing (a second scan finds it), insert, query, delete
      List<String> xhtml = Repositories.prepared("graphs/callGraph/XHTMLUtils.java");
      assertEquals(4, xhtml.size());
      // Auto-commit is turned off first, so the statements that follow run in one transaction on
      // this connection.
      c.setAutoCommit(false);
      c.prepareStatement(xhtml.get(0)).execute();
      c.prepareStatement(xhtml.get(0)).execute();
      PreparedStatement insert = c.prepareStatement(xhtml.get(1));
      insert.setString(1, "orderBean");
      insert.addBatch();
      // The batch holds a single insert, which reports one affected row.
      assertArrayEquals(new int[] { 1 }, insert.executeBatch());
      PreparedStatement query = c.prepareStatement(xhtml.get(2));
      query.setLong(1, 1);
      assertFalse(query.executeQuery().next());
      // The delete removes exactly the one row inserted above, so executeUpdate returns 1.
      assertEquals(1, c.prepareStatement(xhtml.get(3)).executeUpdate());
    }
  }
}
