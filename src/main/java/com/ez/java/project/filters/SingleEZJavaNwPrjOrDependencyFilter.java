/*
 * Makes a dependency analysis available when the inputs hold exactly one EZ Java or nw project,
 * counted by the inherited countProjects, or when every input is an HTML or JSP file.
 */
package com.ez.java.project.filters;

import com.ez.internal.analysis.config.inputs.EZHtmlFile;
import com.ez.internal.analysis.config.inputs.EZJSPFile;

import java.util.Collection;

/**
 * Filter to allow dependency analysis started from Java project, Html or Jsp files
 *
 */
public class SingleEZJavaNwPrjOrDependencyFilter extends MultipleEZJavaNwProjectFilter
{

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Contoso\n5737-B16\n\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

  /* (non-Javadoc)
   * @see com.ez.java.project.filters.MultipleEZJavaNwProjectFilter#checkAnalysisAvailability(java.util.Collection)
   */
  @Override
  public boolean checkAnalysisAvailability(Collection inputs)
  {
    boolean check = false;
    // Exactly one project is accepted whatever non-project inputs accompany it.
    if(countProjects(inputs) == 1)
    {
      check = true;
    }
    else if(null != inputs)
    {
      // An empty, non-null collection never enters the loop and yields true; a Java file or a
      // second project ends the loop with false; null inputs yield false.
      boolean checkResources = true;
      for(Object inpObj : inputs)
      {
        if(!(inpObj instanceof EZHtmlFile) && !(inpObj instanceof EZJSPFile))
        {
          checkResources = false;
          break;
        }
      }
      check = checkResources;
    }
    return check;
  }

}
