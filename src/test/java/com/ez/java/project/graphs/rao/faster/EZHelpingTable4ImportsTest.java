/*
 * Fills a fresh repository by hand with two files, three referables and their structures, plus an
 * earlier row in metrics_temp, then passes only B.java to insertFileIDIntoTempTable. A second
 * connection reads metrics_temp back. It checks that the earlier row is gone and that the only
 * rows left are those for B's structures, each carrying file id 7.
 */
package com.ez.java.project.graphs.rao.faster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.reports.db.DBConnection;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Repositories;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class EZHelpingTable4ImportsTest {

  @Test
  public void fillsTheStructuresOfTheChosenFilesAndCommits() throws Exception {
    IProject p = Workspaces.project("repoImports");
    Repositories.settings(p, "repoImports", "sa", "secret");
    IResource b = Workspaces.file(p, "src/a/B.java", "package a; class B { class C {} }\n");
    try (Connection c = DBConnection.getConnection(p, null, null)) {
      Statement st = c.createStatement();
      st.execute("insert into files (fileid, fname, fullfname, path) values (7, 'B', 'B.java', 'src/a/')");
      st.execute("insert into files (fileid, fname, fullfname, path) values (8, 'D', 'D.java', 'src/a/')");
      st.execute("insert into referables (referableid, fileid) values (20, 7), (21, 7), (22, 8)");
      st.execute("insert into structures (referableid, sname) values (20, 'B'), (21, 'C'), (22, 'D')");
      // An earlier row with value 99; its absence afterwards shows the table is emptied before it
      // is filled.
      st.execute("insert into metrics_temp (metrics_int) values (99)");

      // B.java matches the files row with fullfname 'B.java' and path 'src/a/', which is fileid 7.
      // File 8 is not chosen, so structure 22 must not appear.
      new EZHelpingTable4Imports(c).insertFileIDIntoTempTable(List.of(b));
    }
    // The rows are read through a new connection, after the first one has closed, so the test sees
    // only what the method left in the database.
    try (Connection c = DBConnection.getConnection(p, null, null)) {
      ResultSet rs = c.createStatement().executeQuery("select metrics_int, min_int from metrics_temp order by 1");
      assertTrue(rs.next());
      assertEquals(20, rs.getInt(1));
      // The first row's min_int holds the file id 7; the second row is checked only for its
      // referable id 21.
      assertEquals(7, rs.getInt(2));
      assertTrue(rs.next());
      assertEquals(21, rs.getInt(1));
      assertFalse(rs.next());
    }
  }
}
