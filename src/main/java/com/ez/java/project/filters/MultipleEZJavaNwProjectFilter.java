package com.ez.java.project.filters;

import com.ez.internal.analysis.config.inputs.EZJavaProject;
import com.ez.internal.analysis.config.inputs.EZNwProject;
import com.ez.workspace.analysis.EZInputFilter;

import java.util.Collection;

/**
 * Filter for multiple EZ java and EZ nw projects
 *
 */
public class MultipleEZJavaNwProjectFilter implements EZInputFilter
{

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Contoso\n5737-B16\n\ufffd\ufffd Copyright Contoso Ltd. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

  /* (non-Javadoc)
   * @see com.ez.workspace.analysis.EZInputFilter#checkAnalysisAvailability(java.util.Collection)
   */
  public boolean checkAnalysisAvailability(Collection inputs)
  {
    // Needs two or more Java or nw projects; a single project is handled by the single-project
    // filters.
    if(1 < countProjects(inputs))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Method to count the number of projects received as parameter
   * @param inputs
   * @return
   */
  protected int countProjects(Collection inputs)
  {
    // Only Java and nw project inputs are counted. Other input types and a null collection both
    // count as zero.
    int count = 0;
    if(null != inputs)
    {
      for(Object inpObj : inputs)
      {
        if((inpObj instanceof EZJavaProject) || (inpObj instanceof EZNwProject))
        {
          count++;
        }
      }
    }
    return count;
  }

}
