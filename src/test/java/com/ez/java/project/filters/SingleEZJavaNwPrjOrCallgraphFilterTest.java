/*
 * Checks which selections the filter offers its analysis for. It accepts a single EZ Java project,
 * or file inputs that are all Java or JSP files. Each input is built from the workspace model's
 * entity id of a file in a project that has been given the nature through the toggle action.
 */
package com.ez.java.project.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxyIDSg;
import com.ez.java.project.builder.ToggleNatureActionTest;
import com.ez.java.project.test.InEclipse;
import com.ez.java.project.test.Workspaces;
import com.ez.java.project.utils.Utils;
import com.ez.workspace.model.EZWorkspace;

@RunWith(InEclipse.class)
public class SingleEZJavaNwPrjOrCallgraphFilterTest {

  /** The input the navigator actions make for a file of the project. */
  private static EZObjectType input(IProject p, String path) throws Exception {
    // The path is written as an empty file, and the input carries the workspace model's id for
    // that file.
    EZEntityID id = EZWorkspace.getInstance().getModelEntityID(Workspaces.file(p, path, ""));
    // The input's kind comes from the proxy type in the id's proxy segment, so it follows the
    // model type of the file and not its path.
    EZObjectType input = Utils.createApplicableInputType(((EZProxyIDSg) id.getSegment(EZProxyIDSg.class)).getProxy().getType());
    input.setEntID(id);
    return input;
  }

  /** One project, or Java and JSP files only. */
  @Test
  public void oneProjectOrJavaAndJspFiles() throws Exception {
    IProject p = ToggleNatureActionTest.javaProject("callgraphInputs");
    EZJavaProject project = new EZJavaProject();
    project.setEntID(EZWorkspace.getInstance().getProjID(p));
    // A.java already exists in the project from javaProject; here it is rewritten as empty before
    // its id is read.
    EZObjectType java = input(p, "src/a/A.java");
    EZObjectType jsp = input(p, "web/index.jsp");
    EZObjectType html = input(p, "web/index.html");
    SingleEZJavaNwPrjOrCallgraphFilter filter = new SingleEZJavaNwPrjOrCallgraphFilter();

    assertTrue(filter.checkAnalysisAvailability(List.of(project)));
    assertTrue(filter.checkAnalysisAvailability(List.of(java, jsp)));
    // One HTML file among the inputs is enough to turn the whole selection down, even with a Java
    // file beside it.
    assertFalse(filter.checkAnalysisAvailability(List.of(java, html)));
    // The same project given twice is refused: only a selection of one project is accepted.
    assertFalse(filter.checkAnalysisAvailability(List.of(project, project)));
  }
}
