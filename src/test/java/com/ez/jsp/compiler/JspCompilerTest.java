/*
 * Runs JspCompiler inside Eclipse against the workspace project jspc and an in-memory H2 database
 * whose files table setUp creates. Each test writes JSP sources, calls detectPageEncoding and then
 * compile on the same stream, and checks the generated servlet source and the table rows. clean is
 * expected to undo both. rows() turns the table into pipe-joined strings in insertion order, so a
 * whole table can be compared in one assertion.
 */
package com.ez.jsp.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.jasper.JasperException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;
import com.ez.jsp.compiler.dao.FileRepositoryFactory;

@RunWith(InEclipse.class)
public class JspCompilerTest {

  private Connection conn;
  private IProject p;
  private JspCompiler compiler;
  private String out;

  @Before
  public void setUp() throws Exception {
    // Closing this only connection in tearDown drops the named in-memory database, so every test
    // starts with an empty files table.
    conn = DriverManager.getConnection("jdbc:h2:mem:jsp;MODE=MSSQLServer", "sa", "");
    try (Statement st = conn.createStatement()) {
      st.execute("create table files (fileid int identity(1,1) primary key, fname varchar(1000),"
          + " fullfname varchar(1000), path varchar(4000), kind int, projectid int, generated int)");
    }
    p = Workspaces.project("jspc");
    String prj = p.getLocation().toFile().getCanonicalPath();
    compiler = new JspCompiler();
    // The resolver gives "7" for paths ending in index.jsp and "8" for all others, which yields
    // the class names index_jsp_7 and bad_jsp_8 checked below; the 5 reappears as the projectid of
    // every expected row.
    compiler.initialize(FileRepositoryFactory.create(conn, prj, 5), null,
        new DefaultFileResolver(prj, path -> path.endsWith("index.jsp") ? "7" : "8"));
    out = new File(prj, "generated_jsp/web").getPath();
    new File(out).mkdirs();
  }

  @After
  public void tearDown() throws Exception {
    conn.close();
  }

  @Test
  public void translatesAJspIntoItsServletAndCleansIt() throws Exception {
    Workspaces.file(p, "web/WEB-INF/web.xml", "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"/>");
    Workspaces.file(p, "web/inc/header.jspf", "<h1>Head</h1>\n");
    IFile jsp = Workspaces.file(p, "web/index.jsp",
        "<%@ page import=\"java.util.List\" pageEncoding=\"UTF-8\" %>\n"
            + "<%@ include file=\"inc/header.jspf\" %>\n"
            + "<% List<String> names = java.util.Arrays.asList(\"a\"); out.print(names.size() + \"Caf\u00e9\"); %>\n");

    // The one buffered stream is read first by detectPageEncoding and then by compile, so
    // detection must leave it at its start.
    try (InputStream is = new BufferedInputStream(jsp.getContents(), 8192)) {
      String enc = compiler.detectPageEncoding(is);
      assertEquals("UTF-8", enc);
      // Decoding with the detected UTF-8 keeps the é intact in the servlet text asserted below.
      compiler.compile("web/index.jsp", new InputStreamReader(is, enc), enc, out);
    }

    File java = new File(out, "org/apache/jsp/index_jsp_7.java");
    String src = Files.readString(java.toPath(), StandardCharsets.UTF_8);
    assertTrue(src.contains("package org.apache.jsp;"));
    assertTrue(src.contains("import java.util.List;"));
    assertTrue(src.contains("public final class index_jsp_7 extends"));
    assertTrue(src.contains("out.print(names.size() + \"Caf\u00e9\");"));
    // The header fragment is inlined as a write call, and its web-root path /inc/header.jspf
    // appears as a string.
    assertTrue(src.contains("out.write(\"<h1>Head</h1>\\n\");"));
    assertTrue(src.contains("\"/inc/header.jspf\""));
    // Expects one row for the JSP (kind 2, not generated) and one for its servlet (kind 1,
    // generated), in insertion order.
    assertEquals(List.of("index|index.jsp|web/|2|5|0", "index_jsp_7|index_jsp_7.java|generated_jsp/web/org/apache/jsp/|1|5|1"),
        rows());

    // clean takes the same id "7" the resolver gave and must remove both the file and both rows.
    compiler.clean("7", "web/index.jsp", out);
    assertFalse(java.exists());
    assertEquals(List.of(), rows());
  }

  @Test
  public void aJspThatCantBeTranslatedWritesNothing() throws Exception {
    Workspaces.file(p, "web/bad.jsp", "<%@ include file=\"missing.jspf\" %>\n");
    try {
      compiler.compile("web/bad.jsp", new StringReader("<%@ include file=\"missing.jspf\" %>\n"), "ISO-8859-1", out);
      fail();
    } catch (JasperException e) {
      // the missing include is reported
    }
    // A failed translation must leave neither a servlet file nor a row behind.
    assertFalse(new File(out, "org/apache/jsp/bad_jsp_8.java").exists());
    assertEquals(List.of(), rows());
  }

  @Test
  public void theEncodingFallsBackToTheContentTypeCharsetAndElseToNone() throws Exception {
    // No pageEncoding is given, so the charset of contentType is expected; the following read
    // proves the stream was not consumed.
    InputStream is = stream("<%@ page contentType=\"text/html; charset=Shift_JIS\" %>\n<%@ page session=\"false\" %>");
    assertEquals("Shift_JIS", compiler.detectPageEncoding(is));
    assertEquals('<', is.read());
    // A JSP document takes the encoding of its XML prolog, and plain markup without any directive
    // gives null.
    assertEquals("windows-1252", compiler.detectPageEncoding(stream("<?xml version=\"1.0\" encoding=\"windows-1252\"?><jsp:root/>")));
    assertNull(compiler.detectPageEncoding(stream("<html><%= 1 %></html>")));
  }

  private static InputStream stream(String text) {
    // ISO-8859-1 maps each char to one byte, and the buffer gives detectPageEncoding a stream that
    // supports mark and reset.
    return new BufferedInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
  }

  private List<String> rows() throws Exception {
    List<String> rows = new ArrayList<>();
    try (Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("select fname, fullfname, path, kind, projectid, generated from files order by fileid")) {
      while (rs.next()) {
        rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getInt(4) + "|" + rs.getInt(5) + "|"
            + rs.getInt(6));
      }
    }
    return rows;
  }
}
