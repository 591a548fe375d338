/*
 * Checks every kind of reference that JSPResourceProcessor gathers from one JSP after process has
 * run. It covers JSPs pulled in by the include directive or by jsp:include, stylesheet and script
 * files, plain links, and the classes of the page import. Each list keeps the order in which its
 * references appear in the page.
 */
package com.ez.java.project.graphs.callGraph.resources;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;

@RunWith(InEclipse.class)
public class JSPResourceProcessorTest {

  @Test
  public void findsEveryReferenceOfAJsp() throws Exception {
    IProject p = Workspaces.project("jspRefs");
    // Only header.jsp exists; footer.jsp, the stylesheet, the script and other.html do not, so the
    // references are collected as written whether or not their files exist.
    Workspaces.file(p, "web/header.jsp", "<h1>head</h1>\n");
    // The jsp:include of hidden.jsp sits inside a JSP comment and must not be found. The import
    // attribute lists two classes separated by a comma, which gives two imports.
    IFile page = Workspaces.file(p, "web/index.jsp",
        "<%@ page import=\"java.util.List,java.io.File\" %>\n"
            + "<%@ include file=\"header.jsp\" %>\n"
            + "<%-- <jsp:include page=\"hidden.jsp\"/> --%>\n"
            + "<html><head>\n"
            + "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/site.css\"/>\n"
            + "<script type=\"text/javascript\" src=\"js/app.js\"></script>\n"
            + "</head><body>\n"
            + "<jsp:include page=\"footer.jsp\"/>\n"
            + "<a href=\"other.html\">other</a>\n"
            + "</body></html>\n");

    JSPResourceProcessor proc = new JSPResourceProcessor(page);
    proc.process(new NullProgressMonitor());

    // The include directive's file comes first and the jsp:include page second, as they appear in
    // the page.
    assertEquals(List.of("header.jsp", "footer.jsp"), proc.getJSPResources());
    assertEquals(List.of("css/site.css"), proc.getCSSResources());
    assertEquals(List.of("js/app.js"), proc.getJSResources());
    assertEquals(List.of("other.html"), proc.getReferences());
    assertEquals(List.of("java.util.List", "java.io.File"), proc.getImports());
  }
}
